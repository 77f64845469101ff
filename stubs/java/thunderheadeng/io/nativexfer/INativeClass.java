// Small replacement of outside code: the native side of one Java class, which carries out its
// method calls.
package thunderheadeng.io.nativexfer;

import java.util.Deque;

public interface INativeClass {
  /**
   * Carries out the method id (an int or an enum constant) on self, taking its arguments in order
   * from args and replying with NativeManager.reply.
   */
  void call(Object self, Object id, Deque<Object> args) throws Throwable;
}
