// Small replacement of outside code: an animated session, whose time runs within a range.
package thunderheadeng.animate;

import thunderheadeng.util.RProp;
import thunderheadeng.util.RWProp;

public interface IAnimSession {
  enum State {
    STOPPED, PLAYING, PAUSED
  }

  /** The current time, in seconds. */
  RWProp<Double> TIME = new RWProp<>(71301, 0.0);

  /** The start and end time of the results, in seconds. */
  RProp<double[]> TIME_RANGE = new RProp<>(71302, double[].class);

  /** Whether playback loops. */
  RWProp<Boolean> TIME_LOOP = new RWProp<>(71303, false);

  /** The playback state. */
  RWProp<State> STATE = new RWProp<>(71304, State.STOPPED);

  /** Seconds of results per second of playback. */
  RWProp<Double> TIME_SCALE = new RWProp<>(71305, 1.0);

  <T> T get(RProp<T> key);

  <T> void set(RWProp<T> key, T value);
}
