// Native results engine stand-in, the ResultsSceneView part: draws each occupant as a dot where the
// session's camera puts it (the selected ones ringed) on a plain background, picks, frames cameras,
// and writes screenshots and movies. A movie file here is the stand-in's own plain text: a header,
// then one line per frame with its results time; the renderer is not rebuilt.
package engine;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiPredicate;

import javax.imageio.ImageIO;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import results.nativebuffered.data.pathfinder.Agent;
import results.nativebuffered.mv.ResultsSceneView;
import results.nativebuffered.session.Session;

import thunderheadeng.geometry.AABox;
import thunderheadeng.geometry.ConvexHull;
import thunderheadeng.geometry.Plane3d;
import thunderheadeng.io.FilenameManager;
import thunderheadeng.io.nativexfer.Native;
import thunderheadeng.scene3d.nativebuffered.Camera;
import thunderheadeng.scene3d.nativebuffered.IRenderSurface;
import thunderheadeng.video.IVideoCompressor;

public class SceneViewSide {
  /** How near, in pixels, a click must come to an occupant's dot to pick it. */
  private static final double PICK_PIXELS = 8;

  private static final Map<ResultsSceneView, SceneViewSide> s_views = new HashMap<>();

  final SessionSide session;
  final IRenderSurface surface;
  private volatile boolean d_dirty = true;

  private SceneViewSide(SessionSide session, IRenderSurface surface) {
    this.session = session;
    this.surface = surface;
  }

  static void call(Object self, Object id, Deque<Object> args) throws IOException {
    String name = ((Enum<?>) id).name();
    if (name.equals("init")) {
      SceneViewSide v = new SceneViewSide(SessionSide.of((Session) ApiSide.next(args)), ApiSide.next(args));
      synchronized (SceneViewSide.class) {
        s_views.put((ResultsSceneView) self, v);
      }
      v.session.views.add(v);
      return;
    }
    SceneViewSide v;
    synchronized (SceneViewSide.class) {
      v = s_views.get(self);
    }
    switch (name) {
      case "render":
        v.render();
        break;
      case "markDirty":
        v.d_dirty = true;
        v.session.session.wakeUp();
        break;
      case "getBounds":
        AABox b = v.session.bounds((Integer) ApiSide.next(args) == 1);
        Native.manager.reply(b.min.x, b.min.y, b.min.z, b.max.x, b.max.y, b.max.z);
        break;
      case "resetCamera":
        AABox box = new AABox(point(args), point(args));
        Vector3d dir = new Vector3d(point(args)), up = new Vector3d(point(args));
        int n = ApiSide.next(args);
        for (int i = 0; i < n; i++) {
          ((Camera) ApiSide.next(args)).frame(box, dir, up);
        }
        v.session.fire(19);
        break;
      case "animateFloors":
        ApiSide.next(args); // the time the floors take to move; floors aren't drawn
        break;
      case "createScreenshot":
        ApiSide.next(args);
        String file = ApiSide.next(args);
        int w = ApiSide.next(args), h = ApiSide.next(args);
        v.screenshot(file, w, h);
        break;
      case "pickPoint":
        Point3d origin = point(args);
        point(args); // the far end of the ray, which shows at the same pixel
        v.pickPoint(origin, ApiSide.next(args));
        break;
      case "pickBox":
        int count = ApiSide.next(args);
        double[] pl = ApiSide.next(args);
        Plane3d[] planes = new Plane3d[count / 4];
        for (int i = 0; i < planes.length; i++) {
          planes[i] = new Plane3d(pl[4 * i], pl[4 * i + 1], pl[4 * i + 2], pl[4 * i + 3]);
        }
        ConvexHull hull = new ConvexHull(planes);
        v.pick((a, p) -> hull.contains(p), ApiSide.next(args));
        break;
      default:
        throw new IllegalArgumentException("no ResultsSceneView method " + id);
    }
  }

  private static Point3d point(Deque<Object> args) {
    return new Point3d(ApiSide.<Double>next(args), ApiSide.<Double>next(args), ApiSide.<Double>next(args));
  }

  //
  // drawing
  //

  /** Draws the occupants as the session's camera sees them on a w by h image. */
  private BufferedImage draw(int w, int h) {
    BufferedImage img = new BufferedImage(Math.max(w, 1), Math.max(h, 1), BufferedImage.TYPE_INT_RGB);
    Graphics2D g = img.createGraphics();
    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    g.setColor(new Color(0xF4F4F0));
    g.fillRect(0, 0, w, h);
    Camera cam = session.get(Session.CAMERA);
    Map<Agent, Point3d> pos = session.positions(false);
    List<Object> selected;
    synchronized (session) {
      selected = new ArrayList<>(session.selection);
    }
    g.setStroke(new BasicStroke(2));
    for (Map.Entry<Agent, Point3d> e : pos.entrySet()) {
      Point3d s = cam.toScreen(e.getValue(), w, h);
      if (s.z < 0 || s.z > 1) {
        continue;
      }
      int x = (int) Math.round(s.x), y = (int) Math.round(s.y);
      g.setColor(new Color(0x2060C0));
      g.fillOval(x - 4, y - 4, 8, 8);
      if (selected.contains(e.getKey())) {
        g.setColor(Color.RED);
        g.drawOval(x - 8, y - 8, 16, 16);
      }
    }
    g.dispose();
    return img;
  }

  private void render() {
    d_dirty = false;
    surface.present(draw(surface.getWidth(), surface.getHeight()));
    session.rendered();
  }

  void renderIfDirty() {
    if (d_dirty) {
      render();
    }
  }

  private void screenshot(String file, int w, int h) throws IOException {
    String ext = FilenameManager.splitFilename(file)[1].toLowerCase();
    if (!ImageIO.getImageWritersBySuffix(ext).hasNext()) {
      throw new IOException("cannot write images of the type \"" + ext + "\"");
    }
    if (!ImageIO.write(draw(w, h), ext, new File(file))) {
      throw new IOException("cannot write " + file);
    }
  }

  //
  // picking
  //

  private void pickPoint(Point3d origin, boolean append) {
    Camera cam = session.get(Session.CAMERA);
    int w = surface.getWidth(), h = surface.getHeight();
    Point3d click = cam.toScreen(origin, w, h);
    Agent nearest = null;
    double best = PICK_PIXELS;
    for (Map.Entry<Agent, Point3d> e : session.positions(false).entrySet()) {
      Point3d s = cam.toScreen(e.getValue(), w, h);
      double d = Math.hypot(s.x - click.x, s.y - click.y);
      if (d <= best && s.z >= 0 && s.z <= 1) {
        best = d;
        nearest = e.getKey();
      }
    }
    Agent picked = nearest;
    pick((a, p) -> a == picked, append);
  }

  /** Selects the occupants that pass the test, replacing the selection unless appending. */
  private void pick(BiPredicate<Agent, Point3d> inside, boolean append) {
    List<Object> hit = new ArrayList<>(), others = new ArrayList<>();
    for (Map.Entry<Agent, Point3d> e : session.positions(false).entrySet()) {
      (inside.test(e.getKey(), e.getValue()) ? hit : others).add(e.getKey());
    }
    if (!append) {
      session.setSelected(others, false);
    }
    session.setSelected(hit, true);
  }

  //
  // movies
  //

  static void writeMovieHeader(Writer w, IVideoCompressor codec, int width, int height, double framerate) throws IOException {
    w.write(String.format("movie of the results engine stand-in%ncompressor: %s%nsize: %dx%d%nframerate: %s%n",
        codec.get(IVideoCompressor.DESCRIPTION), width, height, Double.isNaN(framerate) ? "live" : framerate));
  }

  static void writeFrame(Writer w, double time) throws IOException {
    w.write(String.format("frame at %.3f s%n", time));
  }

  /**
   * The native createMovie, through the JNI bridge: one frame per 1/framerate seconds of movie,
   * which shows speed times as many seconds of results; progress goes to the buffer's first double.
   */
  public static void createMovie(int handle, int session, String filename, ByteBuffer progress, int codec, int width,
      int height, double framerate, double speed, double tmin, double tmax, boolean lod) throws IOException {
    int frames = (int) Math.floor((tmax - tmin) / speed * framerate + 1e-9) + 1;
    try (Writer w = new FileWriter(filename)) {
      writeMovieHeader(w, (IVideoCompressor) Native.lookup(codec), width, height, framerate);
      for (int i = 0; i < frames; i++) {
        writeFrame(w, tmin + i * speed / framerate);
        progress.putDouble(0, (i + 1.0) / frames);
      }
    }
  }
}
