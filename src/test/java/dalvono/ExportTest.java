/*
 * Checks the BibTeX, XML and HTML exports against three stored entries, two of which the setup's
 * Select keeps because their author text contains abril. File dialogs are answered ahead with
 * Gui.answer, the export buttons are clicked, and Gui.check waits for those answers and rethrows
 * their failures before the written files are read back. The HTML export is also expected to hand
 * its file URL to the browser, whose log Gui.browsed reads and clears.
 */
package dalvono;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ExportTest {
  private FrameDalvoNo frame;
  private MainPanel main;
  private JTable table;

  @BeforeEach
  void start() throws Throwable {
    frame = Gui.start();
    main = Gui.find(frame, MainPanel.class, null);
    table = main.getTablePanel().getTableView();
    // slackey and keywords are stored so the BibTeX check can confirm that the export leaves them
    // out.
    Gui.store(frame, "bibtype", "article", "bibkey", "Abril:2001xy", "author", "Abril, Marta", "title",
        "Neutrino masses", "journal", "Phys. Lett.", "volume", "B512", "year", "2001", "eprint", "hep-ph/0101001",
        "slackey", "4512345", "keywords", "Neutrinos", "level", "A");
    Gui.store(frame, "bibtype", "book", "bibkey", "Roca:1999", "author", "Roca, Anna", "title", "Extra dimensions");
    // The ampersand and angle brackets let the XML and HTML checks see them written as entities.
    Gui.store(frame, "bibtype", "misc", "bibkey", "Ab:2002", "author", "Abril, M.", "title", "Top & <quarks>");
    Gui.find(main, JTextField.class, null).setText("abril");
    // Gui.keys returns only after the main table reloads on the event thread, so each test starts
    // with the selection shown.
    Gui.keys(main.getTablePanel(), () -> Gui.click(main, "Select"));
  }

  private static String read(File f) throws Exception {
    return Files.readString(f.toPath());
  }

  @Test
  void theExportsWriteTheRowsSelected() throws Throwable {
    File bib = Gui.fresh("selected.bib");
    File xml = Gui.fresh("selected.xml");
    File html = Gui.fresh("selected.html");
    Gui.answer(Gui.choose(bib), Gui.choose(xml), Gui.choose(html));
    Gui.click(main, "Export BibTeX");
    Gui.click(main, "Export XML");
    // Empties the browser log first, so the last call returns only what the HTML export opened.
    Gui.browsed();
    Gui.click(main, "Export HTML");
    Gui.check();
    String text = read(bib);
    assertTrue(text.contains("@article{Abril:2001xy,\n author  = \"Abril, Marta\""));
    assertTrue(text.contains("@misc{Ab:2002"));
    assertFalse(text.contains("Roca") || text.contains("slackey") || text.contains("keywords"));
    text = read(xml);
    assertTrue(text.contains("<article\n     name=\"Abril:2001xy\""));
    assertTrue(text.contains("title=\"Top &amp; &lt;quarks&gt;\""));
    assertFalse(text.contains("Roca"));
    text = read(html);
    assertTrue(text.contains("Phys. Lett.<b> B512</b> (2001)"));
    assertTrue(text.contains("Top &amp; &lt;quarks&gt;"));
    assertEquals(Arrays.asList("file:" + html.getAbsolutePath()), Gui.browsed());
  }

  @Test
  void aWrongExtensionIsRefusedAndAFileIsReplacedOnlyWhenConfirmed() throws Throwable {
    File kept = new File("kept.bib");
    Files.writeString(kept.toPath(), "old");
    // All six answers serve the single Export BibTeX click below, so the export must ask again
    // after the refused extension and again after No; Cancel then ends it with the old file
    // untouched.
    Gui.answer(Gui.choose(new File("kept.txt")), d -> {
      assertTrue(String.valueOf(Gui.message(d)).contains("extension  .bib"));
      Gui.press("OK").accept(d);
    }, Gui.choose(kept), Gui.press("No"), Gui.choose(kept), Gui.press("Cancel"));
    Gui.click(main, "Export BibTeX");
    Gui.check();
    assertEquals("old", read(kept));
    Gui.answer(Gui.choose(kept), Gui.press("Yes"));
    Gui.click(main, "Export BibTeX");
    Gui.check();
    // The refused name never produced a file, and Yes let the selected rows replace the old text.
    assertFalse(new File("kept.txt").exists());
    assertTrue(read(kept).contains("@article{Abril:2001xy"));
  }

  @Test
  void exportAllWritesEveryStoredEntryByBibkey() throws Throwable {
    File bib = Gui.fresh("all.bib");
    File xml = Gui.fresh("all.xml");
    File html = Gui.fresh("all.html");
    Gui.answer(Gui.choose(bib), Gui.choose(xml), Gui.choose(html));
    // The Export All items sit in the frame's menus, which Gui.all walks through; Gui.keys fails
    // unless each of these exports reloads the main table.
    Gui.keys(main.getTablePanel(), () -> Gui.click(frame, "BibTeX Export All"));
    Gui.keys(main.getTablePanel(), () -> Gui.click(frame, "XML Export All"));
    Gui.browsed();
    Gui.keys(main.getTablePanel(), () -> Gui.click(frame, "HTML Export All"));
    Gui.check();
    // Every stored entry is written, not only the selection, ordered by bibkey: Ab:2002 precedes
    // Abril:2001xy because ':' sorts before 'r', and both precede Roca:1999.
    for (File f : new File[] {bib, xml, html}) {
      String text = read(f);
      int a = text.indexOf("Ab:2002");
      int b = text.indexOf("Abril:2001xy");
      int c = text.indexOf("Roca:1999");
      assertTrue(a != -1 && a < b && b < c, f + " holds every entry by bibkey");
    }
    assertEquals(Arrays.asList("file:" + html.getAbsolutePath()), Gui.browsed());
  }
}
