// Part of the native results engine stand-in: a perspective camera with a vertical field of view
// of 45 degrees.
package thunderheadeng.scene3d.nativebuffered;

import javax.vecmath.Vector3d;

public class PerspectiveCamera extends Camera {
  private static final double HALF_FOV = Math.toRadians(22.5);

  public PerspectiveCamera(Vector3d view, Vector3d up) {
    super(view, up);
  }

  @Override
  protected double frameDistance(double radius) {
    return radius / Math.sin(HALF_FOV);
  }

  @Override
  protected double near() {
    return 1e-3 * d_view.length();
  }

  @Override
  protected double unitsPerPixel(double distance, int h) {
    return distance * Math.tan(HALF_FOV) * 2 / Math.max(h, 1);
  }
}
