// Small replacement of outside code: passes method calls to the native side and reads its replies.
// Calls without a reply wait in a queue until flush, or until the event thread is next free; a call with a reader flushes the queue, runs at
// once, and its reader then takes the reply in order. Arguments and replies pass through the
// registered writers and readers.
package thunderheadeng.io.nativexfer;

import java.lang.reflect.Array;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;

import javax.swing.SwingUtilities;

public class NativeManager {
  private static final Map<Class<?>, BiConsumer<NativeManager, Object>> s_writers = new HashMap<>();
  private static final Map<Class<?>, Function<NativeManager, ?>> s_readers = new HashMap<>();
  private static final Map<Class<?>, INativeClass> s_classes = new HashMap<>();

  private final List<Object[]> d_queue = new ArrayList<>();
  private final Deque<Deque<Object>> d_replies = new ArrayDeque<>();
  private Deque<Object> d_out;

  @SuppressWarnings("unchecked")
  public static synchronized <T> void registerWriter(Class<T> cls, BiConsumer<NativeManager, T> writer) {
    s_writers.put(cls, (BiConsumer<NativeManager, Object>) writer);
  }

  public static synchronized <T> void registerReader(Class<T> cls, Function<NativeManager, T> reader) {
    s_readers.put(cls, reader);
  }

  /** Called by the native side: binds the Java class whose calls it carries out. */
  public static synchronized void registerNative(Class<?> cls, INativeClass side) {
    s_classes.put(cls, side);
  }

  //
  // calls
  //

  public synchronized void execMethod(Class<?> cls, Object self, Object id, Object... args) {
    if (d_queue.isEmpty()) {
      SwingUtilities.invokeLater(this::flush);
    }
    d_queue.add(new Object[] { cls, self, id, encode(args) });
  }

  public synchronized void flush() {
    while (!d_queue.isEmpty()) {
      Object[] c = d_queue.remove(0);
      try {
        send(c);
      } catch (RuntimeException | Error e) {
        throw e;
      } catch (Throwable e) {
        throw new RuntimeException(e);
      }
    }
  }

  public synchronized <T> T exec(Class<?> cls, Object self, Object id, Function<NativeManager, T> reader, Object... args) {
    try {
      return call(cls, self, id, reader, args);
    } catch (RuntimeException | Error e) {
      throw e;
    } catch (Throwable e) {
      throw new RuntimeException(e);
    }
  }

  public synchronized void exec(Class<?> cls, Object self, Object id, Consumer<NativeManager> reader, Object... args) {
    exec(cls, self, id, m -> {
      reader.accept(m);
      return null;
    }, args);
  }

  public synchronized void execThrowable(Class<?> cls, Object self, Object id, Consumer<NativeManager> reader, Object... args) throws Throwable {
    call(cls, self, id, m -> {
      reader.accept(m);
      return null;
    }, args);
  }

  public synchronized void execThrowable(Class<?> cls, Object self, Object id, Object... args) throws Throwable {
    call(cls, self, id, m -> null, args);
  }

  private <T> T call(Class<?> cls, Object self, Object id, Function<NativeManager, T> reader, Object[] args) throws Throwable {
    flush();
    d_replies.push(new ArrayDeque<>());
    try {
      send(new Object[] { cls, self, id, encode(args) });
      return reader.apply(this);
    } finally {
      d_replies.pop();
    }
  }

  @SuppressWarnings("unchecked")
  private static void send(Object[] c) throws Throwable {
    INativeClass side;
    synchronized (NativeManager.class) {
      side = s_classes.get((Class<?>) c[0]);
    }
    side.call(c[1], c[2], (Deque<Object>) c[3]);
  }

  //
  // writing
  //

  private Deque<Object> encode(Object[] args) {
    Deque<Object> prev = d_out;
    d_out = new ArrayDeque<>();
    try {
      for (Object a : args) {
        write(a);
      }
      return d_out;
    } finally {
      d_out = prev;
    }
  }

  private void write(Object v) {
    if (v instanceof Collection) {
      ((Collection<?>) v).forEach(this::write);
      return;
    }
    for (Class<?> c = v == null ? null : v.getClass(); c != null; c = c.getSuperclass()) {
      BiConsumer<NativeManager, Object> w;
      synchronized (NativeManager.class) {
        w = s_writers.get(c);
      }
      if (w != null) {
        w.accept(this, v);
        return;
      }
    }
    d_out.add(v == null ? NULL : v);
  }

  public void writeInt(int v) {
    d_out.add(v);
  }

  public void writeDouble(double v) {
    d_out.add(v);
  }

  /** Stands for null among the values, which a deque can't hold. */
  public static final Object NULL = new Object();

  //
  // reading
  //

  /** Called by the native side: appends values to the reply of the running call. */
  public void reply(Object... values) {
    for (Object v : values) {
      d_replies.peek().add(v == null ? NULL : v);
    }
  }

  public Object read() {
    Object v = d_replies.peek().remove();
    return v == NULL ? null : v;
  }

  @SuppressWarnings("unchecked")
  public <T> T read(Class<T> cls) {
    Function<NativeManager, ?> r;
    synchronized (NativeManager.class) {
      r = s_readers.get(cls);
    }
    return (T) (r != null ? r.apply(this) : read());
  }

  public int readInt() {
    return ((Number) read()).intValue();
  }

  public double readDouble() {
    return ((Number) read()).doubleValue();
  }

  public String readString() {
    return (String) read();
  }

  public Object readArray(Class<?> arrayType, int n) {
    Class<?> type = arrayType.getComponentType();
    Object a = Array.newInstance(type, n);
    for (int i = 0; i < n; i++) {
      Array.set(a, i, read(type));
    }
    return a;
  }
}
