// Small replacement of outside code: a Swing component that the engine renders into; it shows the
// last frame handed to present.
package thunderheadeng.scene3d.nativebuffered;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

public class RenderComponent extends JComponent implements IRenderSurface {
  /** Draws (part of) a frame of the surface. */
  @FunctionalInterface
  public interface IRenderer {
    void render(IRenderSurface surface, Viewport viewport);
  }

  private static final Color BACKGROUND = Color.DARK_GRAY;

  private volatile IRenderer d_renderer;
  private volatile BufferedImage d_image;

  public RenderComponent(SurfaceProps props) {
    enableEvents(AWTEvent.COMPONENT_EVENT_MASK);
    setOpaque(true);
    setPreferredSize(new Dimension(800, 600));
  }

  public void setRenderer(IRenderer r) {
    d_renderer = r;
  }

  /** The handle the engine draws through: this component. */
  public Object getRenderSurface() {
    return this;
  }

  /** Asks the renderer to draw the viewport. */
  protected void forceRender(Viewport vp) {
    IRenderer r = d_renderer;
    if (r != null) {
      r.render(this, vp);
    }
  }

  @Override
  public void present(BufferedImage image) {
    d_image = image;
    repaint();
  }

  @Override
  protected void paintComponent(Graphics g) {
    g.setColor(BACKGROUND);
    g.fillRect(0, 0, getWidth(), getHeight());
    BufferedImage img = d_image;
    if (img != null) {
      g.drawImage(img, 0, 0, null);
    }
  }
}
