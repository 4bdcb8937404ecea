/*
 * Fills a BibTable with entries imported through an ImportReader, using the SLAC base and import
 * limit held in GlobalVariables. A single click on a row replaces the table's parent tab with an
 * InfoPanel for that row's key.
 */
package dalvono;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTabbedPane;
import javax.swing.JTable;

/**
 * A BibTable extension to import data from SLAC. 
 * It is like a BibTeXTable but it is not linked to the BibTeX file from where 
 * data where taken.
 */
public class BibTableImport extends BibTable{
    
  String source = "";
    
  public BibData getData(){
    ImportReader importReader = new ImportReader(source);
    importReader.setSLACBase(globalVariables.getSLACBase());
    importReader.setImportLimit(globalVariables.getImportLimit());
    // The informer belongs to the reader, so attaching the status bar here shows the reader's own
    // progress.
    Informer informer = importReader.getInformer();
    informer.setStatusBar(globalVariables.getStatusBar());
    // Stays null if readData throws, and BibTableModel then reports zero rows.
    BibData data=null;
    try{
      data = importReader.readData(globalVariables.getFieldNames());
    }catch( Exception e){
      System.out.println("Canot read Data "+e+" data: "+data);
    }
    return data;
  }
    
  public BibTableImport(String source, GlobalVariables gv){
    super(gv);
    this.source = source;
    tableView.addMouseListener(new ImportListener(this,tableView));
  }
    
    
  /**
   * A mouse single click listener for BibTableImport.
   */
  public static class ImportListener extends MouseAdapter{
    JTable tableView;
    private final BibTableImport bibTable;
		
    public void mouseClicked(MouseEvent e){
      int row = tableView.getSelectedRow();
      if(e.getClickCount()==1 && row != -1 ){
	// The value in the first displayed column serves as the key, and lookup by key finds the right
	// entry even after the sorter reorders rows.
	String key=(String)tableView.getValueAt(row,0);
	BibData data=bibTable.dataModel.getData();
			
	InfoPanel infoPanel=new InfoPanel((IPanel)bibTable.getParent());
	infoPanel.fill(data.getRow(key));
			
	JTabbedPane tabbedPane=bibTable.globalVariables.getJTabbedPane();
	// The parent, cast to IPanel above, is taken out of the tab pane, and the info panel takes its
	// place as the selected tab.
	tabbedPane.remove(bibTable.getParent());
	tabbedPane.add("Info: "+key,infoPanel);
	tabbedPane.setSelectedComponent(infoPanel);
      }
    }
		
    public ImportListener(BibTableImport bt,JTable tbl){
      bibTable=bt;
      tableView=tbl;
    }
		
  }
	
    
}
