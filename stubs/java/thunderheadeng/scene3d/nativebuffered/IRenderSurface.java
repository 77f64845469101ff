// Small replacement of outside code: a surface the engine draws frames on.
package thunderheadeng.scene3d.nativebuffered;

import java.awt.image.BufferedImage;

public interface IRenderSurface {
  int getWidth();

  int getHeight();

  /** Shows a frame drawn at the surface's size. */
  void present(BufferedImage image);
}
