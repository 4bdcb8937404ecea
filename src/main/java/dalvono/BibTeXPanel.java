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
 * Container for the import from BibTeX dialog.
 * @see IPanel#IPanel
 */
public class BibTeXPanel extends IPanel
{
  /**
   * Path of the BibTeX file to import.
   */
  String source;

  /** 
   * Table showing the data of the BibTeX file to import
   */
  BibTableBibTeX tablePanel;

  JButton buttonfind = new JButton("Choose BibTeX file to import");
  // button to allow the choice of BibTeX file

  JCheckBox checkBox = new JCheckBox("SLAC Validate", true);

  public BibTable getTablePanel()
  {
    // Null if BibTeXInit threw before creating the table.
    return tablePanel;
  }
 
  /**
   * Container for the JTable containing the data to be shown in this dialog, as well as the functionality of
   * the buttons.
   */
  private void BibTeXInit() throws Exception
  {
    // Each button gets its own BL, and every BL reads the status bar, tabs and main panel from
    // globalVariables when it is built, so those must be ready before this runs.
    setName("Import BibTeX");
    // Built with the constructor's source; choosing a file later replaces that source and reloads
    // the table.
    tablePanel = new BibTableBibTeX(source, globalVariables);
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
   * Constructor.  It is just a wrapper for a possible exception in <code>BibTeXInit</code>.
   * @param source BibTeX full file path interpreted by a <code>URL</code> or alike.
   * @param variables Reference to the GlobalVariables.
   * @see BibTeXPanel#BibTeXInit
   */
  public BibTeXPanel(String source, GlobalVariables variables)
  {
    super(variables);
    this.source = source;
    try
    {
      BibTeXInit();
    }
    catch (Exception e)
    {
      // The error is only printed, so the panel may be left partly built, e.g. without its table.
      e.printStackTrace();
    }
  }

  /**
   * This class extends FileFilter to only accept BibTeX files (".bib" extension). 
   */
  public static class BibFileFilter extends FileFilter {

    /**
     * Reference to the outher class, <code>BibTeXPanel</code>
     */
    private final BibTeXPanel outer;

    /**
     * Determines whether a <code>file</code> with the .bib extension is accepted or not.
     * @param f File path to be tested.
     * @return "true" if the file satisfies the criteria.
     */
    public boolean accept(File f){

      if(f != null){
        // Directories are accepted so the user can move through folders in the chooser.
        if(f.isDirectory()) return true;
        String extension = getExtension(f);
        if("bib".equals(extension)) return true;
      }
      return false;
    }

    /**
     * Descrition of the file chosen.
     * @return "BibTeX files"
     */
    public String getDescription(){
      return "BibTeX files";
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
        // i > 0 gives no extension for names like ".bib", and the upper bound gives none for a
        // trailing dot; "refs.BIB" gives "bib".
        if(i > 0 && i < filename.length()-1)
          return filename.substring(i+1).toLowerCase();
      }
    return null;
    }
    
  /**
   * Constructor.
   * @param bt Reference to the BibTeXPanel.
   */
  public BibFileFilter(BibTeXPanel bt)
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
        // The checkbox state is taken when a file is chosen, so changing it afterwards has no
        // effect until the next choice.
        tablePanel.setValidation(checkBox.isSelected());
        JFileChooser c = new JFileChooser();

        BibTeXPanel.BibFileFilter bf = new BibFileFilter(BibTeXPanel.this);
        c.addChoosableFileFilter(bf);
        c.setAcceptAllFileFilterUsed(false);
        // The chooser opens in the working directory.
        c.setCurrentDirectory(new File("."));
        int returnVal = c.showOpenDialog(null);
        File file = c.getSelectedFile();
        // The approve result is checked first so exists() is reached only after approval; accept
        // is checked again because a typed file name can skip the filter.
        if ( (returnVal == JFileChooser.APPROVE_OPTION) && file.exists() && bf.accept(file))
        {
          // The "file:" prefix makes the path a URL string, which BibTeXReader opens with URL.
          String s = "file:"+file.getAbsolutePath();
          tablePanel.source = s;
          tablePanel.resetData();

        }
        else
        {
          statusBar.setText("No BibTeX file found");
        }
      }
      else if (object == buttonimport)
      {
        // saveData has no error path here, so "Data saved" follows it every time.
        statusBar.setText("Saving data");
        saveData();
        statusBar.setText("Data saved");
        // Returns to the first tab and reloads the main table so the newly saved rows show up
        // there.
        tp.setSelectedIndex(0);
        mainPanel.tablePanel.resetData();
      }
      else if (object == buttoncancel)
      {
        // Cancel throws away the loaded rows without saving and makes the table repaint empty.
        tablePanel.getDataModel().data = null;
        tablePanel.getDataModel().fireTableDataChanged();
        tp.setSelectedIndex(0);
      }
    }

    /** 
     * Constructor to set the bars form the global variables. */
    public BL()
    {
      // Read once, when the listener is built.
      this.statusBar = globalVariables.getStatusBar();
      this.tp = globalVariables.getJTabbedPane();
      this.mainPanel = globalVariables.getMainPanel();
    }
  }

}
