/*
 * An abstract Swing panel that lays out a bottom strip with a default-keywords list and
 * Import/Cancel buttons, and writes the rows of a subclass's table into the bibtex database table.
 * Subclasses supply the table through getTablePanel and fill the centre and top regions. The
 * constructor that takes GlobalVariables must be used, since jbInit reads keywords from it.
 * saveData builds one parameterized INSERT per row and then empties the table model.
 */
package dalvono;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public abstract class IPanel extends JPanel
{

 JPanel keywordsP;
 JPanel searchPanel = new JPanel();
 JPanel buttonsPanel = new JPanel();
 private JList keywordlist;
 private String defaultKeywords;
 BibTable tablePanel;
 JButton buttonimport=new JButton("Import All");
 JButton buttoncancel=new JButton("Cancel");

 GlobalVariables globalVariables;

  private void jbInit() throws Exception
  {
  //Searching panel
   searchPanel.setBorder(BorderFactory.createLoweredBevelBorder());

   //Keywords panel
    keywordsP = new JPanel();
    JLabel keywordsLabel =
       new JLabel("<html><b>Import<br>Default<br>Keywords:</b></html>");

    // The list is filled from globalVariables, so that field must already be set when jbInit runs;
    // only the constructor taking GlobalVariables sets it first.
    keywordlist= new JList(globalVariables.getKeywords());
    keywordlist.setVisibleRowCount(3);
    JScrollPane sp = new JScrollPane(keywordlist);

    keywordsP.add(keywordsLabel);keywordsP.add(sp);

  //buttons panel
    buttonsPanel.add(keywordsP);
    buttonsPanel.add(new JLabel("   "));
    buttonsPanel.add(buttonimport);buttonsPanel.add(buttoncancel);
    // BorderLayout is set here so that subclasses can add their table to CENTER and their search
    // bar to NORTH once the super constructor returns.
    this.setLayout(new BorderLayout());

    this.add(buttonsPanel,BorderLayout.SOUTH);
  }

  public abstract BibTable getTablePanel();

  /**
   * Saves the current data.
   */
    public void saveData(){

    BibTable tablePanel = getTablePanel();
    GlobalVariables globV = tablePanel.getGlobalVariables();
    BibData data = tablePanel.getDataModel().getData();
    // With no rows, nothing is written and the model is left unchanged.
    if (data == null || data.getRowCount() == 0) return;
    BibIdb bibIdb = globV.getBibIdb();
    for (int i=0; i<data.getRowCount(); i++)
    {
      String[] row=data.getRow(i);
      String[] fields = data.getFieldNames();
      // For the fields bibkey, level and keywords, the statement becomes INSERT INTO bibtex
      // (bibkey,level,keywords) VALUES(?,?,?), and the first mark takes row[0] as it is.
      String query="INSERT INTO bibtex (";
      query+=fields[0];
      for (int j=1; j<fields.length; j++){
        query+=","+fields[j];
      }
      query+=") VALUES(?";
      // the values of the ? marks, one for each field; null is stored as NULL
      String[] values=new String[fields.length];
      values[0]=row[0];
      for (int j=1; j<fields.length;j++)
      {
        String value="";
        if (fields[j].equals("level") && row[j]==null)
        {
          value = "C";
        }
        else if (fields[j].equals("keywords") && row[j]==null)
        {
          // A missing keywords value takes the selected list entries joined by commas, so "a" and
          // "b" give "a,b"; with nothing selected, the empty string is stored rather than null.
          Object [] selraw = keywordlist.getSelectedValues();
          if (selraw.length>0)
          {
            String sel;
            sel=(String) selraw[0];
            for (int k=1;k<selraw.length;k++)sel+=","+selraw[k];
            value=sel;
          }
        }
        else if (row[j]!=null &&!row[j].equals(""))
        {
          value=row[j];
        }
        else {value=null;}
        query+=",?";
        values[j]=value;
        }
     query+=")";
     bibIdb.execute(query, values);
    }
    // The data is dropped only after every row has been executed, which leaves the table empty.
    tablePanel.getDataModel().data=null;
    tablePanel.getDataModel().fireTableDataChanged();
    }

  public IPanel()
  {
  }

  public IPanel(GlobalVariables gV)
  {
    globalVariables = gV;
    try
    {
      jbInit();
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }
}
