package results;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

import example.Host;

import results.api.FileType;
import results.api.IApi;
import results.nativebuffered.session.Session;
import results.nativebuffered.session.SessionMediator;

import thunderheadeng.gui.guiFileChooser;
import thunderheadeng.util.Events;
import thunderheadeng.util.IEventObserver;
import thunderheadeng.util.TeciProps;

/**
 * A host for tests, as the example joins the module, with its callbacks: a results folder,
 * preferences, the Api, a root session and its mediator; file choosers answer with nextFile, or
 * cancel when it is null.
 */
public class Fixture extends Host.Callbacks {
  /** Two occupants: a walks from (0,0,0) to (10,0,0) over 10 s, b stands at (0,5,0). */
  public static final String CSV = "time,id,x,y,z,speed\n0,a,0,0,0,1\n10,a,10,0,0,1\n0,b,0,5,0,0\n10,b,0,5,0,0\n";

  public final File dir;
  public final File prefsFile;
  public final TeciProps prefs;
  /**
   * Each fixture has its own Api, so tests share no sessions.
   */
  public final IApi api = new DefaultResultsFactory().newApi();
  public final Session session;
  public SessionMediator mediator;
  public File nextFile;
  public guiFileChooser lastChooser;
  /** The session event keys seen by the mediator's observers, in order. */
  public final List<Object> keys = new ArrayList<>();

  public Fixture(File root) throws Exception {
    // The prefs file is built here because nothing can run before super. The private constructor
    // then passes one TeciProps to both super and the field.
    this(new File(root, "run1"), new File(root, "prefs.properties"), new TeciProps(new File(root, "prefs.properties")));
  }

  private Fixture(File dir, File prefsFile, TeciProps prefs) throws Exception {
    super(dir, prefs);
    this.dir = dir;
    this.prefsFile = prefsFile;
    this.prefs = prefs;
    // The folder and occupants.csv must exist before attach reads them.
    dir.mkdirs();
    Files.writeString(new File(dir, "occupants.csv").toPath(), CSV);
    session = (Session) api.newRootSession("run1");
    // The observer is added before any attach so that keys records PATHFINDER_RESULTS_ATTACHED.
    edt(() -> {
      mediator = (SessionMediator) api.newMediator(session, this);
      mediator.getEvents().addObserver(new IEventObserver() {
        @Override
        public void update(Events e) {
          // Within one update, keys are recorded in this fixed order, not the order they were
          // fired in.
          for (Object k : new Object[] { results.api.Events.PATHFINDER_RESULTS_ATTACHED, results.api.Events.SELECTION_CHANGED,
              results.api.Events.CAMERA_RESET, Session.CAMERA, Session.DRAW_WIREFRAME, Session.FLOOR_SEP, Session.WALL_HEIGHT,
              Session.VIDEO_RECORD }) {
            if (e.getEvents(Session.class).isChanged(session, k)) {
              keys.add(k);
            }
          }
        }
      });
    });
  }

  /** Attaches the folder and waits for its events. */
  public List<String> attach() throws Exception {
    List<String> vars = new ArrayList<>();
    api.attachResults(session, IApi.ResultsType.PATHFINDER, dir.getPath(), vars);
    // An empty task runs only after everything queued before it. This means the events the attach
    // posted have reached the observers.
    edt(() -> { });
    return vars;
  }

  public interface Task {
    void run() throws Exception;
  }

  /** Runs the task on the event thread and waits, passing on what it throws. */
  public static void edt(Task t) throws Exception {
    // A one-element array lets the lambda hand the throwable back out.
    Throwable[] err = { null };
    SwingUtilities.invokeAndWait(() -> {
      try {
        t.run();
      } catch (Throwable e) {
        err[0] = e;
      }
    });
    // Errors, such as failed assertions, keep their type when rethrown on the calling thread.
    if (err[0] instanceof Error) {
      throw (Error) err[0];
    } else if (err[0] != null) {
      throw (Exception) err[0];
    }
  }

  /** Once a dialog shows, hands it to the answer on the event thread. */
  public static void answerDialog(Consumer<JDialog> answer) {
    Thread t = new Thread(() -> {
      // The thread polls 200 times every 50 ms, about 10 s, then gives up without answering.
      for (int i = 0; i < 200; i++) {
        for (Window w : Window.getWindows()) {
          if (w instanceof JDialog && w.isShowing()) {
            // Only the first showing dialog is answered, on the event thread, after which the
            // thread ends.
            SwingUtilities.invokeLater(() -> answer.accept((JDialog) w));
            return;
          }
        }
        try {
          Thread.sleep(50);
        } catch (InterruptedException e) {
          return;
        }
      }
    });
    // Daemon, so a watcher whose dialog never shows does not keep the JVM alive.
    t.setDaemon(true);
    t.start();
  }

  /** The first component in the tree that passes the test. */
  @SuppressWarnings("unchecked")
  public static <T extends Component> T find(Container root, Class<T> type, Predicate<T> test) {
    // The search is depth-first. A match is returned before its children are searched, and null
    // when nothing matches.
    for (Component c : root.getComponents()) {
      if (type.isInstance(c) && test.test((T) c)) {
        return (T) c;
      }
      if (c instanceof Container) {
        T found = find((Container) c, type, test);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  /** Answers with nextFile, or cancels when it is null. */
  @Override
  public guiFileChooser getChooser(FileType type, Optional<String> path, FileFilter... filters) {
    // The path is null when none is given, unlike Host, which falls back to the folder.
    lastChooser = new guiFileChooser(path.orElse(null), filters) {
      @Override
      public int showSaveDialog(Component parent) {
        // No dialog is shown. Only showSaveDialog is replaced, and the selection is set even when
        // it is null.
        setSelectedFile(nextFile);
        return nextFile == null ? JFileChooser.CANCEL_OPTION : JFileChooser.APPROVE_OPTION;
      }
    };
    return lastChooser;
  }
}
