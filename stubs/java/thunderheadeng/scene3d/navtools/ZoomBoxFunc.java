// Small replacement of outside code: zooms to a dragged rectangle: its centre becomes the centre of
// the view and it grows to fill the surface.
package thunderheadeng.scene3d.navtools;

import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.vecmath.Point3d;

import thunderheadeng.gui.guiUtil;
import thunderheadeng.scene3d.nativebuffered.Camera;
import thunderheadeng.scene3d.nativebuffered.IRenderSurface;

public class ZoomBoxFunc extends CursorFunc {
  public static final Icon ICON = guiUtil.loadTeciIcon("zoombox16.gif");

  @Override
  public void mouseReleased(CursorTool tool, MouseEvent e) {
    super.mouseReleased(tool, e);
    Point p = takePress();
    Camera cam = camera(tool);
    if (p == null || cam == null || isClick(p, e)) {
      return;
    }
    Point3d centre = toWorld(tool, cam, (p.x + e.getX()) / 2.0, (p.y + e.getY()) / 2.0, targetDepth(tool, cam));
    Point3d eye = cam.getEye();
    eye.add(centre);
    eye.sub(target(cam));
    cam.look(eye, cam.getViewVector(), cam.getUpVector());
    IRenderSurface s = tool.getView().getSurface();
    double fw = Math.abs(e.getX() - p.x) / (double) Math.max(s.getWidth(), 1);
    double fh = Math.abs(e.getY() - p.y) / (double) Math.max(s.getHeight(), 1);
    cam.zoom(Math.max(fw, fh));
  }
}
