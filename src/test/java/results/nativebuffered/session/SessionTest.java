/*
 * Tests the session through the Fixture's API, session and preferences, covering several areas. It
 * checks attaching results and rejecting folders without them, passing commands to the engine,
 * property defaults with their events, preset cameras, selection, the update loop with animators,
 * and file names and video settings kept across a restart. The fixture collects fired event keys
 * in fx.keys, so most tests check both the new state and exactly which events arrived. Property
 * and camera changes are made on the event thread through Fixture.edt.
 */
package results.nativebuffered.session;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import results.Fixture;
import results.api.FileType;
import results.api.IApi;
import results.nativebuffered.mv.MVPrefs;
import results.nativebuffered.mv.ResultsSceneView;
import results.nativebuffered.session.Session.PredefCamera;
import results.nativebuffered.session.Session.VideoRecState;

import thunderheadeng.scene3d.nativebuffered.Camera;
import thunderheadeng.scene3d.nativebuffered.VideoCompressors;
import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.TeciProps;
import thunderheadeng.video.IVideoCompressor;
import thunderheadeng.video.IVideoCompressors;

public class SessionTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private Fixture fx;

  @Before
  public void setUp() throws Exception {
    // Results are not attached here, so each test starts from an empty session and attaches only
    // when it needs results.
    fx = new Fixture(tmp.getRoot());
  }

  @Test
  public void attachingResultsAnswersTheirVariablesAndFiresTheEvent() throws Exception {
    // attach answers the output variables of the fixture's results, here only speed, and the time
    // range then spans 0 s to 10 s.
    assertEquals(List.of("speed"), fx.attach());
    assertTrue(fx.keys.contains(results.api.Events.PATHFINDER_RESULTS_ATTACHED));
    assertArrayEquals(new double[] { 0, 10 }, fx.session.get(Session.TIME_RANGE), 0);
  }

  @Test
  public void attachingAFolderWithoutResultsFails() throws Exception {
    // Three bad folders: no occupants.csv at all (null), a header lacking y and z, and a position
    // that is not a number; each must throw IOException.
    for (String csv : new String[] { null, "t,id,x\n0,a,1\n", "time,id,x,y,z\n0,a,one,0,0\n" }) {
      File dir = tmp.newFolder();
      if (csv != null) {
        Files.writeString(new File(dir, "occupants.csv").toPath(), csv);
      }
      try {
        fx.api.attachResults(fx.session, IApi.ResultsType.PATHFINDER, dir.getPath(), new ArrayList<>());
        fail("attached " + csv);
      } catch (IOException expected) {
      }
    }
    // No failed attach may fire the attached event or any other.
    assertTrue(fx.keys.isEmpty());
  }

  @Test
  public void commandsReachTheEngine() {
    // The engine's echo of the command goes to System.out, which is swapped for a buffer and
    // restored in finally so that a throwing call cannot leave later tests writing into it.
    PrintStream out = System.out;
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    System.setOut(new PrintStream(bytes, true));
    try {
      fx.api.executeCommand(fx.session, "play fast");
    } finally {
      System.setOut(out);
    }
    assertTrue(bytes.toString(), bytes.toString().contains("play fast"));
  }

  @Test
  public void propertiesStartFromTheirDefaultsAndFireTheirEvents() throws Exception {
    // Read before any set, these values are the property defaults.
    assertEquals(true, fx.session.get(Session.DRAW_MATERIALS));
    assertEquals(VideoRecState.STOPPED, fx.session.get(Session.VIDEO_RECORD));
    Fixture.edt(() -> fx.session.set(Session.DRAW_WIREFRAME, true));
    assertEquals(true, fx.session.get(Session.DRAW_WIREFRAME));
    // One set must fire exactly one event, keyed by that property.
    assertEquals(List.of(Session.DRAW_WIREFRAME), fx.keys);
  }

  @Test
  public void presetCamerasAreTheSameObjectsAndTheCameraStartsAsThePerspectiveOne() throws Exception {
    Camera top = fx.session.getPredefCamera(PredefCamera.ORTHO_TOP);
    // Each preset kind answers the same Camera object on every call, and different kinds answer
    // different objects.
    assertSame(top, fx.session.getPredefCamera(PredefCamera.ORTHO_TOP));
    assertNotSame(top, fx.session.getPredefCamera(PredefCamera.ORTHO_FRONT));
    // The session camera starts as the perspective preset object itself.
    assertSame(fx.session.getPredefCamera(PredefCamera.PERSPECTIVE), fx.session.get(Session.CAMERA));
    Fixture.edt(() -> fx.session.set(Session.CAMERA, top));
    assertSame(top, fx.session.get(Session.CAMERA));
    assertEquals(List.of(Session.CAMERA), fx.keys);
  }

  @Test
  public void selectingSeveralObjectsSelectsEachOneAndReattachingClearsTheSelection() throws Exception {
    fx.attach();
    Fixture.edt(() -> {
      ResultsSceneView scene = new ResultsSceneView(fx.session);
      // Selecting everything and then clearing yields the occupant objects without the test having
      // to know them beforehand.
      Object[] agents = selectAll(scene);
      fx.session.getSelection().clear();
      assertTrue(fx.session.getSelection().isEmpty());
      // Comparing against all of agents assumes the fixture holds exactly two occupants, and the
      // list must come back in the order they were selected.
      fx.session.getSelection().select(agents[0], agents[1]);
      assertEquals(List.of(agents), new ArrayList<>(fx.session.getSelection().getSelection()));
      fx.session.getSelection().deselect(agents[1]);
      assertEquals(List.of(agents[0]), new ArrayList<>(fx.session.getSelection().getSelection()));
    });
    // Attaching again, outside the event thread, must leave the selection empty.
    fx.attach();
    assertTrue(fx.session.getSelection().isEmpty());
  }

  /** Selects every occupant with a box pick that holds everything; answers them. */
  private Object[] selectAll(ResultsSceneView scene) {
    // A hull with no planes is passed, and false replaces the selection rather than appending to
    // it.
    scene.pickBox(new thunderheadeng.geometry.ConvexHull(new thunderheadeng.geometry.Plane3d[0]), false);
    return fx.session.getSelection().getSelection().toArray();
  }

  @Test
  public void anUpdateRunsThroughTheNativeBridgeOncePerWakeUpAndAgainWhileAnAnimatorIsRunning() throws Exception {
    AtomicInteger ran = new AtomicInteger();
    // The animator answers true while its count is under 3, asking for further updates. One
    // wake-up therefore runs it 3 times (true after 1 and 2, false after 3), and the next wake-up
    // runs it once more, to 4, since 4 < 3 is false.
    fx.session.addAnimator(s -> {
      assertSame(fx.session, s);
      return ran.incrementAndGet() < 3;
    });
    fx.session.wakeUp();
    // The updates run on the event thread after wakeUp posts them, so the sleep and the empty edt
    // call let queued work finish before counting.
    Thread.sleep(300);
    Fixture.edt(() -> { });
    assertEquals(3, ran.get());
    fx.session.wakeUp();
    Thread.sleep(300);
    Fixture.edt(() -> { });
    assertEquals(4, ran.get());
  }

  @Test
  public void lastFilesAndVideoSettingsSurviveARestart() throws Exception {
    // Commits a screenshot path, then saves a WMV live-video compressor at quality 0.5 into the
    // fixture's preferences.
    fx.mediator.filenames.commitPath(FileType.SCREENSHOT, new File(fx.dir, "view.jpg").getPath());
    IVideoCompressor wmv = new VideoCompressors().getCompressors(IVideoCompressors.Type.WMV).get(0);
    wmv.set(IVideoCompressor.QUALITY, new UnitDouble(0.5, org.jscience.physics.units.Unit.ONE));
    MVPrefs.LIVEVIDEO_COMPRESSOR.save(fx.prefs, wmv);

    // Reading the preferences file afresh into a second Filenames stands for a restart, and the
    // anonymous Fixture only swaps in those reloaded preferences.
    TeciProps prefs = new TeciProps(fx.prefsFile);
    Filenames names = new Filenames(new Fixture(tmp.getRoot()) {
      @Override
      public TeciProps getPreferences() {
        return prefs;
      }
    });
    // Both next paths must land in the folder of the committed screenshot, each with the extension
    // of its type.
    assertEquals(new File(fx.dir, "run1.jpg").getAbsolutePath(), names.generatePath(FileType.SCREENSHOT, false));
    assertEquals(new File(fx.dir, "run1.wmv").getAbsolutePath(), names.generatePath(FileType.MOVIE, false));
    // The compressor is loaded from the WMV list and must keep the saved quality exactly.
    IVideoCompressor loaded = MVPrefs.LIVEVIDEO_COMPRESSOR.load(prefs, new VideoCompressors().getCompressors(IVideoCompressors.Type.WMV));
    assertEquals(0.5, loaded.get(IVideoCompressor.QUALITY).get(org.jscience.physics.units.Unit.ONE), 0);
  }
}
