// Small replacement of outside code: keeps the cursor tools of a component, one toggle button
// each, and hands the component's mouse events to the current tool.
package thunderheadeng.gui.tool;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JToggleButton;

import thunderheadeng.scene3d.navtools.CursorTool;

public class ToolManager {
  private final Map<CursorTool, JToggleButton> d_buttons = new HashMap<>();
  private final ButtonGroup d_group = new ButtonGroup();
  private final List<BiConsumer<CursorTool, CursorTool>> d_listeners = new ArrayList<>();
  private final IDeviceManager d_devices = new IDeviceManager() { };
  private CursorTool d_current;

  public ToolManager(Component comp) {
    MouseAdapter a = new MouseAdapter() {
      @Override
      public void mousePressed(MouseEvent e) {
        dispatch(e);
      }

      @Override
      public void mouseReleased(MouseEvent e) {
        dispatch(e);
      }

      @Override
      public void mouseDragged(MouseEvent e) {
        dispatch(e);
      }

      @Override
      public void mouseWheelMoved(MouseWheelEvent e) {
        dispatch(e);
      }
    };
    comp.addMouseListener(a);
    comp.addMouseMotionListener(a);
    comp.addMouseWheelListener(a);
  }

  private void dispatch(MouseEvent e) {
    CursorTool t = d_current;
    if (t != null) {
      t.handleMouseEvent(e);
    }
  }

  /** Adds a tool with a toolbar button that makes it current. */
  public void addTool(CursorTool tool, String name, String desc, Icon icon) {
    JToggleButton b = new JToggleButton(icon);
    b.setName(name);
    b.setToolTipText(desc);
    b.addActionListener(e -> setCurrentTool(tool));
    d_group.add(b);
    d_buttons.put(tool, b);
  }

  public JToggleButton getToolbarButton(CursorTool tool) {
    return d_buttons.get(tool);
  }

  public CursorTool getCurrentTool() {
    return d_current;
  }

  /** Makes the tool current; when it changes, the listeners get the old and the new tool. */
  public void setCurrentTool(CursorTool tool) {
    if (tool == d_current) {
      return;
    }
    CursorTool old = d_current;
    d_current = tool;
    JToggleButton b = d_buttons.get(tool);
    if (b != null) {
      b.setSelected(true);
    }
    for (BiConsumer<CursorTool, CursorTool> l : new ArrayList<>(d_listeners)) {
      l.accept(old, tool);
    }
  }

  /** The listener gets (old tool, new tool). */
  public void addToolChangeListener(BiConsumer<CursorTool, CursorTool> l) {
    d_listeners.add(l);
  }

  public IDeviceManager getDevices() {
    return d_devices;
  }
}
