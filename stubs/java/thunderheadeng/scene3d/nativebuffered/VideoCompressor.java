// Part of the native results engine stand-in: a video compressor, with its description, whether it
// compresses, and the settings it supports.
package thunderheadeng.scene3d.nativebuffered;

import java.util.HashMap;
import java.util.Map;

import thunderheadeng.io.nativexfer.ANativeObject;
import thunderheadeng.util.RProp;
import thunderheadeng.util.RWProp;
import thunderheadeng.video.IVideoCompressor;

public class VideoCompressor extends ANativeObject implements IVideoCompressor {
  private final Map<RProp<?>, Object> d_values = new HashMap<>();

  /** The description, whether it is uncompressed, then each supported setting and its value. */
  public VideoCompressor(String description, boolean uncompressed, Object... settings) {
    d_values.put(DESCRIPTION, description);
    d_values.put(UNCOMPRESSED, uncompressed);
    for (int i = 0; i < settings.length; i += 2) {
      d_values.put((RProp<?>) settings[i], settings[i + 1]);
    }
  }

  @Override
  public Class<?> resolveNativeClass() {
    return VideoCompressor.class;
  }

  @Override
  @SuppressWarnings("unchecked")
  public <T> T get(RProp<T> prop) {
    return (T) d_values.get(prop);
  }

  @Override
  public <T> void set(RWProp<T> prop, T value) {
    if (isSupported(prop)) {
      d_values.put(prop, value);
    }
  }

  @Override
  public boolean isSupported(RProp<?> prop) {
    return d_values.containsKey(prop);
  }

  @Override
  public String toString() {
    return get(DESCRIPTION);
  }
}
