// Small replacement of outside code: builds the composite 3D navigation function.
package thunderheadeng.scene3d.navtools;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

public final class NavtoolUtil {
  private NavtoolUtil() {
  }

  /** Left click selects, left drag orbits, right drag pans, middle drag and the wheel zoom. */
  public static CursorFunc newCompositeNav3DTool(CursorFunc orbit, CursorFunc zoom, CursorFunc drag, SelectionFunc sel) {
    return new Composite(orbit, zoom, drag, sel);
  }

  private static class Composite extends MultiFunc {
    private final CursorFunc d_orbit;
    private final CursorFunc d_zoom;
    private final SelectionFunc d_sel;
    private Point d_press;

    Composite(CursorFunc orbit, CursorFunc zoom, CursorFunc drag, SelectionFunc sel) {
      super(null, sel, drag, zoom);
      d_orbit = orbit;
      d_zoom = zoom;
      d_sel = sel;
    }

    @Override
    protected CursorFunc forButton(int button) {
      return button == MouseEvent.BUTTON1 ? d_orbit : super.forButton(button);
    }

    @Override
    public void mousePressed(CursorTool tool, MouseEvent e) {
      super.mousePressed(tool, e);
      if (e.getButton() == MouseEvent.BUTTON1) {
        d_press = e.getPoint();
      }
    }

    @Override
    public void mouseReleased(CursorTool tool, MouseEvent e) {
      super.mouseReleased(tool, e);
      if (e.getButton() == MouseEvent.BUTTON1) {
        Point p = d_press;
        d_press = null;
        if (p != null && isClick(p, e)) {
          d_sel.select(tool, e);
        }
      }
    }

    @Override
    public void mouseWheelMoved(CursorTool tool, MouseWheelEvent e) {
      d_zoom.mouseWheelMoved(tool, e);
    }
  }
}
