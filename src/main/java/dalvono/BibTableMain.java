package dalvono;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTabbedPane;

/**
 * Container for the JTable containing the data to be shown in the <i>Edit and Export Bibliography</i> tab of the
 * graphical interface.  It is the extension of a more general <code>BibTable</code> class.
 *
 */
public class BibTableMain extends BibTable
{
  /**
   * Null until setQuery is called; getData then stores the default query here, so a reset to null
   * restores it.
   */
  private String query = null;

  /**
   * Sets a new query for the search.
   * @param s Query string
   */
  public void setQuery(String s)
  {
    query = s;
  }

  /**
   * Runs the current query (by default all entries ordered by key) on the local database.
   * @return  A reference to the data object
   */
  public BibData getData()
  {
    BibIdb bibidb = globalVariables.getBibIdb();
    // The default is kept in the field, so later calls reuse the same query until setQuery
    // replaces it.
    if( query == null ) query = "SELECT * FROM bibtex ORDER BY bibkey";
    return bibidb.executeQuery(query);
  }

  /**
   * Public static class extending <code>MouseAdapter</code>, implements <code>mouseClicked</code> to respond to
   * mouse clicks on any row.  <code>mouseClicked</code> opens either the <code>EditorArticlePanel</code> 
   * or the <code>EditorBookPanel</code> for the selected row in a tab titled "Edit" and the id of the selected entry 
   */
  public static class MainListener extends MouseAdapter
  {
    /**
     * Reference to the outher class, <code>BibTableMain</code>
     */
    private final BibTableMain outer;

    /**
     * Main functions: on a click, select the row and add an <code>EditorArticlePanel/EditorBookPanel</code>
     * on the <code>mainPanel</code>. 
     * @param e Passed by the <b>mouseClicked</b> action.
     */
    public void mouseClicked(MouseEvent e)
    {
      // getSelectedRow returns -1 when no row is selected, which the check below relies on.
      int iRow = outer.tableView.getSelectedRow();
      if (e.getClickCount() == 1)
      {
        if (iRow != -1)
        {
          // Column 0 of the view must hold the entry id, which is the key for the full row in the
          // data model.
          String id = (String) outer.tableView.getValueAt(iRow, 0);
          BibData data = outer.dataModel.getData();
          String[] row = data.getRow(id);
          EditorPanel editorPanel;
          // Only "article" and "misc" use the article editor; every other type, including a null
          // type, opens the book editor.
          if ("article".equals(row[0]) || "misc".equals(row[0])) {
            editorPanel = new EditorArticlePanel(outer.globalVariables);
          } else {
            editorPanel = new EditorBookPanel(outer.globalVariables);
          }
          editorPanel.fill(row);
          JTabbedPane t = outer.globalVariables.getJTabbedPane();
          // Each click adds a new tab, so clicking the same row twice gives two "Edit: id" tabs.
          t.add(new StringBuffer("Edit: ").append(id).toString(), editorPanel);
          t.setSelectedComponent(editorPanel);
        }
      }
    }
  
    /**
     * Constructor.
     * @param bt Reference to the BibTableMain.
     */
    public MainListener(BibTableMain bt)
    {
      outer = bt;
    }
  }

  /**
   * Constructor.
   * @param variables Reference to the GlobalVariables.
   */
  public BibTableMain(GlobalVariables variables)
  {
    super(variables);
    // The listener holds this table, so it reads the current data model at click time.
    tableView.addMouseListener(new MainListener(this));
  }
}
