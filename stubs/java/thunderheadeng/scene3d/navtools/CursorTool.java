// Small replacement of outside code: a tool of the tool manager; it hands the mouse events of the
// render component to its function.
package thunderheadeng.scene3d.navtools;

import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

import thunderheadeng.scene3d.nativebuffered.View;

public class CursorTool {
  private final CursorFunc d_func;
  private View d_view;

  public CursorTool(IToolController ctrl, CursorFunc fn) {
    d_func = fn;
  }

  public CursorFunc getFunction() {
    return d_func;
  }

  public View getView() {
    return d_view;
  }

  public void setView(View view) {
    d_view = view;
  }

  /** Hands a press, drag, release or wheel event to the function; others are ignored. */
  public void handleMouseEvent(MouseEvent e) {
    switch (e.getID()) {
      case MouseEvent.MOUSE_PRESSED:
        d_func.mousePressed(this, e);
        break;
      case MouseEvent.MOUSE_DRAGGED:
        d_func.mouseDragged(this, e);
        break;
      case MouseEvent.MOUSE_RELEASED:
        d_func.mouseReleased(this, e);
        break;
      case MouseEvent.MOUSE_WHEEL:
        d_func.mouseWheelMoved(this, (MouseWheelEvent) e);
        break;
      default:
        break;
    }
  }
}
