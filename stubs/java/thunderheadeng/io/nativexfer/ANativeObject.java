// Small replacement of outside code: a Java object whose state lives on the native side, found
// there by its key.
package thunderheadeng.io.nativexfer;

import java.util.ArrayList;
import java.util.List;

public abstract class ANativeObject {
  private final int d_key;
  private int d_pauseCount;
  private final List<Runnable> d_held = new ArrayList<>();

  protected ANativeObject() {
    this(Native.keygen.next(), 0);
  }

  /** For objects that the native side builds: the key it chose and its own reference. */
  protected ANativeObject(Integer key, long ref) {
    d_key = key;
    Native.register(this);
  }

  public abstract Class<?> resolveNativeClass();

  public int getKey() {
    return d_key;
  }

  /** Holds the native side's updates of this object until the matching resumeUpdates. */
  protected synchronized void pauseUpdates() {
    d_pauseCount++;
  }

  protected void resumeUpdates() {
    List<Runnable> held;
    synchronized (this) {
      if (--d_pauseCount > 0) {
        return;
      }
      held = new ArrayList<>(d_held);
      d_held.clear();
    }
    held.forEach(Runnable::run);
  }

  /** Called by the native side: runs the update now, or when updates resume. */
  public void runWhenUpdating(Runnable update) {
    synchronized (this) {
      if (d_pauseCount > 0) {
        d_held.add(update);
        return;
      }
    }
    update.run();
  }
}
