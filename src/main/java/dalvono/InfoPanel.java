/*
 * Shows one bibliographic record in a tab. The top pane holds HTML that HtmlExporter renders from
 * the record, and the bottom pane loads the record's SLAC page or its eprint abstract on request.
 * The PS button launches an external netscape process on the eprint postscript URL. The
 * constructor takes the field names from the owning IPanel's GlobalVariables before jbInit builds
 * a name-to-column map, which fill then uses to find the eprint, slackey and bibkey values. Remove
 * deletes the record from the owning panel's data by bibkey; both Remove and Keep replace this tab
 * with the owning panel.
 */
package dalvono;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URL;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;

public class InfoPanel extends JPanel
{
  //Panels
  private final JSplitPane mainPanel= new JSplitPane(JSplitPane.VERTICAL_SPLIT);
  private final JPanel buttonsPanel = new JPanel();
  //Buttons
  private final JButton removebutton = new JButton("Remove from list");
  private final JButton keepbutton = new JButton("Keep in list");
  private final JButton slacbutton = new JButton("SLAC Record");
  private final JButton abstractbutton = new JButton("Abstract");
  private final JButton psbutton = new JButton("PS");
  //Panes
  private JScrollPane sEditorPane;
  private JScrollPane sInfoPane;
  private final JEditorPane editorPane= new JEditorPane();
  private final JEditorPane infoPane= new JEditorPane();
  //
  private final HashMap hash = new HashMap();
  private String bibkey;
  private String eprint;
  private String slackey;
  private GlobalVariables gv;
  private BibData data;
  //for return to
  private IPanel listPanel;
  //Fields
  private String[] ffnames;
  /**
   * A raised etched edge with a white highlight and a grey shadow, padded by 5 pixels on each
   * side.
   */
  Border border = BorderFactory.createCompoundBorder(
    new EtchedBorder(EtchedBorder.RAISED,Color.white,
                     new Color (142,142,142)),
                     BorderFactory.createEmptyBorder(5,5,5,5));

  private void jbInit() throws Exception{
    //frame set up
    this.setBorder(border);
    this.setLayout(new BorderLayout());
    editorPane.setBackground(Color.white);
    editorPane.setEditable(false);
    editorPane.setContentType("text/html");
    sEditorPane=new JScrollPane(editorPane);
    //info
    infoPane.setBackground(Color.white);
    infoPane.setEditable(false);
    infoPane.setContentType("text/html");
    sInfoPane=new JScrollPane(infoPane);
    //buttons
    ActionListener listener=this.new BL();
    removebutton.addActionListener(listener);
    keepbutton.addActionListener(listener);
    slacbutton.addActionListener(listener);
    psbutton.addActionListener(listener);
    abstractbutton.addActionListener(listener);
    slacbutton.setEnabled(false);
    psbutton.setEnabled(false);
    abstractbutton.setEnabled(false);
    //
    buttonsPanel.add(removebutton);
    buttonsPanel.add(keepbutton);
    buttonsPanel.add(slacbutton);
    buttonsPanel.add(abstractbutton);
    buttonsPanel.add(psbutton);
    //
    mainPanel.add(sInfoPane,"top");
    mainPanel.add(sEditorPane,"bottom");
    this.add(mainPanel,BorderLayout.CENTER);
    this.add(buttonsPanel,BorderLayout.SOUTH);
    //fill up hash for column indices
    for (int i=0;i<ffnames.length;i++)
    {
      // Maps each field name to its column position, so that fill can read values by name from a
      // row array.
      hash.put(ffnames[i],new Integer(i));
    }
  }

  private int getIndex(String sColumn)
  {
    // sColumn must be one of the field names; otherwise the map returns null and unboxing it
    // throws NullPointerException.
    return ((Integer) hash.get(sColumn)).intValue();
  }
  // Shows the given record as HTML and enables the buttons its links allow
  public void fill(String [] values)
  {
    eprint=values[getIndex("eprint")];
    slackey=values[getIndex("slackey")];
    bibkey=values[getIndex("bibkey")];
    // A one-row BibData lets HtmlExporter render just this record.
    data = new BibData(ffnames );
    data.addRow(values);
    HtmlExporter htmlExporter=new HtmlExporter();
    ByteArrayOutputStream out= new ByteArrayOutputStream();
    PrintWriter writer = new PrintWriter(out);
    htmlExporter.export(data,writer);
    infoPane.setText(out.toString());
    try{
      out.close();
    }
    catch (Exception e){};
    // The link buttons start disabled; an eprint enables PS and Abstract, and a slackey enables
    // the SLAC button.
    if(eprint!=null) {psbutton.setEnabled(true);abstractbutton.setEnabled(true);}
    if(slackey!=null) slacbutton.setEnabled(true);
  }

 // The main
  public static void main(String[] args)
  {
  }

 //CONSTRUCTOR
  public InfoPanel(IPanel panel){
  listPanel=panel;
  gv=panel.globalVariables;
  // ffnames must be set before jbInit, which loops over it to build the column map; the panel's
  // globalVariables must therefore be non-null.
  ffnames=gv.getFieldNames();
    try{
     jbInit();
      }catch(Exception e){e.printStackTrace();}
  }
  public class BL implements ActionListener
  {
    JTabbedPane tp=gv.getJTabbedPane();
    String urlname; URL url;
    public BL(){}
    public void actionPerformed(ActionEvent ae){
      Object source = ae.getSource();
      if (source==removebutton){
        tp.remove(InfoPanel.this);
        // The row is removed from the owning panel's data by its bibkey, and the change is fired
        // so the list table redraws without it.
        listPanel.getTablePanel().getDataModel().getData().removeRow(bibkey);
        listPanel.getTablePanel().getDataModel().fireTableDataChanged();
        // This tab is removed and the list panel is added back under its name; if the list panel
        // is already a tab, Swing moves it to the end.
        tp.add(listPanel.getName(),listPanel);
        tp.setSelectedComponent(listPanel);
      }
      else if (source==keepbutton){
        tp.remove(InfoPanel.this);
        tp.add(listPanel.getName(),listPanel);
        tp.setSelectedComponent(listPanel);
      }
      else if (source==slacbutton){
        try{
          urlname=gv.getSLACBase()+"?key="+slackey;
          url= new URL(urlname);
          editorPane.setPage(url);
        }
        catch(Exception e){System.out.println(e);}
      }
      else if (source==abstractbutton){
          // Anything up to and including the first colon is dropped, so "x:123" becomes "123" and
          // the page is eprintBase + "abs/123"; eprint keeps the shortened value for later clicks.
          int c=eprint.indexOf(":");
          if(c!=-1) eprint=eprint.substring(c+1,eprint.length());
          try{
              urlname=gv.getEprintBase()+"abs/"+eprint;
              url= new URL(urlname);
              editorPane.setPage(url);
              }
          catch(Exception e) {System.out.println(e);}
      }
      else if (source==psbutton){
        int c=eprint.indexOf(":");
        if(c!=-1) eprint=eprint.substring(c+1,eprint.length());
        urlname=gv.getEprintBase()+"ps/"+eprint;
        try{
             String [] s = {"netscape",urlname};
             // The browser runs as a separate process; if it cannot be started, the IOException is
             // only printed.
             Runtime.getRuntime().exec(s);
        }
        catch(IOException e){System.out.println(e);}
      }
    }
  }

}
