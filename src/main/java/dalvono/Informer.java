package dalvono;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 *  This class serves as a core for processes requiring receive messages from
 *  the users and displaying information.
 */
public class Informer{

  private JLabel statusBar;
  /**
   * Displays message within the specific object of an infromer.
   * If none available, use System.out.
   *
   * @param message Message to be displayed
   */
  public void showMessage(String message)
  {
    if (statusBar!= null) statusBar.setText(message);
    else System.out.println(message);
  }

  /**
   * Displays messages as a dialog panel.
   *
   * @param message Message to be displayed
   */
  public void showMessageDialog(String message)
  {
    JOptionPane.showMessageDialog(null,message);
  }

  /**
   * Set the a status bar used to display information. If
   * none available, System.out is used.
   *
   * @param statusBar1 Status bar for informer
   */
  public void setStatusBar(JLabel statusBar1){
    statusBar=statusBar1;
  }
}
