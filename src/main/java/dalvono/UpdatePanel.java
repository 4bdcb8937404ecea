package dalvono;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JTabbedPane;

/**
This implements a panel with a table of records
that can be updated with the corresponding SLAC search
@see BibTableUpdate
@see BibTable
@see IPanel
*/
public class UpdatePanel extends IPanel {
  BibTableUpdate tablePanel;

/**
Initialization of the panel: Declaration of buttons, listeners and
components; The comments above the code-line indicate what
is created and configured
*/
  private void UpdateInit() throws Exception {
  setName("SLAC update");

// button panel
  buttonimport.setText("Update all");  

// middle panel (main panel): table panel
  tablePanel = new BibTableUpdate(globalVariables);  

// listeners
  BL bl = new BL();
  buttonimport.addActionListener(bl);
  buttoncancel.addActionListener(bl); 

// general layout
  buttonsPanel.remove(keywordsP);
// the main panel is added to the center of this panel
  this.add(tablePanel, BorderLayout.CENTER); 
  
  } // UpdateInit
  
/**
Returns the main panel (table panel)
@return the table panel
*/
public BibTable getTablePanel() { return tablePanel; }
  
/**
It saves into the database the data shown in the
table
*/
public void saveData() {
  BibTable tablePanel = getTablePanel();
  GlobalVariables globalVariables = tablePanel.getGlobalVariables();
  final BibData data = tablePanel.getDataModel().getData();
  if (data==null || data.getRowCount()==0) return;
  String sql; 
  BibIdb bibIdb = globalVariables.getBibIdb(); 
  for (int i=0; i<data.getRowCount(); i++) {
    String[] keyvals = data.getRow(i);
    String[] names = data.getFieldNames();
    // the values of the ? marks, in the order of the marks
    ArrayList values = new ArrayList();
    sql = "UPDATE bibtex SET "+names[0]+"=?"; 
    values.add(keyvals[0]);
    for (int k=4; k<10; k++) {
      if (keyvals[k]==null || keyvals[k].equals("")) continue;
      sql += ",";
      sql += names[k]+"=?";
      values.add(keyvals[k]);
    }
    sql += " WHERE bibkey = ?";
    values.add(keyvals[1]);
    bibIdb.execute(sql, (String[]) values.toArray(new String[0])); 
  }
// delete the data shown in the table
  tablePanel.getDataModel().data = null; 
  tablePanel.getDataModel().fireTableDataChanged();
  
} // saveData  

/**
Constructor.
@param globalVariables used to share common variables across the classes of the application
*/  
    public UpdatePanel(GlobalVariables globalVariables) {
      super(globalVariables);
      try {
      UpdateInit();
      } catch(Exception e) { e.printStackTrace(); }
    } // Constructor
    
    /**
    The listeners of this class are the buttons
    */
    public class BL implements ActionListener {
      JLabel statusBar = globalVariables.getStatusBar();
      JTabbedPane tp = globalVariables.getJTabbedPane();
      MainPanel mainPanel = globalVariables.getMainPanel(); 
    // The comments above the code-lines indicate what
    // is done
    
    /**
    When the event is produced by the "Update all" button
    or the "Cancel" button take the corresponding actions
    */
     public void actionPerformed(ActionEvent evt) {
       Object esource = evt.getSource(); 
       if (esource==buttonimport) { // "Update all" button pressed
         statusBar.setText("Updating data");
         saveData();
         statusBar.setText("Data updated");
       // change the selected tab from "SLAC update" to tab 0
         tp.setSelectedIndex(0);
       // remove the "SLAC update" panel
         tp.remove(UpdatePanel.this);
         mainPanel.tablePanel.resetData();
      } else if (esource==buttoncancel) { // "Cancel" button pressed
    // delete the searched data from the table 
        tablePanel.getDataModel().data = null; 
        tablePanel.getDataModel().fireTableDataChanged();
        tp.setSelectedIndex(0);
        tp.remove(UpdatePanel.this);
      }
    } // actionPerformed  
    } // BL class
   

}
