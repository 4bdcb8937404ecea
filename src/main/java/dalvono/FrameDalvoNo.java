/*
 * Builds the application's main window: a menu bar, a tabbed pane holding the main, import, BibTeX
 * and BibTeX-XML panels, and a status bar, all sharing one GlobalVariables object. Startup runs in
 * a fixed order. Options are read from DalvoNo.properties or from defaults and copied into a form
 * of text fields. That form is shown in a blocking options dialog, and only then is the window
 * assembled. Accepting the dialog writes the fields back into the Properties, pushes them into
 * GlobalVariables and the proxy system properties, and rebuilds the columns of every panel table.
 * A single listener routes menu commands to the exporters, a new update tab, the help dialog or
 * exit, and exit saves the properties and closes the database link before the VM ends.
 */
package dalvono;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Main frame of DalvoNo.
 */
public class FrameDalvoNo extends JFrame {

  private JPanel contentPane;

  /**
   * Holds the label column and text-field column built by createOptionsPanel; the same panel is
   * shown every time the options dialog opens, so edits persist between showings.
   */
  private JPanel optionsPanel;
  /**
   * The three arrays are parallel: index i gives the label, the Properties key and the default of
   * one option, so they must keep the same length and order. Indices 0 and 1 are read directly as
   * proxy host and port in activateOptionsDialog.
   */
  private String[] optionNames =
    {"Proxy Host","Proxy Port","SLAC Base","Eprint Base",
     "Keywords","Import Limit","Table Fields"};
  private String[] optionPropNames =
    {"proxyHost","proxyPort","SLACBase","eprintBase",
     "keywords","importLimit","tableFields"};
  private String[] optionDefaults =
    {"","","http://www-spires.dur.ac.uk/cgi-bin/spiface/find/hep",
     "http://xxx.unizar.es/",
     "Extra Dimensions,Neutrinos",
     "25",
     "bibkey,author,title"};
  /**
   * Sized from optionNames and filled by createOptionsPanel; the text fields are where the user
   * edits option values.
   */
  private JLabel[] optionLabels = new JLabel[optionNames.length];
  private JTextField[] optionFields = new JTextField[optionNames.length];
  /**
   * Current options keyed by optionPropNames, written back to DalvoNo.properties on exit.
   */
  private Properties properties;

  //Construct the frame
  public FrameDalvoNo() {
    // Without this mask processWindowEvent would not receive the closing event, and closing the
    // window would skip the save-and-exit path.
    enableEvents(AWTEvent.WINDOW_EVENT_MASK);
    // Any exception during construction is printed and swallowed, leaving the frame partly built.
    try  {
      jbInit();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }
  //Component initialization
  private void jbInit() throws Exception {
    // Loads help.html from the class path with no owner frame; the Help | About menu item shows
    // this dialog.
    helpdialog = new HtmlDialog(null,"/dalvono/help.html");
    BL bl = new BL();

    // Order matters: setUpProperties creates globalVariables and the Properties,
    // createOptionsPanel fills its fields from those Properties, and activateOptionsDialog reads
    // the fields back. The dialog blocks here before any panel exists, which is why it checks each
    // panel for null.
    setUpProperties();
    createOptionsPanel();
    activateOptionsDialog();

    contentPane = (JPanel) this.getContentPane();
    contentPane.setLayout(borderLayout1);
    this.setSize(new Dimension(800, 600));
    this.setTitle("DalvoNo");
    jMenuFile.setMnemonic('F');
    jMenuFile.setText("File");
    jMenuFileExportHtml.setText("HTML Export All");
    jMenuFileExportHtml.setIcon(new ImageIcon(FrameDalvoNo.class.getResource("closeFile.gif")));
    jMenuFileExportHtml.addActionListener(bl);
    jMenuFileExportBib.setText("BibTeX Export All");
    jMenuFileExportBib.setIcon(new ImageIcon(FrameDalvoNo.class.getResource("closeFile.gif")));
    jMenuFileExportBib.addActionListener(bl);
    jMenuFileExportXML.setText("XML Export All");
    jMenuFileExportXML.setIcon(new ImageIcon(FrameDalvoNo.class.getResource("closeFile.gif")));
    jMenuFileExportXML.addActionListener(bl);
    jMenuFileUpdate.setText("SLAC Update");
    jMenuFileUpdate.addActionListener(bl);
    jMenuFileExit.setText("Exit");
    jMenuFileExit.addActionListener(bl);
    jMenuOptions.setMnemonic('O');
    jMenuOptions.setText("Options");
    jMenuOptionsGlobal.setText("Global Options");
    jMenuOptionsGlobal.addActionListener(bl);
    jMenuHelp.setMnemonic('H');
    jMenuHelp.setText("Help");
    jMenuHelpAbout.setText("About");
    jMenuHelpAbout.addActionListener(bl);
    contentPane.setBorder(BorderFactory.createLoweredBevelBorder());

    // The status bar and tabbed pane are owned by globalVariables, so any code holding that object
    // reaches the same components; this needs setUpProperties to have run first.
    statusBar = globalVariables.getStatusBar();
    jTabbedPane = globalVariables.getJTabbedPane();
    mainpanel = new MainPanel(globalVariables);
    // Registered before the other panels are built, so they can reach the main panel through
    // globalVariables.
    globalVariables.setMainPanel(mainpanel);
    jTabbedPane.addTab(mainpanel.getName(),mainpanel);
    importpanel = new ImportPanel("",globalVariables);
    jTabbedPane.addTab(importpanel.getName(),importpanel);
    bibtexpanel = new BibTeXPanel("",globalVariables);
    jTabbedPane.addTab(bibtexpanel.getName(),bibtexpanel);
    bibtexmlpanel =  new BibTeXMLPanel("",globalVariables);
    jTabbedPane.addTab(bibtexmlpanel.getName(),bibtexmlpanel);
    jTabbedPane.setSelectedIndex(0);

    jMenuFile.add(jMenuFileExportHtml);
    jMenuFile.add(jMenuFileExportBib);
    jMenuFile.add(jMenuFileExportXML);
    jMenuFile.addSeparator();
    jMenuFile.add(jMenuFileUpdate);
    jMenuFile.addSeparator();
    jMenuFile.add(jMenuFileExit);
    jMenuHelp.add(jMenuHelpAbout);
    jMenuOptions.add(jMenuOptionsGlobal);
    jMenuBar1.add(jMenuFile);
    jMenuBar1.add(jMenuOptions);
    jMenuBar1.add(jMenuHelp);
    this.setJMenuBar(jMenuBar1);
    contentPane.add(statusBar, BorderLayout.SOUTH);
    contentPane.add(jTabbedPane, BorderLayout.CENTER);
  }
  //Overridden so we can exit when window is closed
  protected void processWindowEvent(WindowEvent e) {
    super.processWindowEvent(e);
    // Closing the window goes through the same handler as File | Exit, so properties are saved and
    // the database link is closed.
    if (e.getID() == WindowEvent.WINDOW_CLOSING) {
      jMenuFileExit_actionPerformed(null);
    }
  }
  //File | Exit action performed
  public void jMenuFileExit_actionPerformed(ActionEvent e) {
    //save the properties for the next run
    saveProperties();
    //close the database link
    globalVariables.getBibIdb().close();
    //exit the program
    System.exit(0);
  }
  //Help | About action performed
  public void jMenuHelpAbout_actionPerformed(ActionEvent e) {
    FrameDalvoNo_AboutBox dlg = new FrameDalvoNo_AboutBox(this);
    Dimension dlgSize = dlg.getPreferredSize();
    Dimension frmSize = getSize();
    Point loc = getLocation();
    // Centres the dialog on the frame: with an 800x600 frame at (100,50) and a 300x200 dialog, it
    // lands at ((800-300)/2+100, (600-200)/2+50) = (350,250).
    dlg.setLocation((frmSize.width - dlgSize.width) / 2 + loc.x, (frmSize.height - dlgSize.height) / 2 + loc.y);
    dlg.setModal(true);
    dlg.show();
  }
  public void setUpProperties () {
    properties = new Properties();
    FileInputStream in = null;
    // The file is resolved against the working directory; if it cannot be opened, in stays null
    // and the defaults below are used.
    try {
      in = new FileInputStream("DalvoNo.properties");
    }
    catch (Exception e) {
      System.out.println("File DalvoNo.properties not found: Setting up default properties");
    }
    // Defaults apply only when there is no file; when the file exists only its contents are
    // loaded, so a key absent from the file has no value.
    if (in==null) {
      for (int i=0;i<optionNames.length;i++) {
        properties.setProperty(optionPropNames[i],optionDefaults[i]);
      }
    }
    else {
      try {
        properties.load(in);
        in.close();
      }
      catch (Exception e) {
        System.out.println(e);
      }
    }
    // Pushes the loaded values into globalVariables, creating that object on first use.
    setGlobalProperties();
  }
  public void setGlobalProperties () {
    // Created only once; later calls from the options dialog update the same object the panels
    // already hold.
    if (globalVariables == null) {
      globalVariables = new GlobalVariables();
    }
    globalVariables.setSLACBase(properties.getProperty("SLACBase"));
    globalVariables.setEprintBase(properties.getProperty("eprintBase"));
    globalVariables.setKeywords(properties.getProperty("keywords"));
    // importLimit must parse as an integer, and tableFields is filtered by GlobalVariables down to
    // known column names.
    globalVariables.setImportLimit(properties.getProperty("importLimit"));
    globalVariables.setTableFieldNames(properties.getProperty("tableFields"));
  }
  public void saveProperties() {
    try {
      // Overwrites DalvoNo.properties in the working directory with every option, including the
      // proxy settings; an I/O error is only printed.
      FileOutputStream out = new FileOutputStream("DalvoNo.properties");
      properties.store(out,"DalvoNo Options");
      out.close();
    }
    catch (Exception e) {
      System.out.println(e);
    }
  }
  /**
   * Shows the options form and applies its values; called once during startup and again from the
   * Global Options menu item.
   */
  public void activateOptionsDialog () {
 //Create an array of the text and components to be displayed.
    String[] options = {"Accept Options"};
 //Create the JOptionPane.
    JOptionPane.showOptionDialog(this,
        optionsPanel,
        "Global Options",
        JOptionPane.DEFAULT_OPTION,
        JOptionPane.INFORMATION_MESSAGE,
        null, options, options[0]);
    // showOptionDialog blocks until its single button is pressed or the dialog is closed; its
    // result is ignored, so the trimmed field values are applied either way.
    for (int i=0;i<optionNames.length;i++) {
      properties.setProperty(optionPropNames[i],optionFields[i].getText().trim());
    }
    String tableFields = properties.getProperty("tableFields", "bibkey,author,title");
    // Forces bibkey to be the first table column: "author,title" becomes "bibkey,author,title",
    // while a list already starting with bibkey is left as is. A list with bibkey further on, such
    // as "title,bibkey", gets a second bibkey in front.
    if (tableFields.indexOf("bibkey") != 0) { // The bibkey should go first
      properties.setProperty("tableFields", "bibkey," + tableFields);
    }
    // eventually set the proxy host
    String proxyHost = optionFields[0].getText().trim();
    String proxyPort = optionFields[1].getText().trim();
    // The proxy system properties are set only when a host is entered, and the port is copied even
    // if empty. An empty host leaves any earlier proxy system properties in place.
    if (!proxyHost.equals("")) {
      java.util.Properties p = System.getProperties();
      p.setProperty("proxyHost",proxyHost);
      p.setProperty("proxyPort",proxyPort);
    }
    // Re-applies the options to the shared GlobalVariables. Each panel's table is then handed that
    // object and told its structure changed, so columns are rebuilt from the new field list. The
    // null checks cover the first call from jbInit, before the panels exist.
    setGlobalProperties();
    if (mainpanel != null) {
      mainpanel.getTablePanel().setGlobalVariables(globalVariables);
      mainpanel.getTablePanel().getDataModel().fireTableStructureChanged();
    }
    if (importpanel != null) {
      importpanel.getTablePanel().setGlobalVariables(globalVariables);
      importpanel.getTablePanel().getDataModel().fireTableStructureChanged();
    }
    if (bibtexpanel != null) {
      bibtexpanel.getTablePanel().setGlobalVariables(globalVariables);
      bibtexpanel.getTablePanel().getDataModel().fireTableStructureChanged();
    }
    if (bibtexmlpanel != null) {
      bibtexmlpanel.getTablePanel().setGlobalVariables(globalVariables);
      bibtexmlpanel.getTablePanel().getDataModel().fireTableStructureChanged();
    }
  }
  public void createOptionsPanel () {
    // Two single-column grids sit side by side in a horizontal box, so each label lines up with
    // the field in its row; false turns off double buffering.
    optionsPanel = new JPanel(false);
    optionsPanel.setLayout(new BoxLayout(optionsPanel,BoxLayout.X_AXIS));
    JPanel lab = new JPanel(false);
    lab.setLayout(new GridLayout(0,1));
    JPanel fld = new JPanel(false);
    fld.setLayout(new GridLayout(0,1));
    for (int i=0;i<optionNames.length;i++) {
      optionLabels[i] = new JLabel(optionNames[i]+": ",SwingConstants.RIGHT);
      lab.add(optionLabels[i]);
      // Each field starts with the current property value for its key.
      optionFields[i] = new JTextField(properties.getProperty(optionPropNames[i]));
      fld.add(optionFields[i]);
    }
    optionsPanel.add(lab);
    optionsPanel.add(fld);
  }
  private JLabel statusBar;
  private JTabbedPane jTabbedPane;
  private final JMenuBar jMenuBar1 = new JMenuBar();
  private final JMenu jMenuFile = new JMenu();
  private final JMenuItem jMenuFileExportHtml = new JMenuItem();
  private final JMenuItem jMenuFileExportBib = new JMenuItem();
  private final JMenuItem jMenuFileExportXML = new JMenuItem();
  private final JMenuItem jMenuFileUpdate = new JMenuItem();
  private final JMenuItem jMenuFileExit = new JMenuItem();
  private final JMenu jMenuHelp = new JMenu();
  private final JMenuItem jMenuHelpAbout = new JMenuItem();
  private final BorderLayout borderLayout1 = new BorderLayout();
  /**
   * Shared with every panel and created by setGlobalProperties; most of jbInit needs it to be
   * non-null.
   */
  private GlobalVariables globalVariables;
  HtmlDialog helpdialog;

  private final JMenu jMenuOptions = new JMenu();

  private final JMenuItem jMenuOptionsGlobal = new JMenuItem();
  private MainPanel mainpanel;
  private ImportPanel importpanel;
  private BibTeXPanel bibtexpanel;
  private BibTeXMLPanel bibtexmlpanel;

  /**
   * One listener for every menu item, dispatching on the identity of the event source.
   */
  public class BL implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      Object source = e.getSource();

      if (source == jMenuFileExportHtml) {
        HtmlExporter he = new HtmlExporter();
        BibTableMain mt = mainpanel.getTablePanel();
        // Each export points the main table at all rows of the bibtex table ordered by bibkey and
        // takes that data. After exporting, resetData returns the table to its own view.
        mt.setQuery("SELECT * FROM bibtex ORDER BY bibkey");
        he.setSLACBase(globalVariables.getSLACBase());
        he.setEprintBase(globalVariables.getEprintBase());
        BibData d = mt.getData();
        he.export(d);
        mt.resetData();
        String fileURL = he.getFileURL();
        // A non-null file URL is passed to an external browser command; a failure to launch it is
        // only printed.
        if (fileURL != null) {
          try {
            String [] cmd = {"netscape", fileURL};
            java.lang.Runtime.getRuntime().exec(cmd);
          }
          catch (IOException ex) {
            System.out.println(ex);
          }
        }
      }
      else if (source == jMenuFileExportBib) {
        BibTeXExporter be = new BibTeXExporter();
        BibTableMain mt = mainpanel.getTablePanel();
        mt.setQuery("SELECT * FROM bibtex ORDER BY bibkey");
        BibData d = mt.getData();
        mt.getDataModel().fireTableDataChanged();
        be.export(d);
        mt.resetData();
      }
      else if (source == jMenuFileExportXML) {
        XMLExporter xe = new XMLExporter();
        BibTableMain mt = mainpanel.getTablePanel();
        mt.setQuery("SELECT * FROM bibtex ORDER BY bibkey");
        BibData d = mt.getData();
        mt.getDataModel().fireTableDataChanged();
        xe.export(d);
        mt.resetData();
      }
      else if (source == jMenuFileUpdate) {
        // Each click adds a new update tab and selects it; earlier update tabs stay open.
        UpdatePanel up = new UpdatePanel(globalVariables);
        jTabbedPane.add(up.getName(),up);
        jTabbedPane.setSelectedComponent(up);
      } else if (source == jMenuFileExit) {
        jMenuFileExit_actionPerformed(null);
      } else if (source == jMenuOptionsGlobal) {
        activateOptionsDialog();
      } else if (source == jMenuHelpAbout) {
        // Shows the HTML help dialog, not the About box built by jMenuHelpAbout_actionPerformed.
        helpdialog.setVisible(true);
      }
    }
  }
}
