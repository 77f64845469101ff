// Small replacement of outside code: converts between the pixels of a render surface and the world
// through the current camera.
package thunderheadeng.scene3d.nativebuffered;

import java.util.function.Supplier;

import javax.vecmath.Point2d;
import javax.vecmath.Point3d;

import thunderheadeng.geometry.Box3d;

public class View {
  private final IRenderSurface d_surface;
  private final Supplier<Camera> d_camera;

  public View(IRenderSurface surface, Supplier<Camera> camera) {
    d_surface = surface;
    d_camera = camera;
  }

  public IRenderSurface getSurface() {
    return d_surface;
  }

  /** The current camera (may be null when there is none). */
  public Camera getCamera() {
    return d_camera.get();
  }

  /** The world point at pixel x, y (y down) and depth z (0 near, 1 far). */
  public Point3d screenToWorld(Point3d p) {
    return getCamera().toWorld(p, d_surface.getWidth(), d_surface.getHeight());
  }

  /** The world region seen through the pixel rectangle with corners p1 and p2. */
  public Box3d toFrustum(Point2d p1, Point2d p2) {
    double[][] xy = { { p1.x, p1.y }, { p2.x, p1.y }, { p2.x, p2.y }, { p1.x, p2.y } };
    Point3d[] corners = new Point3d[8];
    for (int i = 0; i < 4; i++) {
      corners[i] = screenToWorld(new Point3d(xy[i][0], xy[i][1], 0));
      corners[i + 4] = screenToWorld(new Point3d(xy[i][0], xy[i][1], 1));
    }
    return new Box3d(corners);
  }
}
