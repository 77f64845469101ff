// Small replacement of outside code: marks objects of the scene, which can be selected.
package thunderheadeng.scene3d.nativebuffered;

public interface IObject {
}
