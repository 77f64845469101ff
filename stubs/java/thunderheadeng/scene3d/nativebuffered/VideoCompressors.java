// Part of the native results engine stand-in: the compressors it offers per file type.
package thunderheadeng.scene3d.nativebuffered;

import java.util.List;

import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;

import thunderheadeng.units.UnitDouble;
import thunderheadeng.video.IVideoCompressor;
import thunderheadeng.video.IVideoCompressors;

public class VideoCompressors implements IVideoCompressors {
  private static final Unit BITS_PER_SECOND = Unit.ONE.divide(SI.SECOND);

  @Override
  public List<IVideoCompressor> getCompressors(Type type) {
    if (type == Type.WMV) {
      return List.of(new VideoCompressor("Windows Media Video 9", false,
          IVideoCompressor.QUALITY, new UnitDouble(0.75, Unit.ONE),
          IVideoCompressor.DATARATE, new UnitDouble(4e6, BITS_PER_SECOND),
          IVideoCompressor.KEYFRAME_INTERVAL, 30));
    }
    return List.of(new VideoCompressor("Uncompressed", true),
        new VideoCompressor("Motion JPEG", false, IVideoCompressor.QUALITY, new UnitDouble(0.9, Unit.ONE)));
  }
}
