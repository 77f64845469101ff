// Part of the native results engine stand-in: an orthographic camera (a perspective one is its
// subclass). It looks from the eye along the view vector, whose end is the target, and shows
// d_height world units from the bottom to the top of the surface. Depth 0 is the near plane and
// 1 the far plane, linear in between.
package thunderheadeng.scene3d.nativebuffered;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import thunderheadeng.geometry.AABox;

public class Camera {
  protected final Point3d d_eye = new Point3d(0, 0, 10);
  protected final Vector3d d_view = new Vector3d(0, 0, -10);
  protected final Vector3d d_up = new Vector3d(0, 1, 0);
  protected double d_height = 20;
  private Runnable d_onChange = () -> { };

  public Camera(Vector3d view, Vector3d up) {
    look(new Point3d(0, 0, 0), view, up);
  }

  public Vector3d getViewVector() {
    return new Vector3d(d_view);
  }

  public Vector3d getUpVector() {
    return new Vector3d(d_up);
  }

  public Point3d getEye() {
    return new Point3d(d_eye);
  }

  /** Called by the engine stand-in: runs after every change of the camera. */
  public void setOnChange(Runnable onChange) {
    d_onChange = onChange;
  }

  /** Places the camera; the up vector is made perpendicular to the view. */
  public void look(Point3d eye, Vector3d view, Vector3d up) {
    d_eye.set(eye);
    d_view.set(view);
    Vector3d right = new Vector3d();
    right.cross(view, up);
    if (right.length() < 1e-12) {
      right.cross(view, Math.abs(view.z) < 0.9 * view.length() ? new Vector3d(0, 0, 1) : new Vector3d(0, 1, 0));
    }
    d_up.cross(right, view);
    d_up.normalize();
    d_onChange.run();
  }

  /** Moves the eye towards the target (factor below 1) or away from it. */
  public void zoom(double factor) {
    Point3d target = new Point3d(d_eye);
    target.add(d_view);
    d_height *= factor;
    Vector3d view = getViewVector();
    view.scale(factor);
    target.sub(view);
    look(target, view, d_up);
  }

  /** Looks along dir with that up vector at the centre of the box, so that the whole box is seen. */
  public void frame(AABox box, Vector3d dir, Vector3d up) {
    Point3d c = box.getCenter();
    double radius = Math.max(box.min.distance(box.max) / 2, 1e-6);
    Vector3d view = new Vector3d(dir);
    view.normalize();
    view.scale(frameDistance(radius));
    d_height = 2 * radius;
    c.sub(view);
    look(c, view, up);
  }

  protected double frameDistance(double radius) {
    return 2 * radius;
  }

  /**
   * Answers a box that a reset can frame: an empty box becomes a cube of the factor's size about
   * the origin, and a side thinner than the largest over the factor is grown to that.
   */
  public AABox ensureValidForReset(AABox box, double factor) {
    if (box.isEmpty()) {
      return new AABox(new Point3d(-factor / 2, -factor / 2, -factor / 2), new Point3d(factor / 2, factor / 2, factor / 2));
    }
    double[] lo = new double[3], hi = new double[3];
    box.min.get(lo);
    box.max.get(hi);
    double size = Math.max(hi[0] - lo[0], Math.max(hi[1] - lo[1], hi[2] - lo[2]));
    double min = size > 0 ? size / factor : factor;
    for (int i = 0; i < 3; i++) {
      double grow = Math.max(0, min - (hi[i] - lo[i])) / 2;
      lo[i] -= grow;
      hi[i] += grow;
    }
    return new AABox(new Point3d(lo), new Point3d(hi));
  }

  /** The right, up and forward unit vectors. */
  protected Vector3d[] axes() {
    Vector3d f = getViewVector(), r = new Vector3d();
    f.normalize();
    r.cross(f, d_up);
    return new Vector3d[] { r, getUpVector(), f };
  }

  protected double near() {
    return -1000 * d_view.length();
  }

  protected double far() {
    return 1000 * d_view.length();
  }

  /** World units per pixel at the given distance along the view. */
  protected double unitsPerPixel(double distance, int h) {
    return d_height / Math.max(h, 1);
  }

  /** Pixel x, y (y down) and depth of a world point on a surface of w by h pixels. */
  public Point3d toScreen(Point3d p, int w, int h) {
    Vector3d[] a = axes();
    Vector3d q = new Vector3d();
    q.sub(p, d_eye);
    double z = q.dot(a[2]);
    double s = unitsPerPixel(z, h);
    return new Point3d(w / 2.0 + q.dot(a[0]) / s, h / 2.0 - q.dot(a[1]) / s, (z - near()) / (far() - near()));
  }

  /** The world point at pixel x, y and depth z on a surface of w by h pixels. */
  public Point3d toWorld(Point3d screen, int w, int h) {
    Vector3d[] a = axes();
    double z = near() + screen.z * (far() - near());
    double s = unitsPerPixel(z, h);
    Point3d p = new Point3d(d_eye);
    p.scaleAdd((screen.x - w / 2.0) * s, a[0], p);
    p.scaleAdd((h / 2.0 - screen.y) * s, a[1], p);
    p.scaleAdd(z, a[2], p);
    return p;
  }
}
