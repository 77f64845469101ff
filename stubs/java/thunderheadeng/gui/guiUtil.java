// Small replacement of outside code: GUI helpers (listener stripping, icons, tool bar buttons,
// wait cursors, error messages).
package thunderheadeng.gui;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

public class guiUtil {
  private static final String TECI_ICONS = "thunderheadeng/gui/graphics/";
  private static final Map<Window, WaitCursorMgr> d_waitMgrs = new WeakHashMap<>();

  /** The placeholder for an image that is not on the class path: an empty 16x16 image. */
  private static class BlankIcon extends ImageIcon {
    BlankIcon() {
      super(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
    }
  }

  static boolean isBlank(Icon icon) {
    return icon instanceof BlankIcon;
  }

  /** Removes all the listeners now; restore adds them back. */
  public static <L> IListenerStripper stripListeners(Consumer<L> add, Supplier<L[]> get, Consumer<L> remove) {
    L[] listeners = get.get();
    for (L l : listeners) {
      remove.accept(l);
    }
    return () -> {
      for (L l : listeners) {
        add.accept(l);
      }
    };
  }

  /** Removes the item and action listeners of a combo box. */
  public static IListenerStripper stripListeners(guiComboBox<?> c) {
    IListenerStripper items = stripListeners(c::addItemListener, c::getItemListeners, c::removeItemListener);
    IListenerStripper actions = stripListeners(c::addActionListener, c::getActionListeners, c::removeActionListener);
    return () -> {
      items.restore();
      actions.restore();
    };
  }

  /** Loads an image from the class path; a missing one gives a blank placeholder, never null. */
  public static Icon loadIcon(String resourcePath) {
    String path = resourcePath.startsWith("/") ? resourcePath.substring(1) : resourcePath;
    URL url = guiUtil.class.getClassLoader().getResource(path);
    return url != null ? new ImageIcon(url) : new BlankIcon();
  }

  public static Icon loadTeciIcon(String name) {
    return loadIcon(TECI_ICONS + name);
  }

  /** Adds one toggle button per action, only one of them selected at a time. */
  public static void addMEToolbarItems(JToolBar bar, BooleanAction[] acts) {
    ButtonGroup group = new ButtonGroup();
    for (BooleanAction a : acts) {
      JToggleButton b = new JToggleButton();
      b.setModel(a.getModel());
      Icon icon = (Icon) a.getValue(Action.SMALL_ICON);
      String name = (String) a.getValue(Action.NAME);
      String tip = (String) a.getValue(Action.SHORT_DESCRIPTION);
      if (icon != null && !isBlank(icon)) {
        b.setIcon(icon);
      } else {
        b.setText(name);
      }
      b.setToolTipText(tip != null ? tip : name);
      group.add(b);
      bar.add(b);
    }
  }

  /** The wait cursor manager of a window, shared by all its users so that begin and end nest. */
  public static WaitCursorMgr getWaitMgr(Window w) {
    if (w == null) {
      return new WaitCursorMgr(new Component[0]);
    }
    synchronized (d_waitMgrs) {
      return d_waitMgrs.computeIfAbsent(w, k -> new WaitCursorMgr(new Component[] { k }));
    }
  }

  public static void showError(Component parent, String title, String msg, Throwable t) {
    String text = msg;
    if (t != null) {
      text += "\n" + (t.getMessage() != null ? t.getMessage() : t.toString());
    }
    JOptionPane.showMessageDialog(parent, text, title, JOptionPane.ERROR_MESSAGE);
  }

  public static JButton newMediaBtn(String tooltipText, String iconPath, ActionListener al) {
    JButton b = new JButton();
    b.setToolTipText(tooltipText);
    setMediaIcons(b, iconPath);
    b.addActionListener(al);
    return b;
  }

  /**
   * Shows the image iconPath + ".png"; when it is missing, the button shows the last part of the
   * path as text instead.
   */
  public static void setMediaIcons(JButton b, String iconPath) {
    Icon icon = loadIcon(iconPath + ".png");
    if (isBlank(icon)) {
      b.setIcon(null);
      b.setText(iconPath.substring(iconPath.lastIndexOf('/') + 1));
    } else {
      b.setIcon(icon);
      b.setText(null);
    }
  }
}
