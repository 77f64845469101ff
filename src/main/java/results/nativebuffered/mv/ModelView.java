/*
 * Builds the Swing panel for one results session: a combined toolbar on top, the native scene view
 * in the center, and the time and status views stacked below. Each helper component shares the
 * mediator and the scene view and is added to one bindables list. That list lets connect and
 * disconnect attach or detach all helpers together, alongside this panel's own event observer. The
 * update method reacts to session events by resyncing the views, resetting every predefined camera
 * when results are attached, and then always rendering. The panel also serves as the tool
 * controller that hands its render component, tool scenes, colors and status message to the
 * navigation tools.
 */
package results.nativebuffered.mv;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Stream;

import javax.swing.JSeparator;

import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;

import results.api.IView;
import results.nativebuffered.session.Session;
import results.nativebuffered.session.SessionMediator;

import thunderheadeng.gui.Utils;
import thunderheadeng.gui.animate.StatusView;
import thunderheadeng.gui.animate.TimeView;
import thunderheadeng.gui.colorscheme.ColorMgr;
import thunderheadeng.gui.guiPanel;
import thunderheadeng.gui.guiStatusMessage;
import thunderheadeng.gui.guiToolBar;
import thunderheadeng.gui.tool.IDeviceManager;
import thunderheadeng.scene3d.nativebuffered.ModelScene;
import thunderheadeng.scene3d.navtools.IToolController;
import thunderheadeng.scene3d.picking.GeomPicker;
import thunderheadeng.util.Events;
import thunderheadeng.util.IBindable;
import thunderheadeng.util.IEventObserver;
import thunderheadeng.util.IEventRecord;

/**
 * Composite panel showing a Results model.
 * 
 * Note: does not own the model session.
 */
public class ModelView extends guiPanel implements IView, IEventObserver, IToolController {
    
    private final SessionMediator    d_mediator;
    private final Session               d_session;
    /**
     * Single scene view shared by the media, tool, camera and view-property helpers and by the
     * Selector, so all of them draw into and pick from the same native scene.
     */
    private final ResultsSceneView               d_sceneView;

    private final ColorMgr              d_colors;
    private final TimeView              d_timeView;    
    private final StatusView            d_statusView;
    private final MVActions                   d_actions;
    private final guiStatusMessage      d_statusMsg;
    private final MVTools                     d_tools;
    private final MVCameras                   d_cameras;
    private final MVViewProps                 d_viewProps;  
    private final MVMedia                     d_record;

    /**
     * Collects every helper that needs event hookup; connect and disconnect walk it in insertion
     * order.
     */
    private final List<IBindable>       d_bindables;
    /**
     * Holds one ModeInfo per SceneMode, filled once in the constructor.
     */
    private final Map<SceneMode,ModeInfo> d_modeInfos;
    
    /**
     * Tool overlay scenes returned by getToolScenes, with the 3D scene first and the 2D scene
     * second.
     */
    private final ModelScene d_toolScene3d = new ModelScene();
    private final ModelScene d_toolScene2d = new ModelScene();
    
    public ModelView(SessionMediator mediator) {
        d_bindables    = new ArrayList<>();
        d_session      = mediator.getSession();
        d_mediator     = mediator;
        d_colors       = new ColorMgr();
        d_sceneView    = new ResultsSceneView(d_session);

        // Created before the time view because the time view embeds the recording UI that this
        // object builds.
        d_record      = new MVMedia(mediator,d_sceneView);
        d_bindables.add(d_record);

        d_timeView      = new TimeView(mediator,d_session,3,
            d_record.createRecordUI());
        d_bindables.add(d_timeView);

        d_statusMsg   = new guiStatusMessage();
        d_statusView  = new StatusView(mediator,d_session);
        // The same status message object is placed in the status bar and returned by
        // getStatusMessage, so text set by tools shows up in that bar.
        d_statusView.getBarInfo().bar.setStatusMessage(d_statusMsg);
        d_bindables.add(d_statusView);

        d_actions     = new MVActions(mediator);
        d_bindables.add(d_actions);

        // The scene component is passed in two argument slots, and the bounds supplier is only
        // evaluated when called, so it always reflects the current contents of the native scene.
        d_tools       = new MVTools(mediator,d_sceneView.getComponent(),d_sceneView.getComponent(),
            new Selector(d_sceneView,d_session),this,()->d_sceneView.getBounds(ResultsSceneView.ObjectSet.ALL));
        d_bindables.add(d_tools);

        // The supplier is true only while the tool manager's current tool is the game roam tool;
        // it reads d_tools at call time, which is already set because the tools are built first.
        d_cameras     = new MVCameras(mediator,
                                           ()->(d_tools.mgr.getCurrentTool()==d_tools.modGameRoamTool),
                                           d_sceneView);
        d_bindables.add(d_cameras);

        d_viewProps   = new MVViewProps(mediator,d_sceneView);
        d_bindables.add(d_viewProps);

        d_modeInfos  = new HashMap<SceneMode,ModeInfo>();
        d_modeInfos.put(SceneMode.MODE2D, createMode2d());
        d_modeInfos.put(SceneMode.MODE3D, createMode3d());

        // combined toolbar
        final guiToolBar bar = new guiToolBar();
        bar.setFloatable(false); 
        // Makes each sub-toolbar non-floatable and unfocusable before adding it to the combined
        // bar.
        Consumer<guiToolBar> add = (tb) -> {
            tb.setFloatable(false);
            Utils.noToolBarFocus(tb);
            bar.add(tb);
        };
        add.accept(d_cameras.createCameraSelectionToolbar()); bar.addSeparator();
        add.accept(d_tools.createNavToolbar()); bar.addSeparator();
        add.accept(d_cameras.createCameraResetToolBar()); bar.addSeparator();
        add.accept(d_viewProps.createViewPropsToolBar()); bar.addSeparator();
        // The floor settings toolbar is added last, with no separator after it.
        guiToolBar tb = d_viewProps.createFloorSettingsToolBar();
        tb.setFloatable(false); bar.add(tb);        
        Utils.noToolBarFocus(bar);
        // South area: the time view sits above a separator, and the status view sits below both.
        setLayout(new BorderLayout());
        add(bar,BorderLayout.NORTH);
        add(d_sceneView.getComponent(),BorderLayout.CENTER);
        guiPanel rp = new guiPanel(new BorderLayout());
        rp.add(d_timeView.getViewUI(),BorderLayout.CENTER);
        rp.add(new JSeparator(),BorderLayout.SOUTH);
        guiPanel bp = new guiPanel(new BorderLayout());
        bp.add(rp,BorderLayout.CENTER);
        bp.add(d_statusView.getViewUI(),BorderLayout.SOUTH);
        add(bp,BorderLayout.SOUTH);
        // Runs only after every view exists, because sync touches the time and status views.
        sync();
    }

    @Override
    protected void finalize() throws Throwable { disconnect(); super.finalize(); }

    @Override
    public void connect() { 
        // The observer is registered before the helpers connect; disconnect undoes this in
        // reverse, so the helpers are released before observation stops.
        d_mediator.getEvents().addObserver(this);
        d_bindables.forEach(IBindable::connect);
    }

    @Override 
    public void disconnect() {
        d_bindables.forEach(IBindable::disconnect);
        d_mediator.getEvents().removeObserver(this);
    }

    // call to recalc. everything
    private void sync() {
        syncMode();
        d_timeView.sync();
        d_statusView.sync();
    }

    // call to recalc. ui based on mode
    private void syncMode() {
    }

    /**
     * When resetall is true, every predefined session camera is reset against objs; otherwise only
     * the single-camera reset of the camera helper runs.
     */
    public void resetCameras(ResultsSceneView.ObjectSet objs, boolean resetall) {
        if (resetall) { 
            d_cameras.resetCameras(Stream.of(Session.PredefCamera.values()),objs);
        } else { 
            d_cameras.resetCamera(objs);
        }
    }

    //////////////////////////////////////////////////////////////////////////////// UI construction

    /** create the 2D-specific ui info */
    private ModeInfo createMode2d() {
        return new ModeInfo();
    }

    /** create the 3D-specific ui info */
    private ModeInfo createMode3d() {
        return new ModeInfo();
    }

    // mode-specific model view ui
    private static class ModeInfo { 
    }

    //////////////////////////////////////////////////////////////////////////////// UI services
    
    @Override public Component getViewUI() { return this; }
    
    @Override
    public void update(Events events) {
        // Only events recorded for the Session class are examined here.
        IEventRecord record = events.getEvents(Session.class);
        
        // Attaching or detaching results triggers a full sync; otherwise only a scene-mode change
        // triggers the cheaper mode sync.
        if (   record.isChanged(d_session,results.api.Events.PATHFINDER_RESULTS_ATTACHED)
            || record.isChanged(d_session,results.api.Events.PATHFINDER_RESULTS_DETACHED )) {
            sync();
        } else if (SceneMode.isChanged(d_session, events)) {
            syncMode();
        }
        
        // * sync(); will not handle all cases - e.g., attaching FDS results only will not force an update
        // * but here we will at least keep camera syncd. with smv/fds results
        if (record.getChangedObjs(new Object[] { results.api.Events.PATHFINDER_RESULTS_ATTACHED
            ,results.api.Events.FDS_RESULTS_ATTACHED }).contains(d_session)) {
            resetCameras(ResultsSceneView.ObjectSet.ALL,true);
        }
        // Renders after every event batch, whether or not anything above matched.
        render();
    }

    //////////////////////////////////////////////////////////////////////////////// IToolController interface

    protected void render() { 
        d_sceneView.render();
    }
    
    @Override public Component getRenderComp() { return d_sceneView.getComponent(); }
    /**
     * Builds a new array on each call.
     */
    @Override public ModelScene[] getToolScenes() { return new ModelScene[] { d_toolScene3d,d_toolScene2d }; }
    @Override public ColorMgr getColors() { return d_colors; }
    @Override public guiStatusMessage getStatusMessage() { return d_statusMsg; }
    @Override public GeomPicker getSnapper() { return null; }
    /**
     * Both length units are meters.
     */
    @Override public Unit[] getLengthUnits() { return new Unit[] { SI.METER,SI.METER }; }
    @Override public Session getAnimSession() { return d_session; }
    /**
     * Devices come from the tool manager owned by the tools helper.
     */
    @Override public IDeviceManager getDevices() { return d_tools.mgr.getDevices(); } 
}
