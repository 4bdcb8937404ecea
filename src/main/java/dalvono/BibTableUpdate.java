package dalvono;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTabbedPane;
import javax.swing.JTable;

/**
 * Container for the JTable containing the data to be shown in the <i>Find and Import Citations</i> tab of the
 * graphical interface.  It is the extension of a more general <code>BibTable</code> class.
 *
 */
public class BibTableUpdate extends BibTable
{

  /**
   * This method collects the bibliography data from the SLAC database.
   * @return  The data found in the SLAC database (BibData)
   */
  public BibData getData()
  {
    UpdateReader updateReader = new UpdateReader(globalVariables);

    updateReader.setSLACBase(globalVariables.getSLACBase());
    updateReader.setImportLimit(globalVariables.getImportLimit());
    updateReader.getInformer().setStatusBar(globalVariables.getStatusBar());
    // Stays null if readData throws, and callers then receive null.
    BibData data = null;
    try { 
      data = updateReader.readData(globalVariables.getFieldNames());

    } catch (Exception e) { System.out.println("No puc fer readData"+e+" data: "+data ); }

    return data;
  }

  /**
   * Public static class extending <code>MouseAdapter</code>, implements <code>mouseClicked</code> to respond to
   * mouse clicks on any row.  <code>mouseClicked</code> shows the selected row information in an <code>InfoPanel</code>
   *  in the tab with "Info" and the id of the selected entry 
   */
  public static class UpdateListener extends MouseAdapter
  {
    /**
     * Reference to the outher class, <code>BibTableUpdate</code>
     */
    private final BibTableUpdate outer;

    /**
     * Table
     */
    JTable tableView;
 
    /**
     * Main functions: on a click, select the row and add an <code>InfoPanel</code> on the <code>mainPanel</code>. 
     * @param e Passed by the <b>mouseClicked</b> action.
     */
    public void mouseClicked(MouseEvent e)
    {
      int iRow = tableView.getSelectedRow();
      if( e.getClickCount() == 1 )
      {
        if( iRow != -1 )
        {
          // Column 0 of the view must hold the bibkey, which is the key for the row in the data
          // model.
          String key = (String) tableView.getValueAt(iRow, 0);
          BibData data = outer.dataModel.getData();
          // The parent of this table must be an IPanel, or the cast throws; the info panel keeps
          // it so it can be shown again.
          InfoPanel infoPanel = new InfoPanel((IPanel) outer.getParent());
          infoPanel.fill(data.getRow(key));
          JTabbedPane t = outer.globalVariables.getJTabbedPane();
          // The search panel's tab is removed before the info tab is added, so the info panel
          // takes its place.
          t.remove(outer.getParent());
          t.add(new StringBuffer("Info: ").append(key).toString(), infoPanel);
          t.setSelectedComponent(infoPanel);
        }
      }
    }

    /**
     * Constructor.
     * @param bi Reference to the BibTableUpdate.
     * @param table Table whose rows are listened to.
     */
    public UpdateListener(BibTableUpdate bi, JTable table)
    {
      outer = bi;
      tableView = table;
    }
  }

  /**
   * Constructor.
   */
  public BibTableUpdate(GlobalVariables variables)
  {
    super(variables);
    // The listener gets the table directly and reads the selection from it.
    tableView.addMouseListener(new UpdateListener(this, tableView));
  }
}
