// Small replacement of outside code: a status bar that shows a status message.
package thunderheadeng.gui.animate;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeListener;

import thunderheadeng.animate.IAnimSession;
import thunderheadeng.gui.Mediator;
import thunderheadeng.gui.guiStatusMessage;
import thunderheadeng.util.IBindable;

public class StatusView implements IBindable {
  /** A bar showing the text of a status message and following its changes. */
  public static class StatusBar extends JPanel {
    private final JLabel d_label = new JLabel(" ");
    private final ChangeListener d_listener = e -> sync();
    private guiStatusMessage d_message;

    StatusBar() {
      super(new BorderLayout());
      setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
      add(d_label, BorderLayout.CENTER);
    }

    public void setStatusMessage(guiStatusMessage message) {
      if (d_message != null) {
        d_message.removeChangeListener(d_listener);
      }
      d_message = message;
      if (message != null) {
        message.addChangeListener(d_listener);
      }
      sync();
    }

    void sync() {
      String text = d_message == null ? "" : d_message.getMessage();
      // A space keeps the bar's height when there is no message.
      d_label.setText(text.isEmpty() ? " " : text);
    }
  }

  /** What getBarInfo answers. */
  public static class BarInfo {
    public final StatusBar bar;

    BarInfo(StatusBar bar) {
      this.bar = bar;
    }
  }

  private final BarInfo d_barInfo = new BarInfo(new StatusBar());

  public StatusView(Mediator mediator, IAnimSession session) {
  }

  public BarInfo getBarInfo() {
    return d_barInfo;
  }

  public void sync() {
    d_barInfo.bar.sync();
  }

  public Component getViewUI() {
    return d_barInfo.bar;
  }

  /** The bar follows its message at all times, so there is nothing to connect. */
  @Override
  public void connect() {
  }

  @Override
  public void disconnect() {
  }
}
