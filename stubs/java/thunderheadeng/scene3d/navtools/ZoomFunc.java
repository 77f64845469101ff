// Small replacement of outside code: dragging up zooms in and down zooms out; so does the wheel.
package thunderheadeng.scene3d.navtools;

import java.awt.Point;
import java.awt.event.MouseWheelEvent;

import javax.swing.Icon;

import thunderheadeng.gui.guiUtil;
import thunderheadeng.scene3d.nativebuffered.Camera;

public class ZoomFunc extends CursorFunc {
  public static final Icon ICON = guiUtil.loadTeciIcon("zoom16.gif");

  @Override
  protected void drag(CursorTool tool, Camera cam, Point from, Point to) {
    cam.zoom(Math.exp((to.y - from.y) * 0.01));
  }

  @Override
  public void mouseWheelMoved(CursorTool tool, MouseWheelEvent e) {
    Camera cam = camera(tool);
    if (cam != null && e.getPreciseWheelRotation() != 0) {
      cam.zoom(Math.pow(1.1, e.getPreciseWheelRotation()));
    }
  }
}
