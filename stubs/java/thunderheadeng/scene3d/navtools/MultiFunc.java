// Small replacement of outside code: hands a press, its drag and its release to one of three
// functions by mouse button: left selects, right and middle go to the other two.
package thunderheadeng.scene3d.navtools;

import java.awt.event.MouseEvent;

public class MultiFunc extends CursorFunc {
  private final CursorFunc d_left;
  private final CursorFunc d_right;
  private final CursorFunc d_middle;
  private CursorFunc d_active;
  private int d_button;

  /** The first argument is not used. */
  public MultiFunc(Object unused, SelectionFunc sel, CursorFunc right, CursorFunc middle) {
    d_left = sel;
    d_right = right;
    d_middle = middle;
  }

  /** The function for a mouse button, or null. */
  protected CursorFunc forButton(int button) {
    switch (button) {
      case MouseEvent.BUTTON1:
        return d_left;
      case MouseEvent.BUTTON3:
        return d_right;
      case MouseEvent.BUTTON2:
        return d_middle;
      default:
        return null;
    }
  }

  @Override
  public void mousePressed(CursorTool tool, MouseEvent e) {
    if (d_active != null) {
      return;
    }
    d_active = forButton(e.getButton());
    d_button = e.getButton();
    if (d_active != null) {
      d_active.mousePressed(tool, e);
    }
  }

  @Override
  public void mouseDragged(CursorTool tool, MouseEvent e) {
    if (d_active != null) {
      d_active.mouseDragged(tool, e);
    }
  }

  @Override
  public void mouseReleased(CursorTool tool, MouseEvent e) {
    if (d_active != null && e.getButton() == d_button) {
      CursorFunc f = d_active;
      d_active = null;
      f.mouseReleased(tool, e);
    }
  }
}
