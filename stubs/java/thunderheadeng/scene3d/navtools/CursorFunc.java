// Small replacement of outside code: the common base of the cursor tool functions; it follows a
// drag from pixel to pixel and has the camera helpers they share.
package thunderheadeng.scene3d.navtools;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

import javax.vecmath.AxisAngle4d;
import javax.vecmath.Matrix3d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import thunderheadeng.scene3d.nativebuffered.Camera;
import thunderheadeng.scene3d.nativebuffered.IRenderSurface;
import thunderheadeng.scene3d.nativebuffered.View;

public abstract class CursorFunc {
  /** Press and release at most this many pixels apart (each way) make a click. */
  protected static final int CLICK_PIXELS = 3;
  /** Radians of turn per pixel of drag. */
  protected static final double TURN_PER_PIXEL = 0.01;
  /** The world up axis. */
  protected static final Vector3d WORLD_UP = new Vector3d(0, 0, 1);

  private Point d_press;
  private Point d_last;

  public void mousePressed(CursorTool tool, MouseEvent e) {
    d_press = d_last = e.getPoint();
  }

  public void mouseDragged(CursorTool tool, MouseEvent e) {
    Point last = d_last;
    d_last = e.getPoint();
    Camera cam = camera(tool);
    if (last != null && cam != null && !last.equals(d_last)) {
      drag(tool, cam, last, d_last);
    }
  }

  public void mouseReleased(CursorTool tool, MouseEvent e) {
    d_last = null;
  }

  /** The point of the last press, once: a release takes it. */
  protected Point takePress() {
    Point p = d_press;
    d_press = null;
    return p;
  }

  public void mouseWheelMoved(CursorTool tool, MouseWheelEvent e) {
  }

  /** One step of a drag, from one pixel to the next. */
  protected void drag(CursorTool tool, Camera cam, Point from, Point to) {
  }

  /** The tool's current camera, or null. */
  protected static Camera camera(CursorTool tool) {
    View v = tool.getView();
    return v == null ? null : v.getCamera();
  }

  protected static Point3d target(Camera cam) {
    Point3d t = cam.getEye();
    t.add(cam.getViewVector());
    return t;
  }

  /** The screen depth (0 near, 1 far) of the camera's target. */
  protected static double targetDepth(CursorTool tool, Camera cam) {
    IRenderSurface s = tool.getView().getSurface();
    return cam.toScreen(target(cam), s.getWidth(), s.getHeight()).z;
  }

  /** The world point at pixel x, y and the given depth. */
  protected static Point3d toWorld(CursorTool tool, Camera cam, double x, double y, double depth) {
    IRenderSurface s = tool.getView().getSurface();
    return cam.toWorld(new Point3d(x, y, depth), s.getWidth(), s.getHeight());
  }

  /** Turns v about the axis by the angle (right hand rule). */
  protected static void turn(Vector3d v, Vector3d axis, double angle) {
    Matrix3d m = new Matrix3d();
    m.set(new AxisAngle4d(axis, angle));
    m.transform(v);
  }

  protected static boolean isClick(Point press, MouseEvent e) {
    return Math.abs(e.getX() - press.x) <= CLICK_PIXELS && Math.abs(e.getY() - press.y) <= CLICK_PIXELS;
  }
}
