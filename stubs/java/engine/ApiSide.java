// Native results engine stand-in, the Api part: makes sessions, reads results folders and takes
// commands. The renderer and the real results formats are not rebuilt. A results folder holds one
// file, occupants.csv: a header line "time,id,x,y,z" followed by further column names, which are
// the output variables; then one line per occupant and time (seconds, any id, metres, values).
package engine;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

import javax.vecmath.Point3d;

import results.api.IApi.ResultsType;
import results.nativebuffered.Api;
import results.nativebuffered.data.pathfinder.Agent;
import results.nativebuffered.mv.ResultsSceneView;
import results.nativebuffered.session.Session;

import thunderheadeng.io.nativexfer.Native;
import thunderheadeng.io.nativexfer.NativeManager;

public class ApiSide {
  /** Called when the JNI bridge loads: binds the Java classes whose calls this stand-in carries out. */
  public static void start() {
    NativeManager.registerNative(Api.class, ApiSide::call);
    NativeManager.registerNative(Session.class, SessionSide::call);
    NativeManager.registerNative(ResultsSceneView.class, SceneViewSide::call);
  }

  private static void call(Object self, Object id, Deque<Object> args) throws IOException {
    switch ((Integer) id) {
      case 0: // newSession(name)
        next(args); // the name, which the stand-in doesn't keep
        Native.manager.reply(SessionSide.make(Session.class));
        break;
      case 1: // attachResults(session, type, dir)
        Session session = next(args);
        int type = next(args);
        List<String> vars = attach(SessionSide.of(session), next(args));
        Native.manager.reply(vars.size());
        vars.forEach(Native.manager::reply);
        SessionSide.of(session).fire(type == ResultsType.FDS.ordinal() ? 4 : 0);
        break;
      case 2: // executeCommand(session, line)
        next(args);
        System.out.println("engine: received command: " + next(args));
        break;
      default:
        throw new IllegalArgumentException("no Api method " + id);
    }
  }

  /** Takes the next argument. */
  @SuppressWarnings("unchecked")
  static <T> T next(Deque<Object> args) {
    Object v = args.remove();
    return v == NativeManager.NULL ? null : (T) v;
  }

  /** Reads the folder's occupants into the session; answers the output variables. */
  private static List<String> attach(SessionSide s, String dir) throws IOException {
    File csv = new File(dir, "occupants.csv");
    if (!csv.isFile()) {
      throw new IOException("no results in " + dir + ": " + csv.getName() + " is missing");
    }
    List<String> lines = Files.readAllLines(csv.toPath());
    List<String> header = lines.isEmpty() ? List.of() : Arrays.asList(lines.get(0).trim().split("\\s*,\\s*"));
    if (header.size() < 5 || !header.subList(0, 5).equals(List.of("time", "id", "x", "y", "z"))) {
      throw new IOException(csv + " does not start with the columns time,id,x,y,z");
    }
    synchronized (s) {
      s.agents.clear();
      s.selection.clear();
      for (String line : lines.subList(1, lines.size())) {
        if (line.isBlank()) {
          continue;
        }
        String[] f = line.trim().split("\\s*,\\s*");
        try {
          s.agents.computeIfAbsent(f[1], id -> new SessionSide.Track(SessionSide.make(Agent.class))).points.put(Double.parseDouble(f[0]), new Point3d(Double.parseDouble(f[2]), Double.parseDouble(f[3]), Double.parseDouble(f[4])));
        } catch (RuntimeException e) {
          throw new IOException(csv + ": cannot read the line \"" + line + "\"", e);
        }
      }
      if (s.agents.isEmpty()) {
        throw new IOException(csv + " holds no occupants");
      }
    }
    return header.subList(5, header.size());
  }
}
