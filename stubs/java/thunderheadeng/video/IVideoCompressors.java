// Small replacement of outside code: the video compressors available per file type.
package thunderheadeng.video;

import java.util.List;

public interface IVideoCompressors {
  enum Type {
    WMV, AVI
  }

  List<IVideoCompressor> getCompressors(Type type);
}
