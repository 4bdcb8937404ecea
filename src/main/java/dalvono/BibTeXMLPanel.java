package dalvono;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.filechooser.FileFilter;

/**
 * Container for the import from BibTeXML dialog.
 * @see IPanel#IPanel
 */
public class BibTeXMLPanel extends IPanel
{
  String source;
  /**
   * Created by BibTeXMLInit; stays null if that method throws before creating it.
   */
  BibTableBibTeXML tablePanel;

  JButton buttonfind = new JButton("Choose BibTeXML file to import");
  // button to allow the choice of BibTeXML file

  JCheckBox checkBox = new JCheckBox("SLAC Validate", true);

  public BibTable getTablePanel()
  {
    return tablePanel;
  }

  /**
   * Container for the JTable containing the data to be shown in this dialog, as well as the functionality of
   * the buttons.
   */
  private void BibTeXMLInit() throws Exception
  {
    // Each button gets its own BL, and every BL reads the status bar, tabs and main panel from
    // globalVariables when it is built, so those must already be set.
    setName("Import BibTeXML");
    // Built with the source given to the constructor; buttonfind later replaces that source.
    tablePanel = new BibTableBibTeXML(source, globalVariables);
    buttonfind.addActionListener(this.new BL());
    buttonimport.addActionListener(this.new BL());
    buttoncancel.addActionListener(this.new BL());
    searchPanel.add(buttonfind);
    searchPanel.add(new JLabel("    "));
    searchPanel.add(checkBox);
    this.add(tablePanel, BorderLayout.CENTER);
    add(searchPanel, BorderLayout.NORTH);
  }

  /**
   * Constructor.  It is just a wrapper for a possible exception in <code>BibTeXMLInit</code>.
   * @param source BibTeXML full file path interpreted by a <code>URL</code> or alike.
   * @param variables Reference to the GlobalVariables.
   * @see BibTeXMLPanel#BibTeXMLInit
   */
  public BibTeXMLPanel(String source, GlobalVariables variables)
  {
    super(variables);
    this.source = source;
    try
    {
      BibTeXMLInit();
    }
    catch (Exception e)
    {
      // The error is only printed, so the panel may be left partly built.
      e.printStackTrace();
    }
  }

  /**
   * This class extends FileFilter to only accept BibTeXML files (".xml" extension). 
   */
  public static class BibFileFilter extends FileFilter {

    /**
     * Reference to the outher class, <code>BibTeXMLPanel</code>
     */
    private final BibTeXMLPanel outer;

    /**
     * Determines whether a <code>file</code> with the .xml extension is accepted or not.
     * @param f File path to be tested.
     * @return "true" if the file satisfies the criteria.
     */
    public boolean accept(File f){

      if(f != null){
        // Directories are accepted so the chooser can move through folders.
        if(f.isDirectory()) return true;
        String extension = getExtension(f);
        if("xml".equals(extension)) return true;
      }
      return false;
    }

    /**
     * Descrition of the file chosen.
     * @return "BibTeXML files (.xml)"
     */
    public String getDescription(){
      return "BibTeXML files (.xml)";
    }

    /**
     * Extracts the extension from the <code>file</code> name.
     * @param f File path to be analized.
     * @return The extension in <b>lower case</b>
     */
    public String getExtension(File f){
      if(f != null) {
        String filename = f.getName();
        int i = filename.lastIndexOf('.');
        // i > 0 gives no extension for names like ".xml", and the upper bound gives none for a
        // trailing dot; "refs.XML" gives "xml".
        if(i > 0 && i < filename.length()-1)
          return filename.substring(i+1).toLowerCase();
      }
    return null;
    }
    
  /**
   * Constructor.
   * @param bt Reference to the BibTeXMLPanel.
   */
  public BibFileFilter(BibTeXMLPanel bt)
  {
    outer = bt;
  }
  }


  /**
   * Public class implementing <code>ActionListener</code>, implements <code>actionPerformed</code> to respond to
   * clicks on a certain button in this dialog.  <code>actionPerformed</code> either opens a file selector dialog, or
   * takes the data from this dialog
   * and sends them to the main panel, or recovers the main panel dialog.  Each action leaves a trace in the informer bar.
   */
  public class BL implements ActionListener
  { 
    JLabel statusBar; //informer bar
    JTabbedPane tp;
    MainPanel mainPanel;

    /**
    * Main functions: (a) find the file via a <code>FileChooser</code> dialog, and must match the box "file type"; (b) take
    * the data from this dialog and send then to the main panel; (c) recover the main panel dialog It also shows the status bar <code>informer</code>.
    * @param event Passed by the button action.
    */
    public void actionPerformed(ActionEvent event)
    {
      Object object = event.getSource();

      if (object == buttonfind)
      {
        // The checkbox is read when a file is chosen, before the data is reloaded, so toggling it
        // later has no effect until the next choice.
        tablePanel.setValidation(checkBox.isSelected());
        JFileChooser c = new JFileChooser();

        BibTeXMLPanel.BibFileFilter bf = new BibFileFilter(BibTeXMLPanel.this);
        c.addChoosableFileFilter(bf);
        c.setAcceptAllFileFilterUsed(false);
        // The chooser opens in the working directory.
        c.setCurrentDirectory(new File("."));
        int returnVal = c.showOpenDialog(null);
        File file = c.getSelectedFile();
        // The approve result is checked first so exists() is reached only after approval; the
        // filter is checked again because a typed name can bypass it.
        if ( (returnVal == JFileChooser.APPROVE_OPTION) && file.exists() && bf.accept(file))
        {
          // The "file:" prefix turns the path into a URL string, which the reader opens.
          String s = "file:"+file.getAbsolutePath();
          tablePanel.source = s;
          tablePanel.resetData();

        }
        else
        {
          statusBar.setText("No BibTeXML file found");
        }
      }
      else if (object == buttonimport)
      {
        // saveData has no error path here, so "Data saved" is always shown afterwards.
        statusBar.setText("Saving data");
        saveData();
        statusBar.setText("Data saved");
        // Goes back to the first tab, then reloads the main table so the imported rows appear.
        tp.setSelectedIndex(0);
        mainPanel.tablePanel.resetData();
      }
      else if (object == buttoncancel)
      {
        // Cancel drops the loaded rows without saving and tells the table to repaint empty.
        tablePanel.getDataModel().data = null;
        tablePanel.getDataModel().fireTableDataChanged();
        tp.setSelectedIndex(0);
      }
    }

    /** 
     * Constructor to set the bars form the global variables. */
    public BL()
    {
      // Captured once, when the listener is built.
      this.statusBar = globalVariables.getStatusBar();
      this.tp = globalVariables.getJTabbedPane();
      this.mainPanel = globalVariables.getMainPanel();
    }
  }

}
