// Small replacement of outside code: how geometry passes to and from the native side: points and
// vectors as three doubles, boxes as their min and max points.
package thunderheadeng.scene3d.nativebuffered;

import javax.vecmath.Point3d;
import javax.vecmath.Tuple3d;

import thunderheadeng.geometry.AABox;
import thunderheadeng.io.nativexfer.NativeManager;

public class nb3dUtil {
  public static void registerTypes() {
    NativeManager.registerWriter(Tuple3d.class, (mgr, t) -> {
      mgr.writeDouble(t.x);
      mgr.writeDouble(t.y);
      mgr.writeDouble(t.z);
    });
    NativeManager.registerWriter(AABox.class, (mgr, b) -> {
      mgr.writeDouble(b.min.x);
      mgr.writeDouble(b.min.y);
      mgr.writeDouble(b.min.z);
      mgr.writeDouble(b.max.x);
      mgr.writeDouble(b.max.y);
      mgr.writeDouble(b.max.z);
    });
  }

  public static AABox readAABox(NativeManager mgr) {
    return new AABox(new Point3d(mgr.readDouble(), mgr.readDouble(), mgr.readDouble()),
        new Point3d(mgr.readDouble(), mgr.readDouble(), mgr.readDouble()));
  }
}
