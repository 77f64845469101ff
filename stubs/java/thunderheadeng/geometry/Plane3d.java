// Small replacement of outside code: the plane x*px + y*py + z*pz + w = 0.
package thunderheadeng.geometry;

import javax.vecmath.Tuple4d;

public class Plane3d extends Tuple4d {
  public Plane3d(double x, double y, double z, double w) {
    super(x, y, z, w);
  }
}
