// Small replacement of outside code: walks through the model: vertical drag steps forward or back
// along the view, horizontal drag turns about the world Z axis at the eye, a click selects.
package thunderheadeng.scene3d.navtools;

import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import thunderheadeng.geometry.AABox;
import thunderheadeng.gui.guiUtil;
import thunderheadeng.scene3d.nativebuffered.Camera;

public class RoamFunc extends CursorFunc {
  public static final Icon ICON = guiUtil.loadTeciIcon("roam16.gif");
  private static final double MIN_STEP = 1e-3;

  private final SelectionFunc d_sel;
  private double d_step = MIN_STEP;

  public RoamFunc(SelectionFunc sel) {
    d_sel = sel;
  }

  /** Sets the step per pixel of vertical drag from the size of the model. */
  public void setModelBounds(AABox bounds) {
    double diag = bounds == null || bounds.isEmpty() ? 0 : bounds.min.distance(bounds.max);
    d_step = Math.max(diag / 200, MIN_STEP);
  }

  @Override
  public void mouseReleased(CursorTool tool, MouseEvent e) {
    super.mouseReleased(tool, e);
    Point p = takePress();
    if (p != null && isClick(p, e)) {
      d_sel.select(tool, e);
    }
  }

  @Override
  protected void drag(CursorTool tool, Camera cam, Point from, Point to) {
    Point3d eye = cam.getEye();
    Vector3d view = cam.getViewVector(), up = cam.getUpVector();
    Vector3d forward = new Vector3d(view);
    forward.normalize();
    // dragging up walks forward
    eye.scaleAdd(-(to.y - from.y) * d_step, forward, eye);
    // dragging right turns right
    double a = -(to.x - from.x) * TURN_PER_PIXEL;
    turn(view, WORLD_UP, a);
    turn(up, WORLD_UP, a);
    cam.look(eye, view, up);
  }
}
