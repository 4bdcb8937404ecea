/*
 * Declares the shared state of a record editor panel and leaves fill to subclasses. Its inner
 * listener BL saves, deletes or cancels the edit and closes the tab, or loads lookup pages for the
 * record. BL reads the package-level fields declared here. A subclass must therefore assign gv
 * before creating BL, whose field initializers call gv. It must also assign the widgets, field
 * names and record keys before any button fires.
 */
package dalvono;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public abstract class EditorPanel  extends JPanel 
{
    GlobalVariables gv;
    String bibkey, eprint, slackey;
    String[] ffnames;
    JTextField[] values;
    JComboBox cbox, levelbox;
    JList keywordbox;
    JButton savebutton, cancelbutton, deletebutton, slacbutton, abstractbutton, psbutton;
    JEditorPane editorPane;

    /**
     * Implementations load a record, one value per field name in field order, into the widgets.
     */
    public abstract void fill(String[] aRec);

    public class BL implements ActionListener
    {
	JTabbedPane tp=gv.getJTabbedPane();
	String urlname;
	URL url;
	BibIdb bibidb=gv.getBibIdb();
	
	private void deleteRecord()
	{
	    bibidb.execute("DELETE FROM "+gv.getTableName()
			   +" WHERE bibkey=?", new String[] {bibkey});
	    gv.getMainPanel().getTablePanel().resetData();
	}
	
	/**
	 * Produces UPDATE table SET bibtype=?, then ,name=? for each field from position 1 on, then
	 * WHERE bibkey=?. It passes one value per ? mark: the combo box type, each field's value, then
	 * the key. Blank values and an empty keyword selection are stored as null.
	 */
	private void changeRecord()
	{
	    String query="UPDATE "+gv.getTableName()
		+" SET bibtype=?";
	    // the values of the ? marks: bibtype, the fields from 1 on, then the bibkey of the record
	    String[] queryvalues=new String[ffnames.length+1];
	    queryvalues[0]=(String)cbox.getSelectedItem();
	    
	    String value=null;
	    
	    Object[] keywordvalues=keywordbox.getSelectedValues();
	    
	    for (int ncol=1; ncol<ffnames.length;ncol++)
	    {
		if (ffnames[ncol].equals("keywords") &&
		    keywordvalues.length>0)
		{
		    value=(String)keywordvalues[0];
		    for (int nvals=1;nvals<keywordvalues.length;nvals++)
		    {
			value+=","+keywordvalues[nvals];
		    }
		}
		else if (ffnames[ncol].equals("keywords"))
		{
		    value=null;
		}
		else if (ffnames[ncol].equals("level"))
		{
		    value= (String)levelbox.getSelectedItem();              
		}
		else
		{
		    value=values[ncol].getText().trim();
		}
		if (value==null || value.equals("")) value=null;
		query+=","+ffnames[ncol]+"=?";
		queryvalues[ncol]=value;
	    }
	    query+=" WHERE bibkey=?";
	    queryvalues[ffnames.length]=bibkey;

	    bibidb.execute(query, queryvalues);
	    gv.getMainPanel().getTablePanel().resetData();
	}
	
	public void actionPerformed(ActionEvent e)
	{
	    Object src=e.getSource();
	    // Every closing action selects the first tab before removing this panel from the tabbed
	    // pane.
	    if (src==savebutton)
	    {
		changeRecord();
		tp.setSelectedIndex(0);
		tp.remove(EditorPanel.this);
		
	    }
	    else if (src==cancelbutton)
	    {
		tp.setSelectedIndex(0);
		tp.remove(EditorPanel.this);
	    }
	    else if (src==deletebutton)
	    {
		deleteRecord();
		tp.setSelectedIndex(0);
		tp.remove(EditorPanel.this);
	    }
	    else if (src==slacbutton)
	    {
		try
		{
		    urlname=gv.getSLACBase()+"?key="+slackey;
		    url=new URL(urlname);
		    editorPane.setPage(url);
		}
		catch(Exception ee)
		{
		    System.out.println(ee);
		}
	    }
	    else if (src==abstractbutton)
	    {
		// Drops everything up to the first colon of eprint and keeps the result in eprint for
		// later clicks.
		int i_colon=eprint.indexOf(":");
		if (i_colon!=-1)
		{
		    eprint=eprint.substring(i_colon+1,eprint.length());
		}
		try
		{
		    urlname=gv.getEprintBase()+"abs/"+eprint;
		    url=new URL(urlname);
		    editorPane.setPage(url);
		}
		catch(Exception ee)
		{
		    System.out.println(ee);
		}
	    }
	    else if (src==psbutton)
	    {
		int i_colon=eprint.indexOf(":");
		if (i_colon!=-1)
		{
		    eprint=eprint.substring(i_colon+1,eprint.length());
		}
		urlname=gv.getEprintBase()+"ps/"+eprint;
		try
		{
	            // The ps address is passed as an argument to an external program rather than shown
	            // in the pane.
	            String[] com={"netscape",urlname};
		    Runtime.getRuntime().exec(com);
		}
		catch(IOException ee)
		{
		    System.out.println(ee);
		}  
	    }
	}
    }
    
}
