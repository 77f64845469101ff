/*
 * Tests ResultsSceneView against a session whose results the Fixture attaches before each test,
 * covering object bounds at a time, camera resets, screenshots and movies. The view is built on
 * the Swing event thread through Fixture.edt, and the calls that touch session time or cameras run
 * there too. The screenshot and movie calls run on the test thread and are checked only through
 * the files they write.
 */
package results.nativebuffered.mv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import results.Fixture;
import results.nativebuffered.session.Session;
import results.nativebuffered.session.Session.PredefCamera;

import thunderheadeng.geometry.AABox;
import thunderheadeng.scene3d.nativebuffered.Camera;
import thunderheadeng.scene3d.nativebuffered.VideoCompressors;
import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.TaskProgress;
import thunderheadeng.video.IVideoCompressors;

public class SceneViewTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private Fixture fx;
  private ResultsSceneView scene;

  @Before
  public void setUp() throws Exception {
    fx = new Fixture(tmp.getRoot());
    fx.attach();
    // Building the view inside edt keeps its construction on the event thread, where the bounds
    // and reset calls below also run.
    Fixture.edt(() -> scene = new ResultsSceneView(fx.session));
  }

  @Test
  public void boundsHoldTheObjectsAtTheCurrentTimeOrTheSelectedOnes() throws Exception {
    Fixture.edt(() -> {
      // Bounds follow the occupants' positions at the session time, so the time is set first; the
      // box from (0,0,0) to (10,5,0) is what the fixture's results are expected to give at 10 s.
      fx.session.set(Session.TIME, 10.0);
      AABox all = scene.getBounds(ResultsSceneView.ObjectSet.ALL);
      assertEquals(new Point3d(0, 0, 0), all.min);
      assertEquals(new Point3d(10, 5, 0), all.max);
      // Nothing has been selected since attaching, so the selected set must give an empty box.
      assertTrue(scene.getBounds(ResultsSceneView.ObjectSet.SELECTED).isEmpty());
    });
  }

  @Test
  public void aResetLooksAlongTheDirectionAndFramesTheBox() throws Exception {
    Camera top = fx.session.getPredefCamera(PredefCamera.ORTHO_TOP);
    Camera persp = fx.session.getPredefCamera(PredefCamera.PERSPECTIVE);
    AABox box = new AABox(new Point3d(0, 0, 0), new Point3d(10, 5, 0));
    Fixture.edt(() -> {
      // Direction (0,1,-1) with up (0,0,1) is applied to both preset cameras in one call;
      // normalised, the direction is (0, 0.7071, -0.7071), which the loop below checks through its
      // x and y.
      scene.resetCamera(box, new Vector3d(0, 1, -1), new Vector3d(0, 0, 1), List.of(top, persp));
      scene.render(); // sends the queued reset
    });
    for (Camera c : List.of(top, persp)) {
      Vector3d v = c.getViewVector();
      v.normalize();
      assertEquals(0, v.x, 1e-9);
      assertEquals(Math.sqrt(0.5), v.y, 1e-9);
      // Both corners and the centre must project inside a 400 by 300 screen, proving each camera
      // framed the whole box; a failure message names the camera and the screen point.
      for (Point3d p : new Point3d[] { box.min, box.max, box.getCenter() }) {
        Point3d s = c.toScreen(p, 400, 300);
        assertTrue(c + " " + s, s.x >= 0 && s.x <= 400 && s.y >= 0 && s.y <= 300);
      }
    }
    // The reset must also have fired the camera reset event once the render sent it.
    assertTrue(fx.keys.contains(results.api.Events.CAMERA_RESET));
  }

  @Test
  public void aScreenshotIsWrittenAtTheAskedSizeInTheFormatOfItsExtension() throws Exception {
    File png = new File(tmp.getRoot(), "shot.png");
    // The png extension chooses the image format, and the image must have the size asked for.
    scene.createScreenshot(fx.session, png.getPath(), new Dimension(320, 200), false);
    BufferedImage img = ImageIO.read(png);
    assertEquals(320, img.getWidth());
    assertEquals(200, img.getHeight());
  }

  @Test
  public void aMovieHasOneFramePerStepOfItsRangeAndReportsItsProgress() throws Exception {
    File movie = new File(tmp.getRoot(), "movie.avi");
    TaskProgress task = new TaskProgress();
    UnitDouble[] range = { new UnitDouble(2, SI.SECOND), new UnitDouble(6, SI.SECOND) };
    // Range 2 s to 6 s, 640 by 480, 5 frames a second and speed 2, with the first AVI compressor
    // listed.
    scene.createMovie(fx.session, task, movie.getPath(), new VideoCompressors().getCompressors(IVideoCompressors.Type.AVI).get(0),
        new Dimension(640, 480), new UnitDouble(5, Unit.ONE.divide(SI.SECOND)), 2, range, false);
    List<String> frames = Files.readAllLines(movie.toPath()).stream().filter(l -> l.startsWith("frame at")).toList();
    // 4 s of results at speed 2 last 2 s: 10 steps at 5 frames a second
    assertEquals(11, frames.size());
    assertEquals("frame at 6.000 s", frames.get(10));
    // Progress must end at exactly 1 after the last frame.
    assertEquals(1, task.getProgress(), 0);
  }
}
