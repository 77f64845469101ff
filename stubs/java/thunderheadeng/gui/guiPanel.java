// Small replacement of outside code: a panel whose rows can be shown or hidden by group and whose
// value fields can be checked.
package thunderheadeng.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.LayoutManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class guiPanel extends JPanel {
  private final Map<String, List<Component>> d_groups = new HashMap<>();

  public guiPanel() {
  }

  public guiPanel(LayoutManager layout) {
    super(layout);
  }

  /** Called by GridBagHelper for each component of a row in a group. */
  void addToGroup(String group, Component c) {
    d_groups.computeIfAbsent(group, k -> new ArrayList<>()).add(c);
  }

  /** Shows or hides every component of the rows put in the group. */
  public void setGroupVisible(String group, boolean visible) {
    for (Component c : d_groups.getOrDefault(group, List.of())) {
      c.setVisible(visible);
    }
    revalidate();
    repaint();
  }

  /**
   * Checks the visible value fields in the panel (nested guiPanels check their own); the first
   * field that does not hold a valid value fails the check.
   *
   * @param allowDialogs show a message naming the allowed values on failure
   * @param focus move the focus to the failing field
   */
  public boolean validateData(boolean allowDialogs, boolean focus) {
    return validateIn(this, allowDialogs, focus);
  }

  /** Checks the visible value fields in the container, as validateData does; guiDialog's OK uses it. */
  static boolean validateIn(Container parent, boolean allowDialogs, boolean focus) {
    for (Component c : parent.getComponents()) {
      if (!c.isVisible()) {
        continue;
      }
      if (c instanceof ValueField) {
        ValueField<?> f = (ValueField<?>) c;
        if (!f.isValueValid()) {
          if (allowDialogs) {
            JOptionPane.showMessageDialog(SwingUtilities.getWindowAncestor(f), f.getInvalidMessage(),
                "Invalid Value", JOptionPane.ERROR_MESSAGE);
          }
          if (focus) {
            f.requestFocusInWindow();
            f.selectAll();
          }
          return false;
        }
      } else if (c instanceof guiPanel) {
        if (!((guiPanel) c).validateData(allowDialogs, focus)) {
          return false;
        }
      } else if (c instanceof Container && !validateIn((Container) c, allowDialogs, focus)) {
        return false;
      }
    }
    return true;
  }

  public void setModified(boolean modified) {
  }
}
