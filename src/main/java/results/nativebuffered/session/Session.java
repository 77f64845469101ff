package results.nativebuffered.session;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

import javax.swing.SwingUtilities;

import results.Intl;
import results.api.Events;
import results.api.ISession;
import results.nativebuffered.data.Unknown;

import thunderheadeng.animate.IAnimSession;
import thunderheadeng.animate.IAnimator;
import thunderheadeng.gui.IDomainObject;
import thunderheadeng.io.nativexfer.ANativeObject;
import thunderheadeng.io.nativexfer.Native;
import thunderheadeng.io.nativexfer.NativeArrayInfo;
import thunderheadeng.io.nativexfer.NativeManager;
import thunderheadeng.scene3d.FPSTimer;
import thunderheadeng.scene3d.nativebuffered.Camera;
import thunderheadeng.scene3d.nativebuffered.IObject;
import thunderheadeng.scene3d.nativebuffered.nb3dUtil;
import thunderheadeng.util.RProp;
import thunderheadeng.util.RWProp;
import thunderheadeng.util.TypeFilter;
import thunderheadeng.util.theUtil;
import thunderheadeng.video.IVideoCompressor;

public class Session extends ANativeObject implements
    ISession,
    IDomainObject<SessionMediator> {
  //
  // static members
  //

  //
  // events
  //

  /** Fired when the camera changes. */
  public static final RWProp<Camera> CAMERA = new RWProp<>(35887354, Camera.class);

  /** Fired when materials are enabled or disabled. */
  public static final RWProp<Boolean> DRAW_MATERIALS = new RWProp<>(16351807, true);

  /** Fired when outlines are enabled or disabled. */
  public static final RWProp<Boolean> DRAW_OUTLINES = new RWProp<>(1154879, false);

  /** Fired when wireframe view is enabled or disabled. */
  public static final RWProp<Boolean> DRAW_WIREFRAME = new RWProp<>(11072298, false);

  /** Fired when the wall height changes. */
  public static final RWProp<Double> WALL_HEIGHT = new RWProp<>(146171, 0.0);

  /** Fired when the floor separation changes. */
  public static final RWProp<Double> FLOOR_SEP = new RWProp<>(53778682, 0.0);

  /** Fired when the video rec state changes. */
  public static final RWProp<VideoRecState> VIDEO_RECORD = new RWProp<>(40879, VideoRecState.STOPPED);

  /**
   * These codes select between event kinds and must match the values the native side sends.
   */
  private static final int TYPE_EVENT = 0;
  private static final int TYPE_SCENEEVENT = 1;
  private static final int TYPE_TIMEEVENT = 2;

  //
  // static inits
  //

  static {
    nb3dUtil.registerTypes();
    // Enums are sent as their ordinal, so the Java and native enum orders must stay in step.
    NativeManager.registerWriter(Enum.class, (mgr, e) -> mgr.writeInt(e.ordinal()));
    NativeManager.registerReader(IAnimSession.State.class, mgr -> IAnimSession.State.values()[mgr.readInt()]);
    NativeManager.registerReader(VideoRecState.class, mgr -> VideoRecState.values()[mgr.readInt()]);
  }

  //
  // members
  //

  private SessionMediator d_domain;

  /** FPS timer. */
  private final FPSTimer d_fps = new FPSTimer(1, d -> {
    //don't spam...
  });

  /** The live animators. */
  private final List<IAnimator> d_animators = new ArrayList<>();

  /** Number of outstanding pause requests; updates only run while this is zero. */
  private int d_pauseCounter = 0;

  /**
   * Set of all selected objects.
   */
  private Selection d_selection = new Selection(this);

  //
  // ctors
  //

  public Session() {
    super();
    // Only a newly created session pulls the initial selection and schedules its first update; the
    // native-handle constructor does neither.
    syncSelection();
    postUpdate();
  }

  public Session(Integer key, long ref) {
    super(key, ref);
  }

  //
  // ANativeObject interface
  //

  public Class<?> resolveNativeClass() {
    return Session.class;
  }

  /**
   * Native session methods.
   */
  private enum Methods {
    set, get, getPredefCamera, startVideoRecord, setSelected
  }

  private void exec(Methods methodType, Object... args) {
    Native.manager.execMethod(Session.class, this, methodType, args);
  }

  private <T> T exec(Methods methodType, Function<NativeManager, T> valueReader, Object... args) {
    return Native.manager.exec(Session.class, this, methodType, valueReader, args);
  }

  //
  // caller interface
  //

  /**
   * Prevents session updates until resume is called. This method may be called multiple
   * times, but each time it must be paired with a corresponding call to resume.
   */
  public void pauseSessionUpdates() {
    d_pauseCounter++;
  }

  /**
   * Resumes session updates after a previous pause call.
   */
  public void resumeSessionUpdates() {
    // Calls must pair with pauseSessionUpdates; an extra resume drives the counter negative and
    // updates stop until it returns to zero.
    d_pauseCounter--;

    if (d_pauseCounter == 0) {
      // Updates skipped while paused are not queued, so one is posted once the last pause ends.
      postUpdate();
    }
  }

  //
  // ISession
  //

  @Override
  public Selection getSelection() {
    return d_selection;
  }

  @Override
  public SessionMediator getDomain() {
    return d_domain;
  }

  @Override
  public void setDomain(SessionMediator domain) {
    d_domain = domain;
  }

  public void addAnimator(IAnimator animator) {
    d_animators.add(animator);
  }

  public Collection<? extends IAnimator> getAnimators() {
    return d_animators;
  }

  public void removeAnimator(IAnimator animator) {
    d_animators.remove(animator);
  }

  public FPSTimer getFPSTimer() {
    return d_fps;
  }

  public void startVideoRecord(String path, IVideoCompressor compressor) throws IOException {
    try {
      Native.manager.execThrowable(Session.class, this, Methods.startVideoRecord, path, compressor);
    } catch (IOException e) {
      throw e;
    } catch (Throwable e) {
      throw new IOException(e);
    }
  }

  //
  // update
  //

  protected void update() {
    //don't run if updates paused
    if (d_pauseCounter != 0) {
      return;
    }

    //start peforming rendering timing calcs
    d_fps.start();

    boolean pendingAnimators;

    beginNative();
    try {
      //start with core updating state
      nativeBeginUpdate(getKey());

      //update the animators
      pendingAnimators = nativeUpdateAnimators(getKey());
      // Iterates over a copy so animators may add or remove animators during their own update.
      for (var animator : new ArrayList<>(d_animators)) {
        // The flag is true if the native side or any animator is still running.
        pendingAnimators |= animator.update(this);
      }

      //update all views
      pauseUpdates();
      // Views are updated synchronously on the native thread, between the pause and resume calls.
      Native.invokeAndWait(() -> {
        nativeUpdateViews(getKey());
      });
      resumeUpdates();

      //wrap up the update
      nativeEndUpdate(getKey(), pendingAnimators);
    } finally {
      // Key reservation is always ended, even if a native call throws.
      endNative();
    }

    d_fps.stop();
    if (pendingAnimators) {
      // Another update is queued only while something is still running; when idle, the next
      // update waits for a wake-up.
      postUpdate();
    }
  }

  private void beginNative() {
    Native.keygen.beginReserveKeys();
  }

  private void endNative() {
    Native.keygen.endReserveKeys();
  }

  private native void nativeBeginUpdate(int key);

  private native boolean nativeUpdateAnimators(int key);

  private native void nativeUpdateViews(int key);

  private native void nativeEndUpdate(int key, boolean keepAnimationEventsOn);

  public void wakeUp() {
    nativeWakeUp(getKey());
  }

  private native void nativeWakeUp(int key);

  private void postUpdate() {
    //queue up another run
    SwingUtilities.invokeLater(this::update);
  }

  //
  // access helpers
  //

  public <T> void set(RWProp<T> key, T value) {
    exec(Methods.set, (Integer) key.key, value);
    // Flushing sends the buffered call now rather than leaving it in the queue.
    Native.manager.flush();
  }

  @SuppressWarnings("unchecked")
  public <T> T get(RProp<T> key) {
    Integer k = (Integer) key.key;
    if (key == TIME_RANGE) {
      // The time range is read as a two-element double array instead of going through the generic
      // reader.
      return (T) exec(Methods.get, mgr -> (double[]) mgr.readArray(double[].class, 2), k);
    }
    return exec(Methods.get, mgr -> mgr.read(key.type), k);
  }

  /**
   * @return the FPS currently rendering
   */
  public double getFPS() {
    return d_fps.getFPS();
  }

  /**
   * Returns a preset camera.
   */
  public Camera getPredefCamera(PredefCamera presetCam) {
    return exec(Methods.getPredefCamera, m -> m.read(Camera.class), presetCam);
  }

  //
  // event translation
  //

  private static enum PFEvent {
    MT_PATHFINDER_RESULTS_ATTACHED(Events.PATHFINDER_RESULTS_ATTACHED),
    MT_PATHFINDER_RESULTS_DETACHED(Events.PATHFINDER_RESULTS_DETACHED),
    MT_OBJS_SELECTED(Events.SELECTION_CHANGED),
    MT_OBJS_DESELECTED(Events.SELECTION_CHANGED),
    MT_FDS_RESULTS_ADDED(Events.FDS_RESULTS_ATTACHED),
    MT_FDS_RESULTS_REMOVED(Events.FDS_RESULTS_DETACHED),
    MT_TIME_CHANGED(TIME, TIME_RANGE, TIME_LOOP),
    MT_AGENTS_ADDED(EventType.ADD),
    MT_AGENTS_REMOVED(EventType.REMOVE),
    MT_GEOM_OBJS_ADDED(EventType.ADD),
    MT_GEOM_OBJS_REMOVED(EventType.REMOVE),
    MT_FDS_PARTICLES_ADDED(EventType.ADD),
    MT_FDS_PARTICLES_REMOVED(EventType.REMOVE),
    EVT_FLOOR_LAYOUT(FLOOR_SEP),
    EVT_FLOOR_CLIPPING(WALL_HEIGHT),
    EVT_VIDEORECORD(VIDEO_RECORD),
    EVT_RENDER_PROPS(DRAW_MATERIALS, DRAW_OUTLINES, DRAW_WIREFRAME),
    EVT_RESET_CURRENT_CAM(Events.CAMERA_RESET),
    EVT_RESET_ALL_CAMS(Events.CAMERA_RESET),
    EVT_RESET_CAMERA(Events.CAMERA_RESET),
    EVT_CAMERA_CHANGED(CAMERA),
    EVT_STATE_CHANGED(STATE),
    EVT_SPEED_CHANGED(TIME_SCALE),

    UNKNOWN,
    ;

    public final EventType type;
    public final Object[] evts;

    /**
     * With no arguments the event fires as a change carrying no property keys.
     */
    private PFEvent() {
      this(EventType.OTHER);
    }

    private PFEvent(Object... evts) {
      this.type = EventType.OTHER;
      this.evts = evts;
    }

    private PFEvent(EventType type) {
      this.type = type;
      // ADD and REMOVE events carry themselves as the only event marker.
      this.evts = new Object[] {this};
    }

    /**
     * Fires this event on the given domain.
     */
    @SuppressWarnings("incomplete-switch")
    public void fire(Session session, thunderheadeng.util.Events target, Object... args) {
      //translate particular events
      Collection<Object> objs = args == null || args.length == 0 ? Collections.singleton(session) : Arrays.asList(args);
      switch (this) {
        //flush the selection cache
        case MT_PATHFINDER_RESULTS_ATTACHED:
        case MT_PATHFINDER_RESULTS_DETACHED:
          session.syncSelection();
          break;
        case MT_OBJS_SELECTED:
          // Unknown objects are never placed in the local selection, but the event still reports
          // the full argument list.
          session.d_selection.selected(theUtil.filter(Arrays.asList(args), new TypeFilter(Unknown.class).negate()));
          break;
        case MT_OBJS_DESELECTED:
          session.d_selection.deselected(theUtil.filter(Arrays.asList(args), new TypeFilter(Unknown.class).negate()));
          break;
      }

      //fire the true event
      switch (type) {
        case ADD:
          target.added(objs);
          break;

        case REMOVE:
          target.removed(objs);
          break;

        default:
          target.changed(objs, this.evts);
      }
    }
  }

  /**
   * eventID indexes PFEvent by ordinal, so the constant order must match the native event
   * numbering.
   */
  private void translateEvent(Session session, int eventID, NativeArrayInfo args) {
    //only fire once attached to a domain
    if (getDomain() != null) {
      // Events that arrive before a domain is attached are dropped, not queued.
      PFEvent.values()[eventID].fire(session, getDomain().getEvents(), args == null ? null : args.toArray(Native.manager));
    }
  }

  //
  // misc helpers
  //

  /**
   * Synchronize the local selection to that of the native.
   */
  protected void syncSelection() {
    beginNative();
    List<Object> sel;
    try {
      sel = nativeGetSelection(getKey()).toList(Native.manager);
    } finally {
      endNative();
    }

    d_selection.synced(sel);
  }

  private native NativeArrayInfo nativeGetSelection(int key);

  /**
   * Sets the selection value for the given objects.
   */
  protected void setSelected(Collection<?> objects, boolean selected) {
    //only scene objects can be selected
    objects = theUtil.filter(objects, IObject.class);
    if (objects.isEmpty()) {
      return;
    }

    // The count is sent ahead of the collection so the native reader knows how many elements
    // follow.
    exec(Methods.setSelected, selected, objects.size(), objects);
    Native.manager.flush();
  }

  //
  // inner types
  //

  /** Defines the type for a given native event. */
  public static enum EventType {
    ADD, REMOVE, OTHER
  }

  /** Types of videorecord states. */
  public static enum VideoRecState {
    STOPPED, RECORDING, PAUSED, ERROR
  }

  /**
   * Defines all possible preset cameras.
   */
  public static enum PredefCamera {
    PERSPECTIVE("Perspective", Intl.intl("Switch to the Perspective View"), "merlin/icons/perspective16.png"),
    ORTHO_TOP("Top", Intl.intl("Switch to the Top View"), "thunderheadeng/gui/graphics/ViewXY.gif"),
    ORTHO_FRONT("Front", Intl.intl("Switch to the Front View"), "thunderheadeng/gui/graphics/ViewXZ.gif"),
    ORTHO_LEFT("Left", Intl.intl("Switch to the Left View"), "thunderheadeng/gui/graphics/ViewYZ.gif"),
    ;

    public final String name;
    public final String desc;
    public final String iconLoc;

    PredefCamera(String name, String desc, String iconLoc) {
      this.name = name;
      this.desc = desc;
      this.iconLoc = iconLoc;
    }
  }
}
