/*
 * Exercises the main panel's two select forms, the sorting and row clicks of its table, and the
 * record editors, over three stored entries: an article, a book and a misc at levels A, B and C.
 * Table Fields author,year gives the columns bibkey, author and year, and the bibkeys are read
 * from column 0. Most steps click through Gui.keys, which waits until the main table reloads on
 * the event thread and then returns what it shows.
 */
package dalvono;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class MainTest extends WithSlacServer {
  private FrameDalvoNo frame;
  private MainPanel main;
  private JTable table;

  @BeforeEach
  void start() throws Throwable {
    // One keyword holds an apostrophe, which the keyword select exercises below.
    frame = Gui.start("SLAC Base", base + "cgi-bin/spiface/find/hep", "Eprint Base", base, "Table Fields", "author,year",
        "Keywords", "Extra Dimensions,Neutrinos,Wigner's friend");
    main = Gui.find(frame, MainPanel.class, null);
    table = main.getTablePanel().getTableView();
    Gui.store(frame, "bibtype", "article", "bibkey", "Abril:2001xy", "author", "Abril, Marta", "title",
        "Neutrino masses", "year", "2001", "keywords", "Extra Dimensions,Neutrinos", "level", "A",
        "eprint", "hep-ph/0101001", "slackey", "4512345");
    Gui.store(frame, "bibtype", "book", "bibkey", "Roca:1999", "author", "Roca, Anna", "title",
        "Extra dimensions for beginners", "year", "1999", "keywords", "Neutrinos", "level", "B");
    // An author in capitals, for the case-blind match below.
    Gui.store(frame, "bibtype", "misc", "bibkey", "Ab:2002", "author", "ABRIL, M.", "title",
        "Top quarks", "year", "2002", "keywords", "Wigner's friend", "level", "C");
  }

  /**
   * The panel has two Select buttons: index 0 runs the author and title form, and index 1 runs the
   * keyword and level form.
   */
  private JButton select(int i) {
    return Gui.all(main, JButton.class).stream().filter(b -> b.getText().equals("Select")).toList().get(i);
  }

  private List<Object> click(JButton b) throws Exception {
    // doClick runs on the event thread, where Swing expects its components to be touched.
    return Gui.keys(main.getTablePanel(), () -> SwingUtilities.invokeAndWait(b::doClick));
  }

  @Test
  void selectsByAuthorAndTitleWithoutRegardToCaseInTheOrderAsked() throws Exception {
    List<JTextField> fields = Gui.all(main, JTextField.class);
    // abril matches two of the three authors regardless of case, and with year chosen as the order
    // 2001 comes before 2002.
    fields.get(0).setText("abril");
    Gui.all(main, JComboBox.class).get(1).setSelectedItem("year");
    assertEquals(Arrays.asList("Abril:2001xy", "Ab:2002"), click(select(0)));
    // Setting the check box returns the same rows in the reverse order.
    Gui.find(main, JCheckBox.class, null).setSelected(true);
    assertEquals(Arrays.asList("Ab:2002", "Abril:2001xy"), click(select(0)));
    // The title field narrows the match, again ignoring case, while the author text still applies:
    // only the neutrino article has both.
    fields.get(1).setText("NEUTRINO");
    assertEquals(Arrays.asList("Abril:2001xy"), click(select(0)));
  }

  @Test
  void selectsByKeywordsAndLevel() throws Exception {
    JList list = Gui.find(main, JList.class, null);
    JComboBox level = Gui.all(main, JComboBox.class).get(0);
    // Index 1 is Neutrinos, which matches both the article's comma-joined list and the book's
    // single keyword.
    list.setSelectedIndex(1);
    assertEquals(Arrays.asList("Abril:2001xy", "Roca:1999"), click(select(1)));
    // With two keywords chosen an entry needs both: the B-level book has only Neutrinos, so no row
    // comes back, while at level A the article carries both.
    list.setSelectedIndices(new int[] {0, 1});
    level.setSelectedItem("B");
    assertEquals(Arrays.asList(), click(select(1)));
    level.setSelectedItem("A");
    assertEquals(Arrays.asList("Abril:2001xy"), click(select(1)));
    // A quote in a keyword stays inside the SQL literal
    list.setSelectedIndex(2);
    level.setSelectedItem("C");
    assertEquals(Arrays.asList("Ab:2002"), click(select(1)));
  }

  @Test
  void withNoKeywordChosenSelectsByTheLevelAlone() throws Exception {
    JComboBox level = Gui.all(main, JComboBox.class).get(0);
    // Level C alone gives the misc, and All levels gives every entry in bibkey order.
    level.setSelectedItem("C");
    assertEquals(Arrays.asList("Ab:2002"), click(select(1)));
    level.setSelectedItem("All levels");
    assertEquals(Arrays.asList("Ab:2002", "Abril:2001xy", "Roca:1999"), click(select(1)));
  }

  /**
   * Dispatches a mouse click at the middle-left of the header cell of the given view column, on
   * the event thread.
   */
  private void clickHeader(int column) throws Exception {
    JTableHeader header = table.getTableHeader();
    Rectangle r = header.getHeaderRect(column);
    SwingUtilities.invokeAndWait(() -> header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_CLICKED,
        System.currentTimeMillis(), 0, r.x + 2, r.y + 2, 1, false)));
  }

  @Test
  void aHeaderClickSortsTheRowsShownUntilANewSelectAndARowClickOpensTheRowShown() throws Exception {
    click(select(0));
    // Column 2 is year: the first click sorts it ascending (1999, 2001, 2002), and a second click
    // on the same header reverses that.
    clickHeader(2);
    assertEquals(Arrays.asList("Roca:1999", "Abril:2001xy", "Ab:2002"), Gui.keys(table));
    clickHeader(2);
    assertEquals(Arrays.asList("Ab:2002", "Abril:2001xy", "Roca:1999"), Gui.keys(table));
    // After a third click the order is ascending again, and row 0 opens the book shown there, not
    // the first row of the underlying model.
    clickHeader(2);
    Gui.clickRow(table, 0);
    assertTrue(Gui.tab(frame, "Edit: Roca:1999") instanceof EditorBookPanel);
    // A new Select shows the rows in the order it asks for
    Gui.all(main, JComboBox.class).get(1).setSelectedItem("year");
    Gui.find(main, JCheckBox.class, null).setSelected(true);
    assertEquals(Arrays.asList("Ab:2002", "Abril:2001xy", "Roca:1999"), click(select(0)));
  }

  @Test
  void aRowClickOpensTheEditorOfItsTypeFilledFromTheRecord() throws Exception {
    click(select(0));
    // With empty fields the select lists all three entries by bibkey, so row 1 is the article.
    Gui.clickRow(table, 1);
    EditorArticlePanel article = (EditorArticlePanel) Gui.tab(frame, "Edit: Abril:2001xy");
    assertEquals("Neutrino masses", article.getT("title").getText());
    // Keywords stored as one comma-joined string come back as two selected list values.
    assertEquals(Arrays.asList("Extra Dimensions", "Neutrinos"), Gui.find(article, JList.class, null).getSelectedValuesList());
    Gui.clickRow(table, 0);
    // The misc entry opens in the article editor too.
    assertTrue(Gui.tab(frame, "Edit: Ab:2002") instanceof EditorArticlePanel);
    Gui.clickRow(table, 2);
    EditorBookPanel book = (EditorBookPanel) Gui.tab(frame, "Edit: Roca:1999");
    assertEquals("Roca, Anna", book.getT("author").getText());
  }

  private BibData stored() {
    return Gui.globals(frame).getBibIdb().executeQuery("SELECT * FROM bibtex ORDER BY bibkey");
  }

  @Test
  void theEditorSavesCancelsAndDeletes() throws Exception {
    click(select(0));
    Gui.clickRow(table, 1);
    EditorArticlePanel editor = (EditorArticlePanel) Gui.tab(frame, "Edit: Abril:2001xy");
    // Quotes and a backslash are expected to read back unchanged from the database.
    editor.getT("title").setText("Neutrino \"masses\" \\ more");
    // An emptied field reads back as null and a cleared keyword list as null keywords, while the
    // untouched level stays A.
    editor.getT("journal").setText("");
    Gui.find(editor, JList.class, null).clearSelection();
    Gui.keys(main.getTablePanel(), () -> Gui.click(editor, "Save"));
    assertNull(Gui.tab(frame, "Edit: Abril:2001xy"));
    assertEquals("Neutrino \"masses\" \\ more", stored().getValueAt("Abril:2001xy", "title"));
    assertNull(stored().getValueAt("Abril:2001xy", "journal"));
    assertNull(stored().getValueAt("Abril:2001xy", "keywords"));
    assertEquals("A", stored().getValueAt("Abril:2001xy", "level"));

    Gui.clickRow(table, 2);
    EditorBookPanel book = (EditorBookPanel) Gui.tab(frame, "Edit: Roca:1999");
    book.getT("title").setText("Changed");
    // Cancel closes the tab and writes nothing.
    Gui.click(book, "Cancel");
    assertNull(Gui.tab(frame, "Edit: Roca:1999"));
    assertEquals("Extra dimensions for beginners", stored().getValueAt("Roca:1999", "title"));

    Gui.clickRow(table, 2);
    book = (EditorBookPanel) Gui.tab(frame, "Edit: Roca:1999");
    EditorBookPanel delete = book;
    // Delete removes the record and reloads the table without it.
    assertEquals(Arrays.asList("Ab:2002", "Abril:2001xy"), Gui.keys(main.getTablePanel(), () -> Gui.click(delete, "Delete")));
    assertEquals(2, stored().getRowCount());
  }

  @Test
  void theEditorSavesAndDeletesTheRecordOfItsKeyAlone() throws Exception {
    // The key differs from Roca:1999 only by '_' for ':', and since ':' sorts before '_' it lands
    // at row 3; saving and deleting must affect this key alone.
    Gui.store(frame, "bibtype", "book", "bibkey", "Roca_1999", "author", "Roca, Anna", "title", "Second edition",
        "keywords", "Neutrinos");
    click(select(0));
    Gui.clickRow(table, 3);
    EditorBookPanel book = (EditorBookPanel) Gui.tab(frame, "Edit: Roca_1999");
    book.getT("title").setText("Second edition, revised");
    Gui.find(book, JList.class, null).clearSelection();
    Gui.keys(main.getTablePanel(), () -> Gui.click(book, "Save"));
    assertEquals("Second edition, revised", stored().getValueAt("Roca_1999", "title"));
    assertNull(stored().getValueAt("Roca_1999", "keywords"));
    // The neighbouring key keeps its title and keywords.
    assertEquals("Extra dimensions for beginners", stored().getValueAt("Roca:1999", "title"));
    assertEquals("Neutrinos", stored().getValueAt("Roca:1999", "keywords"));

    Gui.clickRow(table, 3);
    EditorBookPanel delete = (EditorBookPanel) Gui.tab(frame, "Edit: Roca_1999");
    assertEquals(Arrays.asList("Ab:2002", "Abril:2001xy", "Roca:1999"),
        Gui.keys(main.getTablePanel(), () -> Gui.click(delete, "Delete")));
  }

  @Test
  void theEditorShowsTheSlacRecordAndAbstractAndOpensThePostScript() throws Exception {
    click(select(0));
    Gui.clickRow(table, 1);
    EditorArticlePanel editor = (EditorArticlePanel) Gui.tab(frame, "Edit: Abril:2001xy");
    JEditorPane pane = Gui.find(editor, JEditorPane.class, null);
    Gui.click(editor, "SLAC Record");
    // The pane is filled asynchronously from the server, so it is polled.
    Gui.waitFor(() -> pane.getText().contains("SPIRES record 4512345"), "the SLAC record");
    Gui.click(editor, "Abstract");
    Gui.waitFor(() -> pane.getText().contains("Dirac masses of neutrinos"), "the abstract");
    // Empties the browser log so that the PS click's URL is the only one returned.
    Gui.browsed();
    Gui.click(editor, "PS");
    assertEquals(Arrays.asList(base + "ps/hep-ph/0101001"), Gui.browsed());
    // A record with no eprint or SLAC key has nothing to show
    Gui.clickRow(table, 0);
    assertEquals(false, Gui.find((EditorPanel) Gui.tab(frame, "Edit: Ab:2002"), JButton.class, "PS").isEnabled());
  }

  @Test
  void newRecordStoresTheKeyAskedForAndOpensIt() throws Throwable {
    // Three answers for three clicks: Cancel stores nothing, a blank key stores nothing, and a key
    // holding a quote is stored as an article.
    Gui.answer(Gui.press("Cancel"), Gui.type("  "), Gui.type("New\"Key"));
    Gui.click(main, "New Record");
    Gui.click(main, "New Record");
    assertEquals(3, stored().getRowCount());
    Gui.click(main, "New Record");
    Gui.check();
    assertEquals(4, stored().getRowCount());
    assertEquals("article", stored().getValueAt("New\"Key", "bibtype"));
    // The new record's tab is titled Edit New and not with its key.
    EditorBookPanel editor = (EditorBookPanel) Gui.tab(frame, "Edit New");
    assertEquals("New\"Key", editor.getT("bibkey").getText());
  }
}
