// Small replacement of outside code: a dialog with a progress bar that follows a task; it shows
// only when the task takes longer than a delay.
package thunderheadeng.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import thunderheadeng.util.TaskProgress;

public class guiProgressMonitor {
  private static final int STEPS = 1000;
  private static final int POLL_MS = 100;

  private final Window d_owner;
  private final String d_title;
  private final boolean d_modal;
  private final TaskProgress d_task;
  private final int d_delayMs;
  // Used on the Swing thread only.
  private Timer d_showTimer;
  private Timer d_pollTimer;
  private JDialog d_dialog;

  /** The last flag is not used. */
  public guiProgressMonitor(Window owner, String title, boolean modal, TaskProgress task, int delayMs, boolean unused) {
    d_owner = owner;
    d_title = title;
    d_modal = modal;
    d_task = task;
    d_delayMs = delayMs;
  }

  /** Starts the monitor; the dialog shows after the delay unless end comes first. Any thread. */
  public void begin() {
    SwingUtilities.invokeLater(() -> {
      d_showTimer = new Timer(d_delayMs, e -> show());
      d_showTimer.setRepeats(false);
      d_showTimer.start();
    });
  }

  /** Stops the monitor and closes its dialog. Any thread. */
  public void end() {
    SwingUtilities.invokeLater(() -> {
      if (d_showTimer != null) {
        d_showTimer.stop();
        d_showTimer = null;
      }
      if (d_pollTimer != null) {
        d_pollTimer.stop();
        d_pollTimer = null;
      }
      if (d_dialog != null) {
        d_dialog.dispose();
        d_dialog = null;
      }
    });
  }

  private void show() {
    if (d_showTimer == null) {
      return;
    }
    d_showTimer = null;
    JProgressBar bar = new JProgressBar(0, STEPS);
    bar.setStringPainted(true);
    bar.setPreferredSize(new Dimension(300, bar.getPreferredSize().height));
    JPanel p = new JPanel(new BorderLayout());
    p.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
    p.add(bar, BorderLayout.CENTER);

    JDialog dlg = new JDialog(d_owner, d_title,
        d_modal ? JDialog.ModalityType.APPLICATION_MODAL : JDialog.ModalityType.MODELESS);
    dlg.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
    dlg.setContentPane(p);
    dlg.pack();
    dlg.setLocationRelativeTo(d_owner);
    d_dialog = dlg;

    d_pollTimer = new Timer(POLL_MS, e -> bar.setValue((int) Math.round(d_task.getProgress() * STEPS)));
    d_pollTimer.start();
    // A modal dialog blocks here until end disposes it.
    dlg.setVisible(true);
  }
}
