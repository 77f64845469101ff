// Small replacement of outside code: vector helpers.
package thunderheadeng.geometry;

import javax.vecmath.Vector3d;

public class Util3D {
  /** Normalizes the vector in place unless it is shorter than eps. */
  public static void safeNormalize(Vector3d v, double eps) {
    if (v.length() > eps) {
      v.normalize();
    }
  }

  public static Vector3d normalize(Vector3d v) {
    v.normalize();
    return v;
  }
}
