// Small replacement of outside code: dragging turns the view about its target, horizontally about
// the world Z axis and vertically about the camera's right axis.
package thunderheadeng.scene3d.navtools;

import java.awt.Point;

import javax.swing.Icon;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import thunderheadeng.gui.guiUtil;
import thunderheadeng.scene3d.nativebuffered.Camera;

public class OrbitFunc extends CursorFunc {
  public static final Icon ICON = guiUtil.loadTeciIcon("orbit16.gif");

  @Override
  protected void drag(CursorTool tool, Camera cam, Point from, Point to) {
    Point3d target = target(cam);
    Vector3d view = cam.getViewVector(), up = cam.getUpVector(), right = new Vector3d();
    right.cross(view, up);
    // the scene follows the mouse, so the camera turns the other way
    double a = -(to.x - from.x) * TURN_PER_PIXEL, b = -(to.y - from.y) * TURN_PER_PIXEL;
    turn(view, WORLD_UP, a);
    turn(up, WORLD_UP, a);
    turn(right, WORLD_UP, a);
    if (right.length() > 1e-12) {
      right.normalize();
      turn(view, right, b);
      turn(up, right, b);
    }
    Point3d eye = new Point3d(target);
    eye.sub(view);
    cam.look(eye, view, up);
  }
}
