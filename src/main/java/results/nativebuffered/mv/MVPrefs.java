/*
 * Defines the preference keys and defaults for movie, screenshot and live-video settings, and
 * converts between stored TeciProps values and the property sets that the movie and screenshot
 * dialogs edit. Each load method builds a fresh PropertySet from stored values. Each save method
 * writes a dialog's set back, splitting SIZE into width and height and turning the framerate into
 * a plain number.
 */
package results.nativebuffered.mv;

import java.awt.Dimension;
import java.util.List;

import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;

import results.nativebuffered.gui.MovieDlg;
import results.nativebuffered.gui.ScreenshotDlg;

import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.IPropertySet;
import thunderheadeng.util.PropertySet;
import thunderheadeng.util.TeciProps;
import thunderheadeng.util.TypedProp;
import thunderheadeng.video.IVideoCompressor;

public class MVPrefs
{
	/**
	 * Frames per second as one per second, so the framerate can be stored as a plain double and
	 * rebuilt as a UnitDouble.
	 */
	private static final Unit FPS_UNIT = Unit.ONE.divide(SI.SECOND);

	/**
	 * Separate prefixes keep the live-recording codec choice apart from the movie codec choice.
	 */
	public static final VideoCompressorPrefs LIVEVIDEO_COMPRESSOR = new VideoCompressorPrefs("RTVideo");
	public static final VideoCompressorPrefs MOVIE_COMPRESSOR = new VideoCompressorPrefs("VideoCreate");
	/**
	 * Defaults give a 1920 by 1080 frame at 30 frames per second.
	 */
	public static final TypedProp<Integer> MOVIE_WIDTH = new TypedProp<>("VideoCreate.width", 1920);
	public static final TypedProp<Integer> MOVIE_HEIGHT = new TypedProp<>("VideoCreate.height", 1080);
	public static final TypedProp<Double> MOVIE_FRAMERATE = new TypedProp<>("VideoCreate.framerate", 30d);
	public static final TypedProp<Boolean> MOVIE_LOD = new TypedProp<>("VideoCreate.enableLOD", false);
	public static final TypedProp<Boolean> MOVIE_WATCH_WHEN_FINISHED = new TypedProp<>("VideoCreate.watchWhenFinished", true);

	public static final TypedProp<Integer> SCREENSHOT_WIDTH = new TypedProp<>("SSCreate.width", 1920);
	public static final TypedProp<Integer> SCREENSHOT_HEIGHT = new TypedProp<>("SSCreate.height", 1080);
	public static final TypedProp<Boolean> SCREENSHOT_LOD = new TypedProp<>("SSCreate.enableLOD", false);
	public static final TypedProp<Boolean> SCREENSHOT_VIEW_WHEN_FINISHED = new TypedProp<>("SSCreate.viewWhenFinished", true);

	public static IPropertySet loadMoviePrefs(TeciProps prefs, List<IVideoCompressor> comps)
	{
		PropertySet set = new PropertySet();
		// load receives the current codec list, so the stored choice is matched against the codecs
		// now available.
		set.setIfNotDefault(MovieDlg.MoviePnl.COMPRESSOR, MOVIE_COMPRESSOR.load(prefs, comps));
		// The stored number is read in FPS_UNIT; the default 30 becomes 30 per second.
		set.setIfNotDefault(MovieDlg.MoviePnl.FRAMERATE, new UnitDouble(prefs.get(MOVIE_FRAMERATE), FPS_UNIT));
		set.setIfNotDefault(MovieDlg.MoviePnl.SIZE, new Dimension(prefs.get(MOVIE_WIDTH), prefs.get(MOVIE_HEIGHT)));
		set.setIfNotDefault(MovieDlg.MoviePnl.LOD, prefs.get(MOVIE_LOD));
		set.setIfNotDefault(MovieDlg.MoviePnl.WATCH_WHEN_FINISHED, prefs.get(MOVIE_WATCH_WHEN_FINISHED));

		return set;
	}

	public static void saveMoviePrefs(TeciProps prefs, IPropertySet set)
	{
		// The width and height both come from the one SIZE Dimension.
		MOVIE_COMPRESSOR.save(prefs, set.get(MovieDlg.MoviePnl.COMPRESSOR));
		prefs.setIfNotDefault(MOVIE_WIDTH, set.get(MovieDlg.MoviePnl.SIZE).width);
		prefs.setIfNotDefault(MOVIE_HEIGHT, set.get(MovieDlg.MoviePnl.SIZE).height);
		// The rate is converted back to FPS_UNIT before storing, so a rate entered in any unit is
		// saved as frames per second.
		prefs.setIfNotDefault(MOVIE_FRAMERATE, set.get(MovieDlg.MoviePnl.FRAMERATE).get(FPS_UNIT));
		prefs.setIfNotDefault(MOVIE_LOD, set.get(MovieDlg.MoviePnl.LOD));
		prefs.setIfNotDefault(MOVIE_WATCH_WHEN_FINISHED, set.get(MovieDlg.MoviePnl.WATCH_WHEN_FINISHED));
	}

	public static IPropertySet loadScreenshotPrefs(TeciProps prefs)
	{
		PropertySet set = new PropertySet();
		// Width and height are stored separately and combined into one Dimension here, the reverse
		// of the split in saveScreenshotPrefs.
		set.setIfNotDefault(ScreenshotDlg.ScreenshotPnl.SIZE, new Dimension(prefs.get(SCREENSHOT_WIDTH), prefs.get(SCREENSHOT_HEIGHT)));
		set.setIfNotDefault(ScreenshotDlg.ScreenshotPnl.LOD, prefs.get(SCREENSHOT_LOD));
		set.setIfNotDefault(ScreenshotDlg.ScreenshotPnl.VIEW_WHEN_FINISHED, prefs.get(SCREENSHOT_VIEW_WHEN_FINISHED));
		return set;
	}

	public static void saveScreenshotPrefs(TeciProps prefs, IPropertySet set)
	{
		prefs.setIfNotDefault(SCREENSHOT_WIDTH, set.get(ScreenshotDlg.ScreenshotPnl.SIZE).width);
		prefs.setIfNotDefault(SCREENSHOT_HEIGHT, set.get(ScreenshotDlg.ScreenshotPnl.SIZE).height);
		prefs.setIfNotDefault(SCREENSHOT_LOD, set.get(ScreenshotDlg.ScreenshotPnl.LOD));
		prefs.setIfNotDefault(SCREENSHOT_VIEW_WHEN_FINISHED, set.get(ScreenshotDlg.ScreenshotPnl.VIEW_WHEN_FINISHED));
	}
}
