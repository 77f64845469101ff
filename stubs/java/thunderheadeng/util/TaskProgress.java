// Small replacement of outside code: the progress of a long task, as a fraction from 0 to 1.
package thunderheadeng.util;

import java.util.function.DoubleSupplier;

public class TaskProgress {
  private volatile DoubleSupplier d_source = () -> 0;
  private volatile boolean d_done;

  public double getProgress() {
    return d_done ? 1 : d_source.getAsDouble();
  }

  /** Takes the progress from the source from now on. */
  public void setSource(DoubleSupplier source) {
    d_source = source;
  }

  public void setDone() {
    d_done = true;
  }
}
