// Small replacement of outside code: a time slider over the session's time range, the time as
// text, and an extra component at the right end.
package thunderheadeng.gui.animate;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;

import thunderheadeng.animate.IAnimSession;
import thunderheadeng.gui.Mediator;
import thunderheadeng.util.Events;
import thunderheadeng.util.IBindable;
import thunderheadeng.util.IEventObserver;
import thunderheadeng.util.IEventRecord;

public class TimeView implements IBindable, IEventObserver {
  private static final int STEPS = 1000;

  private final Mediator d_mediator;
  private final IAnimSession d_session;
  private final JPanel d_panel = new JPanel(new BorderLayout(6, 0));
  private final JSlider d_slider = new JSlider(0, STEPS, 0);
  private final JLabel d_label = new JLabel();
  private boolean d_syncing;

  /** The int is not used. */
  public TimeView(Mediator mediator, IAnimSession session, int unused, Component extra) {
    d_mediator = mediator;
    d_session = session;
    d_slider.addChangeListener(e -> {
      if (!d_syncing) {
        double[] range = d_session.get(IAnimSession.TIME_RANGE);
        d_session.set(IAnimSession.TIME, range[0] + (range[1] - range[0]) * d_slider.getValue() / STEPS);
      }
    });
    JPanel right = new JPanel(new BorderLayout(6, 0));
    right.add(d_label, BorderLayout.WEST);
    if (extra != null) {
      right.add(extra, BorderLayout.EAST);
    }
    d_panel.setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
    d_panel.add(d_slider, BorderLayout.CENTER);
    d_panel.add(right, BorderLayout.EAST);
  }

  @Override
  public void connect() {
    d_mediator.getEvents().addObserver(this);
  }

  @Override
  public void disconnect() {
    d_mediator.getEvents().removeObserver(this);
  }

  @Override
  public void update(Events events) {
    IEventRecord rec = events.getEvents(d_session.getClass());
    if (rec.isChanged(d_session, IAnimSession.TIME) || rec.isChanged(d_session, IAnimSession.TIME_RANGE)) {
      sync();
    }
  }

  /** Shows the session's time, without writing it back. */
  public void sync() {
    double[] range = d_session.get(IAnimSession.TIME_RANGE);
    double t = d_session.get(IAnimSession.TIME);
    d_syncing = true;
    try {
      boolean valid = range[1] > range[0];
      d_slider.setEnabled(valid);
      d_slider.setValue(valid ? (int) Math.round(Math.min(1, Math.max(0, (t - range[0]) / (range[1] - range[0]))) * STEPS) : 0);
      d_label.setText(String.format("%.2f s / %.2f s", t, range[1]));
    } finally {
      d_syncing = false;
    }
  }

  public Component getViewUI() {
    return d_panel;
  }
}
