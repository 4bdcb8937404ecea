/*
 * Builds a form for editing one bibliography record and writes the result back to a database
 * table. The constructor takes the field names from gv and sizes the label, text field and row
 * arrays to match. jbInit then builds one labelled row per field and records each name's position
 * in hash, so getP, getT and getL can look rows up by name. fill loads a record array, indexed by
 * the same positions, into the widgets and enables the lookup buttons. The inner listener BL
 * saves, deletes or cancels and closes the tab, or shows a fetched page in the lower HTML pane.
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

public class EditorBookPanel extends EditorPanel{

  private final JSplitPane splitPanel=
    new JSplitPane(JSplitPane.VERTICAL_SPLIT);
  private final Box editPanel=Box.createVerticalBox();
  private final JPanel cPanel=new JPanel(new BorderLayout());
  private final JPanel   authorP=new JPanel();
  private final JPanel    titleP=new JPanel();
  private final JPanel     restP=new JPanel();
  private final JPanel     noteP=new JPanel();
  private final JPanel     slacP=new JPanel();
  private final JPanel     keywordsP=new JPanel();

  private final JPanel     buttonsPanel=new JPanel();
  private final JPanel     citekeyPanel=new JPanel();

  private final JButton savebutton=new JButton("Save");
  private final JButton cancelbutton=new JButton("Cancel");
  private final JButton deletebutton=new JButton("Delete");
  private final JButton amazonbutton=new JButton("Amazon");
  private final JButton slacbutton=new JButton("SLAC");
  private final JButton abstractbutton=new JButton("Abstract");
  private final JButton psbutton=new JButton("PS");

  private final JScrollPane scrollPane=new JScrollPane();
  private final JScrollPane esp=new JScrollPane();
  private final JEditorPane editorPane=new JEditorPane();
  /**
   * Maps each field name to its Integer position in ffnames, values, names and fieldP; filled in
   * jbInit.
   */
  private final HashMap hash=new HashMap();

  /**
   * Taken from the record in fill; bibkey selects the row that BL updates or deletes, and eprint
   * and slackey build the lookup addresses.
   */
  private String eprint,  slackey,  bibkey;
  private GlobalVariables gv;

  final String reftypes[]={
    "article","book","booklet","inbook","incollection",
    "inproceedings","manual","mastersthesis","misc","phdthesis",
    "proceedings","techreport","unpublished"              
  };
  final JComboBox cbox=new JComboBox();
  String keywords[];
  private JList    keywordbox;
  private final String levels[]={"A","B","C"};
  private final JComboBox levelbox=new JComboBox(levels);
 
  String ffnames[];

  /**
   * Column widths of the text fields, indexed by field position; jbInit reads one entry per field
   * name, so there must be at least as many entries as field names.
   */
  int valuesSizes[]={
    10,   20,   60,   60,     12,
    4,    6,    4,    15,     21,
    8,    40,   1,    50,     10,
    4,   10,     20,   50,     20,
    20,  20,     10,    60,    10,
     10, 20};
  JLabel names[];
  JTextField values[];
  JPanel fieldP[];
  Border border=BorderFactory.createCompoundBorder( 
         new EtchedBorder(EtchedBorder.RAISED,
                          Color.white, new Color(142, 142, 142)),
         BorderFactory.createEmptyBorder(5,5,5,5));

  /**
   * Must run after the constructor has set gv and sized the arrays. Each field gets a row panel
   * with its label in the west and, in the east, the keyword list for keywords, the level box for
   * level, or its own text field otherwise. The rows are then placed into group panels by name, so
   * every name passed to getP must be among the field names.
   */
  private void jbInit() throws Exception {
    this.setBorder(border);
       this.setLayout(new BorderLayout());
       keywordbox=new JList(gv.getKeywords());
       keywordbox.setVisibleRowCount(3);
       editorPane.setBackground(Color.white);
       editorPane.setEditable(false);
       editorPane.setContentType("text/html");
       cPanel.setBorder(border);
       // One listener serves all buttons and tells them apart by event source; it is created here,
       // after gv is set, because its field initializers read gv.
       BL aListener=new BL();
       savebutton.addActionListener(aListener);
       deletebutton.addActionListener(aListener);
       cancelbutton.addActionListener(aListener);
       amazonbutton.addActionListener(aListener);
       slacbutton.addActionListener(aListener);
       psbutton.addActionListener(aListener);
       abstractbutton.addActionListener(aListener);
       // These stay off until fill finds an eprint or slackey value to look up.
       amazonbutton.setEnabled(false);
       slacbutton.setEnabled(false);
       psbutton.setEnabled(false);
       abstractbutton.setEnabled(false);
       for (int i=0; i<reftypes.length;i++){
         cbox.addItem(reftypes[i]);
       }
       for (int i=0; i<ffnames.length;i++){
	 names[i]=new JLabel(ffnames[i]+": ");
	 values[i]=new JTextField(valuesSizes[i]);
	 fieldP[i]=new JPanel( new BorderLayout()); 
	 if (ffnames[i].equals("keywords") ||
	     ffnames[i].equals("level")){
	   if (ffnames[i].equals("keywords")){
	     fieldP[i].add(names[i],BorderLayout.WEST);
	     fieldP[i].add(new JScrollPane(keywordbox),BorderLayout.EAST);
	   }else if (ffnames[i].equals("level")){
	     fieldP[i].add(names[i],BorderLayout.WEST);
	     fieldP[i].add(levelbox,BorderLayout.EAST);
	   }
	 }else{
	     fieldP[i].add(names[i],BorderLayout.WEST);
	     fieldP[i].add(values[i],BorderLayout.EAST);
	 }
	 hash.put(ffnames[i], new Integer(i));
       }
       // Field 0 has no row of its own here: its label sits beside the type combo box, which holds
       // its value, and field 1 follows with its text field.
       citekeyPanel.add(names[0]);
       citekeyPanel.add(cbox);
       citekeyPanel.add(names[1]);
       citekeyPanel.add(values[1]);
       authorP.add(getP("author"));
       titleP.add(getP("title"));
       slacP.add(getP("eprint"));
       slacP.add(getP("SLACcitation"));
       slacP.add(getP("slackey"));
       keywordsP.add(getP("collaboration"));
       keywordsP.add(getP("keywords"));
       keywordsP.add(getP("level"));
       JPanel publisherP=new JPanel();
       publisherP.add(getP("edition"));
       publisherP.add(getP("publisher"));
       publisherP.add(getP("year"));
       publisherP.add(getP("month"));  
       JPanel instP=new JPanel();
       instP.add(getP("institution"));
       instP.add(getP("school"));
       JPanel orgP=new JPanel();
       orgP.add(getP("organization"));
       orgP.add(getP("collaboration"));
       JPanel seriesP=new JPanel();
       seriesP.add(getP("series"));
       seriesP.add(getP("number"));
       seriesP.add(getP("type"));
       seriesP.add(getP("annote"));
       editPanel.add(authorP);
       editPanel.add(titleP);
       editPanel.add(publisherP);
       JPanel bookSeriesP=new JPanel();
       bookSeriesP.add(getP("booktitle"));
       editPanel.add(bookSeriesP);
       JPanel publishedP=new JPanel();
       publishedP.add(getP("howpublished"));
       editPanel.add(publishedP);

       editPanel.add(publisherP);
       JPanel noteP=new JPanel();
       noteP.add(getP("note"));
       editPanel.add(noteP);
       editPanel.add(seriesP);
       editPanel.add(instP);
       editPanel.add(orgP);
       editPanel.add(slacP);
       editPanel.add(keywordsP);
       buttonsPanel.add(savebutton);
       buttonsPanel.add(cancelbutton);
       buttonsPanel.add(deletebutton);
       buttonsPanel.add(amazonbutton);
       buttonsPanel.add(slacbutton);
       buttonsPanel.add(abstractbutton);
       buttonsPanel.add(psbutton);
       cPanel.add(citekeyPanel,BorderLayout.NORTH);
       cPanel.add(editPanel,BorderLayout.CENTER);
       // The edit form goes on top, and the HTML pane that shows fetched pages goes below.
       splitPanel.add(cPanel,"top");
       splitPanel.add(new JScrollPane(editorPane),"bottom");
       this.add(splitPanel, BorderLayout.CENTER);
       this.add(buttonsPanel, BorderLayout.SOUTH);
  }
  /**
   * An unknown name makes hash.get return null and the unboxing then throws NullPointerException,
   * so callers must pass one of the field names.
   */
  protected int getIndex(String name){
    return ((Integer) hash.get(name)).intValue();    
   }	  
  public JLabel getL(String name){
    return names[getIndex(name)];
  }
  public JTextField getT(String name){
      return values[getIndex(name)];
  }
  public JPanel getP(String name){
      return fieldP[getIndex(name)];
  }
  public void setTSize(String name,int size){
    getT(name).setColumns(size);
  }


  /**
   * aRec must hold one value per field, in field-name order; a null leaves that widget's current
   * content as it is. Element 0 selects the type in the combo box.
   */
  public void fill(String[] aRec){
    eprint=aRec[getIndex("eprint")];
    slackey=aRec[getIndex("slackey")];
    bibkey=aRec[getIndex("bibkey")];
    for (int i=0; i<ffnames.length;i++){
      if (aRec[i]!=null)    
	values[i].setText(aRec[i]);
    }
    cbox.setSelectedItem(aRec[0]);
    //set keywords
    if (aRec[getIndex("keywords")]!=null){
      // Keywords are stored as one comma-separated string. Each token is looked up in the list on
      // its own and its index recorded, and all indices are selected together at the end. For a,b
      // with a at index 2 and b at index 5, selected becomes {2,5}. Tokens are not trimmed, so a
      // space after a comma stays part of the keyword that is looked up.
      StringTokenizer token=new StringTokenizer(aRec[getIndex("keywords")],",");
      keywords=new String[token.countTokens()];
      int ik=0;
      int[] selected=new int[keywords.length];
      while (token.hasMoreTokens()){
	  // a keyword not in the list leaves no selection, so -1 is recorded and later ignored
	  keywordbox.clearSelection();
	  keywordbox.setSelectedValue(token.nextToken(),true);
	  selected[ik]=keywordbox.getSelectedIndex();
	  ik++;
      }
      keywordbox.setSelectedIndices(selected);
    }
    //set levels
    if (aRec[getIndex("level")]!=null)
      levelbox.setSelectedItem(aRec[getIndex("level")]);

    // PS and Abstract need an eprint and the SLAC button needs a slackey, so each is enabled only
    // when its value is present.
    if (eprint!=null){
      psbutton.setEnabled(true);
      abstractbutton.setEnabled(true);
    }
    if (slackey!=null)
      slacbutton.setEnabled(true);
  }
  /**
   * gv and ffnames must be set and the three arrays sized before jbInit, which reads all of them;
   * an exception inside jbInit is only printed, leaving the panel partly built.
   */
  public EditorBookPanel(GlobalVariables gv){
    super();
    this.gv=gv;
    ffnames=gv.getFieldNames();
    names=new JLabel[ffnames.length];
    values=new JTextField[ffnames.length];
    fieldP=new JPanel[ffnames.length];
    try {
      jbInit();
    }
    catch(Exception e) {
      e.printStackTrace();      
    }

  }

/**
 * Field initializers run when the listener is built in jbInit, so tp and bibidb are fetched from
 * gv once and kept.
 */
public class BL implements ActionListener{
    JTabbedPane tp=gv.getJTabbedPane();
    String urlname;
    URL url;

    BibIdb bibidb=gv.getBibIdb();
    /**
     * Removes the row whose bibkey was loaded by fill, then has the table panel reload its data.
     */
    private void deleteRecord(){
	String query="DELETE FROM "+gv.getTableName()+
            " WHERE bibkey=?";
	bibidb.execute(query, new String[] {bibkey});
        gv.getMainPanel().getTablePanel().resetData();
    }
    /**
     * Builds one UPDATE that sets bibtype from the combo box and every field from position 1 on,
     * then matches the row by the bibkey loaded by fill. With fields {t, author, level} it becomes
     * UPDATE table SET bibtype=?,author=?,level=? WHERE bibkey=? with four values. Column and
     * table names are joined into the text, while values go through the ? marks.
     */
    private void changeRecord(){
        String query="UPDATE "+gv.getTableName()
            +" SET bibtype=?";
	// the values of the ? marks: bibtype, the fields from 1 on, then the bibkey of the record
	String[] queryvalues=new String[ffnames.length+1];
	queryvalues[0]=(String)cbox.getSelectedItem();
	String value=null;

	Object[] keywordvalues=keywordbox.getSelectedValues();
	for (int ncol=1; ncol<ffnames.length;ncol++){
	    // Selected keywords are joined with commas, the same separator fill splits on; an empty
	    // selection stores null.
	    if (ffnames[ncol].equals("keywords") &&
		keywordvalues.length>0){
		value=(String)keywordvalues[0];
		for (int nvals=1;nvals<keywordvalues.length;nvals++)
		    value+=","+keywordvalues[nvals];
	    }
	    else if (ffnames[ncol].equals("keywords"))
		value=null;
	    else if (ffnames[ncol].equals("level"))
		value= (String)levelbox.getSelectedItem();              
	    else{
		value=values[ncol].getText().trim();
	    }
	    // Blank text, after trimming, is stored as null rather than as an empty string.
	    if (value==null || value.equals("")) value=null;
	    query+=","+ffnames[ncol]+"=?";
	    queryvalues[ncol]=value;
	}
	// If a field is named bibkey, the key typed in the form is written as the new value of the row
	// found by the key loaded in fill.
	query+=" WHERE bibkey=?";
	queryvalues[ffnames.length]=bibkey;
	bibidb.execute(query, queryvalues);
        gv.getMainPanel().getTablePanel().resetData();
    }

    public void actionPerformed(ActionEvent e){
      Object src=e.getSource();
      if (src==savebutton){
        changeRecord();
	// Save, cancel and delete each end by selecting the first tab and removing this editor from
	// the tabbed pane; save and delete write to the database first.
	tp.setSelectedIndex(0);
	tp.remove(EditorBookPanel.this);
        
      }
      else if (src==cancelbutton){
	tp.setSelectedIndex(0);
	tp.remove(EditorBookPanel.this);
      }
      else if (src==deletebutton){
	deleteRecord();
	tp.setSelectedIndex(0);
	tp.remove(EditorBookPanel.this);
      }
      else if (src==amazonbutton){
      }
      else if (src==slacbutton){
	try{
	// The page is fetched with slackey as the key parameter and shown in the lower pane; any
	// failure, including a malformed URL, is only printed.
	urlname=gv.getSLACBase()+"?key="+slackey;
	url=new URL(urlname);
	editorPane.setPage(url);
	} catch(Exception ee){System.out.println(ee);}
      }
      else if (src==abstractbutton){
	// Everything up to and including the first colon is dropped, so xx:1234 becomes 1234; the
	// stripped value is kept in eprint for later clicks.
	int i_colon=eprint.indexOf(":");
	if (i_colon!=-1){
	  eprint=eprint.substring(i_colon+1,eprint.length());
	}
	try{
	urlname=gv.getEprintBase()+"abs/"+eprint;
	url=new URL(urlname);
	editorPane.setPage(url);
	} catch(Exception ee){System.out.println(ee);}
      }
      else if (src==psbutton){
	// The ps address is handed as an argument to an external program started by name rather than
	// shown in the pane; only an I/O failure while starting it is caught and printed.
	int i_colon=eprint.indexOf(":");
	if (i_colon!=-1){
	  eprint=eprint.substring(i_colon+1,eprint.length());
	}
	urlname=gv.getEprintBase()+"ps/"+eprint;
	try{
          String[] com={"netscape",urlname};
	Runtime.getRuntime().exec(com);
	}catch(IOException ee){System.out.println(ee);}  
      }
    }
}


}
