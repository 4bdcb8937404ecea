/*
 * Checks the XML and BibTeX readers, Selector and BibData one at a time, each on a small file
 * written into the working folder or on what it prints to standard output. printed swaps
 * System.out for the whole process while its step runs, so a step must not rely on output going
 * anywhere else. bibReaderStoresTheFileInANewTable reads the database under idb/ directly through
 * JDBC.
 */
package dalvono;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Arrays;

import javax.swing.JFrame;

import org.junit.jupiter.api.Test;

class OthersTest {

  /** What the code printed on standard output. */
  private static String printed(Gui.Step step) throws Exception {
    // The old stream is kept so that finally puts it back even when the step throws; otherwise
    // every later print in the run would land in this buffer.
    PrintStream out = System.out;
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    System.setOut(new PrintStream(bytes, true));
    try {
      step.run();
    } finally {
      System.setOut(out);
    }
    // The bytes are decoded with the platform's default charset.
    return bytes.toString();
  }

  @Test
  void xmlReaderPrintsEachRecordOfTheFileOnce() throws Exception {
    File file = new File("records.xml");
    // As Export XML writes it, in a named wrapper; the attributes of an unnamed element go with no record
    Files.writeString(file.toPath(), "<?xml version=\"1.0\"?>\n<bibliography>\n<dalvono name=\"DalvoNo selection\">\n"
        + "  <article name=\"Abril:2001xy\" author=\"Abril, Marta\" title=\"Neutrinos &amp; masses\"/>\n"
        + "  <part title=\"Books\"/>\n"
        + "  <book name=\"Roca:1999\" author=\"Roca, Anna\"/>\n</dalvono>\n</bibliography>\n");
    String out = printed(() -> new XMLReader("file:" + file.getAbsolutePath()).read());
    // n separators split the output into n+1 pieces, hence the minus one: "a---b---c" gives 3
    // pieces, 2 records. Two records means the part element added none.
    assertEquals(2, out.split("---------------").length - 1);
    assertTrue(out.contains("name(0) = Abril:2001xy"));
    // The &amp; in the attribute comes out decoded as a plain &.
    assertTrue(out.contains("title(0) = Neutrinos & masses"));
    assertTrue(out.contains("bibtype(1) = book"));
    // The book carries no title attribute, so record 1 prints null; the part element's title did
    // not pass to it.
    assertTrue(out.contains("title(1) = null"));
  }

  @Test
  void provaDomPrintsTheTreeOfTheFile() throws Exception {
    File file = new File("tree.xml");
    Files.writeString(file.toPath(), "<principal><record><author>Jordi</author></record></principal>");
    ProvaDOM pd = new ProvaDOM();
    // item(0) of the document's children is the root element, so the printed tree starts with
    // principal.
    String out = printed(() -> pd.doNode(pd.parse(file.getPath()).getChildNodes().item(0)));
    assertTrue(out.startsWith("NodeName: principal"));
    assertTrue(out.contains("NodeName: author"));
    assertTrue(out.contains("NodeValue: Jordi"));
  }

  @Test
  void bibReaderStoresTheFileInANewTable() throws Exception {
    File bib = new File("proves.bib");
    Files.writeString(bib.toPath(), "My references\n"
        + "@article{Doe:2001, author = \"Jane O'Doe\", title = \"A title\", year = \"2001\"}\n"
        + "@misc{Unknown:2002, author = \"X\", colour = \"red\"}\n"
        + "@book{Roe:1999, author = \"Rick Roe\", publisher = \"Press\"}\n");
    // The file is read twice, yet the query below finds each entry once, so a second read does not
    // add to what the first stored.
    new BibReader(bib.getPath()).readData();
    new BibReader(bib.getPath()).readData();
    // Loading the class runs its static block, which registers the driver with DriverManager
    // before getConnection looks for one.
    Class.forName("jdbc.idbDriver");
    // its database is in idb/ of the working folder
    try (Connection c = DriverManager.getConnection("jdbc:idb:" + new File("idb/jbibtool.prp").getAbsolutePath(), "", "")) {
      ResultSet rs = c.createStatement().executeQuery("SELECT bibkey, author FROM bibtex ORDER BY bibkey");
      assertTrue(rs.next());
      assertEquals("Doe:2001", rs.getString(1));
      // The apostrophe in the author survives storage unchanged.
      assertEquals("Jane O'Doe", rs.getString(2));
      assertTrue(rs.next());
      assertEquals("Roe:1999", rs.getString(1));
      // Only two rows: the misc entry with its colour field was not stored, and the free text on
      // the first line made no row.
      assertEquals(false, rs.next());
    }
  }

  @Test
  void selectorShowsTheSelectionFormInAWindow() {
    // main returns without waiting for its window, so waitFor polls for up to 20 seconds for a
    // showing frame that contains a Selector.
    Selector.main(new String[0]);
    Gui.waitFor(() -> Arrays.stream(Frame.getFrames()).anyMatch(f -> f.isShowing()
        && !Gui.all((JFrame) f, Selector.class).isEmpty()), "the selector's window");
  }

  @Test
  void bibDataTimesItsLookUpWithinItsCapacity() throws Exception {
    String out = printed(() -> BibData.main(new String[0]));
    // Only the first printed line is compared; \R matches any line ending.
    assertEquals("99999", out.split("\\R")[0]);
  }

  @Test
  void bibDataRemovesARowAndRenumbersTheRest() {
    BibData data = new BibData(new String[] {"bibtype", "bibkey"});
    for (String key : new String[] {"a", "b", "c", "d"}) data.addRow(new String[] {"misc", key});
    // Rows a, b, c, d sit at 0 to 3; after removing b, a, c, d sit at 0 to 2, so c moves to row 1
    // and d's number drops from 3 to 2.
    data.removeRow("b");
    assertEquals(3, data.getRowCount());
    assertArrayEquals(new String[] {"misc", "c"}, data.getRow(1));
    assertEquals(2, data.getRowNumber("d"));
    assertEquals("d", data.getValueAt(2, "bibkey"));
  }
}
