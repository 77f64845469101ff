package results.api;

/**
 * Kinds of files a session writes, each with its own last-used path.
 */
public enum FileType { MOVIE, LIVEVIDEO, SCREENSHOT }
