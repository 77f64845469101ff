// Small replacement of outside code: a scene of tool overlays (nothing of it is used).
package thunderheadeng.scene3d.nativebuffered;

public class ModelScene {
}
