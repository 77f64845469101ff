// Small replacement of outside code: file name helpers.
package thunderheadeng.io;

public class FilenameManager {
  /** Splits "dir/name.ext" into { "dir/name", "ext" }; the extension is "" when there is none. */
  public static String[] splitFilename(String path) {
    int dot = path.lastIndexOf('.');
    int sep = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
    if (dot <= sep + 1) {
      return new String[] { path, "" };
    }
    return new String[] { path.substring(0, dot), path.substring(dot + 1) };
  }
}
