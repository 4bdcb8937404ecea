/*
 * Builds a Swing editor tab for one bibliography record, with one labelled input per field name
 * supplied by the shared GlobalVariables, and writes the edits back to the database. The
 * constructor takes the field names and sizes the label, text box and row arrays before jbInit
 * lays them out and fills the name-to-position map that getIndex and the getL, getT and getP
 * lookups rely on. fill copies a record array into the widgets by field position, and the BL
 * listener turns them back into an UPDATE, runs a DELETE, or loads pages for the record's SLAC key
 * and eprint.
 */
package dalvono;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;

public class EditorArticlePanel extends EditorPanel {

  private final JSplitPane splitPanel = new JSplitPane(JSplitPane.VERTICAL_SPLIT);

  private final Box editPanel = Box.createVerticalBox();

  private final JPanel cPanel = new JPanel(new BorderLayout()); // citation panel
  private final JPanel authorP = new JPanel();
  private final JPanel titleP  = new JPanel();
  private final JPanel journalP = new JPanel();
  private final JPanel noteP = new JPanel();
  private final JPanel slacP = new JPanel();
  private final JPanel keywordsP = new JPanel();

  private final JPanel buttonsPanel = new JPanel();
  private final JPanel citekeyPanel = new JPanel();

  private final JButton savebutton = new JButton("Save");
  private final JButton cancelbutton = new JButton("Cancel");
  private final JButton deletebutton = new JButton("Delete");

  private final JButton slacbutton = new JButton("SLAC Record");
  private final JButton abstractbutton = new JButton("Abstract");
  private final JButton psbutton = new JButton("PS");
  private final JScrollPane scrollPane = new JScrollPane();
  private final JScrollPane esp = new JScrollPane();
  private final JEditorPane editorPane = new JEditorPane();

  /**
   * Maps each field name to its position in ffnames, so a name finds its label, text box, row
   * panel and record slot.
   */
  private final HashMap hash = new HashMap();

  private String eprint;
  private String slackey;
  private String bibkey;

  private GlobalVariables gv;

  final String[] reftypes = new String[] { "article", 
                "book",
                "booklet", "inbook", "incollection","inproceedings",   
                "manual","mastersthesis","misc",
                "phdthesis","proceedings", "techreport", "unpublished"};

  final JComboBox cbox = new JComboBox();

  String[] keywords;
  private JList keywordbox;

  private final String[] levels = new String[] { "A","B","C"};
  private final JComboBox levelbox = new JComboBox(levels);

  String[] ffnames; // Names of the fields

  /**
   * Column widths taken by field position, so this array has to hold at least as many entries as
   * there are field names.
   */
  int[] valuesSizes = new int[] { 10,20,60,60,12,4,6,4,15,21,8,40,1,50,10,4,10,20,50,20,20,20,10,60,10,10,20 };
  JLabel[] names;
  JTextField[] values;
  JPanel[] fieldP;
 
  Border border = BorderFactory.createCompoundBorder(
                        new EtchedBorder(EtchedBorder.RAISED,Color.white,new Color(142,142,142)),
                        BorderFactory.createEmptyBorder(5,5,5,5));

  /**
   * Must run after the constructor has set gv and sized names, values and fieldP. The loop has to
   * finish before the layout code, because getP looks up rows through hash.
   */
  private void jbInit() throws Exception {
    setBorder(border);
    this.setLayout(new BorderLayout());      

    keywordbox = new JList(gv.getKeywords());
    keywordbox.setVisibleRowCount(3);
 
    editorPane.setBackground(Color.white);
    editorPane.setEditable(false);
    editorPane.setContentType("text/html");

    cPanel.setBorder(border);

    EditorArticlePanel.BL bl = new EditorArticlePanel.BL();
    savebutton.addActionListener(bl);
    deletebutton.addActionListener(bl);
    cancelbutton.addActionListener(bl);
   
 
    slacbutton.addActionListener(bl);
    psbutton.addActionListener(bl);
    abstractbutton.addActionListener(bl);
    slacbutton.setEnabled(false);
    psbutton.setEnabled(false);
    abstractbutton.setEnabled(false);

    for (int i=0; i<reftypes.length; i++) cbox.addItem(reftypes[i]);
 
    for (int i=0; i<ffnames.length; i++) {
      names[i] = new JLabel(ffnames[i]+": ");
      values[i] = new JTextField(valuesSizes[i]);
      fieldP[i] = new JPanel(new BorderLayout());
      // The keywords and level rows show the shared keyword list and the A to C level box in place
      // of their text boxes, so those text boxes are filled by fill but never placed on screen.
      if (!ffnames[i].equals("keywords") && !ffnames[i].equals("level")) {
		fieldP[i].add(names[i], BorderLayout.WEST);
		fieldP[i].add(values[i], BorderLayout.EAST);
      } else if (ffnames[i].equals("keywords")) {
		fieldP[i].add(names[i], BorderLayout.WEST);
		fieldP[i].add(new JScrollPane(keywordbox), BorderLayout.EAST);
      } else if (ffnames[i].equals("level")) {
		fieldP[i].add(names[i], BorderLayout.WEST);
		fieldP[i].add(levelbox, BorderLayout.EAST);
      }
      hash.put(ffnames[i],new Integer(i));
    }

    //==== <citekey panel>
    citekeyPanel.add(names[0]);
    citekeyPanel.add(cbox);
    citekeyPanel.add(names[1]);
    citekeyPanel.add(values[1]);
    //==== </citekey panel> 

    //==== <general struct> 
    authorP.add(getP("author") );
    editPanel.add(authorP);

    titleP.add(getP("title") );
    editPanel.add(titleP);

    // journal line

    journalP.add(getP("journal") );
    journalP.add(getP("volume") );
    journalP.add(getP("pages") );
    journalP.add(getP("year") );
    editPanel.add(journalP);

    noteP.add(getP("note") );
    editPanel.add(noteP);

    slacP.add(getP("eprint") );
    slacP.add(getP("SLACcitation") );
    slacP.add(getP("slackey") );
    editPanel.add(slacP);

    keywordsP.add(getP("collaboration") );
    keywordsP.add(getP("keywords") );
    keywordsP.add(getP("level") );
    editPanel.add(keywordsP);

    //==== </general struct> 
   
    buttonsPanel.add(savebutton);
    buttonsPanel.add(cancelbutton);
    buttonsPanel.add(deletebutton);
    buttonsPanel.add(slacbutton);
    buttonsPanel.add(abstractbutton);
    buttonsPanel.add(psbutton);

    cPanel.add(citekeyPanel, BorderLayout.NORTH);
    cPanel.add(editPanel, BorderLayout.CENTER);

    splitPanel.add(cPanel, "top");
    splitPanel.add(new JScrollPane(editorPane), "bottom");
 
    this.add(splitPanel, BorderLayout.CENTER);
    this.add(buttonsPanel, BorderLayout.SOUTH);
  }

  /**
   * The name must be one of the field names put in hash by jbInit. An unknown name gives null,
   * which fails when it is unboxed.
   */
  protected int getIndex(String s) {
    return ((Integer) hash.get(s)).intValue();
  }

  public JLabel getL(String s) { return names[getIndex(s)]; }
  public JTextField getT(String s) { return values[getIndex(s)]; }
  public JPanel getP(String s) { return fieldP[getIndex(s)]; }

  public void setTSize(String s, int i) { getT(s).setColumns(i); }

  /**
   * aRec is read by field position and has to be at least as long as ffnames. A null entry leaves
   * its text box as it was, and aRec[0] picks the type in cbox.
   */
  public void fill(String[] aRec) {

    this.eprint = aRec[getIndex("eprint")];
    this.slackey = aRec[getIndex("slackey")];
    this.bibkey = aRec[getIndex("bibkey")];

    for (int i=0; i<ffnames.length; i++) {
      if (aRec[i] !=null ) values[i].setText(aRec[i]);
    }
 
    cbox.setSelectedItem(aRec[0]) ;

    if (aRec[getIndex("keywords")] !=null ) {
      // Tokens are matched as they stand, so "a, b" looks for " b", with its leading space, in the
      // list.
      StringTokenizer st = new StringTokenizer(aRec[getIndex("keywords")],",");
      keywords = new String[st.countTokens()];
      int i = 0;
      int[] indices = new int[keywords.length];
      while(st.hasMoreTokens()) {
        // a keyword not in the list leaves no selection, so -1 is recorded and later ignored
        keywordbox.clearSelection();
        keywordbox.setSelectedValue(st.nextToken(), true);
        indices[i] = keywordbox.getSelectedIndex();
        i++;
      }
      keywordbox.setSelectedIndices(indices);
    }

    if (aRec[getIndex("level")] != null) 
      levelbox.setSelectedItem(aRec[ getIndex("level") ] );

    // The link buttons start disabled and are only turned on here, when the record has an eprint
    // or a SLAC key.
    if (eprint != null) { psbutton.setEnabled(true); 
                          abstractbutton.setEnabled(true); }
    if (slackey != null) { slacbutton.setEnabled(true); }
  }

  public EditorArticlePanel(GlobalVariables gv) {
    this.gv = gv;
    ffnames = gv.getFieldNames();
    names = new JLabel[ffnames.length];
    values = new JTextField[ffnames.length];
    fieldP = new JPanel[ffnames.length];

    try { jbInit(); }
    catch (Exception e) { e.printStackTrace(); }
  }

  /**
   * tp and bibidb are read from gv when jbInit creates this listener, so gv must already be set by
   * then.
   */
  public class BL implements ActionListener {
 
    JTabbedPane tp = gv.getJTabbedPane();
    String urlname;
    URL url;
    BibIdb bibidb = gv.getBibIdb();

    private void deleteRecord() {
      bibidb.execute("DELETE FROM " + gv.getTableName() + " WHERE bibkey=?", new String[] { bibkey });
      gv.getMainPanel().getTablePanel().resetData();
    }

    /**
     * For field names [t, f1, f2] this builds "UPDATE table SET bibtype=?,f1=?,f2=? WHERE
     * bibkey=?" with four values: the cbox type, the two field values, then the bibkey that fill
     * stored.
     */
    private void changeRecord() {

      String query = "UPDATE " + gv.getTableName() + " SET bibtype=?";
      // the values of the ? marks: bibtype, the fields from 1 on, then the bibkey of the record
      String[] queryvalues = new String[ffnames.length + 1];
      queryvalues[0] = String.valueOf(cbox.getSelectedItem());

      String value;

      // Taken once, before the loop, so every row uses the same keyword selection.
      Object[] keywordarray = keywordbox.getSelectedValues();

      // update the main query string
      for (int i=1; i<ffnames.length; i++) {

		if (ffnames[i].equals("keywords") && keywordarray.length > 0) {
	  
                  // Selected keywords are joined with commas and no spaces, so a selection of x
                  // and y is saved as "x,y", the form that fill splits again.
                  value = ( (String) keywordarray[0] );
                  for (int j = 1; j < keywordarray.length; j++) {
                    value = value + "," + keywordarray[j];
                  }
		}
		else if (ffnames[i].equals("keywords")) value = null;
		else if (ffnames[i].equals("level")) {
	  		value = (String) levelbox.getSelectedItem();
		}
		else value = values[i].getText().trim();

		// change empty string to null
		if ((value == null) || (value.equals(""))) value = null;
		query = query + "," + ffnames[i] + "=?";
		queryvalues[i] = value;
      }

      query = query + " WHERE bibkey=?";
      queryvalues[ffnames.length] = bibkey;
      bibidb.execute(query, queryvalues);
      // The table view is reloaded so that it shows the saved row.
      gv.getMainPanel().getTablePanel().resetData();
    }

    public void actionPerformed(ActionEvent e) {

      Object source = e.getSource();

      if (source == savebutton) {
		changeRecord();
      		// Save, Cancel and Delete all switch to the first tab and then close this editor tab.
      		// Only Save and Delete touch the database before that.
      		tp.setSelectedIndex(0); // cheat
      		tp.remove(EditorArticlePanel.this); 
      } else if (source == cancelbutton) {
		tp.setSelectedIndex(0); // cheat
                tp.remove(EditorArticlePanel.this); 
      } else if (source == deletebutton) {
       	deleteRecord();
		tp.setSelectedIndex(0); // cheat
                tp.remove(EditorArticlePanel.this); 
     }
      else if (source == slacbutton) {
        try {
		// The SLAC page is loaded into the read-only HTML pane below the form. A bad URL or a
		// failed load is only printed.
		urlname=gv.getSLACBase()+"?key="+slackey;
		url = new URL(urlname);
		editorPane.setPage(url);
        }
        catch(Exception exc) {
		System.out.println(exc);
        }
      }
      else if (source == abstractbutton) {

		// Everything up to the first colon is cut, so "prefix:1234" becomes "1234". The cut form
		// is stored back in eprint, so later presses start from it.
		int i = eprint.indexOf(":");
        	if (i!=-1) eprint = eprint.substring(i+1,eprint.length());

                try { urlname = gv.getEprintBase()+"abs/"+eprint;
                      url=new URL(urlname);
                      editorPane.setPage(url); }
                catch(Exception exc) { System.out.println(exc); }
        }
        else if (source == psbutton) {

		int i = eprint.indexOf(":");
                if (i!=-1) eprint = eprint.substring(i+1,eprint.length());

                // The PostScript link is not shown in the pane. It is passed to the external
                // netscape command, and a launch failure is only printed.
                urlname = gv.getEprintBase()+"ps/"+eprint;
          
		try {
              		String[] cmd = {"netscape", urlname};
              		Runtime.getRuntime().exec(cmd);
                } catch(IOException e2) { System.out.println(e2); }		
        }
    }
  }

}
