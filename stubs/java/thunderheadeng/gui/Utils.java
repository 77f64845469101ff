// Small replacement of outside code: tool bar helpers.
package thunderheadeng.gui;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JComboBox;
import javax.swing.text.JTextComponent;

public class Utils {
  /**
   * Makes the bar and everything in it (nested bars too) not take the keyboard focus, except text
   * fields and combo boxes, which need it for typing.
   */
  public static void noToolBarFocus(guiToolBar bar) {
    noFocus(bar);
  }

  private static void noFocus(Component c) {
    if (c instanceof JTextComponent || c instanceof JComboBox) {
      return;
    }
    c.setFocusable(false);
    if (c instanceof Container) {
      for (Component child : ((Container) c).getComponents()) {
        noFocus(child);
      }
    }
  }
}
