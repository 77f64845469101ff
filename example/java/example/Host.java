/*
 * Opens a window on a results folder and then runs typed commands against it. main wraps the
 * folder (the first argument, or the working directory) and a preferences file in the user's home
 * directory in Callbacks, then creates the Api and a root session named after the folder. On the
 * event thread it builds the mediator and a model view, connects the view and shows it in a frame
 * that ends the process when closed. Only then does it attach the Pathfinder results and print
 * their output variable names, and it finally passes each line read from standard input to
 * executeCommand until input ends.
 */
package example;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.filechooser.FileFilter;

import org.jscience.physics.units.SI;

import results.DefaultResultsFactory;
import results.api.FileType;
import results.api.IApi;
import results.api.ICallbacks;
import results.api.ISession;
import results.api.IView;
import results.api.UnitType;
import results.api.ViewType;

import thunderheadeng.gui.Mediator;
import thunderheadeng.gui.guiFileChooser;
import thunderheadeng.units.IUnitSrc;
import thunderheadeng.util.TeciProps;

/**
 * The host's part: shows the model view of the results folder given on the command line, and
 * hands each line typed on standard input to the Api as a command.
 */
public class Host {
  /** The host's services: the results folder, the preferences, file choosers and units. */
  public static class Callbacks implements ICallbacks {
    /**
     * Absolute folder from main; it is the chooser's fallback start, the root directory and,
     * through getName, the root name.
     */
    private final File d_dir;
    private final TeciProps d_prefs;

    public Callbacks(File dir, TeciProps prefs) {
      d_dir = dir;
      d_prefs = prefs;
    }

    @Override
    public guiFileChooser getChooser(FileType type, Optional<String> path, FileFilter... filters) {
      // A given path wins; otherwise the chooser opens in the results folder. The file type plays
      // no part here.
      return new guiFileChooser(path.orElse(d_dir.getPath()), filters);
    }

    @Override
    public File getRootDir() {
      return d_dir;
    }

    @Override
    public String getRootName() {
      return d_dir.getName();
    }

    @Override
    public TeciProps getPreferences() {
      return d_prefs;
    }

    @Override
    public IUnitSrc getUnit(UnitType which) {
      // LENGTH gives metres and every other kind, TIME included, gives seconds; each call returns
      // a new source.
      return () -> which == UnitType.LENGTH ? SI.METER : SI.SECOND;
    }
  }

  public static void main(String[] args) throws Exception {
    // Made absolute so every path handed out through the callbacks is absolute.
    File dir = new File(args.length > 0 ? args[0] : ".").getAbsoluteFile();
    TeciProps prefs = new TeciProps(new File(System.getProperty("user.home"), ".results-example.properties"));
    ICallbacks callbacks = new Callbacks(dir, prefs);

    IApi api = new DefaultResultsFactory().newApi();
    ISession session = api.newRootSession(dir.getName());
    // invokeAndWait builds the mediator and view on the event thread and blocks main, so the view
    // is already connected when the results are attached below.
    SwingUtilities.invokeAndWait(() -> {
      Mediator mediator = api.newMediator(session, callbacks);
      IView view = new DefaultResultsFactory().newView(ViewType.MODELVIEW, mediator);
      view.connect();
      JFrame frame = new JFrame("Results: " + dir.getName());
      frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
      frame.add(view.getViewUI());
      frame.pack();
      frame.setVisible(true);
    });

    List<String> outVars = new ArrayList<>();
    try {
      api.attachResults(session, IApi.ResultsType.PATHFINDER, dir.getPath(), outVars);
    } catch (IOException e) {
      System.err.println(e.getMessage());
      // Exits explicitly, because the visible frame would otherwise keep the process alive.
      System.exit(1);
    }
    System.out.println("output variables: " + outVars);

    BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
    // readLine returns null at end of input, which ends the loop; the window stays open and the
    // process with it.
    for (String line; (line = in.readLine()) != null;) {
      api.executeCommand(session, line);
    }
  }
}
