// Small replacement of outside code: a status bar for a status message, whose text nothing here
// sets, so the bar stays blank.
package thunderheadeng.gui.animate;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

import thunderheadeng.animate.IAnimSession;
import thunderheadeng.gui.Mediator;
import thunderheadeng.gui.guiStatusMessage;
import thunderheadeng.util.IBindable;

public class StatusView implements IBindable {
  /** A blank bar; its space keeps the bar's height. */
  public static class StatusBar extends JPanel {
    StatusBar() {
      super(new BorderLayout());
      setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
      add(new JLabel(" "), BorderLayout.CENTER);
    }

    public void setStatusMessage(guiStatusMessage message) {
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
  }

  public Component getViewUI() {
    return d_barInfo.bar;
  }

  /** The bar shows nothing that changes, so there is nothing to connect. */
  @Override
  public void connect() {
  }

  @Override
  public void disconnect() {
  }
}
