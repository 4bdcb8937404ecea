/*
 * Exercises the import tabs against the server at base, which the SLAC Base and Eprint Base
 * options are pointed at. Each test drives a panel through its buttons, lets Gui.keys wait until
 * that panel's table reloads on the event thread, and then compares the listed bibkeys, the values
 * in the panel's BibData, or the rows in the bibtex table. Dialogs are answered ahead with
 * Gui.answer and drained with Gui.check, which rethrows any assertion raised inside an answer.
 */
package dalvono;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ImportTest extends WithSlacServer {
  private FrameDalvoNo frame;

  @BeforeEach
  void start() throws Throwable {
    // A limit of 3 lets the three records of the author query through; the limit test lowers it to
    // 2 to get the refusal.
    frame = Gui.start("SLAC Base", base + "cgi-bin/spiface/find/hep", "Eprint Base", base, "Import Limit", "3");
  }

  private static JTable table(IPanel panel) {
    return panel.getTablePanel().getTableView();
  }

  /**
   * Types the query into the Import SLAC tab and clicks Find, then returns the bibkeys shown once
   * that tab's table has reloaded.
   */
  private List<Object> find(String query) throws Exception {
    ImportPanel panel = (ImportPanel) Gui.tab(frame, "Import SLAC");
    Gui.find(panel, JTextField.class, null).setText(query);
    return Gui.keys(panel.getTablePanel(), () -> Gui.click(panel, "Find"));
  }

  /** Reads the file in the import panel with SLAC Validate as asked, and gives the bibkeys listed. */
  private static List<Object> read(IPanel panel, String button, File file, boolean validate) throws Throwable {
    // The panel's first check box is SLAC Validate, and it has to be set before the click because
    // it decides whether entries with an eprint are swapped for SLAC's record.
    Gui.find(panel, JCheckBox.class, null).setSelected(validate);
    // The answer is queued before the click, since the modal file dialog holds the click on the
    // event thread until the watcher chooses the file.
    Gui.answer(Gui.choose(file));
    List<Object> keys = Gui.keys(panel.getTablePanel(), () -> Gui.click(panel, button));
    Gui.check();
    return keys;
  }

  @Test
  void importSlacListsTheRecordsFound() throws Exception {
    assertEquals(Arrays.asList("Abril:2001xy", "Abril:2002ab", "Serra:2002cd"), find("find a ABRIL"));
    BibData data = ((ImportPanel) Gui.tab(frame, "Import SLAC")).getTablePanel().getDataModel().getData();
    assertEquals("4823456", data.getValueAt("Abril:2002ab", "slackey"));
    assertEquals("misc", data.getValueAt("Abril:2002ab", "bibtype"));
    assertEquals("2002", data.getValueAt("Abril:2002ab", "year"));
    assertEquals("Phys. Lett.", data.getValueAt("Abril:2001xy", "journal"));
    // A narrower query lists one record, so each Find replaces the earlier rows instead of adding
    // to them.
    assertEquals(Arrays.asList("Abril:2001xy"), find("find a abril and t neutrino"));
  }

  @Test
  void moreRecordsThanTheImportLimitGiveAMessageAndNoRows() throws Throwable {
    // The limit is changed through the Global Options dialog, the same path that start uses, so
    // later queries see 2.
    Gui.answer(Gui.options("Import Limit", "2"));
    Gui.click(frame, "Global Options");
    Gui.check();
    // This answer is for the message that the Find below raises, whose text must name the limit.
    Gui.answer(d -> {
      assertTrue(String.valueOf(Gui.message(d)).contains("exceeds 2"));
      Gui.press("OK").accept(d);
    });
    // Over the limit, the table is expected to reload empty instead of showing the first two
    // records.
    assertEquals(Arrays.asList(), find("find a abril"));
    Gui.check();
  }

  @Test
  void bibtexImportReadsTheFileAndReplacesEntriesWithAnEprintBySlacsRecord() throws Throwable {
    File bib = new File("mine.bib");
    // A comment line and a malformed entry are left out; an eprint that SLAC doesn't have keeps its entry
    Files.writeString(bib.toPath(), "% My references\n@article{Mine:2002, author = \"Me\", title = \"My own title\",\n"
        + "  eprint = \"hep-ph/0203015\"}\n\n@comment{checked 2002}\n@book{Book:2000, author = \"Anon\", title = \"A book\"}\n"
        + "@article{Unk:2003, author = \"Nobody\", eprint = \"hep-ph/0399999\"}\n");
    BibTeXPanel panel = (BibTeXPanel) Gui.tab(frame, "Import BibTeX");
    // With validation off, entries are listed as the file wrote them, so Mine:2002 keeps its own
    // title.
    Gui.find(panel, JCheckBox.class, null).setSelected(false);
    Gui.answer(d -> {
      // The chooser must offer exactly one filter, which accepts .BIB in upper case and rejects
      // .xml.
      FileFilter[] filters = Gui.find(d, JFileChooser.class, null).getChoosableFileFilters();
      assertEquals(1, filters.length);
      assertTrue(filters[0].accept(new File("a.BIB")) && !filters[0].accept(new File("a.xml")));
      Gui.choose(bib).accept(d);
    });
    // Entries are listed in file order (Mine, Book, Unk), not sorted by bibkey.
    assertEquals(Arrays.asList("Mine:2002", "Book:2000", "Unk:2003"),
        Gui.keys(panel.getTablePanel(), () -> Gui.click(panel, "Choose BibTeX file to import")));
    Gui.check();
    assertEquals("My own title", panel.getTablePanel().getDataModel().getData().getValueAt("Mine:2002", "title"));

    // With validation on, the entry whose eprint the server knows gives way to that record, in the
    // same position; the book without an eprint and the unknown eprint stay.
    assertEquals(Arrays.asList("Abril:2002ab", "Book:2000", "Unk:2003"), read(panel, "Choose BibTeX file to import", bib, true));
    assertEquals("Radiative corrections to b-quark decays",
        panel.getTablePanel().getDataModel().getData().getValueAt("Abril:2002ab", "title"));
  }

  @Test
  void bibtexmlImportReadsWhatExportXmlWrote() throws Throwable {
    // Gui.store wraps each value in double quotes, so the quotes in this title carry backslashes;
    // after the XML round trip the title is expected to read with plain quotes.
    Gui.store(frame, "bibtype", "article", "bibkey", "Mine:2002", "author", "Me & you", "title", "My \\\"own\\\" title",
        "eprint", "hep-ph/0203015", "level", "B");
    Gui.store(frame, "bibtype", "book", "bibkey", "Book:2000", "author", "Anon", "publisher", "Press");
    Gui.store(frame, "bibtype", "misc", "bibkey", "Unk:2003", "eprint", "hep-ph/0399999");
    File xml = Gui.fresh("mine.xml");
    Gui.answer(Gui.choose(xml));
    // Export All writes every stored entry in bibkey order, which is the order that the import
    // then lists.
    Gui.keys(Gui.find(frame, MainPanel.class, null).getTablePanel(), () -> Gui.click(frame, "XML Export All"));
    Gui.check();
    BibTeXMLPanel panel = (BibTeXMLPanel) Gui.tab(frame, "Import BibTeXML");
    assertEquals(Arrays.asList("Book:2000", "Mine:2002", "Unk:2003"), read(panel, "Choose BibTeXML file to import", xml, false));
    BibData data = panel.getTablePanel().getDataModel().getData();
    assertEquals("My \"own\" title", data.getValueAt("Mine:2002", "title"));
    assertEquals("Me & you", data.getValueAt("Mine:2002", "author"));
    assertEquals("B", data.getValueAt("Mine:2002", "level"));
    assertEquals("Press", data.getValueAt("Book:2000", "publisher"));
    // A field that the entry never had reads back as null.
    assertNull(data.getValueAt("Book:2000", "title"));

    // Validated, Mine:2002 is replaced in place by the record for its eprint, while the other two
    // are kept.
    assertEquals(Arrays.asList("Book:2000", "Abril:2002ab", "Unk:2003"), read(panel, "Choose BibTeXML file to import", xml, true));
  }

  @Test
  void aPanelBuiltWithAFileListsItsEntries() throws Exception {
    File bib = new File("given.bib");
    Files.writeString(bib.toPath(), "@book{Given:2000, author = \"Anon\"}\n");
    File xml = new File("given.xml");
    Files.writeString(xml.toPath(), "<bibliography><dalvono name=\"DalvoNo selection\"><book name=\"Given:2001\"/></dalvono></bibliography>");
    // A panel built with a file: URL loads that file itself, without a dialog; since no click
    // starts the load, the row counts are polled until both reach 1.
    IPanel bibtex = new BibTeXPanel("file:" + bib.getAbsolutePath(), Gui.globals(frame));
    IPanel bibtexml = new BibTeXMLPanel("file:" + xml.getAbsolutePath(), Gui.globals(frame));
    Gui.waitFor(() -> table(bibtex).getRowCount() == 1 && table(bibtexml).getRowCount() == 1, "the files' entries");
    assertEquals(Arrays.asList("Given:2000"), Gui.keys(table(bibtex)));
    assertEquals(Arrays.asList("Given:2001"), Gui.keys(table(bibtexml)));
  }

  @Test
  void theInfoTabShowsTheRowAndItsPagesAndRemovesOrKeepsIt() throws Exception {
    find("find a abril");
    ImportPanel list = (ImportPanel) Gui.tab(frame, "Import SLAC");
    // Clicking row 1 removes the list tab and opens an Info tab named after that row's bibkey.
    Gui.clickRow(table(list), 1);
    assertNull(Gui.tab(frame, "Import SLAC"));
    InfoPanel info = (InfoPanel) Gui.tab(frame, "Info: Abril:2002ab");
    List<JEditorPane> panes = Gui.all(info, JEditorPane.class);
    // The record view is the pane that contains Bibkey:; the other pane shows the fetched pages.
    JEditorPane view = panes.get(0).getText().contains("Bibkey:") ? panes.get(0) : panes.get(1);
    JEditorPane pages = view == panes.get(0) ? panes.get(1) : panes.get(0);
    assertTrue(view.getText().contains("Radiative corrections to b-quark decays"));
    Gui.click(info, "SLAC Record");
    // The record and the abstract arrive asynchronously, so the pane is polled for up to 20
    // seconds.
    Gui.waitFor(() -> pages.getText().contains("SPIRES record 4823456"), "the SLAC record");
    Gui.click(info, "Abstract");
    Gui.waitFor(() -> pages.getText().contains("one-loop radiative corrections"), "the abstract");
    // Empties the browser log so the next call returns only the URL from the PS click.
    Gui.browsed();
    Gui.click(info, "PS");
    // The PostScript URL is the Eprint Base followed by ps/ and the entry's eprint.
    assertEquals(Arrays.asList(base + "ps/hep-ph/0203015"), Gui.browsed());

    // Keep in list closes the Info tab, brings back the same list tab and leaves all three rows in
    // it.
    Gui.click(info, "Keep in list");
    assertNull(Gui.tab(frame, "Info: Abril:2002ab"));
    assertSame(list, Gui.globals(frame).getJTabbedPane().getSelectedComponent());
    assertEquals(3, table(list).getRowCount());

    Gui.clickRow(table(list), 0);
    // Remove from list drops only the clicked row, and the other two keep their order.
    Gui.click((InfoPanel) Gui.tab(frame, "Info: Abril:2001xy"), "Remove from list");
    assertSame(list, Gui.globals(frame).getJTabbedPane().getSelectedComponent());
    assertEquals(Arrays.asList("Abril:2002ab", "Serra:2002cd"), Gui.keys(table(list)));
  }

  @Test
  void importAllStoresTheListWithLevelAndDefaultKeywordsAndCancelEmptiesIt() throws Throwable {
    // Own:2001 brings its own keywords and level, while None:2000 has neither, so Import All must
    // fill them in: the keyword from the panel's list and the level C.
    File bib = new File("keywords.bib");
    Files.writeString(bib.toPath(), "@article{Own:2001, author = \"Me\", keywords = \"Extra Dimensions\", level = \"A\"}\n"
        + "@book{None:2000, author = \"Anon\"}\n");
    BibTeXPanel panel = (BibTeXPanel) Gui.tab(frame, "Import BibTeX");
    read(panel, "Choose BibTeX file to import", bib, false);
    Gui.find(panel, JList.class, null).setSelectedValue("Neutrinos", false);
    MainPanel main = Gui.find(frame, MainPanel.class, null);
    // Import All stores the list, switches to the main tab and reloads it in bibkey order, with
    // None before Own.
    assertEquals(Arrays.asList("None:2000", "Own:2001"),
        Gui.keys(main.getTablePanel(), () -> Gui.click(panel, "Import All")));
    assertSame(main, Gui.globals(frame).getJTabbedPane().getSelectedComponent());
    assertEquals(0, table(panel).getRowCount());
    BibData stored = Gui.globals(frame).getBibIdb().executeQuery("SELECT * FROM bibtex");
    assertEquals("Neutrinos", stored.getValueAt("None:2000", "keywords"));
    assertEquals("C", stored.getValueAt("None:2000", "level"));
    assertEquals("Extra Dimensions", stored.getValueAt("Own:2001", "keywords"));
    assertEquals("A", stored.getValueAt("Own:2001", "level"));

    find("find a abril");
    ImportPanel list = (ImportPanel) Gui.tab(frame, "Import SLAC");
    // Cancel empties the SLAC list without storing any of it, so the bibtex table still holds only
    // the two imported rows.
    Gui.click(list, "Cancel");
    assertEquals(0, table(list).getRowCount());
    assertSame(main, Gui.globals(frame).getJTabbedPane().getSelectedComponent());
    assertEquals(2, Gui.globals(frame).getBibIdb().executeQuery("SELECT * FROM bibtex").getRowCount());
  }

  @Test
  void slacUpdateListsTheStoredPreprintsSlacHasPublishedAndWritesThem() throws Throwable {
    // Two preprints with SLAC keys and a book without one; only the first is expected to come back
    // as published.
    Gui.store(frame, "bibtype", "misc", "bibkey", "Abril:2001xy", "title", "Neutrino masses", "slackey", "4512345");
    Gui.store(frame, "bibtype", "misc", "bibkey", "Abril:2002ab", "title", "Radiative", "slackey", "4823456");
    Gui.store(frame, "bibtype", "book", "bibkey", "Roca:1999", "title", "Extra dimensions");
    Gui.click(frame, "SLAC Update");
    UpdatePanel update = (UpdatePanel) Gui.tab(frame, "SLAC update");
    // The update tab fills in the background, so its row count is polled.
    Gui.waitFor(() -> table(update).getRowCount() == 1, "the published preprint");
    assertEquals(Arrays.asList("Abril:2001xy"), Gui.keys(table(update)));
    // Update all writes the published journal, volume, pages and year into the stored entry,
    // closes the tab and reloads the main table.
    Gui.keys(Gui.find(frame, MainPanel.class, null).getTablePanel(), () -> Gui.click(update, "Update all"));
    assertNull(Gui.tab(frame, "SLAC update"));
    BibData stored = Gui.globals(frame).getBibIdb().executeQuery("SELECT * FROM bibtex");
    assertEquals("Phys. Lett.", stored.getValueAt("Abril:2001xy", "journal"));
    assertEquals("B512", stored.getValueAt("Abril:2001xy", "volume"));
    assertEquals("101-108", stored.getValueAt("Abril:2001xy", "pages"));
    assertEquals("2001", stored.getValueAt("Abril:2001xy", "year"));
    // The preprint that was not listed is left without a journal.
    assertNull(stored.getValueAt("Abril:2002ab", "journal"));

    Gui.click(frame, "SLAC Update");
    UpdatePanel again = (UpdatePanel) Gui.tab(frame, "SLAC update");
    // Cancel closes the update tab without writing anything.
    Gui.click(again, "Cancel");
    assertNull(Gui.tab(frame, "SLAC update"));
  }
}
