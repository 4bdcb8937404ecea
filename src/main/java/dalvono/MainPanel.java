/*
 * Builds the main search screen: a vertical split with a selection form on top and a BibTableMain
 * results table below, plus a row of export and new-record buttons at the bottom. One inner
 * listener, BL, serves all six buttons. The two Select buttons turn the form's fields, keyword
 * list, level and sort choices into an SQL SELECT string for the table, and the export buttons
 * pass the table's current rows to an exporter. The constructor must store the shared
 * GlobalVariables before jbInit runs, because building the selector reads the keyword list from
 * it.
 */
package dalvono;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

public class MainPanel extends JPanel
{
  /**
   * The top half holds the selector panel and the bottom half the results table; both are added in
   * jbInit using the split pane's "top" and "bottom" constraint names.
   */
  private JSplitPane splitPanel = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
  private JTabbedPane jTabbedPane;
  /**
   * Package-visible and also returned by getTablePanel; it receives every query built here and
   * supplies the rows for all three exporters.
   */
  BibTableMain tablePanel;
  private JPanel selector = new JPanel();
  private JPanel buttonsPanel = new JPanel();
  private JTextField authorT = new JTextField();
  private JTextField titleT = new JTextField();
  private JButton authorB = new JButton("Select");
  /**
   * Created in createSelectorPanel, not here, so it stays null until that method has run.
   */
  private JButton keywordsB;
  private JList keywordlist;
  /**
   * levelC offers All levels, A, B or C; orderC supplies the column name pasted after ORDER BY.
   */
  private JComboBox levelC, orderC;
  /**
   * When checked, both query builders sort DESC instead of ASC.
   */
  private JCheckBox revbox = new JCheckBox("Reverse", false);
  private JButton exportbibbutton = new JButton("Export BibTeX");
  private JButton exportxmlbutton = new JButton("Export XML");
  private JButton exporthtmlbutton = new JButton("Export HTML");
  private JButton newbutton = new JButton("New Record");
  private GlobalVariables globalVariables;

  private void jbInit() throws Exception
  {
    // Order matters: this call creates keywordsB, and registering the listener on a still-null
    // keywordsB would throw.
    createSelectorPanel();

    // A single BL instance handles every button and tells them apart by comparing the event source
    // by reference.
    BL bl = this.new BL();
    authorB.addActionListener(bl);
    keywordsB.addActionListener(bl);
    exportbibbutton.addActionListener(bl);
    exportxmlbutton.addActionListener(bl);
    exporthtmlbutton.addActionListener(bl);
    newbutton.addActionListener(bl);

    buttonsPanel.add(exportbibbutton);
    buttonsPanel.add(exportxmlbutton);
    buttonsPanel.add(exporthtmlbutton);
    buttonsPanel.add(newbutton);

    setLayout(new BorderLayout());

    splitPanel.add(selector, "top");
    splitPanel.add(tablePanel,"bottom");
    add(splitPanel, BorderLayout.CENTER);
    add(buttonsPanel, BorderLayout.SOUTH);
  }

  /**
   * Lays out three bordered groups side by side: author and title fields with their Select button,
   * the keyword list with the level choice and its Select button, and the sort column with the
   * Reverse box. The keyword list content comes from globalVariables, so that field must be set
   * before this runs.
   */
  private void createSelectorPanel() {

    // Create three vertically stacked boxes for the selector panel
    Box jPanel1 = Box.createVerticalBox();
    Box jPanel2 = Box.createVerticalBox();
    Box jPanel3 = Box.createVerticalBox();
    JPanel pan1 = new JPanel();
    JPanel pan2 = new JPanel();
    JPanel pan3 = new JPanel();
    JPanel authorP = new JPanel(new BorderLayout());
    JLabel authorL = new JLabel("Author: ");
    JPanel titleP = new JPanel(new BorderLayout());
    JLabel titleL = new JLabel("Title: ");
    JPanel keywordsP = new JPanel(new BorderLayout());
    JLabel keywordsL = new JLabel("Keywords: ");
    keywordlist = new JList(globalVariables.getKeywords());
    JScrollPane keywordpane = new JScrollPane(keywordlist);
    JPanel levelP = new JPanel(new BorderLayout());
    JLabel levelL = new JLabel("Level: ");
    // All levels is turned into the SQL wildcard % in getQueryKeywords; the other entries are
    // matched as written.
    String[] levels = {"All levels","A","B","C"};
    levelC = new JComboBox(levels);
    keywordsB = new JButton("Select");
    JLabel orderL = new JLabel("Order by: ");
    // These strings go straight into ORDER BY, so each must be a column name of the table.
    String[] orders = {"bibkey","author","title","year"};
    orderC = new JComboBox(orders);

    // One line border is shared by all four titled borders, which differ only in their captions.
    Border border1 = BorderFactory.createLineBorder(Color.gray,2);
    TitledBorder tborder = new TitledBorder(border1,"Selection Panel");
    TitledBorder titledBorder1 = new TitledBorder(border1,"Author and Title");
    TitledBorder titledBorder3 = new TitledBorder(border1,"Keywords and Level");
    TitledBorder titledBorder4 = new TitledBorder(border1,"Sort");
    pan1.setBorder(titledBorder1);
    pan2.setBorder(titledBorder3);
    pan3.setBorder(titledBorder4);
    selector.setBorder(tborder);

    // Define components of jPanel1
    authorT.setColumns(16);
    titleT.setColumns(18);
    authorP.add(authorL,BorderLayout.WEST);
    authorP.add(authorT,BorderLayout.CENTER);
    jPanel1.add(authorP);
    titleP.add(titleL,BorderLayout.WEST);
    titleP.add(titleT,BorderLayout.CENTER);
    jPanel1.add(Box.createVerticalStrut(5));
    jPanel1.add(titleP);
    jPanel1.add(Box.createVerticalStrut(12));
    jPanel1.add(authorB);
    // Define components of jPanel2
    keywordsP.add(keywordsL,BorderLayout.WEST);
    keywordsP.add(keywordpane,BorderLayout.CENTER);
    // Shows three keywords at a time; the scroll pane gives access to the rest.
    keywordlist.setVisibleRowCount(3);
    jPanel2.add(keywordsP);
    jPanel2.add(Box.createVerticalStrut(3));
    levelP.add(levelL,BorderLayout.WEST);
    levelP.add(levelC,BorderLayout.CENTER);
    levelP.add(keywordsB,BorderLayout.EAST);
    jPanel2.add(levelP);
    // Define components of jPanel3
    orderL.setAlignmentX(Component.CENTER_ALIGNMENT);
    jPanel3.add(orderL);
    jPanel3.add(Box.createVerticalStrut(10));
    jPanel3.add(orderC);
    jPanel3.add(Box.createVerticalStrut(8));
    revbox.setAlignmentX(Component.LEFT_ALIGNMENT);
    jPanel3.add(revbox);
    jPanel3.add(Box.createVerticalStrut(2));

    // Add the three vertical boxes to their corresponding panels
    pan1.add(jPanel1);
    pan2.add(jPanel2);
    pan3.add(jPanel3);

    // Add the three panels to the main panel
    selector.add(pan1);
    selector.add(pan2);
    selector.add(pan3);
  }

  public BibTableMain getTablePanel() {
    return tablePanel;
  }

  // Build query using author and title
  private String getQueryAuthor() {
    // Single quotes are doubled so the text stays inside the SQL literal
    String author = authorT.getText().trim().replace("'", "''");
    String title = titleT.getText().trim().replace("'", "''");
    // Example: author Smith, empty title, order year and Reverse checked give SELECT * FROM
    // <table> WHERE author LIKE '%Smith%' IGNORE CASE AND title LIKE '%%' IGNORE CASE ORDER BY
    // year DESC; an empty field becomes '%%', which matches any non-null value.
    String order = (String)orderC.getSelectedItem();
    String otype = " ASC";
    if(revbox.isSelected()) otype = " DESC";
    // Falls back to sorting by bibkey if the selected order is empty.
    if(order.equals("")) order = "bibkey";
    return ("SELECT * FROM "+globalVariables.getTableName()+" WHERE author LIKE '%"+author
	    +"%' IGNORE CASE AND title LIKE '%"+title+"%' IGNORE CASE ORDER BY "
	    +order+otype);
  }

  // Build query using keywords
  private String getQueryKeywords() {
    // All selected keywords must appear in a record, since the conditions are joined with AND;
    // with none selected res stays empty and only the level condition remains.
    Object keywords[] = keywordlist.getSelectedValues();
    String res = "";
    String otype = " ASC";
    if(revbox.isSelected()) otype = " DESC";
    // Example: Neutrinos and b-quark selected gives keywords LIKE '%Neutrinos%' AND keywords LIKE
    // '%b-quark%'.
    // Single quotes are doubled, as in getQueryAuthor
    if(keywords.length>0) res = "keywords LIKE '%"+((String)keywords[0]).replace("'", "''");
    for(int i=1; i<keywords.length; i++)
      res += "%' AND keywords LIKE '%"+((String)keywords[i]).replace("'", "''");
    // Closes the last LIKE pattern and chains on the level condition, which is always present.
    if(keywords.length>0) res += "%' AND ";
    String level = (String)levelC.getSelectedItem();
    // A chosen level such as B gives level LIKE 'B', which without wildcards acts as an exact
    // match; All levels gives LIKE '%', matching any non-null level.
    if(level.equals("All levels")) level = "%";
    String order = (String)orderC.getSelectedItem();
    if(order.equals("")) order = "bibkey";
    // Example: Neutrinos selected, level A, order title and Reverse unchecked give WHERE keywords
    // LIKE '%Neutrinos%' AND level LIKE 'A' ORDER BY title ASC.
    return ("SELECT * FROM "+globalVariables.getTableName()
	    +" WHERE "+res+"level LIKE '"+level+"' ORDER BY "
	    +order+otype);
  }

  /**
   * this.globalVariables must be assigned before jbInit, since createSelectorPanel and the query
   * builders read it through the field. Exceptions from jbInit are only printed, leaving the panel
   * partly built.
   */
  public MainPanel(GlobalVariables globalVariables) {
    setName("Main");
    tablePanel = new BibTableMain(globalVariables);
    this.globalVariables = globalVariables;
    jTabbedPane = globalVariables.getJTabbedPane();
    try  {
      jbInit();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Dispatches on the button that fired; the export branches work on the table's current data, so
   * they reflect the last Select that was run.
   */
  public class BL implements ActionListener
  {
    public void actionPerformed(ActionEvent e) {
      Object source = e.getSource();
      if(source==authorB)
	{
	  String query = getQueryAuthor();
	  // setQuery comes before resetData, and resetData is called in either case.
	  if(query!=null) tablePanel.setQuery(query);
	  tablePanel.resetData();
	}
      else if (source==keywordsB)
	{
	  String query = getQueryKeywords();
	  if(query!=null) tablePanel.setQuery(query);
	  tablePanel.resetData();
	}
      else if (source==exportbibbutton)
	{
	  // Each export receives the rows currently held by the table.
	  BibTeXExporter bibTeXExporter = new BibTeXExporter();
	  bibTeXExporter.export(tablePanel.getData());
	}
      else if (source==exportxmlbutton)
	{
	  XMLExporter xmlexporter = new XMLExporter();
	  xmlexporter.export(tablePanel.getData());
	}
      else if (source==exporthtmlbutton)
	{
	  HtmlExporter htmlexporter = new HtmlExporter();
	  htmlexporter.setSLACBase(globalVariables.getSLACBase());
	  htmlexporter.setEprintBase(globalVariables.getEprintBase());
	  htmlexporter.export(tablePanel.getData());
	  // If getFileURL returns null nothing is launched; otherwise the URL is the single argument
	  // of an external program, and a failure to start it is only printed.
	  String url = htmlexporter.getFileURL();
	  if(url!=null)
	    {
	      try
		{
		  String[] execlist = {"netscape",url};
		  Runtime.getRuntime().exec(execlist);
		}
	      catch (IOException ioe)
		{
		  System.out.println(ioe);
		} // Exec error
	    } // url defined
	}
      else if (source==newbutton)
	{
	  // Sized to the number of field names, but only the first two slots, bibtype and bibkey, are
	  // set; the rest stay null, and at least two field names are needed.
	  String[] fields = new String[globalVariables.getFieldNames().length];
	  String citekey = JOptionPane.showInputDialog(null,"Please Input a CiteKey");
	  // A cancelled dialog returns null and a blank key is skipped, so no row or tab is created.
	  if( (citekey != null) && (!citekey.trim().equals("")) )
	    {
	      fields[0] ="article";
	      fields[1] = citekey;
	      // The key is stored as typed, untrimmed, inside a double-quoted literal with each double
	      // quote doubled: ab"c becomes "ab""c".
	      globalVariables.getBibIdb().execute(
		     "INSERT INTO bibtex (bibtype,bibkey) VALUES("+
		     "\"article\",\""+citekey.replace("\"", "\"\"")+"\")");
	      // The editor opens in a new tab filled with the type and key just inserted, and that tab
	      // is selected.
	      EditorBookPanel ebook = new EditorBookPanel(globalVariables);
	      ebook.fill(fields);
	      // This local shadows the jTabbedPane field and reads the pane afresh from
	      // globalVariables.
	      JTabbedPane jTabbedPane = globalVariables.getJTabbedPane();
	      jTabbedPane.add("Edit New",ebook);
	      jTabbedPane.setSelectedComponent(ebook);
	    }
	}
    }
  }
}
