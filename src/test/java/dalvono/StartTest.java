/*
 * Runs DalvoNo as a user would through Gui: a first start on an empty working folder, a later one,
 * Global Options, exit and the Help menu. Each dialog a call will open is queued with Gui.answer
 * before that call, and Gui.check afterwards waits for those answers and rethrows any assertion
 * that failed on the watcher thread. The tests share idb/ and DalvoNo.properties in the working
 * folder; only the first test carries an @Order, so the rest run after it, once the database it
 * creates exists.
 */
package dalvono;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

// The first start comes first, before any other opens the database
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class StartTest {

  /**
   * listFiles gives null for a plain or missing file, which ends the recursion; children go first
   * because File.delete fails on a folder that is not empty.
   */
  private static void delete(File f) {
    File[] children = f.listFiles();
    if (children != null) for (File c : children) delete(c);
    f.delete();
  }

  @Test
  @Order(1)
  void firstStartAsksForTheDatabaseAndALaterStartFindsIt() throws Throwable {
    // With neither the database nor the properties file present, the frame asks its first-time
    // question, answered by the first action, before the options dialog, answered by the second.
    delete(new File("idb"));
    new File("DalvoNo.properties").delete();
    Gui.answer(d -> {
      // The text must match the program's message exactly as it is written there.
      assertTrue(String.valueOf(Gui.message(d)).contains("fist time"));
      Gui.press("Yes").accept(d);
    }, Gui.options());
    FrameDalvoNo frame = new FrameDalvoNo();
    Gui.check();
    try (InputStream in = getClass().getResourceAsStream("dalvono.prp")) {
      // The database's .prp file is compared byte for byte with the bundled resource.
      assertArrayEquals(in.readAllBytes(), Files.readAllBytes(new File("idb/dalvono.prp").toPath()));
    }
    GlobalVariables gv = Gui.globals(frame);
    JTabbedPane tp = gv.getJTabbedPane();
    List<String> titles = new ArrayList<>();
    for (int i = 0; i < tp.getTabCount(); i++) titles.add(tp.getTitleAt(i));
    assertEquals(Arrays.asList("Main", "Import SLAC", "Import BibTeX", "Import BibTeXML"), titles);
    // The status bar is found inside the frame's component tree, so it was added to the window.
    assertTrue(Gui.all(frame, JLabel.class).contains(gv.getStatusBar()));
    // A row stored now shows whether the next start reuses this database or makes a new one.
    Gui.store(frame, "bibtype", "article", "bibkey", "Kept:2001");

    // A later start: the options dialog comes first, with no question before it
    Gui.answer(Gui.options());
    FrameDalvoNo again = new FrameDalvoNo();
    Gui.check();
    // The row stored under the first frame is still there, so the second start opened the existing
    // database.
    assertEquals("Kept:2001", Gui.globals(again).getBibIdb().executeQuery("SELECT * FROM bibtex").getRow(0)[1]);
  }

  @Test
  void globalOptionsReachEveryTableAndTheKeywordsAtOnce() throws Throwable {
    FrameDalvoNo frame = Gui.start();
    Gui.answer(Gui.options("Table Fields", "author,year", "Keywords", "Neutrinos, Bosons,"));
    // click waits on the event thread while the modal options dialog is open; the watcher answers
    // it meanwhile.
    Gui.click(frame, "Global Options");
    Gui.check();
    List<BibTable> tables = Gui.all(frame, BibTable.class);
    assertEquals(4, tables.size());
    for (BibTable t : tables) {
      JTable view = t.getTableView();
      // Table Fields "author,year" yields three columns, with bibkey put in front.
      assertEquals("bibkey,author,year", view.getColumnName(0) + "," + view.getColumnName(1) + "," + view.getColumnName(2));
    }
    // "Neutrinos, Bosons," yields two keywords: spaces are trimmed, the empty item after the last
    // comma is dropped, and the rest come back sorted.
    assertArrayEquals(new String[] {"Bosons", "Neutrinos"}, Gui.globals(frame).getKeywords());
  }

  @Test
  void exitSavesTheOptionsClosesTheDatabaseAndEnds() throws Throwable {
    FrameDalvoNo frame = Gui.start("Import Limit", "7", "Table Fields", "title,author");
    GlobalVariables gv = Gui.globals(frame);
    int[] status = {-1};
    // checkPermission allows everything, while checkExit records the status and throws, so
    // System.exit cannot end the test run.
    System.setSecurityManager(new SecurityManager() {
      public void checkPermission(Permission p) {
      }

      public void checkExit(int s) {
        status[0] = s;
        throw new SecurityException("exit " + s);
      }
    });
    try {
      SwingUtilities.invokeAndWait(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
    } catch (InvocationTargetException e) {
      // The exception thrown by checkExit on the event thread reaches here wrapped in an
      // InvocationTargetException.
      assertTrue(e.getCause() instanceof SecurityException);
    } finally {
      System.setSecurityManager(null);
    }
    // status stays -1 unless exit was called, so 0 proves exit(0) ran.
    assertEquals(0, status[0]);
    Properties p = new Properties();
    try (FileInputStream in = new FileInputStream("DalvoNo.properties")) {
      p.load(in);
    }
    assertEquals("7", p.getProperty("importLimit"));
    // The saved fields also gain bibkey in front, as they do in the tables.
    assertEquals("bibkey,title,author", p.getProperty("tableFields"));
    assertTrue(gv.getBibIdb().connection.isClosed());
  }

  @Test
  void helpAboutShowsTheHelpPageAndFollowsItsLinks() throws Throwable {
    FrameDalvoNo frame = Gui.start();
    Gui.answer(d -> {
      JEditorPane pane = Gui.find(d, JEditorPane.class, null);
      assertTrue(pane.getPage().toString().endsWith("dalvono/help.html"));
      assertTrue(pane.getText().contains("Global Options"));
      try {
        // The fragment is resolved against the page's own URL, giving the page with #options.
        pane.fireHyperlinkUpdate(new HyperlinkEvent(pane, HyperlinkEvent.EventType.ACTIVATED,
            new URL(pane.getPage(), "#options")));
      } catch (Exception e) {
        // A Consumer cannot throw a checked exception, so it is wrapped in an AssertionError for
        // check to rethrow.
        throw new AssertionError(e);
      }
      // The pane only scrolls down, giving y > 0, if the link moved the view to the options
      // anchor.
      assertTrue(pane.getVisibleRect().y > 0, "scrolled to the options");
      Gui.press("Close").accept(d);
    });
    Gui.click(frame, "About");
    Gui.check();

    Gui.answer(d -> {
      assertTrue(d instanceof FrameDalvoNo_AboutBox);
      Gui.find(d, JLabel.class, null);
      Gui.press("OK").accept(d);
    });
    // The menu handler is called straight on the event thread, with no event, since it ignores its
    // argument.
    SwingUtilities.invokeAndWait(() -> frame.jMenuHelpAbout_actionPerformed(null));
    Gui.check();
  }
}
