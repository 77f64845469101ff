// Small replacement of outside code: a convex region bounded by planes whose normals point inward.
package thunderheadeng.geometry;

import javax.vecmath.Point3d;

public class ConvexHull {
  private final Plane3d[] d_planes;

  public ConvexHull(Plane3d[] planes) {
    d_planes = planes;
  }

  public Plane3d[] getPlanes() {
    return d_planes;
  }

  /** True when the point lies on the inner side of every plane. */
  public boolean contains(Point3d p) {
    for (Plane3d pl : d_planes) {
      if (pl.x * p.x + pl.y * p.y + pl.z * p.z + pl.w < 0) {
        return false;
      }
    }
    return true;
  }
}
