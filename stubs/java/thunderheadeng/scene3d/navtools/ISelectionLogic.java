// Small replacement of outside code: what a selection tool does with a click or a dragged
// rectangle.
package thunderheadeng.scene3d.navtools;

import java.awt.event.MouseEvent;

import javax.vecmath.Point2d;

import thunderheadeng.scene3d.picking.GeomPicker;

public interface ISelectionLogic {
  /** A click at the pixel (y down). */
  void selectSingle(CursorTool tool, MouseEvent event, Point2d screenPointPx, GeomPicker snapper);

  /** A rectangle dragged from one pixel to the other. */
  void selectMultiple(CursorTool tool, MouseEvent event, Point2d screenPointPx1, Point2d screenPointPx2, GeomPicker snapper);
}
