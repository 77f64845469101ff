/*
 * Drives camera controls for a results scene view. These are a toggle for each predefined session
 * camera, which makes that camera the session's CAMERA, and three reset actions: fit to all
 * objects, fit to selected objects, and fill the view while keeping the view angle. When the
 * session reports a CAMERA change or results being attached or detached, the toggle matching the
 * active camera is selected with its listeners removed. Resets take bounds for an object set from
 * the scene view, choose a direction and up vector for each camera, and have the scene view
 * reframe that camera.
 */
package results.nativebuffered.mv;

import static results.Intl.intl;
import static results.api.Events.PATHFINDER_RESULTS_ATTACHED;
import static results.api.Events.PATHFINDER_RESULTS_DETACHED;
import static thunderheadeng.geometry.Util3D.safeNormalize;
import static thunderheadeng.gui.guiUtil.addMEToolbarItems;
import static thunderheadeng.gui.guiUtil.loadIcon;
import static thunderheadeng.gui.guiUtil.loadTeciIcon;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.vecmath.Vector3d;

import results.nativebuffered.mv.ResultsSceneView.ObjectSet;
import results.nativebuffered.session.Session;
import results.nativebuffered.session.Session.PredefCamera;
import results.nativebuffered.session.SessionMediator;

import thunderheadeng.geometry.AABox;
import thunderheadeng.geometry.GeomConstants;
import thunderheadeng.geometry.Util3D;
import thunderheadeng.gui.BooleanAction;
import thunderheadeng.gui.IListenerStripper;
import thunderheadeng.gui.guiToolBar;
import thunderheadeng.gui.guiUtil;
import thunderheadeng.scene3d.nativebuffered.Camera;
import thunderheadeng.scene3d.nativebuffered.PerspectiveCamera;
import thunderheadeng.util.Events;
import thunderheadeng.util.IBindable;
import thunderheadeng.util.IEventObserver;
import thunderheadeng.util.IEventRecord;
import thunderheadeng.util.theUtil;

public class MVCameras implements IEventObserver, IBindable {
    /**
     * Queried on every reset, so its answer can change between resets.
     */
    private final BooleanSupplier d_resetToFront;
    private final SessionMediator d_mediator;
    private final ResultsSceneView d_sceneView;
    /**
     * Filled in PredefCamera.values() order, so syncActiveCamera can find a toggle by the enum's
     * ordinal.
     */
    private final List<BooleanAction> d_cameraActions;

    public final MVAction resetCameraAll;
    public final MVAction resetCameraSelected;
    public final MVAction fitCamera;

    public MVCameras(final SessionMediator mediator, final BooleanSupplier resetToFront,
            final ResultsSceneView sceneView) {
        d_mediator = mediator;
        d_resetToFront = resetToFront;
        d_sceneView = sceneView;

        final Session session = mediator.getSession();

        d_cameraActions = new ArrayList<>();
        for (final PredefCamera predef : PredefCamera.values()) {
            // Only selecting a toggle changes the camera; a false value, as when it is deselected,
            // is ignored.
            final BooleanAction act = new BooleanAction(predef.name, false, loadIcon(predef.iconLoc), v -> {
                if (!v) {
                    return;
                }
                mediator.getSession().set(Session.CAMERA, mediator.getSession().getPredefCamera(predef));
            });
            d_cameraActions.add(act);
        }

        // The spec gives a Ctrl+R accelerator and the tooltip "Reset All".
        resetCameraAll = new MVAction(intl("Reset View to All Objects,R,Reset All,Reset view to all visible objects"),
                loadTeciIcon("ZoomFit16.gif"), u -> resetCamera(ObjectSet.ALL));

        resetCameraSelected = new MVAction(
                intl("Reset View to Selected Objects,E,Reset To Selection,Reset view to selected, visible objects"),
                loadTeciIcon("ZoomSelectedObjs16.gif"), u -> resetCamera(ObjectSet.SELECTED));

        // Mnemonic F with no accelerator. The handler keeps the camera's current direction and up
        // vector and only refits to the bounds of all objects; the view vector is copied before it
        // is normalized with a 1e-6 tolerance.
        fitCamera = new MVAction(intl("&Fill View,-,Fill view without resetting view angle"),
                loadTeciIcon("fillview16.gif"), u -> {
                    final Camera camera = session.get(Session.CAMERA);
                    final Set<Camera> cameras = Collections.singleton(camera);
                    final Vector3d dir = new Vector3d(camera.getViewVector());
                    safeNormalize(dir, 1e-6);
                    d_sceneView.resetCamera(d_sceneView.getBounds(ObjectSet.ALL), dir, camera.getUpVector(), cameras);
                });

        // Selects the toggle for the current camera before any session event arrives.
        sync();
    }

    @Override
    public void connect() {
        d_mediator.getEvents().addObserver(this);
    }

    @Override
    public void disconnect() {
        d_mediator.getEvents().removeObserver(this);
    }

    private void sync() {
        syncActiveCamera();
    }

    private void syncActiveCamera() {
        // Matches by reference identity, so the active camera must be one of the session's
        // predefined instances; if none matches and assertions are off, no toggle is selected.
        final Camera active = d_mediator.getSession().get(Session.CAMERA);
        final Optional<PredefCamera> opt = Stream.of(PredefCamera.values()).filter(
                t -> active == d_mediator.getSession().getPredefCamera(t)).findAny();
        assert opt.isPresent();
        opt.ifPresent(cam -> {
            final BooleanAction act = d_cameraActions.get(cam.ordinal());
            // select the action without firing its listeners
            final IListenerStripper stripper = guiUtil.stripListeners(act::addPropertyChangeListener,
                    act::getPropertyChangeListeners, act::removePropertyChangeListener);
            act.setSelected(true);
            stripper.restore();
        });
    }

    /**
     * Returns {view direction, up vector}. A perspective camera looks along +Y with +Z up for a
     * front view, or along -Z with +Y up otherwise. Other cameras keep their own normalized view
     * direction and up vector.
     */
    private Vector3d[] getResetDirs(final Camera camera, final boolean frontView) {
        // camera reset gives no control over whether nicest camera direction is
        // from rear or front.
        if (camera instanceof PerspectiveCamera) {
            if (frontView) {
                return new Vector3d[] { GeomConstants.VEC3D_YPOS, GeomConstants.VEC3D_ZPOS };
            } else {
                return new Vector3d[] { GeomConstants.VEC3D_ZNEG, GeomConstants.VEC3D_YPOS };
            }
        } else {
            final Vector3d dir = Util3D.normalize(new Vector3d(camera.getViewVector()));
            final Vector3d up = camera.getUpVector();
            return new Vector3d[] { dir, up };
        }
    }

    /**
     * Resolves each predefined camera to the session's instance, then resets them all against one
     * object set.
     */
    public void resetCameras(final Stream<PredefCamera> cams, final ObjectSet objectSet) {
        resetCameras(cams.map(predef -> d_mediator.getSession().getPredefCamera(predef)).collect(Collectors.toList()),
                objectSet);
    }

    public void resetCamera(final ObjectSet objectSet) {
        final Camera activeCam = d_mediator.getSession().get(Session.CAMERA);
        resetCameras(Collections.singleton(activeCam), objectSet);
    }

    /**
     * Passed unchanged to each camera's ensureValidForReset.
     */
    private static final double MAGIC_FACTOR = 5; // pretty much a magic arbitrary
    // factor for zooming in on stuff

    public void resetCameras(final Collection<Camera> cams, final ObjectSet objectSet) {
        // The bounds are computed once; each camera gets its own adjusted copy and its own
        // resetCamera call.
        final AABox objBounds = d_sceneView.getBounds(objectSet);
        for (final Camera camera : cams) {
            final Vector3d[] dirs = getResetDirs(camera, d_resetToFront.getAsBoolean());
            final AABox bounds = camera.ensureValidForReset(objBounds, MAGIC_FACTOR);
            d_sceneView.resetCamera(bounds, dirs[0], dirs[1], Collections.singleton(camera));
        }
    }

    public guiToolBar createCameraSelectionToolbar() {
        final guiToolBar bar = new guiToolBar();
        // The toggles appear in PredefCamera order.
        addMEToolbarItems(bar, theUtil.toArray(d_cameraActions, BooleanAction.class));
        return bar;
    }

    public guiToolBar createCameraResetToolBar() {
        final guiToolBar bar = new guiToolBar();
        bar.add(resetCameraAll);
        bar.add(resetCameraSelected);
        bar.add(fitCamera);
        return bar;
    }

    @Override
    public void update(final Events events) {
        final IEventRecord rec = events.getEvents(Session.class);
        final Session session = d_mediator.getSession();
        // Attaching or detaching results triggers a full sync; otherwise a CAMERA change only
        // reselects the active toggle, and the else means one sync per batch.
        if (rec.isChanged(session, PATHFINDER_RESULTS_ATTACHED)
                || rec.isChanged(session, PATHFINDER_RESULTS_DETACHED)) {
            sync();
        } else if (rec.isChanged(session, Session.CAMERA)) {
            syncActiveCamera();
        }
    }
}
