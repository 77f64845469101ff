// Small replacement of outside code: a box given by its eight corners, the near face 0-3 and the
// far face 4-7 in the same order around.
package thunderheadeng.geometry;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

public class Box3d {
  private static final int[][] FACES = { { 0, 1, 2 }, { 4, 5, 6 }, { 0, 1, 5 }, { 1, 2, 6 }, { 2, 3, 7 }, { 3, 0, 4 } };

  private final Point3d[] d_corners;

  public Box3d(Point3d[] corners) {
    d_corners = corners;
  }

  public ConvexHull toConvexHull() {
    Point3d c = new Point3d();
    for (Point3d p : d_corners) {
      c.add(p);
    }
    c.scale(1.0 / d_corners.length);
    Plane3d[] planes = new Plane3d[FACES.length];
    for (int i = 0; i < FACES.length; i++) {
      Point3d a = d_corners[FACES[i][0]];
      Vector3d u = new Vector3d(), v = new Vector3d(), n = new Vector3d();
      u.sub(d_corners[FACES[i][1]], a);
      v.sub(d_corners[FACES[i][2]], a);
      n.cross(u, v);
      double w = -n.dot(new Vector3d(a));
      // the normal points to the inside, where the centre is
      if (n.dot(new Vector3d(c)) + w < 0) {
        n.negate();
        w = -w;
      }
      planes[i] = new Plane3d(n.x, n.y, n.z, w);
    }
    return new ConvexHull(planes);
  }
}
