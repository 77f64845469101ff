// Small replacement of outside code: selects with a click, or with a dragged rectangle, through the
// selection logic.
package thunderheadeng.scene3d.navtools;

import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.vecmath.Point2d;

import thunderheadeng.scene3d.picking.GeomPicker;

public class SelectionFunc extends CursorFunc {
  private final GeomPicker d_snapper;
  private final ISelectionLogic d_logic;

  public SelectionFunc(GeomPicker snapper, ISelectionLogic logic) {
    d_snapper = snapper;
    d_logic = logic;
  }

  @Override
  public void mouseReleased(CursorTool tool, MouseEvent e) {
    super.mouseReleased(tool, e);
    Point press = takePress();
    if (press == null || camera(tool) == null) {
      return;
    }
    if (isClick(press, e)) {
      select(tool, e);
    } else {
      d_logic.selectMultiple(tool, e, new Point2d(press.x, press.y), new Point2d(e.getX(), e.getY()), d_snapper);
    }
  }

  /** Selects at the event's pixel. */
  void select(CursorTool tool, MouseEvent e) {
    if (camera(tool) != null) {
      d_logic.selectSingle(tool, e, new Point2d(e.getX(), e.getY()), d_snapper);
    }
  }
}
