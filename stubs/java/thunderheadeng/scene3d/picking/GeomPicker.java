// Small replacement of outside code: a geometry picker (snapper); only the type is used.
package thunderheadeng.scene3d.picking;

public class GeomPicker {
}
