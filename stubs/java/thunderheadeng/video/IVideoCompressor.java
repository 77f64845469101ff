// Small replacement of outside code: a video compressor and its settings.
package thunderheadeng.video;

import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.RProp;
import thunderheadeng.util.RWProp;

public interface IVideoCompressor {
  RProp<String> DESCRIPTION = new RProp<>(1, "");
  RProp<Boolean> UNCOMPRESSED = new RProp<>(2, false);
  /** Quality from 0 to 1. */
  RWProp<UnitDouble> QUALITY = new RWProp<>(3, UnitDouble.class);
  /** Data rate in bits per second. */
  RWProp<UnitDouble> DATARATE = new RWProp<>(4, UnitDouble.class);
  RWProp<Integer> KEYFRAME_INTERVAL = new RWProp<>(5, 0);

  <T> T get(RProp<T> prop);

  <T> void set(RWProp<T> prop, T value);

  boolean isSupported(RProp<?> prop);
}
