// Small replacement of outside code: a modal dialog with OK and Cancel buttons; OK closes it only
// when the visible guiPanels in it hold valid data.
package thunderheadeng.gui;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

public class guiDialog extends JDialog {
  private final JPanel d_pane = new JPanel();
  private int d_result;

  /** The flags (9: OK and Cancel) are not used; the dialog always has OK and Cancel. */
  public guiDialog(Window owner, String caption, int flags) {
    super(owner, caption, ModalityType.APPLICATION_MODAL);
    JButton ok = new JButton(UIManager.getString("OptionPane.okButtonText"));
    JButton cancel = new JButton(UIManager.getString("OptionPane.cancelButtonText"));
    ok.addActionListener(e -> onOK());
    cancel.addActionListener(e -> close(0));

    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    buttons.add(ok);
    buttons.add(cancel);
    d_pane.setBorder(BorderFactory.createEmptyBorder(8, 8, 0, 8));

    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(d_pane, BorderLayout.CENTER);
    getContentPane().add(buttons, BorderLayout.SOUTH);
    getRootPane().setDefaultButton(ok);
    getRootPane().registerKeyboardAction(e -> close(0), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
        JComponent.WHEN_IN_FOCUSED_WINDOW);
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosing(WindowEvent e) {
        close(0);
      }
    });
  }

  /** The area above the buttons. */
  public Container getDialogPane() {
    return d_pane;
  }

  /** Shows the dialog and waits; answers 1 for OK and 0 for Cancel or close. */
  public int doModal() {
    d_result = 0;
    pack();
    setLocationRelativeTo(getOwner());
    setVisible(true);
    return d_result;
  }

  private void onOK() {
    if (guiPanel.validateIn(d_pane, true, true)) {
      close(1);
    }
  }

  private void close(int result) {
    d_result = result;
    setVisible(false);
    dispose();
  }
}
