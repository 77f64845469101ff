// Small replacement of outside code: the properties of a render surface (none are used).
package thunderheadeng.scene3d.nativebuffered;

public class SurfaceProps {
}
