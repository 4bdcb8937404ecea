package dalvono;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

/**
 * A JPanel interface to a table that makes use of BibData structure and
 * consists of one selectable JTable and supports column ordering and column resizing.
 */
public abstract class BibTable extends JPanel{
  protected JTable tableView; //table view
  protected BibTableModel dataModel; //model
  protected GlobalVariables globalVariables;
  /**
   * These are the columns shown, in order. Values are looked up in BibData by name, not by
   * position.
   */
  protected String [] tableFieldNames;
    
  /**
   * Called on the loading thread started by BibTableModel, not on the Swing event thread.
   */
  public abstract BibData getData();
    
  public void setGlobalVariables(GlobalVariables globalVariables){
    this.globalVariables = globalVariables;
    // The model reads this array on every call, so the new names apply to later lookups.
    tableFieldNames = globalVariables.getTableFieldNames();
  }
    
  public void BibInit(){
    dataModel = new BibTableModel(this);
    final TableSorter sorter = new TableSorter(dataModel);
    tableView = new JTable(sorter);
    sorter.addMouseListenerToHeaderInTable(tableView);
    // The click listeners read view column 0 as the bibkey, so columns must stay in model order.
    tableView.getTableHeader().setReorderingAllowed(false);
    // Throws IllegalArgumentException if the table field names have no bibkey column.
    tableView.getColumn("bibkey").setMaxWidth(200);
    tableView.getColumn("bibkey").setPreferredWidth(140);
	
    JScrollPane scrollPane = new JScrollPane(tableView);
    setLayout(new BorderLayout());
    add(scrollPane, BorderLayout.CENTER);	
  }
    
  /**
   *  Populate the table
   */
  public void resetData(){
    dataModel.resetData();
  }
    
  /**
   * Obtain a reference to the internal {@link JTable}.  Applications use
   * this to obtain the JTable for GUI operations.
   *
   * @return  the internal {@link JTable}.
   */
  public JTable getTableView() {
    return tableView;
  }
  /**
   * Obtain a reference to the underlying {@link BibTableModel}.
   * Applications may use this to obtain the {@link BibTableModel} for
   * display or other GUI operations.
   *
   * @return  the underlying {@link BibTableModel}.
   */
  public BibTableModel getDataModel() {
    return dataModel;
  }
    
  /**
   * Obtain a reference to the {@link GlobalVariables}.
   *
   * @return the {@link GlobalVariables} instanciated.
   */
  public GlobalVariables getGlobalVariables() {
    return globalVariables;
  }
    
    
  /**
   * Construct a BibTable.
   */
  public BibTable(GlobalVariables gv){
    globalVariables = gv;
    tableFieldNames = globalVariables.getTableFieldNames();
    // tableFieldNames must be set before BibInit, because building the JTable already asks the
    // model for its columns.
    BibInit();
  }
    
    
  /**
   * An {@link AbstractTableModel} class for BibTable. Data are loaded in a
   * separate thread.
   */
  public static class BibTableModel extends AbstractTableModel{
    private static class GetDataThread extends Thread {
      private final BibTableModel model; //dataModel
      private final BibTable table;
      private BibData data;
	    
      public GetDataThread(final BibTableModel model) {
	this.model = model;
	this.table = model.table;
	data = null;
      }
	
      public void run() {
	data = table.getData();
	// The data is stored before the change event, so listeners read the new rows; both happen on
	// the Swing event thread, which reads the model.
	SwingUtilities.invokeLater(new Runnable() {
	  public void run() {
	    model.setData(data);
	    model.fireTableDataChanged();
	  }
	});
      }
    }
	
	
    BibData data;
    private final BibTable table;
	
    /**
     * Every call starts a new thread. Overlapping loads end in any order, and the last to finish
     * wins.
     */
    public void resetData() {new GetDataThread(BibTableModel.this).start();}
	
    public void setData(final BibData d) {data=d;}
	
    public BibData getData() {return data;}
	
	
    /**
     *  Return the number of columns represented by this table
     */
    public int getColumnCount(){
      return table.tableFieldNames.length;
    }
	
    public int getRowCount(){
      // Zero until the first load has finished.
      if(data == null)return 0;
      else return data.getRowCount();
    }
	
    public Object getValueAt(int row, int col){
      return data.getValueAt(row,table.tableFieldNames[col]);
    }
	
	
    public String getColumnName(int col){
      return table.tableFieldNames[col];      
    }
	
    public Class getColumnClass(int col){
      // The column class is taken from row 0. A null value there falls back to String.
      Object x = getValueAt(0,col);
      if(x!=null)return x.getClass();
      else return String.class;
    }
	
    public void setValueAt(Object obj, int row, int col){
      // Edits change only the in-memory BibData row.
      data.setValueAt( (String)obj, row, table.tableFieldNames[col]);
    }
	
    public BibTableModel(final BibTable table){
      this.table = table;
      // Loading starts as soon as the model is built.
      resetData();
    }
  }
}
