// Small replacement of outside code: a TaskProgress fed by native code through a direct buffer,
// whose first double is the fraction done.
package thunderheadeng.util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class JniTaskProgress {
  private final TaskProgress d_task;
  private final ByteBuffer d_buffer = ByteBuffer.allocateDirect(8).order(ByteOrder.nativeOrder());

  public JniTaskProgress(TaskProgress task) {
    d_task = task;
    task.setSource(() -> d_buffer.getDouble(0));
  }

  public ByteBuffer getBuffer() {
    return d_buffer;
  }

  public void finished() {
    d_task.setDone();
  }
}
