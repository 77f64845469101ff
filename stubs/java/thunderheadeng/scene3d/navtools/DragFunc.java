// Small replacement of outside code: pans the view so that the point under the mouse, at the
// depth of the target, follows the mouse.
package thunderheadeng.scene3d.navtools;

import java.awt.Point;

import javax.swing.Icon;
import javax.vecmath.Point3d;

import thunderheadeng.gui.guiUtil;
import thunderheadeng.scene3d.nativebuffered.Camera;

public class DragFunc extends CursorFunc {
  public static final Icon ICON = guiUtil.loadTeciIcon("pan16.gif");

  @Override
  protected void drag(CursorTool tool, Camera cam, Point from, Point to) {
    double depth = targetDepth(tool, cam);
    Point3d eye = cam.getEye();
    eye.add(toWorld(tool, cam, from.x, from.y, depth));
    eye.sub(toWorld(tool, cam, to.x, to.y, depth));
    cam.look(eye, cam.getViewVector(), cam.getUpVector());
  }
}
