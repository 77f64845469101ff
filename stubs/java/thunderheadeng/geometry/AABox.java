// Small replacement of outside code: an axis-aligned box; empty while min lies above max.
package thunderheadeng.geometry;

import javax.vecmath.Point3d;

public class AABox {
  public final Point3d min;
  public final Point3d max;

  public AABox(Point3d min, Point3d max) {
    this.min = new Point3d(min);
    this.max = new Point3d(max);
  }

  /** An empty box, which add grows. */
  public AABox() {
    this(new Point3d(Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE),
        new Point3d(-Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE));
  }

  public boolean isEmpty() {
    return min.x > max.x || min.y > max.y || min.z > max.z;
  }

  public void add(Point3d p) {
    min.set(Math.min(min.x, p.x), Math.min(min.y, p.y), Math.min(min.z, p.z));
    max.set(Math.max(max.x, p.x), Math.max(max.y, p.y), Math.max(max.z, p.z));
  }

  public Point3d getCenter() {
    Point3d c = new Point3d();
    c.interpolate(min, max, 0.5);
    return c;
  }

  @Override
  public String toString() {
    return "AABox[" + min + " - " + max + "]";
  }
}
