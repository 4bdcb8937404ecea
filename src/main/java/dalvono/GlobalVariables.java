package dalvono;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.StringTokenizer;

import javax.swing.JLabel;
import javax.swing.JTabbedPane;

/**
 * Variables that should have global effects across the code.
 * GlobalVariables can be created and then attached to which class
 * needs to use them. In this way, all part of the code that use
 * GlobalVariables gain access to some common variable.
 */
public class GlobalVariables {
  private final String tableName = "bibtex";
  private String SLACBase = "http://www-spires.dur.ac.uk/cgi-bin/spiface/find/hep";
  private String eprintBase = "http://xxx.unizar.es/";
  private final JLabel statusBar = new JLabel("Starting DalvoNo... ");
  private final BibIdb bibIdb = new BibIdb();
  /**
   * Field initializers run in textual order, so bibIdb must stay declared above this line. The
   * names are read once, at construction.
   */
  private final String[] fieldNames = bibIdb.getFieldNames(tableName);
  private int importLimit;
  private String [] keywords;
  private String [] tableFieldNames;
  private final JTabbedPane jTabbedPane = new JTabbedPane();
  private MainPanel mainPanel;
  public GlobalVariables() {
    try {
      globalVariablesInit();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }
  //Component initialization
  private void globalVariablesInit() throws Exception {
    statusBar.setForeground(Color.blue);
    statusBar.setFont(new Font("Dialog", Font.BOLD, 12));
  }
  public String getTableName() {
    return tableName;
  }
  public String getSLACBase() {
    return SLACBase;
  }
  public void setSLACBase(String s) {
    SLACBase = s;
  }
  public String getEprintBase() {
    return eprintBase;
  }
  public void setEprintBase(String s) {
    eprintBase = s;
  }
  public String[] getFieldNames() {
    return fieldNames;
  }
  public String[] getKeywords() {
    return keywords;
  }
  public void setKeywords(String s) {
    // Splits on commas, trims and sorts. Empty pieces are skipped, so "Neutrinos, Extra
    // Dimensions," gives [Extra Dimensions, Neutrinos].
    StringTokenizer keySt = new StringTokenizer(s,",");
    keywords = new String[keySt.countTokens()];
    for (int i=0;i<keywords.length;i++) {
      keywords[i] = keySt.nextToken().trim();
    }
    Arrays.sort(keywords); // Now the keywords are ordered
  }
  public int getImportLimit() {
    return importLimit;
  }
  public void setImportLimit(String s) {
    // A non-numeric value makes parseInt throw NumberFormatException to the caller.
    importLimit = Integer.parseInt(s);
  }
  public String[] getTableFieldNames() {
    return tableFieldNames;
  }
  /**
   * Keeps only names that are database fields, in the order given. With no field foo,
   * "bibkey,foo,title" gives [bibkey, title].
   */
  public void setTableFieldNames(String s) {
    // Collection is needed for the dynamic array
    StringTokenizer fieldSt = new StringTokenizer(s,",");
    ArrayList a = new ArrayList();
    // The array of valid field names is needed
    String [] fields = getFieldNames();
    // A sorted copy is searched, since binarySearch needs sorted input and fieldNames keeps its
    // own order.
    String [] sortedFields = new String[fields.length];
    for (int i=0;i<fields.length;i++) {
      sortedFields[i] = fields[i];
    }
    Arrays.sort(sortedFields);
    while (fieldSt.hasMoreTokens()) {
      String name = fieldSt.nextToken().trim();
      if (Arrays.binarySearch(sortedFields,name) >= 0) {
        a.add(name);
      }
   }
   tableFieldNames = new String[a.size()];
   for (int i=0; i < tableFieldNames.length ; i++) {
     tableFieldNames[i] = (String) a.get(i);
   }
  }
  public JLabel getStatusBar() {
    return statusBar;
  }
  public BibIdb getBibIdb() {
    return bibIdb;
  }

  public JTabbedPane getJTabbedPane() {
    return jTabbedPane;
  }
  public MainPanel getMainPanel() {
    return mainPanel;
  }

  public void setMainPanel(MainPanel mp) {
    mainPanel = mp;
  }
}
