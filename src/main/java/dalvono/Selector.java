/*
 * Lays out a stand-alone selection form with three bordered groups: author and title fields with a
 * Select button, a keyword list with a level choice and its Select button, and a sort column
 * choice with a check box. All components are created by field initialisers, and jbInit, called
 * from the constructor, only sets borders and assembles them, so nothing here needs outside data.
 * No listeners are registered, and main shows the panel in a packed frame.
 */
package dalvono;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

public class Selector extends JPanel
{
  Box jPanel1 = Box.createVerticalBox();
  Box jPanel2 = Box.createVerticalBox();
  Box jPanel3 = Box.createVerticalBox();
  JPanel pan1 = new JPanel();
  JPanel pan2 = new JPanel();
  JPanel pan3 = new JPanel();
  JPanel authorP = new JPanel(new BorderLayout());
  JLabel authorL = new JLabel("Author: ");
  JTextField authorT = new JTextField();
  JPanel titleP = new JPanel(new BorderLayout());
  JLabel titleL = new JLabel("Title: ");
  JTextField titleT = new JTextField();
  JButton authorB = new JButton("Select");
  JPanel keywordsP = new JPanel(new BorderLayout());
  JLabel keywordsL = new JLabel("Keywords: ");
  /**
   * Fixed keyword choices; jbInit limits the list to three visible rows.
   */
  String[] keywords = {"Extra Dimensions","Neutrinos","b-quark","t-quark",
			 "Radiative Corrections"};
  JList keywordlist = new JList(keywords);
  JScrollPane keywordpane = new JScrollPane(keywordlist);
  JPanel levelP = new JPanel(new BorderLayout());
  JLabel levelL = new JLabel("Level: ");
  /**
   * Unlike the form in MainPanel, the level choice has no entry for all levels and the sort choice
   * has no year.
   */
  String[] levels = {"A","B","C"};
  JComboBox levelC = new JComboBox(levels);
  JButton keywordsB = new JButton("Select");
  JLabel orderL = new JLabel("Order by: ");
  String[] orders = {"bibkey","author","title"};
  JComboBox orderC = new JComboBox(orders);
  /**
   * Created in jbInit as a single line border shared by the four titled borders.
   */
  Border border1;
    TitledBorder titledBorder1;
    TitledBorder titledBorder2;
    TitledBorder titledBorder3;
    TitledBorder tborder;
    JCheckBox jCheckBox1 = new JCheckBox();

  private void jbInit() throws Exception
  {
    border1 = BorderFactory.createLineBorder(Color.gray,2);
    tborder = new TitledBorder(border1,"Selection Panel");
    titledBorder1 = new TitledBorder(border1,"Author and Title");
    titledBorder2 = new TitledBorder(border1,"Keywords and Level");
    titledBorder3 = new TitledBorder(border1,"Sort");
    pan1.setBorder(titledBorder1);
    pan2.setBorder(titledBorder2);
    pan3.setBorder(titledBorder3);
    this.setBorder(tborder);

    // Define components of jPanel1
    authorT.setColumns(16);
    titleT.setColumns(18);
    // The scroll pane's own border is removed and a lowered bevel is put on the list instead, so
    // only one frame shows round the keywords.
    keywordpane.setBorder(null);
    keywordlist.setBorder(BorderFactory.createLoweredBevelBorder());
    jCheckBox1.setAlignmentY(Component.BOTTOM_ALIGNMENT);
    jCheckBox1.setAlignmentX(Component.CENTER_ALIGNMENT);
    jCheckBox1.setText("jCheckBox1");
    orderL.setAlignmentX(Component.CENTER_ALIGNMENT);
    authorP.add(authorL,BorderLayout.WEST);
    authorP.add(authorT,BorderLayout.CENTER);
    jPanel1.add(authorP);
    titleP.add(titleL,BorderLayout.WEST);
    titleP.add(titleT,BorderLayout.CENTER);
    jPanel1.add(Box.createVerticalStrut(5));
    jPanel1.add(titleP);
    jPanel1.add(Box.createVerticalStrut(12));
    jPanel1.add(authorB);
    // Define components of jPanel2
    keywordsP.add(keywordsL,BorderLayout.WEST);
    keywordsP.add(keywordpane,BorderLayout.CENTER);
    keywordlist.setVisibleRowCount(3);
    jPanel2.add(keywordsP);
    jPanel2.add(Box.createVerticalStrut(3));
    levelP.add(levelL,BorderLayout.WEST);
    levelP.add(levelC,BorderLayout.CENTER);
    levelP.add(keywordsB,BorderLayout.EAST);
    jPanel2.add(levelP);
    // Define components of jPanel3
    jPanel3.add(orderL);
    jPanel3.add(Box.createVerticalStrut(20));
    jPanel3.add(orderC);
    jPanel3.add(Box.createVerticalStrut(22));

    // Add the three vertical boxes to their corresponding panels
    pan1.add(jPanel1);
    pan2.add(jPanel2);
    pan3.add(jPanel3);
    // Added after jPanel3 was placed in pan3; since the box itself is the child, the check box
    // still shows at its bottom, and the null constraint appends it last.
    jPanel3.add(jCheckBox1, null);

    // Add the three panels to the main panel
    this.add(pan1);
    this.add(pan2);
    this.add(pan3);
  }
  /**Main method*/
  public static void main(String[] args) {
    // The frame takes its size from pack, that is from the panel's preferred size.
    JFrame frame = new JFrame();
    Selector sel = new Selector();
    frame.getContentPane().add(sel);
    frame.pack();
    frame.setVisible(true);
  }
  /**Constructor*/
  public Selector() {
    // Exceptions from jbInit are printed and the panel stays partly assembled.
    try  {
      jbInit();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }
}
