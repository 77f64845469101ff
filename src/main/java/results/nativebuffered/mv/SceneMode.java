package results.nativebuffered.mv;

import results.nativebuffered.session.Session;

import thunderheadeng.scene3d.nativebuffered.PerspectiveCamera;
import thunderheadeng.util.Events;

/**
 * Whether the scene is seen in 2D, through an orthographic camera, or in 3D, through the
 * perspective one.
 */
public enum SceneMode {
    MODE2D, MODE3D;

    public static SceneMode get(Session session) {
        // Any camera that is not a PerspectiveCamera counts as 2D, and so does no camera.
        return session.get(Session.CAMERA) instanceof PerspectiveCamera ? MODE3D : MODE2D;
    }

    /**
     * The mode follows the camera, so only a camera change may change it.
     */
    public static boolean isChanged(Session session, Events events) {
        // Only a CAMERA change counts.
        return events.getEvents(Session.class).isChanged(session, Session.CAMERA);
    }
}
