// Small replacement of outside code: the link to the native side. Loading this class loads the
// JNI bridge (libresultsbridge.so, built beside the classes), which starts the native side.
package thunderheadeng.io.nativexfer;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.locks.ReentrantLock;

public class Native {
  public static final NativeManager manager = new NativeManager();
  public static final KeyGen keygen = new KeyGen();

  private static final Map<Integer, ANativeObject> s_objects = new HashMap<>();
  private static Thread s_thread;
  private static final ExecutorService s_native = Executors.newSingleThreadExecutor(r -> {
    s_thread = new Thread(r, "native");
    s_thread.setDaemon(true);
    return s_thread;
  });

  static {
    try {
      File dir = new File(Native.class.getProtectionDomain().getCodeSource().getLocation().toURI());
      System.load(new File(dir, "libresultsbridge.so").getAbsolutePath());
    } catch (java.net.URISyntaxException e) {
      throw new ExceptionInInitializerError(e);
    }
  }

  /** Hands out object keys; while keys are reserved, only the reserving thread takes new ones. */
  public static class KeyGen {
    private final ReentrantLock d_lock = new ReentrantLock();
    private int d_next = 1;

    public void beginReserveKeys() {
      d_lock.lock();
    }

    public void endReserveKeys() {
      d_lock.unlock();
    }

    int next() {
      d_lock.lock();
      try {
        return d_next++;
      } finally {
        d_lock.unlock();
      }
    }
  }

  static synchronized void register(ANativeObject o) {
    s_objects.put(o.getKey(), o);
  }

  /** The object with the given key, for the native side. */
  public static synchronized ANativeObject lookup(int key) {
    return s_objects.get(key);
  }

  /** Runs the task on the native thread and waits for it. */
  public static void invokeAndWait(Runnable task) {
    if (Thread.currentThread() == s_thread) {
      task.run();
      return;
    }
    Future<?> f = s_native.submit(task);
    try {
      f.get();
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    } catch (java.util.concurrent.ExecutionException e) {
      throw new RuntimeException(e.getCause());
    }
  }
}
