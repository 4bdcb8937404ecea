/*
 * Builds a small dialog owned by the given frame, with a centered name label above a panel holding
 * one OK button; the dialog is its own listener and disposes itself when that button fires.
 */
package dalvono;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * About box of DalvoNo: the program's name and an OK button that closes it.
 */
public class FrameDalvoNo_AboutBox extends JDialog implements ActionListener {

  private final JButton okButton = new JButton("OK");

  public FrameDalvoNo_AboutBox(Frame parent) {
    super(parent, "About");
    JLabel name = new JLabel("DalvoNo", SwingConstants.CENTER);
    // The empty border pads the label, 20 above and below and 60 at each side, so pack sizes the
    // box around that space and not just the bare text.
    name.setBorder(BorderFactory.createEmptyBorder(20, 60, 20, 60));
    JPanel buttonsPanel = new JPanel();
    buttonsPanel.add(okButton);
    okButton.addActionListener(this);
    getContentPane().add(name, BorderLayout.CENTER);
    getContentPane().add(buttonsPanel, BorderLayout.SOUTH);
    pack();
  }

  //OK closes the box
  public void actionPerformed(ActionEvent e) {
    dispose();
  }
}
