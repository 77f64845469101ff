package results.nativebuffered.mv;

import java.awt.event.MouseEvent;

import javax.vecmath.Point2d;
import javax.vecmath.Point3d;

import results.nativebuffered.session.Session;

import thunderheadeng.geometry.Box3d;
import thunderheadeng.scene3d.nativebuffered.View;
import thunderheadeng.scene3d.navtools.CursorTool;
import thunderheadeng.scene3d.navtools.ISelectionLogic;
import thunderheadeng.scene3d.picking.GeomPicker;

/**
 * Critter for ModelView that implements selection by delegating to the linked view
 *
 */
public class Selector implements ISelectionLogic {
    
    private final ResultsSceneView d_sceneView;
    private final View          d_view;     // view for screen-to-world conversion
    
    public Selector(ResultsSceneView sceneView, Session session) {
        d_sceneView  = sceneView;
        // The camera is read from the session on each use, so conversions follow camera changes.
        d_view        = new View(d_sceneView.getComponent(),()->session.get(Session.CAMERA));       
    }
    
    @Override
    public void selectSingle(CursorTool tool, MouseEvent event, Point2d screenPointPx, GeomPicker snapper) {
        // convert screen point to ray in world space
        // Depth 0 and depth 1 give near and far points of the same screen pixel; the ray is passed
        // as these two points.
        Point3d origin = d_view.screenToWorld(new Point3d(screenPointPx.x,screenPointPx.y,0));
        Point3d dir    = d_view.screenToWorld(new Point3d(screenPointPx.x,screenPointPx.y,1));
                
        // pick
        d_sceneView.pickPoint(origin,dir,event.isControlDown()); 
    }

    @Override
    public void selectMultiple(CursorTool tool, MouseEvent event, 
            Point2d screenPointPx1, Point2d screenPointPx2, GeomPicker snapper) {
        // convert screen points to frustum in world space
        // The two corner pixels define a screen rectangle that becomes a world-space frustum,
        // picked as a convex hull.
        Box3d prism = d_view.toFrustum(screenPointPx1,screenPointPx2);
            
        // pick
        d_sceneView.pickBox(prism.toConvexHull(),event.isControlDown());
    }
}
