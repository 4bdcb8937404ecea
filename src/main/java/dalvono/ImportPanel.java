/*
 * A search tab that fetches records for a typed query into a BibTableImport and lets the user
 * import them or discard them. One BL listener serves all three buttons. Find hands the trimmed
 * text to the table as its source and reloads it. Import saves through saveData, switches to the
 * first tab and reloads the main table. Cancel drops the loaded rows and switches back.
 */
package dalvono;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public class ImportPanel extends IPanel
{
 String source;  
 BibTableImport tablePanel;
 JLabel labelfind=new JLabel("FIND from SPIRES: ");
 JButton buttonfind= new JButton("Find");
 /**
  * The spaces give the field its initial width; Find trims them off before using the text.
  */
 JTextField textfind= new JTextField("                                ");

 public BibTable getTablePanel(){return(tablePanel);};

  private void ImportInit() throws Exception
  {
    this.setName("Import SLAC");
  //part of initialization for subclass
    tablePanel= new BibTableImport(source,globalVariables);
    ActionListener listener=new BL();
    buttonfind.addActionListener(listener);
    buttonimport.addActionListener(listener);
    buttoncancel.addActionListener(listener);

  //fill searchPanel
   searchPanel.add(labelfind);searchPanel.add(textfind);searchPanel.add(buttonfind);

  //fill main panel
    this.add(tablePanel, BorderLayout.CENTER);
    this.add(searchPanel, BorderLayout.NORTH);

   }


 /**
  * Constructs an <code>ImportPanel</code> with the given parameters.
  *
  * @param sourcei A string indicating the data source of the import table.
  * @param gv An instance of {@link GlobalVariables}
  *
  */
  public ImportPanel(String sourcei, GlobalVariables gv)
  {
    super(gv);
    // source is assigned before ImportInit because the BibTableImport created there is given it;
    // super(gv) has already built the bottom strip and set the layout.
    source = sourcei;

    try
    {
      ImportInit();
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }

  // Class BL for Listeners
  public class BL implements ActionListener
  {
  /**
   * These are read when BL is constructed inside ImportInit, after super(gv) has set
   * globalVariables.
   */
  JLabel statusBar=globalVariables.getStatusBar();
  JTabbedPane tp=globalVariables.getJTabbedPane();
  MainPanel mainPanel=globalVariables.getMainPanel();
    public BL(){}
    public void actionPerformed(ActionEvent e)
    {
            Object source = e.getSource();
            if (source == buttonfind)
           {
              tablePanel.source=textfind.getText().trim();
              tablePanel.resetData();
           }
           else if (source == buttonimport)
           {
             saveData();
             // After saving, the first tab is shown and the main table reloads so it includes the
             // inserted rows.
             tp.setSelectedIndex(0);
             mainPanel.tablePanel.resetData();
           }
           else if (source == buttoncancel)
           {
              tablePanel.getDataModel().data=null;
              tablePanel.getDataModel().fireTableDataChanged();
              tp.setSelectedIndex(0);
              return;
           }
     }
   }
  }
