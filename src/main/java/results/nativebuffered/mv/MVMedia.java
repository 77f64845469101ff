/*
 * Drives the live video recording buttons and the movie and screenshot actions of a results scene
 * view. The record and stop buttons move the session's VIDEO_RECORD state between STOPPED,
 * RECORDING and PAUSED. After connect() registers this object as an observer, update() calls
 * sync() on recording or attach/detach events to redraw the record icon and enable the stop
 * button. The movie and screenshot actions refuse to run while a recording is active, gather a
 * file and settings through dialogs, and store those settings via MVPrefs. They then render on a
 * worker thread through forkWorkerThread, which disconnects observers and pauses session updates
 * until the work ends.
 */
package results.nativebuffered.mv;

import static results.Intl.intl;
import static results.api.Events.PATHFINDER_RESULTS_ATTACHED;
import static results.api.Events.PATHFINDER_RESULTS_DETACHED;
import static results.nativebuffered.session.Session.VIDEO_RECORD;
import static results.nativebuffered.session.Session.VideoRecState.PAUSED;
import static results.nativebuffered.session.Session.VideoRecState.RECORDING;
import static results.nativebuffered.session.Session.VideoRecState.STOPPED;

import java.awt.Component;
import java.awt.Desktop;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.BiConsumer;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.jscience.physics.units.SI;

import results.api.FileType;
import results.api.UnitType;
import results.nativebuffered.gui.MovieDlg;
import results.nativebuffered.gui.ScreenshotDlg;
import results.nativebuffered.session.Session;
import results.nativebuffered.session.Session.VideoRecState;
import results.nativebuffered.session.SessionMediator;

import thunderheadeng.gui.GridBagHelper;
import thunderheadeng.gui.guiAction;
import thunderheadeng.gui.guiFileChooser;
import thunderheadeng.gui.guiPanel;
import thunderheadeng.gui.guiProgressMonitor;
import thunderheadeng.gui.guiUtil;
import thunderheadeng.gui.video.VideoCompressorDlg;
import thunderheadeng.io.FilenameManager;
import thunderheadeng.scene3d.nativebuffered.VideoCompressors;
import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.Events;
import thunderheadeng.util.IBindable;
import thunderheadeng.util.IEventObserver;
import thunderheadeng.util.IEventRecord;
import thunderheadeng.util.IPropertySet;
import thunderheadeng.util.Pair;
import thunderheadeng.util.TaskProgress;
import thunderheadeng.util.TeciProps;
import thunderheadeng.util.theUtil;
import thunderheadeng.video.IVideoCompressor;
import thunderheadeng.video.IVideoCompressors;

public class MVMedia implements IEventObserver, IBindable
{
	/**
	 * Shared access to the session, preferences, file-name tracking and event hub that every
	 * action here uses.
	 */
	private final SessionMediator d_mediator;
	/**
	 * One button serves for start, pause and resume; sync() swaps its icon to match the recording
	 * state.
	 */
	private final JButton d_record;
	/**
	 * Enabled only while the recording state is not STOPPED.
	 */
	private final JButton d_stop;

	/**
	 * Public; createRecordUI also wraps each action in its own JButton.
	 */
	public final guiAction createMovie;
	public final guiAction createScreenshot;

	public MVMedia(SessionMediator mediator, ResultsSceneView scene)
	{
		d_mediator = mediator;

		// The event source is passed only when it is a Component, because it is later used to find
		// the parent window for dialogs; otherwise null is passed.
		d_record = newMediaBtn(intl("Start Recording Video"), "Record", e -> recordOrPause((e.getSource() instanceof Component) ? (Component)e.getSource() : null));
		d_stop = newMediaBtn(intl("Stop Recording Video"), "StopRec", e -> stop());

		createMovie = new MVAction(intl("Movie"), null, info -> createMovie(info, scene));
		createScreenshot = new MVAction(intl("Screenshot"), null, info -> createScreenshot(info, scene));

		// Sets the initial icon and stop-enabled state from the current session, since no event
		// has fired yet.
		sync();
	}

	private void createMovie(MVAction.ActionInfo ai, ResultsSceneView scene)
	{
		// Movies and live recording cannot overlap: the check shows an error and returns false
		// when a recording is active or paused.
		if (!validateNotRecordingVideo(ai.srcComp))
			return;

		// Choose a video file and CODEC.
		Pair<File, IVideoCompressors.Type> filetype = chooseVideoFile(ai.srcComp, FileType.MOVIE, true);
		// Null means the user cancelled or no codec of any offered type was found.
		if (filetype == null)
			return;
		// v2 was derived from the chosen file's extension, so only codecs for that container are
		// offered.
		List<IVideoCompressor> comps = getCompressors().getCompressors(filetype.v2);

		// Prefs: Load.
		IPropertySet prefs = MVPrefs.loadMoviePrefs(d_mediator.callbacks.getPreferences(), comps);

		// Default CODEC.
		if (prefs.get(MovieDlg.MoviePnl.COMPRESSOR) == null)
			prefs.set(MovieDlg.MoviePnl.COMPRESSOR, getDefaultCompressor(filetype.v2, comps));

		// Default time range.
		double[] timerange = d_mediator.session.get(Session.TIME_RANGE);
		// The session time range is in seconds; wrapping both ends as SI.SECOND lets the dialog
		// show them in the user's time unit. The range and speed are always taken from the
		// session, never from saved preferences.
		UnitDouble[] times = { new UnitDouble(timerange[0], SI.SECOND), new UnitDouble(timerange[1], SI.SECOND) };
		prefs.set(MovieDlg.MoviePnl.TRANGE, times);
		prefs.set(MovieDlg.MoviePnl.SPEED, d_mediator.session.get(Session.TIME_SCALE));

		// Display movie dialog.
		MovieDlg mediaDlg = new MovieDlg(ai.parentWindow, intl("Movie Properties"), filetype.v2, comps, () -> scene.getComponent().getSize(), d_mediator.callbacks.getUnit(UnitType.TIME), times[0], times[1]);
		mediaDlg.load(prefs);
		// Any result other than 1 counts as cancel, and the preferences are left unsaved.
		if (mediaDlg.doModal() != 1)
			return;
		// Edits are written back into the same prefs set, which the worker then reads for every
		// render parameter.
		mediaDlg.save(prefs);

		// Prefs: Save.
		MVPrefs.saveMoviePrefs(d_mediator.callbacks.getPreferences(), prefs);

		// Run.
		TaskProgress prog = new TaskProgress();
		guiProgressMonitor progMon = new guiProgressMonitor(ai.parentWindow, intl("Movie Progress"), true, prog, 500, true);
		forkWorkerThread(ai, () ->
		{
			progMon.begin();
			// Records success so the finally block can decide whether to open the result.
			boolean made = false;
			try
			{
				// Create the movie.
				scene.createMovie(d_mediator.session, prog, filetype.v1.getAbsolutePath(), prefs.get(MovieDlg.MoviePnl.COMPRESSOR), prefs.get(MovieDlg.MoviePnl.SIZE), prefs.get(MovieDlg.MoviePnl.FRAMERATE), prefs.get(MovieDlg.MoviePnl.SPEED), prefs.get(MovieDlg.MoviePnl.TRANGE), prefs.get(MovieDlg.MoviePnl.LOD));
				made = true;
			}
			catch (Throwable t)
			{
				// Errors go through invokeLater because this code runs on the worker thread, not
				// the Swing event thread.
				SwingUtilities.invokeLater(() -> guiUtil.showError(ai.srcComp, intl("Movie Error"), intl("Could not create movie"), t));
			}
			finally
			{
				// Runs even on failure, so the progress dialog always closes.
				progMon.end();
				// The file is opened only if the movie was made, which skips the viewer when creation
				// failed, even after writing part of the file.
				if (made && prefs.get(MovieDlg.MoviePnl.WATCH_WHEN_FINISHED))
					if (filetype.v1.exists())
						try { Desktop.getDesktop().open(filetype.v1); } 
						catch (Throwable t) { SwingUtilities.invokeLater(() -> guiUtil.showError(ai.srcComp, intl("File Error"), intl("Could not open movie file"), t)); };
			}
		});
	}

	/**
	 * Begins the wait cursor, disconnects observers and pauses session updates before the thread
	 * starts, so GUI events do not act on the session during the render. The matching reconnect,
	 * resume and cursor restore are queued in a finally block, so they happen even when the task
	 * throws.
	 */
	private void forkWorkerThread(MVAction.ActionInfo ai, Runnable runnable)
	{
		ai.beginWaitCursor();

		// Unsubscribe.
		Runnable recon = d_mediator.disconnectObservers();

		// Pause session updates.
		d_mediator.session.pauseSessionUpdates();

		// Do on worker thread.
		Thread t = new Thread(() ->
		{
			try
			{
				runnable.run();
			}
			finally
			{
				// Restoring on the event thread keeps observer callbacks and cursor changes off
				// the worker thread.
				SwingUtilities.invokeLater(() ->
				{
					// recon is the handle returned by disconnectObservers and undoes exactly that
					// disconnection.
					recon.run();
					d_mediator.session.resumeSessionUpdates();
					ai.endWaitCursor();
				});
			}
		});
		t.start();
	}

	/**
	 * Follows the same steps as createMovie. A failure to open the viewer has its own inner catch,
	 * so it gets a different message from a failed screenshot.
	 */
	private void createScreenshot(MVAction.ActionInfo ai, ResultsSceneView scene)
	{
		if (!validateNotRecordingVideo(ai.srcComp))
			return;

		// Choose an image file.
		File file = chooseImageFile(ai.srcComp);
		// Null when the chooser was cancelled.
		if (file == null)
			return;

		// Prefs: Load.
		IPropertySet prefs = MVPrefs.loadScreenshotPrefs(d_mediator.callbacks.getPreferences());

		// Display screenshot dialog.
		ScreenshotDlg ssDlg = new ScreenshotDlg(ai.parentWindow, intl("Screenshot Properties"), () -> scene.getComponent().getSize());
		ssDlg.load(prefs);
		if (ssDlg.doModal() != 1)
			return;
		ssDlg.save(prefs);

		// Prefs: Save.
		MVPrefs.saveScreenshotPrefs(d_mediator.callbacks.getPreferences(), prefs);

		// Run.
		forkWorkerThread(ai, () ->
		{
			try
			{
				scene.createScreenshot(d_mediator.session, file.getAbsolutePath(), prefs.get(ScreenshotDlg.ScreenshotPnl.SIZE), prefs.get(ScreenshotDlg.ScreenshotPnl.LOD));
				// The viewer opens only after createScreenshot returns; if that call throws, the
				// viewer step is skipped and the outer catch reports the error.
				if (prefs.get(ScreenshotDlg.ScreenshotPnl.VIEW_WHEN_FINISHED))
					if (file.exists())
						try { Desktop.getDesktop().open(file); } 
						catch (Throwable t) { SwingUtilities.invokeLater(() -> guiUtil.showError(ai.srcComp, intl("File Error"), intl("Could not open screenshot"), t)); };
			}
			catch (Throwable t)
			{
				SwingUtilities.invokeLater(() -> guiUtil.showError(ai.srcComp, intl("Screenshot Error"), intl("Could not create screenshot"), t));
			}
		});
	}

	private static JButton newMediaBtn(String text, String iconpath, ActionListener al)
	{
		// Icons are looked up under the "media/" prefix; setMediaIcons uses the same prefix, so
		// swapped icons come from the same place.
		return guiUtil.newMediaBtn(text, "media/" + iconpath, al);
	}

	private static void setMediaIcons(JButton b, String iconpath)
	{
		guiUtil.setMediaIcons(b, "media/" + iconpath);
	}

	/**
	 * Registration lets update() resync the buttons; disconnect() removes it.
	 */
	@Override public void connect()
	{
		d_mediator.getEvents().addObserver(this);
	}

	@Override public void disconnect()
	{
		d_mediator.getEvents().removeObserver(this);
	}

	/**
	* Gets the default compressor for a compressor list. */
	private static IVideoCompressor getDefaultCompressor(IVideoCompressors.Type type, List<IVideoCompressor> comps)
	{
		// For WMV the names are tried in order by exact description match, and the first one
		// present wins. If only "Windows Media Video V8" and "V7" are installed, V8 is chosen. If
		// no name matches, the result is null even when comps is not empty.
		if (type == IVideoCompressors.Type.WMV)
		{
			String[] names = new String[] { "Windows Media Video 9", "Windows Media Video V8", "Windows Media Video V7" };
			for (String s : names)
			{
				Optional<IVideoCompressor> cc = comps.stream().filter(c -> c.get(IVideoCompressor.DESCRIPTION).equals(s)).findFirst();
				if (cc.isPresent())
				{
					return cc.get();
				}
			}
			// Give up.
		}
		else
		{
			// For other types an UNCOMPRESSED codec is preferred, then the first codec in the
			// list; an empty list gives null.
			for (IVideoCompressor c : comps)
			{
				if (c.get(IVideoCompressor.UNCOMPRESSED))
				{
					return c;
				}
			}
			// Settle for one that's not UNCOMPRESSED.
			if (!comps.isEmpty())
				return comps.iterator().next();
		}
		return null;
	}

	private static IVideoCompressors getCompressors()
	{
		// Each call builds a new VideoCompressors instance; nothing is cached here.
		return new VideoCompressors();
	}

	private static void warnNoCompressors(Component srcComp)
	{
		JOptionPane.showMessageDialog(SwingUtilities.getWindowAncestor(srcComp), intl("Cannot create video. No video CODECs could be found."), intl("Missing CODECs"), JOptionPane.ERROR_MESSAGE);
	}

	/**
	* Lets the user select a CODEC, starting from a default selection.
	* This method is only used for real-time video recording. */
	private IVideoCompressor chooseCompressor(Component srcComp, IVideoCompressors.Type type, VideoCompressorPrefs prefProp)
	{
		// Get compressors.
		List<IVideoCompressor> comps = getCompressors().getCompressors(type);
		// With no codecs the user is warned and null is returned, which recordOrPause treats like
		// a cancel.
		if (comps.isEmpty())
		{
			warnNoCompressors(srcComp);
			return null;
		}

		// Get default selection.
		TeciProps prefs = d_mediator.callbacks.getPreferences();
		// The codec saved under prefProp is tried first; when it yields null, the default rules
		// pick one.
		IVideoCompressor comp = prefProp.load(prefs, comps);
		if (comp == null)
			comp = getDefaultCompressor(type, comps);

		// Show dialog.
		VideoCompressorDlg dlg = new VideoCompressorDlg(SwingUtilities.getWindowAncestor(srcComp), intl("Select Video Compressor"), type, comps, true);
		dlg.load(comp);
		if (dlg.doModal() != 1)
			return null;
		// The dialog's selection replaces comp and becomes the saved preference only when the
		// dialog is confirmed.
		comp = dlg.save();

		// Save preferences.
		prefProp.save(prefs, comp);
		return comp;
	}

	/**
	* Lets the user select a video file. */
	private Pair<File, IVideoCompressors.Type> chooseVideoFile(Component srcComp, FileType fileType, boolean allowAvi)
	{
		// Suggested path for this file type, offered as the chooser's starting file.
		String sfile = d_mediator.filenames.generatePath(fileType, true);

		// Entries alternate between description and extension, the form passed on to getChooser.
		List<Object> flist = new ArrayList<>();
		BiConsumer<String, String> addFilter = (desc, ext) ->
		{
			flist.add(desc);
			flist.add(ext);
		};
		IVideoCompressors comps = getCompressors();
		// A format is offered only when at least one codec of that type exists. AVI also needs
		// allowAvi, which live recording passes as false.
		if (!comps.getCompressors(IVideoCompressors.Type.WMV).isEmpty())
			addFilter.accept(intl("Window Media Format"), "wmv");
		if (allowAvi && !comps.getCompressors(IVideoCompressors.Type.AVI).isEmpty())
			addFilter.accept(intl("Audio-Video Interlaced"), "avi");
		// No filters means no codecs of any allowed type exist.
		if (flist.isEmpty())
		{
			warnNoCompressors(srcComp);
			return null;
		}

		guiFileChooser fc = d_mediator.callbacks.getChooser(fileType, Optional.of(sfile), false, theUtil.toArray(flist, Object.class));
		fc.setDialogTitle(intl("Choose a Video File"));
		if (fc.showSaveDialog(SwingUtilities.getWindowAncestor(srcComp)) != JFileChooser.APPROVE_OPTION)
			return null;
		File file = fc.getSelectedFile();
		// The chosen path is committed for this file type before its container type is decided.
		d_mediator.filenames.commitPath(fileType, file.getAbsolutePath());

		// Determine video type.
		IVideoCompressors.Type type;
		// The extension decides the type: "avi" gives AVI, and anything else, such as "clip.mp4",
		// falls to WMV.
		switch (FilenameManager.splitFilename(file.getName())[1])
		{
			case "avi":
				type = IVideoCompressors.Type.AVI;
				break;
			case "wmv":
			default:
				type = IVideoCompressors.Type.WMV;
				break;
		}

		return new Pair<>(file, type);
	}

	private File chooseImageFile(Component srcComp)
	{
		// Prompt.
		String sfile = d_mediator.filenames.generatePath(FileType.SCREENSHOT, true);
		// A number before a group of extensions matches how many extensions follow for that
		// description, as with 4 for the JPEG entries and 2 for TARGA and TIF.
		guiFileChooser fc = d_mediator.callbacks.getChooser(FileType.SCREENSHOT, Optional.of(sfile), false,
			intl("Bitmap"), "bmp", intl("JPEG"), 4, "jpg", "jpeg", "jif", "jpe", intl("PNG"), "png", intl("TARGA"), 2, "tga", "targa", intl("TIF"), 2, "tif", "tiff");
		fc.setDialogTitle(intl("Choose an Image File"));
		if (fc.showSaveDialog(SwingUtilities.getWindowAncestor(srcComp)) != JFileChooser.APPROVE_OPTION)
			return null;
		File file = fc.getSelectedFile();
		d_mediator.filenames.commitPath(FileType.SCREENSHOT, file.getAbsolutePath());
		return file;
	}

	/**
	 * From STOPPED this picks a file and a codec and starts recording; from any other state it
	 * toggles between RECORDING and PAUSED. Cancelling either chooser leaves the state STOPPED.
	 */
	private void recordOrPause(Component srcComp)
	{
		Session ctrl = d_mediator.session;
		VideoRecState state = ctrl.get(VIDEO_RECORD);
		if (state == STOPPED)
		{
			Pair<File, IVideoCompressors.Type> filetype = chooseVideoFile(srcComp, FileType.LIVEVIDEO, false);
			if (filetype == null)
				return;

			IVideoCompressor comp = chooseCompressor(srcComp, filetype.v2, MVPrefs.LIVEVIDEO_COMPRESSOR);
			if (comp == null)
				return;
			try
			{
				// Called from a button listener on the event thread, so the IOException dialog
				// needs no invokeLater.
				ctrl.startVideoRecord(filetype.v1.getAbsolutePath(), comp);
			}
			catch (IOException e)
			{
				guiUtil.showError(srcComp, intl("Cannot Start Video"), intl("Cannot start recording video"), e);
			}
		}
		else
		{
			// Recording or paused.
			if (state == PAUSED)
				ctrl.set(VIDEO_RECORD, RECORDING);
			else
				ctrl.set(VIDEO_RECORD, PAUSED);
		}
	}

	private void stop()
	{
		// Stopping is only a state change on the session; the button state follows through
		// update() and sync().
		d_mediator.session.set(VIDEO_RECORD, STOPPED);
	}

	private boolean validateNotRecordingVideo(Component srcComp)
	{
		if (d_mediator.session.get(VIDEO_RECORD) != STOPPED)
		{
			JOptionPane.showMessageDialog(SwingUtilities.getWindowAncestor(srcComp), intl("A video is currently being recorded.  Please stop video and try again."), intl("Recording Video"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}

	public Component createRecordUI()
	{
		// The row order is record, stop, movie, then screenshot.
		JButton movie = new JButton(createMovie);
		JButton ss = new JButton(createScreenshot);

		guiPanel p = new guiPanel();
		GridBagHelper h = new GridBagHelper(p);
		h.d_colSpace = 3;
		h.addRow(d_record, d_stop, movie, ss);
		h.finalizeRows();
		return p;
	}

	private void sync()
	{
		Session s = d_mediator.session;
		VideoRecState recstate = s.get(VIDEO_RECORD);

		d_stop.setEnabled(recstate != STOPPED);

		// PAUSED and STOPPED both show the record icon, because pressing the button then starts or
		// resumes; RECORDING shows the pause icon.
		switch (recstate)
		{
			case PAUSED:
			case STOPPED:
				setMediaIcons(d_record, "Record");
				break;
			case RECORDING:
				setMediaIcons(d_record, "PauseRec");
				break;
		}
	}

	@Override public void update(Events events)
	{
		Session s = d_mediator.getSession();
		IEventRecord rec = events.getEvents(Session.class);

		// Only attach, detach and recording-state changes trigger sync; other session events are
		// ignored.
		if (rec.isChanged(s, PATHFINDER_RESULTS_ATTACHED)
			|| rec.isChanged(s, PATHFINDER_RESULTS_DETACHED)
			|| rec.isChanged(s, VIDEO_RECORD))
			sync();
	}
}
