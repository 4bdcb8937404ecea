package dalvono;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTabbedPane;
import javax.swing.JTable;

/**
 * A BibTable extension to display a list of data coming from BibTeXML files. 
 */
public class BibTableBibTeXML extends BibTable{
  
  String source; //bibtexml source
  private boolean validation = true;
  private Informer informer;
    
  public void setValidation(boolean validation){this.validation = validation;}
    
  public BibData getData(){
    // intanciate the informer
    informer = new Informer();
    // set the informer value 
    informer.setStatusBar(globalVariables.getStatusBar());
    BibTeXMLReader bibtexmlReader = new BibTeXMLReader(source);
    bibtexmlReader.setValidation(validation);
    bibtexmlReader.setInformer(informer);
    bibtexmlReader.setGlobalVariables(globalVariables);
    // An empty BibData is the fallback, so a failed read shows an empty table rather than null.
    BibData data = new BibData(globalVariables.getFieldNames());
    try{
      data = bibtexmlReader.readData(globalVariables.getFieldNames());
    }catch( Exception e){
      System.out.println("No puc fer readData "+e+" data: "+data);
    }
    return data;
  }
    
  
  /**
   * Construct a BibTable, and add a mouse listener for
   * single clicking.
   */
  public BibTableBibTeXML(String source,  GlobalVariables gv){
    super(gv);
    this.source = source;
    // The load that super(gv) started may read source and validation before they are set: load again.
    resetData();
    // tableView exists only after super(gv) has run BibInit.
    tableView.addMouseListener(new BibTeXMLListener(this,tableView));
  }
    
    
  /**
   * A mouse single click listener for BibTableBibTeXML.
   */
  public static class BibTeXMLListener extends MouseAdapter{
    JTable tableView;
    private final BibTableBibTeXML bibTable;
		
    public void mouseClicked(MouseEvent e){
      // The selected row is a view index after sorting. The key is read through the JTable and the
      // row is fetched by key for that reason. Column 0 must be the bibkey.
      int row = tableView.getSelectedRow();
      if(e.getClickCount()==1 && row != -1 ){
	String key=(String)tableView.getValueAt(row,0);
	BibData data=bibTable.dataModel.getData();
			
	// The parent must be an IPanel, or this throws ClassCastException.
	InfoPanel infoPanel=new InfoPanel((IPanel)bibTable.getParent());
	infoPanel.fill(data.getRow(key));
			
	JTabbedPane tabbedPane=bibTable.globalVariables.getJTabbedPane();
	// The list tab is replaced by the info tab for the clicked entry.
	tabbedPane.remove(bibTable.getParent());
	tabbedPane.add("Info: "+key,infoPanel);
	tabbedPane.setSelectedComponent(infoPanel);
      }
    }
		
    public BibTeXMLListener(BibTableBibTeXML bt,JTable tbl){
      bibTable=bt;
      tableView=tbl;
    }
		
  }
}
