package dalvono;

import java.awt.Dimension;
import java.awt.Toolkit;

/**
 * The start of DalvoNo: shows the main frame in the middle of the screen.
 */
public class DalvoNo {

  //Main method
  public static void main(String[] args) {
    FrameDalvoNo frame = new FrameDalvoNo();
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    Dimension frameSize = frame.getSize();
    frame.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
    frame.setVisible(true);
  }
}
