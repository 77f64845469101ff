// Native results engine stand-in, the Session part: a session's properties, cameras, occupants,
// selection and live video, the events it fires, and the update natives that the JNI bridge hands
// on here.
package engine;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.SwingUtilities;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import results.nativebuffered.data.pathfinder.Agent;
import results.nativebuffered.session.Session;
import results.nativebuffered.session.Session.VideoRecState;

import thunderheadeng.geometry.AABox;
import thunderheadeng.io.nativexfer.Native;
import thunderheadeng.io.nativexfer.NativeArrayInfo;
import thunderheadeng.scene3d.nativebuffered.Camera;
import thunderheadeng.scene3d.nativebuffered.PerspectiveCamera;
import thunderheadeng.util.RProp;
import thunderheadeng.video.IVideoCompressor;

/**
 * Keeps one SessionSide per Session in a static map, built on first lookup with each listed
 * property at its default and the camera set to the perspective preset. set and setSelected store
 * changes under the object's lock and then fire the event listed for them. fire runs the
 * translation on the Swing event thread, and posts it there when called from another thread.
 */
public class SessionSide {
  private static final Map<Session, SessionSide> s_sessions = new HashMap<>();
  private static int s_nextKey = -1;

  /** The properties with the PFEvent id that a change of each fires. */
  private static final Object[][] PROPS = { { Session.CAMERA, 20 }, { Session.DRAW_MATERIALS, 16 },
      { Session.DRAW_OUTLINES, 16 }, { Session.DRAW_WIREFRAME, 16 }, { Session.WALL_HEIGHT, 14 },
      { Session.FLOOR_SEP, 13 }, { Session.VIDEO_RECORD, 15 }, { Session.TIME, 6 }, { Session.TIME_LOOP, 6 },
      { Session.STATE, 21 }, { Session.TIME_SCALE, 22 } };

  /** An occupant and its positions by time. */
  static class Track {
    final Agent agent;
    final TreeMap<Double, Point3d> points = new TreeMap<>();

    Track(Agent agent) {
      this.agent = agent;
    }

    /** The position at time t, between the nearest two known ones. */
    Point3d at(double t) {
      Map.Entry<Double, Point3d> lo = points.floorEntry(t), hi = points.ceilingEntry(t);
      if (lo == null || hi == null || lo.getKey().equals(hi.getKey())) {
        return new Point3d((lo != null ? lo : hi).getValue());
      }
      Point3d p = new Point3d();
      p.interpolate(lo.getValue(), hi.getValue(), (t - lo.getKey()) / (hi.getKey() - lo.getKey()));
      return p;
    }
  }

  final Session session;
  final Map<String, Track> agents = new LinkedHashMap<>();
  final Set<Object> selection = new LinkedHashSet<>();
  final Camera[] cameras = { new PerspectiveCamera(new Vector3d(0, 0, -1), new Vector3d(0, 1, 0)),
      new Camera(new Vector3d(0, 0, -1), new Vector3d(0, 1, 0)), new Camera(new Vector3d(0, 1, 0), new Vector3d(0, 0, 1)),
      new Camera(new Vector3d(1, 0, 0), new Vector3d(0, 0, 1)) };
  final List<SceneViewSide> views = new ArrayList<>();
  private final Map<Object, Object> d_props = new HashMap<>();
  private String d_recordPath;
  private IVideoCompressor d_recordCodec;
  private final List<Double> d_recordedFrames = new ArrayList<>();

  private SessionSide(Session session) {
    this.session = session;
    for (Object[] p : PROPS) {
      d_props.put(((RProp<?>) p[0]).key, ((RProp<?>) p[0]).defVal);
    }
    d_props.put(Session.CAMERA.key, cameras[0]);
    for (Camera c : cameras) {
      c.setOnChange(() -> {
        if (get(Session.CAMERA) == c) {
          fire(20);
        }
      });
    }
  }

  static synchronized SessionSide of(Session session) {
    return s_sessions.computeIfAbsent(session, SessionSide::new);
  }

  static SessionSide of(int key) {
    return of((Session) Native.lookup(key));
  }

  /** Builds a Java object the way the native side does, through its (Integer, long) constructor. */
  static synchronized <T> T make(Class<T> cls) {
    try {
      Constructor<T> c = cls.getDeclaredConstructor(Integer.class, long.class);
      c.setAccessible(true);
      return c.newInstance(s_nextKey--, 0L);
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }

  @SuppressWarnings("unchecked")
  synchronized <T> T get(RProp<T> p) {
    return (T) d_props.get(p.key);
  }

  /** The time range of the occupants' positions, [0, 0] without results. */
  synchronized double[] timeRange() {
    double lo = Double.MAX_VALUE, hi = -Double.MAX_VALUE;
    for (Track t : agents.values()) {
      lo = Math.min(lo, t.points.firstKey());
      hi = Math.max(hi, t.points.lastKey());
    }
    return agents.isEmpty() ? new double[] { 0, 0 } : new double[] { lo, hi };
  }

  /** The occupants' positions at the current time, with those selected or all. */
  synchronized Map<Agent, Point3d> positions(boolean selectedOnly) {
    Map<Agent, Point3d> out = new LinkedHashMap<>();
    for (Track t : agents.values()) {
      if (!selectedOnly || selection.contains(t.agent)) {
        out.put(t.agent, t.at(get(Session.TIME)));
      }
    }
    return out;
  }

  AABox bounds(boolean selectedOnly) {
    AABox b = new AABox();
    positions(selectedOnly).values().forEach(b::add);
    return b;
  }

  /** Fires the PFEvent with the given id through the session, as the native side does. */
  void fire(int eventId, Object... args) {
    Runnable r = () -> session.runWhenUpdating(() -> {
      try {
        Method m = Session.class.getDeclaredMethod("translateEvent", Session.class, int.class, NativeArrayInfo.class);
        m.setAccessible(true);
        m.invoke(session, session, eventId, args.length == 0 ? null : new NativeArrayInfo(args));
      } catch (ReflectiveOperationException e) {
        throw new IllegalStateException(e);
      }
    });
    if (SwingUtilities.isEventDispatchThread()) {
      r.run();
    } else {
      SwingUtilities.invokeLater(r);
    }
  }

  //
  // Session.Methods
  //

  static void call(Object self, Object id, Deque<Object> args) throws IOException {
    SessionSide s = of((Session) self);
    switch (((Enum<?>) id).name()) {
      case "set":
        s.set(ApiSide.next(args), ApiSide.next(args));
        break;
      case "get":
        Object key = ApiSide.next(args);
        Object v = key.equals(Session.TIME_RANGE.key) ? s.timeRange() : s.d_props.get(key);
        if (v instanceof double[]) {
          for (double d : (double[]) v) {
            Native.manager.reply(d);
          }
        } else {
          Native.manager.reply(v instanceof Enum ? ((Enum<?>) v).ordinal() : v);
        }
        break;
      case "getPredefCamera":
        Native.manager.reply(s.cameras[(Integer) ApiSide.next(args)]);
        break;
      case "startVideoRecord":
        s.startVideoRecord(ApiSide.next(args), ApiSide.next(args));
        break;
      case "setSelected":
        boolean selected = ApiSide.next(args);
        int n = ApiSide.next(args);
        List<Object> objs = new ArrayList<>();
        for (int i = 0; i < n; i++) {
          objs.add(ApiSide.next(args));
        }
        s.setSelected(objs, selected);
        break;
      default:
        throw new IllegalArgumentException("no Session method " + id);
    }
  }

  private void set(Object key, Object value) throws IOException {
    Object old = d_props.get(key);
    if (old instanceof Enum && value instanceof Integer) {
      value = old.getClass().getEnumConstants()[(Integer) value];
    }
    if (key.equals(Session.VIDEO_RECORD.key) && old != value) {
      if (value == VideoRecState.STOPPED) {
        writeVideo();
      } else if (old == VideoRecState.STOPPED) {
        return; // recording starts only through startVideoRecord
      }
    }
    synchronized (this) {
      d_props.put(key, value);
    }
    for (Object[] p : PROPS) {
      if (((RProp<?>) p[0]).key.equals(key)) {
        fire((Integer) p[1]);
      }
    }
  }

  /** Selects or deselects the objects and fires the change with those whose state changed. */
  void setSelected(Collection<?> objs, boolean selected) {
    List<Object> changed = new ArrayList<>();
    synchronized (this) {
      for (Object o : objs) {
        if (selected ? selection.add(o) : selection.remove(o)) {
          changed.add(o);
        }
      }
    }
    if (!changed.isEmpty()) {
      fire(selected ? 2 : 3, changed.toArray());
    }
  }

  //
  // live video: the file lists the frames rendered while recording, written at stop
  //

  private void startVideoRecord(String path, IVideoCompressor codec) throws IOException {
    if (get(Session.VIDEO_RECORD) != VideoRecState.STOPPED) {
      throw new IOException("a video is already being recorded");
    }
    new FileWriter(path).close();
    d_recordPath = path;
    d_recordCodec = codec;
    d_recordedFrames.clear();
    synchronized (this) {
      d_props.put(Session.VIDEO_RECORD.key, VideoRecState.RECORDING);
    }
    fire(15);
  }

  /** Called for each frame rendered. */
  synchronized void rendered() {
    if (get(Session.VIDEO_RECORD) == VideoRecState.RECORDING) {
      d_recordedFrames.add(get(Session.TIME));
    }
  }

  private void writeVideo() throws IOException {
    try (Writer w = new FileWriter(d_recordPath)) {
      SceneViewSide.writeMovieHeader(w, d_recordCodec, views.isEmpty() ? 0 : views.get(0).surface.getWidth(),
          views.isEmpty() ? 0 : views.get(0).surface.getHeight(), Double.NaN);
      for (double t : d_recordedFrames) {
        SceneViewSide.writeFrame(w, t);
      }
    }
  }

  //
  // the natives of Session, through the JNI bridge
  //

  public static void beginUpdate(int key) {
  }

  /** Answers that nothing needs another update until one is posted. */
  public static boolean updateAnimators(int key) {
    return false;
  }

  /** Renders the session's views that are marked dirty. */
  public static void updateViews(int key) {
    for (SceneViewSide v : new ArrayList<>(of(key).views)) {
      v.renderIfDirty();
    }
  }

  public static void endUpdate(int key, boolean keepAnimationEventsOn) {
  }

  /** Posts an update of the session. */
  public static void wakeUp(int key) {
    Session s = of(key).session;
    SwingUtilities.invokeLater(() -> {
      try {
        Method m = Session.class.getDeclaredMethod("update");
        m.setAccessible(true);
        m.invoke(s);
      } catch (ReflectiveOperationException e) {
        throw new IllegalStateException(e);
      }
    });
  }

  public static NativeArrayInfo getSelection(int key) {
    SessionSide s = of(key);
    synchronized (s) {
      return new NativeArrayInfo(s.selection.toArray());
    }
  }
}
