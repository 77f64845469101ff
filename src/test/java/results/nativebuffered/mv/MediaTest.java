/*
 * Checks the screenshot, movie and live video controls and the view property tool bars, each
 * joined to a session with results attached, as the model view joins them. Every test uses a
 * Fixture whose choosers answer with nextFile and which also records each proposed start path in
 * chooserPaths. Controls are built and connected on the event thread, shown in frames and driven
 * by firing actions, clicking buttons or editing fields. A modal dialog blocks the action that
 * opened it, so a background watcher registered through answer clicks through it, and fire
 * rethrows whatever went wrong there. The results are then read back from the session, the written
 * files and the preferences file.
 */
package results.nativebuffered.mv;

import static org.junit.Assert.*;
import static results.Fixture.edt;
import static results.Fixture.find;
import static results.nativebuffered.session.Session.*;
import static results.nativebuffered.session.Session.VideoRecState.*;

import java.awt.*;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.*;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import javax.imageio.ImageIO;
import javax.swing.*;
import javax.swing.filechooser.FileFilter;

import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;
import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

import results.Fixture;
import results.Intl;
import results.api.FileType;
import results.nativebuffered.gui.MovieDlg.MoviePnl;
import results.nativebuffered.gui.ScreenshotDlg.ScreenshotPnl;
import results.nativebuffered.session.Session;

import thunderheadeng.gui.ValueField;
import thunderheadeng.gui.guiFileChooser;
import thunderheadeng.scene3d.nativebuffered.VideoCompressors;
import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.*;
import thunderheadeng.video.IVideoCompressor;
import thunderheadeng.video.IVideoCompressors.Type;

/** The media and view property controls joined as ModelView does, and the rules of their dialogs. */
public class MediaTest {
  /**
   * Frame rate unit, one per second, for building and reading rates in frames per second.
   */
  private static final Unit FPS = Unit.ONE.divide(SI.SECOND);
  /**
   * Text of the OK button from the look and feel, so clickOk finds the button in any locale.
   */
  private static final String OK = UIManager.getString("OptionPane.okButtonText");

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();
  /**
   * An unanswered modal dialog would block fire forever; the timeout turns that into a failure
   * after 30 s.
   */
  @Rule
  public Timeout timeout = Timeout.seconds(30);
  private Fixture fixture;
  private Session session;
  private ResultsSceneView scene;
  /** The initial paths of the choosers asked for. */
  private final List<String> chooserPaths = new ArrayList<>();
  /**
   * Written by answer on the event thread and read by fire on the test thread, hence volatile.
   */
  private volatile Throwable answerError;
  /**
   * Set in tearDown so that a watcher still waiting from this test leaves any later dialog alone.
   */
  private volatile boolean over;
  /**
   * Frame holding the record controls from media(); fire uses its content pane as the event
   * source.
   */
  private JFrame f;

  @Before
  public void setUp() throws Throwable {
    // Logs every proposed start path, null when none is given, before the fixture builds its
    // chooser.
    fixture = new Fixture(tmp.getRoot()) {
      @Override
      public guiFileChooser getChooser(FileType type, Optional<String> path, FileFilter... filters) {
        chooserPaths.add(path.orElse(null));
        return super.getChooser(type, path, filters);
      }
    };
    // Attached before the scene view is built; attach itself waits until the event thread has
    // handled the attach events.
    fixture.attach();
    session = fixture.session;
    edt(() -> scene = new ResultsSceneView(session));
  }

  @After
  public void tearDown() throws Exception {
    over = true;
    // Closes every window, including a dialog left open by a failed answer.
    edt(() -> Arrays.stream(Window.getWindows()).forEach(Window::dispose));
  }

  @Test
  public void viewModeComboAndSessionFlagsFollowEachOther() throws Throwable {
    MVViewProps vp = on(() -> bound(new MVViewProps(fixture.mediator, scene)));
    JFrame bar = show(vp::createViewPropsToolBar);
    // Choosing Wireframe must set the wireframe flag and clear the materials and outline flags.
    edt(() -> select(bar, "Wireframe"));
    assertEquals(List.of(true, false, false), flags());

    edt(() -> {
      // Cleared so count sees only the events caused by the three sets below.
      fixture.keys.clear();
      session.set(DRAW_WIREFRAME, false);
      session.set(DRAW_MATERIALS, true);
      session.set(DRAW_OUTLINES, true);
    });
    // Materials and outlines together show as the Textured+Outlines entry: the combo follows the
    // session flags.
    assertEquals("Textured+Outlines", shown(bar));
    assertEquals(List.of(false, true, true), flags());
    // Three, one per set; a fourth would mean the combo wrote the flags back while following them.
    assertEquals("only the three sets fired", 3, count(DRAW_WIREFRAME));
  }

  @Test
  public void floorSettingsGoToSessionInMetresAndFollowIt() throws Throwable {
    MVViewProps vp = on(() -> bound(new MVViewProps(fixture.mediator, scene)));
    List<ValueField<?>> flds = fields(show(vp::createFloorSettingsToolBar));
    // Fields in tool bar order: floor separation first, wall height second.
    ValueField<?> sep = flds.get(0), wall = flds.get(1);
    edt(() -> {
      sep.setText("2.5");
      sep.postActionEvent();
      // An empty wall height means full height: it is stored as Float.MAX_VALUE and shown
      // afterwards as "<full>".
      wall.setText("");
      wall.postActionEvent();
    });
    // The fixture's length unit is metres, so 2.5 typed arrives as 2.5 in the session.
    assertEquals(2.5, session.get(FLOOR_SEP), 1e-12);
    assertEquals(Float.MAX_VALUE, session.get(WALL_HEIGHT), 0);
    edt(() -> {
      sep.setText("-1"); // below the range: not committed
      sep.postActionEvent();
    });
    // The rejected -1 leaves the earlier 2.5 in place.
    assertEquals(2.5, session.get(FLOOR_SEP), 1e-12);
    assertEquals("<full>", wall.getText());

    edt(() -> {
      fixture.keys.clear();
      // A change made from the session side: the field must show 4 m and must not send the value
      // back, so FLOOR_SEP fires once.
      session.set(FLOOR_SEP, 4.0);
    });
    assertEquals(4.0, ((UnitDouble) sep.getValue()).get(SI.METER), 1e-12);
    assertEquals("no echo of the field", 1, count(FLOOR_SEP));
  }

  @Test
  public void screenshotWritesImageOfChosenSizeAndRemembersSettings() throws Throwable {
    MVMedia m = media();
    File file = new File(fixture.dir, "shot.bmp");
    fixture.nextFile = file;
    // Registered before fire, since fire blocks inside the modal dialog until the watcher clicks
    // OK.
    answer(d -> {
      select(d, "Custom");
      List<ValueField<?>> flds = fields(d);
      flds.get(0).setText("320");
      flds.get(1).setText("200");
      // Unchecked so that nothing is opened for the file once it is written.
      uncheckWhenFinished(d);
      clickOk(d);
    });
    fire(m.createScreenshot);

    for (String ext : new String[] { "bmp", "jpg", "png", "tga", "tif" }) {
      // Every one of the five image types must be offered by a filter other than accept-all.
      assertTrue(ext, offers(fixture.lastChooser, ext));
    }
    // With no earlier screenshot, the proposed path lies in the results folder, starts with the
    // folder name and ends in .png.
    assertGenerated(chooserPaths.get(0), ".png");
    // The image may be written after the action returns, so the file is polled until ImageIO reads
    // it.
    BufferedImage img = poll(() -> ImageIO.read(file));
    assertEquals(new Dimension(320, 200), new Dimension(img.getWidth(), img.getHeight()));
    // A fresh TeciProps over the same file shows that size and flag were saved to disk, not only
    // held in memory.
    IPropertySet prefs = MVPrefs.loadScreenshotPrefs(new TeciProps(fixture.prefsFile));
    assertEquals(new Dimension(320, 200), prefs.get(ScreenshotPnl.SIZE));
    assertFalse(prefs.get(ScreenshotPnl.VIEW_WHEN_FINISHED));

    // A null nextFile makes the chooser cancel; only the second proposed path is checked, now
    // ending in .bmp, the type just written.
    fixture.nextFile = null;
    fire(m.createScreenshot);
    assertGenerated(chooserPaths.get(1), ".bmp");
  }

  @Test
  public void movieWritesFramesOverTimeRangeAtDialogRateAndRemembersSettings() throws Throwable {
    MVMedia m = media();
    File file = new File(fixture.dir, "movie.avi");
    fixture.nextFile = file;
    answer(d -> {
      // The preset sets 1280x720 and 24 fps together.
      select(d, "720p 24fps (1280x720)");
      uncheckWhenFinished(d);
      clickOk(d);
    });
    fire(m.createMovie);
    assertTrue(offers(fixture.lastChooser, "avi"));

    String last = String.format("frame at %.3f s", 10.0);
    // Polled until the file holds the line for 10 s, the end of the time range, so the whole movie
    // has been written.
    String text = poll(() -> Optional.of(Files.readString(file.toPath())).filter(t -> t.contains(last)).orElse(null));
    for (String l : new String[] { "compressor: Uncompressed", "size: 1280x720", "framerate: 24.0", String.format("frame at %.3f s", 0.0) }) {
      assertTrue(l, text.contains(l));
    }
    // 0 s to 10 s at 24 fps, both ends included, is 10 * 24 + 1 = 241 frames; the split with limit
    // -1 keeps a trailing piece, so pieces minus one counts the lines.
    assertEquals(10 * 24 + 1, text.split("frame at ", -1).length - 1);

    // Loaded with the AVI compressor list, the same list the movie panel is built with.
    IPropertySet prefs = MVPrefs.loadMoviePrefs(new TeciProps(fixture.prefsFile), comps());
    assertEquals(new Dimension(1280, 720), prefs.get(MoviePnl.SIZE));
    assertEquals(24, prefs.get(MoviePnl.FRAMERATE).get(FPS), 1e-9);
    assertEquals("Uncompressed", prefs.get(MoviePnl.COMPRESSOR).get(IVideoCompressor.DESCRIPTION));
  }

  @Test
  public void liveVideoRecordsPausesStopsAndRefusesOtherMedia() throws Throwable {
    MVMedia m = media();
    // Buttons are found by their translated tool tips.
    JButton rec = button(f, "Start Recording Video"), stop = button(f, "Stop Recording Video");
    File file = new File(fixture.dir, "live.wmv");
    fixture.nextFile = file;
    // The live video dialog only needs OK.
    answer(MediaTest::clickOk);
    edt(rec::doClick);
    // Live video offers wmv and not avi.
    assertTrue(offers(fixture.lastChooser, "wmv"));
    assertFalse(offers(fixture.lastChooser, "avi"));
    assertEquals(RECORDING, session.get(VIDEO_RECORD));
    assertTrue(stop.isEnabled());
    // While recording, the record button turns into pause and stop becomes usable.
    assertEquals("PauseRec", rec.getText());

    // Cleared, so a null at the end proves that neither action asked for a chooser.
    fixture.lastChooser = null;
    fixture.nextFile = null;
    List<Integer> kinds = new ArrayList<>();
    // While recording, each of the two actions must show an error dialog, which is dismissed with
    // OK.
    for (Action a : new Action[] { m.createMovie, m.createScreenshot }) {
      answer(d -> {
        kinds.add(find(d, JOptionPane.class, o -> true).getMessageType());
        clickOk(d);
      });
      fire(a);
    }
    assertEquals(List.of(JOptionPane.ERROR_MESSAGE, JOptionPane.ERROR_MESSAGE), kinds);
    assertNull(fixture.lastChooser);

    // A second click pauses, and the button offers recording again.
    edt(rec::doClick);
    assertEquals(PAUSED, session.get(VIDEO_RECORD));
    assertEquals("Record", rec.getText());

    // Stop ends the recording and disables itself; the file then names the compressor and a live
    // frame rate.
    edt(stop::doClick);
    assertEquals(STOPPED, session.get(VIDEO_RECORD));
    assertFalse(stop.isEnabled());
    String text = Files.readString(file.toPath());
    assertTrue(text, text.contains("compressor: Windows Media Video 9") && text.contains("framerate: live"));
  }

  @Test
  public void panelsChoosePresetFromLoadedSizeAndRateAndSaveTheFields() throws Throwable {
    // Panels are built, loaded and saved directly on the event thread, with no dialog shown.
    edt(() -> {
      MoviePnl mp = moviePnl();
      // 1280x720 at 30 fps matches a preset, so the combo shows it and the custom fields are
      // hidden.
      mp.load(movieProps(1280, 720, 30, 0, 10));
      assertEquals("720p 30fps (1280x720)", shown(mp));
      assertFalse(fields(mp).get(0).isVisible());
      // The same size at 25 fps matches no preset, so Custom is shown and its fields appear.
      mp.load(movieProps(1280, 720, 25, 0, 10));
      assertEquals("Custom", shown(mp));
      assertTrue(fields(mp).get(0).isVisible());
      fields(mp).get(0).setText("1000");
      // save reads the visible fields: the edited width 1000 with the loaded height 720 and rate
      // 25.
      assertEquals(new Dimension(1000, 720), saved(mp).get(MoviePnl.SIZE));
      assertEquals(25, saved(mp).get(MoviePnl.FRAMERATE).get(FPS), 1e-9);

      // Screenshot presets are matched on size alone.
      ScreenshotPnl sp = new ScreenshotPnl(() -> new Dimension(10, 10));
      PropertySet in = new PropertySet();
      in.set(ScreenshotPnl.SIZE, new Dimension(1280, 720));
      sp.load(in);
      assertEquals("HD 720 (1280x720)", shown(sp));
      assertFalse(fields(sp).get(0).isVisible());
      in.set(ScreenshotPnl.SIZE, new Dimension(1000, 500));
      sp.load(in);
      assertEquals("Custom", shown(sp));
      // The second field is the height; after saving, 1000x500 becomes 1000x600.
      assertTrue(fields(sp).get(1).isVisible());
      fields(sp).get(1).setText("600");
      sp.save(in);
      assertEquals(new Dimension(1000, 600), in.get(ScreenshotPnl.SIZE));
    });
  }

  @Test
  public void movieValidationRefusesEmptyTimeRangeAndRoundsCustomSizeOnFocus() throws Throwable {
    edt(() -> {
      MoviePnl p = moviePnl();
      // A range from 5 s to 5 s is empty: the start must lie below the end.
      p.load(movieProps(1280, 720, 30, 5, 5));
      assertFalse("start not below end", p.validateData(false, false));
      p.load(movieProps(1280, 720, 30, 4, 5));
      assertTrue(p.validateData(false, false));
      fields(p).get(3).setText(""); // the speed, which needs a value
      assertFalse("empty speed", p.validateData(false, false));

      p.load(movieProps(1001, 501, 30, 0, 10));
      // With the second flag set, 1001x501 is saved as 1004x504; the reload and check below show
      // that the size stays 1001x501 without the flag.
      assertTrue(p.validateData(false, true));
      assertEquals(new Dimension(1004, 504), saved(p).get(MoviePnl.SIZE));
      // Reloaded, because the previous validation changed the fields.
      p.load(movieProps(1001, 501, 30, 0, 10));
      assertTrue(p.validateData(false, false));
      assertEquals(new Dimension(1001, 501), saved(p).get(MoviePnl.SIZE));
    });
  }

  @SuppressWarnings("unchecked")
  private static <T> T on(Callable<T> c) throws Throwable {
    Object[] r = { null };
    edt(() -> r[0] = c.call());
    return (T) r[0];
  }

  private MVMedia media() throws Throwable {
    // Sets f, which fire needs, so media() must run before any action is fired.
    MVMedia m = on(() -> bound(new MVMedia(fixture.mediator, scene)));
    f = show(m::createRecordUI);
    return m;
  }

  private <T extends IBindable> T bound(T b) {
    b.connect();
    return b;
  }

  /**
   * Builds the content on the event thread and shows it in a packed, visible frame.
   */
  private static JFrame show(Callable<Component> content) throws Throwable {
    return on(() -> {
      JFrame f = new JFrame();
      f.add(content.call());
      f.pack();
      f.setVisible(true);
      return f;
    });
  }

  private void fire(Action a) throws Throwable {
    // edt returns only when the action, including any modal dialog it opened, has finished; a
    // failure recorded by the answer is then rethrown.
    edt(() -> a.actionPerformed(new ActionEvent(f.getContentPane(), ActionEvent.ACTION_PERFORMED, "")));
    if (answerError != null) {
      throw answerError;
    }
  }

  /** When the answer throws, the dialog is closed and the error kept; no answer after the test. */
  private void answer(Consumer<JDialog> a) {
    Fixture.answerDialog(d -> {
      try {
        // After tearDown a leftover watcher still fires; it does nothing then.
        if (over) {
          return;
        }
        a.accept(d);
      } catch (Throwable t) {
        answerError = t;
        // Closing the dialog lets the blocked action return, so fire can rethrow the error.
        d.dispose();
      }
    });
  }

  /**
   * Up to 100 tries 50 ms apart, about 5 s; an exception and a null result both count as not ready
   * yet.
   */
  private static <T> T poll(Callable<T> c) throws Exception {
    for (int i = 0; i < 100; i++) {
      try {
        T v = c.call();
        if (v != null) {
          return v;
        }
      } catch (Exception e) { // not complete yet
      }
      Thread.sleep(50);
    }
    throw new AssertionError("not written in time");
  }

  private List<Boolean> flags() {
    return List.of(session.get(DRAW_WIREFRAME), session.get(DRAW_MATERIALS), session.get(DRAW_OUTLINES));
  }

  private long count(Object key) {
    return fixture.keys.stream().filter(key::equals).count();
  }

  /**
   * Example: in folder run1, a name such as "run1 …" ending in the extension passes; the parent
   * must be the folder itself.
   */
  private void assertGenerated(String path, String ext) {
    File p = new File(path);
    assertEquals(fixture.dir.getAbsoluteFile(), p.getParentFile());
    assertTrue(path, p.getName().startsWith(fixture.dir.getName() + " ") && path.endsWith(ext));
  }

  private static boolean offers(guiFileChooser fc, String ext) {
    for (FileFilter ff : fc.getChoosableFileFilters()) {
      // The accept-all filter accepts every name, so it would make every extension look offered.
      if (ff != fc.getAcceptAllFileFilter() && ff.accept(new File("a." + ext))) {
        return true;
      }
    }
    return false;
  }

  private static JButton button(Container c, String tip) {
    // Tool tips are translated, so the key is passed through Intl before comparing.
    return find(c, JButton.class, b -> Intl.intl(tip).equals(b.getToolTipText()));
  }

  private static void clickOk(Container d) {
    find(d, JButton.class, b -> OK.equals(b.getText())).doClick();
  }

  private static void uncheckWhenFinished(Container d) {
    find(d, JCheckBox.class, b -> b.getText().contains("when finished")).setSelected(false);
  }

  @SuppressWarnings({ "unchecked", "rawtypes" })
  private static String text(JComboBox c, int i) {
    // The combo's visible text comes from its renderer rather than from the item itself; a new
    // JList is passed as the list being drawn.
    return ((JLabel) c.getRenderer().getListCellRendererComponent(new JList(), c.getItemAt(i), i, false, false)).getText();
  }

  private static String shown(Container p) {
    // Uses the first combo in the tree, which suits panels and tool bars holding one combo.
    JComboBox<?> c = find(p, JComboBox.class, x -> true);
    return text(c, c.getSelectedIndex());
  }

  private static void select(Container p, String t) {
    JComboBox<?> c = find(p, JComboBox.class, x -> true);
    for (int i = 0; i < c.getItemCount(); i++) {
      if (text(c, i).equals(t)) {
        c.setSelectedIndex(i);
        return;
      }
    }
    // Fails the test at once instead of leaving the old selection in place.
    fail("no item " + t);
  }

  /**
   * Depth-first in component order, so indexes match on-screen order; the children of a ValueField
   * are not searched.
   */
  private static List<ValueField<?>> fields(Container root) {
    List<ValueField<?>> out = new ArrayList<>();
    for (Component c : root.getComponents()) {
      if (c instanceof ValueField) {
        out.add((ValueField<?>) c);
      } else if (c instanceof Container) {
        out.addAll(fields((Container) c));
      }
    }
    return out;
  }

  private static List<IVideoCompressor> comps() {
    return new VideoCompressors().getCompressors(Type.AVI);
  }

  private static MoviePnl moviePnl() {
    // Preview size 10x10, seconds as time unit and a 0 s to 10 s range, the span of the fixture's
    // occupants.
    return new MoviePnl(Type.AVI, comps(), () -> new Dimension(10, 10),
        () -> SI.SECOND, new UnitDouble(0, SI.SECOND), new UnitDouble(10, SI.SECOND));
  }

  private static PropertySet movieProps(int w, int h, double fps, double t0, double t1) {
    PropertySet p = new PropertySet();
    p.set(MoviePnl.COMPRESSOR, comps().get(0));
    p.set(MoviePnl.SIZE, new Dimension(w, h));
    p.set(MoviePnl.FRAMERATE, new UnitDouble(fps, FPS));
    // The time range is a two-element array: start, then end.
    p.set(MoviePnl.TRANGE, new UnitDouble[] { new UnitDouble(t0, SI.SECOND), new UnitDouble(t1, SI.SECOND) });
    return p;
  }

  private static PropertySet saved(MoviePnl p) {
    // Writes the panel's current fields into a new set, so each call reflects any edits made since
    // loading.
    PropertySet out = new PropertySet();
    p.save(out);
    return out;
  }
}
