package results.nativebuffered.session;

import java.io.File;
import java.time.Instant;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import results.api.FileType;
import results.api.ICallbacks;

import thunderheadeng.io.FilenameManager;
import thunderheadeng.util.TypedProp;

/**
 * Manages locations of various files saved or loaded by a Session.
 */
public class Filenames {
  //
  // members
  //

  private final ICallbacks d_callbacks;

  /** Maps registered export file types to their associated extensions. */
  private final Map<FileType, String> d_defExtensions = new HashMap<>();

  /** Maps registered export file types to their preference keys for the last-used path. */
  private final Map<FileType, TypedProp<String>> d_prefKeys = new HashMap<>();

  /** Maps registered export file types to their last used path. */
  private final Map<FileType, String> d_prevPaths = new HashMap<>();

  //
  // ctors
  //

  public Filenames(ICallbacks callbacks) {
    d_callbacks = callbacks;

    //register generic export types
    registerType(FileType.MOVIE, "wmv", "VideoCreate.lastFile");
    // Both video types default to the same extension but keep separate last-used paths, since each
    // has its own preference key.
    registerType(FileType.LIVEVIDEO, "wmv", "VideoCreate.lastLiveFile");
    registerType(FileType.SCREENSHOT, "png", "SSCreate.lastFile");
  }

  private void registerType(FileType type, String defExtension, String prefKeyName) {
    d_defExtensions.put(type, defExtension);

    var prefKey = new TypedProp<String>(prefKeyName, "");
    d_prefKeys.put(type, prefKey);

    //read last path from prefs
    var lastPath = d_callbacks.getPreferences().get(prefKey);
    // Blank or whitespace-only stored paths count as unset, so the type falls back to its default
    // extension.
    if (!lastPath.trim().isEmpty()) {
      d_prevPaths.put(type, lastPath);
    }
  }

  /**
   * Generates a file path for the given file type. Note: this does not commit the path for future
   * reference.
   */
  public String generatePath(FileType type, boolean genName) {
    //try to attach new ending to the last path used, otherwise revert to default name
    File dir;
    String ext;

    String prevPath = d_prevPaths.get(type);
    if (prevPath != null) {
      dir = d_callbacks.getRootDir();
      // Only the extension of the previous path is reused; the directory is always the root dir,
      // e.g. "out/run.mp4" yields "mp4".
      ext = FilenameManager.splitFilename(prevPath)[1];
    } else {
      dir = d_callbacks.getRootDir();
      ext = d_defExtensions.get(type);
      if (ext == null) {
        ext = "";
      }
    }
    // The dot is added only when an extension exists, so an unregistered type yields a path with
    // no trailing '.'.
    if (!ext.isEmpty()) {
      ext = '.' + ext;
    }

    String path = dir.getAbsolutePath() + File.separator + d_callbacks.getRootName();
    if (!genName) {
      return path + ext;
    }

    //attach the time stamp for additional uniqueness
    String base = path + ' ' + formatDate(Date.from(Instant.now()));

    //ensure uniqueness
    path = base;
    // Probes "base.ext", then "base (1).ext", "base (2).ext" and so on until a name is free; there
    // is no upper bound.
    for (int i = 1;; i++) {
      File file = new File(path + ext);
      if (!file.exists()) {
        return file.getAbsolutePath();
      }

      path = String.format("%s (%s)", base, i);
    }
  }

  /** Builds a time stamp string for the current time: [yyyy].[mm].[dd] - [hh].[mm].[ss].[ms] */
  private static String formatDate(Date date) {
    // The calendar is always the current time; the date argument is not read.
    Calendar calendar = Calendar.getInstance();
    try {
      return String.format("%d.%02d.%02d - %02d.%02d.%02d.%03d",
          calendar.get(Calendar.YEAR),
          calendar.get(Calendar.MONTH) + 1,
          calendar.get(Calendar.DAY_OF_MONTH),
          calendar.get(Calendar.HOUR_OF_DAY),
          calendar.get(Calendar.MINUTE),
          calendar.get(Calendar.SECOND),
          calendar.get(Calendar.MILLISECOND));
    } catch (Throwable err) {
      // Falls back to raw epoch milliseconds if formatting fails for any reason.
      return Long.toString(calendar.getTimeInMillis());
    }
  }

  /**
   * Commits the given path as used for the given file type.
   */
  public void commitPath(FileType type, String path) {
    // The path is kept in memory and also written to preferences, so it survives a restart.
    d_prevPaths.put(type, path);
    d_callbacks.getPreferences().set(d_prefKeys.get(type), path);
  }
}
