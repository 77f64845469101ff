// Small replacement of outside code: counts rendered frames and reports frames per second once
// per period.
package thunderheadeng.scene3d;

import java.util.function.DoubleConsumer;

public class FPSTimer {
  private final long d_periodNanos;
  private final DoubleConsumer d_onFps;
  private long d_periodStart = -1;
  private int d_frames;
  private volatile double d_fps;

  public FPSTimer(double periodSeconds, DoubleConsumer onFps) {
    d_periodNanos = Math.max(1, (long) (periodSeconds * 1e9));
    d_onFps = onFps;
  }

  /** Marks the start of a frame. */
  public synchronized void start() {
    if (d_periodStart < 0) {
      d_periodStart = System.nanoTime();
    }
  }

  /** Marks the end of a frame; at the end of a period the rate is measured and reported. */
  public void stop() {
    double fps;
    synchronized (this) {
      long now = System.nanoTime();
      if (d_periodStart < 0) {
        d_periodStart = now;
      }
      d_frames++;
      long elapsed = now - d_periodStart;
      if (elapsed < d_periodNanos) {
        return;
      }
      fps = d_frames * 1e9 / elapsed;
      d_fps = fps;
      d_frames = 0;
      d_periodStart = now;
    }
    d_onFps.accept(fps);
  }

  /** Frames per second over the last full period (0 before the first one ends). */
  public double getFPS() {
    return d_fps;
  }
}
