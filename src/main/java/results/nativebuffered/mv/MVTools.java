/*
 * Builds the navigation and selection cursor tools for a results view, registers them with a tool
 * manager, and keeps the active tool and the navigation toolbar in step with the session's scene
 * mode. The constructor creates selection, orbit and drag function objects that several tools
 * reuse. A per-mode record remembers the last tool picked in 2D and in 3D, so switching modes
 * brings that tool back. Session events drive the resyncs: attaching or detaching results, and
 * mode changes, rebuild the toolbar and the tool choice, while camera changes refresh the roam
 * tool's model bounds. Events reach update only after connect is called.
 */
package results.nativebuffered.mv;

import java.awt.Component;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import javax.swing.JToolBar;

import results.Intl;
import results.nativebuffered.session.Session;
import results.nativebuffered.session.SessionMediator;

import thunderheadeng.geometry.AABox;
import thunderheadeng.gui.Mediator;
import thunderheadeng.gui.guiToolBar;
import thunderheadeng.gui.guiUtil;
import thunderheadeng.gui.tool.ToolManager;
import thunderheadeng.scene3d.nativebuffered.IRenderSurface;
import thunderheadeng.scene3d.nativebuffered.View;
import thunderheadeng.scene3d.navtools.CursorTool;
import thunderheadeng.scene3d.navtools.DragFunc;
import thunderheadeng.scene3d.navtools.ISelectionLogic;
import thunderheadeng.scene3d.navtools.IToolController;
import thunderheadeng.scene3d.navtools.MultiFunc;
import thunderheadeng.scene3d.navtools.NavtoolUtil;
import thunderheadeng.scene3d.navtools.OrbitFunc;
import thunderheadeng.scene3d.navtools.RoamFunc;
import thunderheadeng.scene3d.navtools.SelectionFunc;
import thunderheadeng.scene3d.navtools.ZoomBoxFunc;
import thunderheadeng.scene3d.navtools.ZoomFunc;
import thunderheadeng.util.Events;
import thunderheadeng.util.IBindable;
import thunderheadeng.util.IEventObserver;
import thunderheadeng.util.IEventRecord;

public class MVTools implements IEventObserver, IBindable {
        private final Mediator d_mediator;
        private final Session d_session;
        /**
         * Supplies the current scene bounds on demand; it is read only while the roam tool is
         * current, and fresh on each call rather than cached.
         */
        private final Supplier<AABox> d_sceneBounds;

        public MVTools(SessionMediator mediator, final Component toolbuddy, final IRenderSurface surface, final ISelectionLogic selector, final IToolController ctrler, Supplier<AABox> sceneBounds) {
                d_mediator = mediator;
                d_session = mediator.getSession();
                d_sceneBounds = sceneBounds;

                // construct view object and bind to session data
                d_view = new View(surface, () -> d_session.get(Session.CAMERA));

                // create toolmanager and tools
                mgr = new ToolManager(toolbuddy);

                // One selection function is shared by both select/edit tools, the roam function
                // and the composite 3D tool, so the controller's snapper and selection logic
                // behave the same in each.
                selFunc = new SelectionFunc(ctrler.getSnapper(), selector);
                final OrbitFunc orbFn = new OrbitFunc();
                final DragFunc dragFn = new DragFunc();
                MultiFunc fn;
                // The 3D select/edit tool combines selection with orbit and drag; the 2D variant
                // below passes a second drag in place of orbit.
                fn = new MultiFunc(null, selFunc, orbFn, dragFn);
                selectionTool3D = new CursorTool(ctrler, fn);
                mgr.addTool(selectionTool3D, Intl.intl("Select/Edit"), Intl.intl("Select/Edit Objects"), guiUtil.loadTeciIcon("pointer16.gif"));
                fn = new MultiFunc(null, selFunc, dragFn, dragFn);   // don't orbit in 2d
                selectionTool2D = new CursorTool(ctrler, fn);
                mgr.addTool(selectionTool2D, Intl.intl("Select/Edit"), Intl.intl("Select/Edit Objects"), guiUtil.loadTeciIcon("pointer16.gif"));
                // The orbit tool gets no button in syncNavToolbar; its function object is reused
                // by the composite 3D tool.
                orbitTool = new CursorTool(ctrler, orbFn);
                mgr.addTool(orbitTool, Intl.intl("Rotate"), Intl.intl("Rotate View"), OrbitFunc.ICON);
                // Roam wraps the shared selection function; its model bounds are set by
                // updateNavToolSpeed only while it is the current tool.
                modGameRoamTool = new CursorTool(ctrler, new RoamFunc(selFunc));
                mgr.addTool(modGameRoamTool, Intl.intl("Roam"), Intl.intl("Roam"), RoamFunc.ICON);
                dragTool = new CursorTool(ctrler, dragFn);
                mgr.addTool(dragTool, Intl.intl("Drag"), Intl.intl("Pan View"), DragFunc.ICON);
                final ZoomFunc zoomFn = new ZoomFunc();
                zoomTool = new CursorTool(ctrler, zoomFn);
                mgr.addTool(zoomTool, Intl.intl("Zoom"), Intl.intl("Zoom"), ZoomFunc.ICON);
                final ZoomBoxFunc zoomBoxFunc = new ZoomBoxFunc();
                zoomBoxTool = new CursorTool(ctrler, zoomBoxFunc);
                mgr.addTool(zoomBoxTool, Intl.intl("Zoom Box"), Intl.intl("Zoom Box"), ZoomBoxFunc.ICON);
                // The composite tool is built from the very function objects of the orbit, zoom
                // and drag tools, not new ones, so it works on the same instances.
                compositeViewTool3d = new CursorTool(ctrler, NavtoolUtil.newCompositeNav3DTool(orbitTool.getFunction(), zoomTool.getFunction(), dragTool.getFunction(), selFunc));
                mgr.addTool(compositeViewTool3d, Intl.intl("3D Orbit Navigation"), Intl.intl("3D Orbit Navigation"), OrbitFunc.ICON);

                // Starting tool per mode: 2D opens with the 2D select/edit tool, 3D with composite
                // orbit navigation. The map must be filled before the listener below and sync run,
                // since both look up the current mode in it.
                d_modeInfo = new HashMap<>();
                d_modeInfo.put(SceneMode.MODE2D, new ModeInfo(selectionTool2D));
                d_modeInfo.put(SceneMode.MODE3D, new ModeInfo(compositeViewTool3d));

                // When the active tool changes, the new tool is attached to the view and stored as
                // the choice for the current scene mode, so leaving and re-entering that mode
                // restores it; roam bounds are refreshed in case roam became current.
                mgr.addToolChangeListener((old, t) -> {
                        t.setView(d_view);
                        d_modeInfo.get(SceneMode.get(d_session)).tool = t;
                        updateNavToolSpeed();
                });

                // Selects the current mode's remembered tool, then sets roam bounds; the toolbar
                // step does nothing here because no nav toolbar exists yet.
                sync();
                updateNavToolSpeed();
        }

        @Override
        public void connect() {
                // Registering with the mediator's event hub is what lets update react to session
                // changes; before this, tools and toolbar stay as the constructor left them.
                d_mediator.getEvents().addObserver(this);
        }

        @Override
        public void disconnect() {
                d_mediator.getEvents().removeObserver(this);
        }

////////////////////////////////////////////////////////////////
// sync
////////////////////////////////////////////////////////////////

// this updates the tools and GUI to match the session state
////////////////////////////////////////////////////////////////

        private void sync() {
                syncMode();
        }

        private void syncMode() {
                final SceneMode mode = SceneMode.get(d_session);
                syncNavToolbar(d_navToolbar, mode);
                syncCurrTool(mode);
        }

        private void syncNavToolbar(final JToolBar navToolbar, final SceneMode mode) {
                if (navToolbar == null) return;  // nav toolbar not currently created

                // The toolbar is cleared and rebuilt on every mode sync, so buttons from the
                // previous mode never linger.
                navToolbar.removeAll();

                // 2D shows only the 2D select/edit button ahead of the common buttons; 3D shows 3D
                // select/edit, composite orbit and roam. Drag, zoom and zoom box appear in both
                // modes.
                if (mode == SceneMode.MODE2D) {
                        navToolbar.add(mgr.getToolbarButton(selectionTool2D));
                } else {    // MODE3D
                        navToolbar.add(mgr.getToolbarButton(selectionTool3D));
                        navToolbar.add(mgr.getToolbarButton(compositeViewTool3d));
                        navToolbar.add(mgr.getToolbarButton(modGameRoamTool));
                }
                navToolbar.add(mgr.getToolbarButton(dragTool));
                navToolbar.add(mgr.getToolbarButton(zoomTool));
                navToolbar.add(mgr.getToolbarButton(zoomBoxTool));
        }

        private void syncCurrTool(final SceneMode mode) {
                // Restores the tool last recorded for this mode by the tool change listener, or
                // the mode's starting tool if none was recorded yet.
                final ModeInfo i = d_modeInfo.get(mode);
                mgr.setCurrentTool(i.tool);
        }

////////////////////////////////////////////////////////////////
// createToolbar
////////////////////////////////////////////////////////////////

// nav toolbar
////////////////////////////////////////////////////////////////

        public guiToolBar createNavToolbar() {
                // Created lazily and only once; later calls return the same toolbar, which
                // syncMode keeps current from then on.
                if (d_navToolbar == null) {
                        d_navToolbar = new guiToolBar();
                        syncNavToolbar(d_navToolbar, SceneMode.get(d_session));
                }
                return d_navToolbar;
        }

////////////////////////////////////////////////////////////////
// events
////////////////////////////////////////////////////////////////

        @Override
        public void update(final Events e) {
                final IEventRecord ev = e.getEvents(Session.class);
                final Session s = d_session;
                // Attaching or detaching results triggers a full resync plus roam update, then
                // returns, so the mode and camera checks below are skipped for this batch.
                if (ev.isChanged(s, results.api.Events.PATHFINDER_RESULTS_ATTACHED)
                        || ev.isChanged(s, results.api.Events.PATHFINDER_RESULTS_DETACHED)
                ) {
                        sync();
                        updateNavToolSpeed();
                        return;
                }

                // A mode change rebuilds the toolbar and restores that mode's tool; there is no
                // return, so a camera change in the same batch is still handled.
                if (SceneMode.isChanged(s, e))
                        syncMode();

                // Camera moves or resets refresh the roam tool's model bounds.
                if (ev.isChanged(s, Session.CAMERA)
                        || ev.isChanged(s, results.api.Events.CAMERA_RESET)
                ) {
                        updateNavToolSpeed();
                        return;
                }
        }

// update nav tool speed for current model
////////////////////////////////////////////////////////////////

        private void updateNavToolSpeed() {
                final CursorTool t = mgr.getCurrentTool();
                // Only the roam tool uses model bounds, so with any other tool current nothing is
                // fetched.
                if (t != modGameRoamTool)
                        return;

                // Bounds come fresh from the supplier each time; the cast below holds because
                // modGameRoamTool was built with a RoamFunc.
                final AABox modelBounds = d_sceneBounds.get();
                ((RoamFunc) modGameRoamTool.getFunction()).setModelBounds(modelBounds);
        }

////////////////////////////////////////////////////////////////
// d_modeInfo
////////////////////////////////////////////////////////////////

        private static class ModeInfo {
                /**
                 * Mutable: overwritten by the tool change listener with whichever tool becomes
                 * current while this mode is active.
                 */
                public CursorTool tool;

                public ModeInfo(final CursorTool tool) {
                        this.tool = tool;
                }
        }

////////////////////////////////////////////////////////////////
// fields
////////////////////////////////////////////////////////////////

        public final ToolManager mgr;
        public final SelectionFunc selFunc;
        public final CursorTool selectionTool3D;
        public final CursorTool selectionTool2D;
        public final CursorTool compositeViewTool3d;
        public final CursorTool orbitTool;
        public final CursorTool modGameRoamTool;
        public final CursorTool dragTool;
        public final CursorTool zoomTool;
        public final CursorTool zoomBoxTool;
        /**
         * Null until createNavToolbar is first called; syncNavToolbar skips it while null.
         */
        private guiToolBar d_navToolbar;
        private final Map<SceneMode, ModeInfo> d_modeInfo;
        private final View d_view;
}// end of class
