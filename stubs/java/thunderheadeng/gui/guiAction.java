// Small replacement of outside code: an action that runs a listener; the spec is its name.
package thunderheadeng.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.Icon;

public class guiAction extends AbstractAction {
  private final ActionListener d_listener;

  public guiAction(String spec, Icon icon, ActionListener listener) {
    d_listener = listener;
    putValue(NAME, spec);
    // A missing image is left out, so that buttons made for the action show its name instead.
    if (icon != null && !guiUtil.isBlank(icon)) {
      putValue(SMALL_ICON, icon);
    }
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    if (d_listener != null) {
      d_listener.actionPerformed(e);
    }
  }
}
