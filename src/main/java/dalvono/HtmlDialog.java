package dalvono;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLFrameHyperlinkEvent;

/**
* A Dialog to show an html page.
* A dialog which visualizes an html page and enables to click on
* the links which are on the page.
*/
class HtmlDialog extends JDialog {

  /**
   * Initialize the component
   */
  private void myInit(JFrame f, String s) throws Exception {
    Container con = this.getContentPane();
    con.setLayout(new BorderLayout());
    JScrollPane sp = new JScrollPane();
    sp.setBackground(Color.white);
    JEditorPane editor = new JEditorPane();
    editor.setContentType("text/html");
    editor.addHyperlinkListener(new Hyperactive());
    // the resource to show
    java.net.URL url = getClass().getResource(s);
    // The resource is resolved against the classpath, where a leading slash makes the path
    // absolute. Any exception in this setup is caught by the constructor and printed.
    editor.setPage(url);
    editor.setEditable(false);
    sp.getViewport().add(editor,null);
    con.add(sp,BorderLayout.CENTER);
    // Control Panel
    JButton b = new JButton("Close");
    b.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          // Close only hides the dialog, so the same instance can be shown again.
          setVisible(false);
        }
      });
    JPanel cp = new JPanel();
    cp.add(b);
    con.add(cp,BorderLayout.SOUTH);
    setSize(600,500);
  }


  /**
   * constructor for the window
   * @param f the parent frame
   * @param s the name of the resource file
   */
  public HtmlDialog(JFrame f, String s) {
    // Modal, so setVisible(true) blocks the caller until the dialog is hidden.
    super(f,"HtmlDialog",true);
    try {
      myInit(f,s);
    }
    catch (Exception ex){
      ex.printStackTrace();
    }
  }

  /**
  * What to do on hypertext link events.
  * The activated link is opened in the same editor pane.
  */
  class Hyperactive implements HyperlinkListener {
    public void hyperlinkUpdate(HyperlinkEvent e) {
        // Only clicks are handled; entering or leaving a link does nothing.
        if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
          JEditorPane pane = (JEditorPane) e.getSource();
          // Links aimed at a frame are passed to the document so only that frame changes. Other
          // links replace the whole page.
          if (e instanceof HTMLFrameHyperlinkEvent) {
              HTMLFrameHyperlinkEvent  evt = (HTMLFrameHyperlinkEvent)e;
              HTMLDocument doc = (HTMLDocument)pane.getDocument();
              doc.processHTMLFrameHyperlinkEvent(evt);
          } else {
              try {
                   pane.setPage(e.getURL());
              } catch (Throwable t) {
                t.printStackTrace();
              }
          }
        }
    }
  }
}
