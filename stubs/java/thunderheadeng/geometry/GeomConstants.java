// Small replacement of outside code: axis vectors.
package thunderheadeng.geometry;

import javax.vecmath.Vector3d;

public class GeomConstants {
  public static final Vector3d VEC3D_YPOS = new Vector3d(0, 1, 0);
  public static final Vector3d VEC3D_ZPOS = new Vector3d(0, 0, 1);
  public static final Vector3d VEC3D_ZNEG = new Vector3d(0, 0, -1);
}
