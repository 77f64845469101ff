/*
 * Checks the model view built through the factory as the host builds it, with the fixture's two
 * occupants as the scene. setUp connects the view, shows it in a frame and reads the private
 * d_tools by reflection to reach the tools and their manager. The tests check the window layout,
 * how the camera presets and the current tool follow the session camera, how navigation drags move
 * the camera, and selection by clicks and rectangles. Mouse events go straight to the render
 * component, and positions are checked by projecting where the occupants stand at the session time
 * through the current camera. Each test attaches the results itself, so attaching can be observed.
 */
package results.nativebuffered.mv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static results.Fixture.edt;
import static results.Fixture.find;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JSlider;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import results.DefaultResultsFactory;
import results.Fixture;
import results.api.ViewType;
import results.nativebuffered.data.pathfinder.Agent;
import results.nativebuffered.session.Session;
import results.nativebuffered.session.Session.PredefCamera;

import thunderheadeng.gui.ValueField;
import thunderheadeng.gui.animate.StatusView;
import thunderheadeng.scene3d.nativebuffered.Camera;
import thunderheadeng.scene3d.navtools.CursorTool;

public class ModelViewTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private Fixture fx;
  private ModelView view;
  private MVTools tools;
  private Component rc;
  private JFrame frame;

  /** Builds the view as the host does and shows it; the tests attach the results themselves. */
  @Before
  public void setUp() throws Exception {
    // The results are not attached yet; each test decides when to attach.
    fx = new Fixture(tmp.getRoot());
    edt(() -> {
      view = (ModelView) new DefaultResultsFactory().newView(ViewType.MODELVIEW, fx.mediator);
      view.connect();
      // d_tools is private; reflection gives the tests the tool set and its manager.
      Field f = ModelView.class.getDeclaredField("d_tools");
      f.setAccessible(true);
      tools = (MVTools) f.get(view);
      // The component drawing the scene: mouse events go to it, and its size is the screen for
      // projections.
      rc = view.getRenderComp();
      frame = new JFrame();
      frame.add(view.getViewUI());
      frame.pack();
      frame.setVisible(true);
    });
  }

  @After
  public void tearDown() throws Exception {
    edt(() -> {
      view.disconnect();
      frame.dispose();
    });
  }

  private Component region(String where) {
    return ((BorderLayout) view.getLayout()).getLayoutComponent(where);
  }

  private JToggleButton preset(String name) {
    return find(view, JToggleButton.class, b -> name.equals(b.getToolTipText()));
  }

  private JButton actionButton(String name) {
    // Action buttons are matched on their action's NAME, not on their text.
    return find(view, JButton.class, b -> b.getAction() != null && name.equals(b.getAction().getValue(Action.NAME)));
  }

  private Camera cam() {
    return fx.session.get(Session.CAMERA);
  }

  /** The occupants where they stand at the session's time: a on its walk, b. */
  private Point3d[] occupants() {
    // From the fixture's CSV: a walks along x at 1 m/s from the origin, so at time t it stands at
    // (t,0,0); b stays at (0,5,0).
    return new Point3d[] { new Point3d(fx.session.get(Session.TIME), 0, 0), new Point3d(0, 5, 0) };
  }

  private boolean frames(Camera c) {
    for (Point3d p : occupants()) {
      // toScreen gives pixel x and y plus a depth; an occupant is framed when x and y lie inside
      // the component and the depth lies within 0 to 1.
      Point3d s = c.toScreen(p, rc.getWidth(), rc.getHeight());
      if (s.x < 0 || s.x > rc.getWidth() || s.y < 0 || s.y > rc.getHeight() || s.z < 0 || s.z > 1) {
        return false;
      }
    }
    return true;
  }

  private void mouse(int id, double x, double y, int mods) {
    rc.dispatchEvent(new MouseEvent(rc, id, System.currentTimeMillis(), mods, (int) Math.round(x), (int) Math.round(y), 1, false,
        MouseEvent.BUTTON1));
  }

  /** Presses button 1 at the first pixel, drags in steps to the second and releases there. */
  private void drag(double x0, double y0, double x1, double y1, int mods) {
    mouse(MouseEvent.MOUSE_PRESSED, x0, y0, mods | InputEvent.BUTTON1_DOWN_MASK);
    // Four intermediate steps, each a quarter of the way, so the tools see a motion and not a
    // jump.
    for (int i = 1; i <= 4; i++) {
      mouse(MouseEvent.MOUSE_DRAGGED, x0 + (x1 - x0) * i / 4, y0 + (y1 - y0) * i / 4, mods | InputEvent.BUTTON1_DOWN_MASK);
    }
    // The release carries no BUTTON1_DOWN_MASK, since the button is up by then.
    mouse(MouseEvent.MOUSE_RELEASED, x1, y1, mods);
  }

  private void click(Point3d s, int mods) {
    mouse(MouseEvent.MOUSE_PRESSED, s.x, s.y, mods | InputEvent.BUTTON1_DOWN_MASK);
    mouse(MouseEvent.MOUSE_RELEASED, s.x, s.y, mods);
  }

  private List<Object> selection() throws Exception {
    // An empty event-thread task waits until pending work, such as the selection update, has run.
    edt(() -> { });
    return new ArrayList<>(fx.session.getSelection().getSelection());
  }

  @Test
  public void windowHoldsToolbarSceneTimeViewAndStatusBar() throws Exception {
    fx.attach();
    edt(() -> {
      Container bar = (Container) region(BorderLayout.NORTH), south = (Container) region(BorderLayout.SOUTH);
      for (String n : List.of("Perspective", "Top", "Front", "Left")) {
        assertTrue(n, SwingUtilities.isDescendingFrom(preset(n), bar));
      }
      for (CursorTool t : List.of(tools.selectionTool3D, tools.compositeViewTool3d, tools.modGameRoamTool, tools.dragTool,
          tools.zoomTool, tools.zoomBoxTool)) {
        assertTrue(SwingUtilities.isDescendingFrom(tools.mgr.getToolbarButton(t), bar));
      }
      for (String n : List.of("Reset View to All Objects", "Reset View to Selected Objects", "Fill View")) {
        assertTrue(n, SwingUtilities.isDescendingFrom(actionButton(n), bar));
      }
      // The mnemonic comes from the ampersand in "&Fill View".
      assertEquals('F', actionButton("Fill View").getMnemonic()); // from "&Fill View"
      // The view mode combo has five entries.
      assertNotNull(find(bar, JComboBox.class, c -> c.getItemCount() == 5));
      ValueField<?> floorSep = find(bar, ValueField.class, f -> true);
      // A second ValueField, different from the first, is the wall height.
      assertNotNull(find(bar, ValueField.class, f -> f != floorSep)); // and wall height
      assertSame(rc, region(BorderLayout.CENTER));
      assertTrue(rc.isShowing() && rc.getWidth() > 0 && rc.getHeight() > 0);
      // The time panel is the slider's parent; the recording and media buttons are found there by
      // tool tip or text.
      Container time = find(south, JSlider.class, s -> true).getParent();
      for (String n : List.of("Start Recording Video", "Stop Recording Video", "Movie", "Screenshot")) {
        assertNotNull(n, find(time, JButton.class, b -> n.equals(b.getToolTipText()) || n.equals(b.getText())));
      }
      assertNotNull(find(south, StatusView.StatusBar.class, s -> s.isShowing()));
    });
  }

  @Test
  public void presetsFollowTheSessionCameraSwitchToolSetsAndResetsFrameTheOccupants() throws Exception {
    edt(() -> {
      // Before attaching, every preset camera is moved far away so that it frames nothing; the
      // checks after attach prove that attaching resets them.
      for (PredefCamera p : PredefCamera.values()) {
        Camera c = fx.session.getPredefCamera(p);
        c.look(new Point3d(1000, 1000, 1000), c.getViewVector(), c.getUpVector());
        assertFalse(p.name, frames(c));
      }
    });
    fx.attach();
    edt(() -> {
      for (PredefCamera p : PredefCamera.values()) {
        assertTrue("attaching resets " + p.name, frames(fx.session.getPredefCamera(p)));
      }
      Camera persp = fx.session.getPredefCamera(PredefCamera.PERSPECTIVE);
      Container nav = tools.mgr.getToolbarButton(tools.dragTool).getParent();
      // Top makes the orthographic top camera current, and the navigation tool bar drops to 4
      // buttons from the 6 shown in perspective.
      preset("Top").doClick();
      assertSame(fx.session.getPredefCamera(PredefCamera.ORTHO_TOP), cam());
      assertEquals(4, nav.getComponentCount());
      // Set through the session directly; the next edt block runs after the resulting events, so
      // the preset button has followed by then.
      fx.session.set(Session.CAMERA, persp);
    });
    edt(() -> {
      assertTrue(preset("Perspective").isSelected());
      assertEquals(6, tools.mgr.getToolbarButton(tools.dragTool).getParent().getComponentCount());
      // Each mode keeps its own current tool: zoom picked in perspective and drag in top come back
      // when switching between them.
      tools.mgr.getToolbarButton(tools.zoomTool).doClick();
      preset("Top").doClick();
      tools.mgr.getToolbarButton(tools.dragTool).doClick();
      preset("Perspective").doClick();
      assertSame(tools.zoomTool, tools.mgr.getCurrentTool());
      preset("Top").doClick();
      assertSame(tools.dragTool, tools.mgr.getCurrentTool());
      preset("Perspective").doClick();
      Camera c = cam();
      c.look(new Point3d(1000, 1000, 1000), c.getViewVector(), c.getUpVector());
      assertFalse(frames(cam()));
      // After the camera is moved away, resetting to all objects frames both occupants again.
      actionButton("Reset View to All Objects").doClick();
      assertTrue(frames(cam()));
    });
  }

  @Test
  public void dragsWithTheNavigationToolsMoveTheCamera() throws Exception {
    fx.attach();
    edt(() -> {
      // The orbit tool is made current through the manager, the others through their tool bar
      // buttons.
      for (CursorTool t : List.of(tools.orbitTool, tools.dragTool, tools.zoomTool, tools.zoomBoxTool)) {
        if (t == tools.orbitTool) {
          tools.mgr.setCurrentTool(t);
        } else {
          tools.mgr.getToolbarButton(t).doClick();
        }
        Point3d eye = cam().getEye();
        Vector3d v = cam().getViewVector();
        // A 40 by 60 pixel drag; each tool passes if either the eye or the view direction moved by
        // more than 1e-9.
        drag(300, 200, 340, 260, 0);
        assertTrue(t.getFunction().getClass().getSimpleName(),
            !eye.epsilonEquals(cam().getEye(), 1e-9) || !v.epsilonEquals(cam().getViewVector(), 1e-9));
      }
      // roam walks by a step sized from the model bounds: 60 px over 5 m of occupants is 1.5 m
      // forward, where the step it has without bounds would give 0.06 m
      tools.mgr.getToolbarButton(tools.modGameRoamTool).doClick();
      Point3d eye = cam().getEye();
      Vector3d v = cam().getViewVector();
      // Normalised so that the dot product below gives the forward distance in metres.
      v.normalize();
      // A 60 pixel drag straight up walks forward.
      drag(400, 300, 400, 240, 0);
      Vector3d moved = new Vector3d(cam().getEye());
      moved.sub(eye);
      assertTrue("roam moved " + moved, moved.dot(v) > 1);
    });
  }

  @Test
  public void clicksAndARectangleSelectOccupants() throws Exception {
    fx.attach();
    Point3d[] s = new Point3d[2];
    edt(() -> {
      // Occupants are projected before any click, with the camera as attaching left it.
      tools.mgr.getToolbarButton(tools.selectionTool3D).doClick();
      Point3d[] o = occupants();
      for (int i = 0; i < 2; i++) {
        s[i] = cam().toScreen(o[i], rc.getWidth(), rc.getHeight());
      }
      // A plain click on a selects that one Agent.
      click(s[0], 0);
    });
    List<Object> sel = selection();
    assertEquals(1, sel.size());
    assertTrue(sel.get(0) instanceof Agent);
    Object first = sel.get(0);
    // A control-click on b adds it and keeps a.
    edt(() -> click(s[1], InputEvent.CTRL_DOWN_MASK));
    sel = selection();
    assertEquals(2, sel.size());
    assertTrue(sel.contains(first));
    // A click near the corner hits no occupant and clears the selection.
    edt(() -> click(new Point3d(5, 5, 0), 0));
    assertTrue(selection().isEmpty());
    // A rectangle reaching 20 pixels past both occupants on every side selects both.
    edt(() -> drag(Math.min(s[0].x, s[1].x) - 20, Math.min(s[0].y, s[1].y) - 20, Math.max(s[0].x, s[1].x) + 20,
        Math.max(s[0].y, s[1].y) + 20, 0));
    sel = selection();
    assertEquals(2, sel.size());
    assertTrue(sel.get(0) instanceof Agent && sel.get(1) instanceof Agent);
  }
}
