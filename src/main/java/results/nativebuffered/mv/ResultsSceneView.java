/*
 * Acts as the Java proxy for a native scene object. Each operation is forwarded through the native
 * manager as a Methods constant plus its arguments, and a flush often follows so the queued call
 * is sent immediately. The constructor wires a render component in two ways: its renderer callback
 * runs native rendering for a viewport, and its repaint property change marks the native scene
 * dirty. Only after that wiring does the native init receive the session and the render surface.
 * Viewports requested between renders are merged, so one render covers their union. Movie creation
 * calls a native method directly on the native thread and turns every failure into an IOException.
 */
package results.nativebuffered.mv;

import java.awt.Dimension;
import java.awt.event.ComponentEvent;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.function.Function;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;

import results.nativebuffered.session.Session;

import thunderheadeng.geometry.AABox;
import thunderheadeng.geometry.ConvexHull;
import thunderheadeng.geometry.Plane3d;
import thunderheadeng.io.nativexfer.ANativeObject;
import thunderheadeng.io.nativexfer.Native;
import thunderheadeng.io.nativexfer.NativeManager;
import thunderheadeng.scene3d.nativebuffered.Camera;
import thunderheadeng.scene3d.nativebuffered.RenderComponent;
import thunderheadeng.scene3d.nativebuffered.SurfaceProps;
import thunderheadeng.scene3d.nativebuffered.VideoCompressor;
import thunderheadeng.scene3d.nativebuffered.Viewport;
import thunderheadeng.scene3d.nativebuffered.nb3dUtil;
import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.JniTaskProgress;
import thunderheadeng.util.TaskProgress;
import thunderheadeng.video.IVideoCompressor;

/**
 * Native-backed scene view for Pathfinder results.
 */
public class ResultsSceneView extends ANativeObject {
    static { nb3dUtil.registerTypes(); }
    
    /**
     * The ordinal is what getBounds sends to the native side (ALL is 0, SELECTED is 1), so
     * reordering these constants changes which set the native side receives.
     */
    public static enum ObjectSet { ALL, SELECTED }
    
    /**
     * The same property name is used both to fire and to listen for repaint requests.
     */
    private static final String PROP_REPAINT = "Repaint";
    private final SceneRenderComp d_rcomp;
        
    /** ctor */
    public ResultsSceneView(Session session) {
        super();        
        d_rcomp = new SceneRenderComp(new SurfaceProps());
        // For each requested viewport, the native render runs and a flush follows so the call is
        // not left queued.
        d_rcomp.setRenderer((w,v) -> {
            exec(Methods.render,v);
            Native.manager.flush();
        });        
        // Repaint requests from the component only mark the native scene dirty; actual drawing
        // happens through the renderer callback.
        d_rcomp.addPropertyChangeListener(PROP_REPAINT, e -> {
            exec(Methods.markDirty);
            Native.manager.flush();
        });        
        // Init runs after both callbacks are installed, passing the session and the component's
        // render surface.
        exec(Methods.init,session,d_rcomp.getRenderSurface());        
    }
    
    public RenderComponent getComponent() { return d_rcomp; }

    @Override
    public Class<?> resolveNativeClass() {
        return ResultsSceneView.class;
    }    

    /**
     * The first form queues a call with no result; the second form decodes a result from the
     * native manager through the given reader function.
     */
    private void exec(Methods m, Object... args) { Native.manager.execMethod(ResultsSceneView.class,this,m,args); }
    private <T> T exec(Methods m, Function<NativeManager,T> r, Object... args) {
        return Native.manager.exec(ResultsSceneView.class,this,m,r,args);
    }
    
    /** render current frame */
    public void render() {
        // Covers the whole component from the origin; for example, an 800x600 component renders
        // Viewport(0,0,800,600).
        Dimension d = getComponent().getSize();
        render(new Viewport(0,0,d.width,d.height));
    }        
    
    /** render specific viewport */
    public void render(Viewport rect) { 
        d_rcomp.renderUpdate(rect); 
    }    
            
    // get bounding box of objects
    public AABox getBounds(ObjectSet objs) {
        // The native reply is decoded into a box by nb3dUtil::readAABox.
        return exec(Methods.getBounds,nb3dUtil::readAABox,objs.ordinal());
    }

    // update cameras from bounds, view direction, up vector and the set of cameras
    public void resetCamera(AABox allbounds, Vector3d dir, Vector3d up, Collection<? extends Camera> cams) {
        // The camera count is sent before the collection, so the native side knows how many
        // cameras follow.
        exec(Methods.resetCamera,allbounds,dir,up,cams.size(),cams);
    }
    
    // animate floors to the given value
    public void animateFloors(double time) {
        exec(Methods.animateFloors,time);
        Native.manager.flush();
    }
    
    // point pick
    public void pickPoint(Point3d origin, Point3d dir, boolean append) {
        exec(Methods.pickPoint,origin,dir,append);
        Native.manager.flush();
    }
    
    // box pick
    public void pickBox(ConvexHull ch, boolean append) {
        
        // Packs each hull plane as four doubles (x, y, z, w); for example, a six-plane frustum
        // gives 24 doubles, and that length is sent ahead of the array.
        double[] planes = new double[4 * ch.getPlanes().length];
        int ii = 0;
        for (Plane3d pl : ch.getPlanes()) {
            planes[ii++] = pl.x;
            planes[ii++] = pl.y;
            planes[ii++] = pl.z;
            planes[ii++] = pl.w;
        }
        
        exec(Methods.pickBox,planes.length,planes,append);
        Native.manager.flush();
    }    
    
    // video creation
    public void createMovie(Session session, TaskProgress task, String filename, IVideoCompressor compressor,
                            Dimension size, UnitDouble frameRate, double speed, UnitDouble[] range, boolean lod) throws IOException {

        // Any other compressor type trips the assertion when assertions are enabled, and otherwise
        // the method returns without creating a movie.
        assert(compressor instanceof VideoCompressor);
        if (!(compressor instanceof VideoCompressor)) {
            return;
        }

        // run the native movie creation through Native.invokeAndWait()
        
        IOException[] err = { null };
        
        // The call blocks until the native task ends, so the one-element err array can carry an
        // exception out of the lambda to be checked afterwards.
        Native.invokeAndWait(() -> {
        
            // Wraps the task with a buffer that the native code writes progress into; finished
            // runs in the finally block, even on failure.
            JniTaskProgress jtask = new JniTaskProgress(task);
            try {
                // Passes native handles obtained from getKey; the frame rate is converted to
                // frames per second, and range[0] and range[1] are converted to seconds as the
                // time bounds, so range needs at least two entries.
                createMovie(getKey(),
                            session.getKey(),
                            filename,
                            jtask.getBuffer(),
                            ((VideoCompressor)compressor).getKey(),
                            size.width,size.height,
                            frameRate.get(Unit.ONE.divide(SI.SECOND)),speed,
                            range[0].get(SI.SECOND),
                            range[1].get(SI.SECOND),
                            lod);
            }
            catch (IOException jex) { err[0] = jex; }
            catch (Throwable nve) { err[0] = new IOException(nve); }
            finally {
                jtask.finished();
            }
        });
        
        // Rethrows the captured failure on the caller's thread.
        if (err[0] != null) { throw err[0]; }
    }
    
    private native void createMovie(int handle, int session, String filename, ByteBuffer buffer,
                                    int codec, int width, int height, double framerate,double speed,
                                    double tmin, double tmax, boolean lod) throws IOException;


    // screenshot creation
    public void createScreenshot(Session session, String filename, Dimension size, boolean lod) throws IOException {
        try {
            // An IOException from the native call passes through unchanged; any other throwable is
            // wrapped in an IOException.
            Native.manager.execThrowable(ResultsSceneView.class,this,Methods.createScreenshot,
                                         session,filename,size.width,size.height,lod); 
        }
        catch (IOException ioe) { throw ioe; } catch (Throwable nve) { throw new IOException(nve); } 
    }            
        
    // render component that accumulates viewports for additive rendering
    private static class SceneRenderComp extends RenderComponent {
                
        /**
         * Union of the viewports waiting to be rendered, or null when none is pending.
         */
        private Viewport d_vp = null;
        
        public SceneRenderComp(SurfaceProps props) {
            super(props);

        }
        
        @Override
        protected synchronized void forceRender(Viewport vp) {
            addViewport(vp);
            fireRepaint();
        }

        /**
         * Merges vp with any pending area, renders the union through the superclass, then clears
         * the pending area.
         */
        public void renderUpdate(Viewport vp) {
            addViewport(vp);
            super.forceRender(d_vp);     
            d_vp = null;
        }

        /**
         * The merge works on a copy, so a Viewport passed in earlier and stored by reference is
         * never changed by add.
         */
        private void addViewport(Viewport vp) {
            if (d_vp != null) {
                d_vp = new Viewport(d_vp.x(),d_vp.y(),d_vp.w(),d_vp.h());
                d_vp.add(vp);
            }
            else {
                d_vp = vp;
            }
        }

        private void fireRepaint() {
            firePropertyChange(ResultsSceneView.PROP_REPAINT,false,true);
        }
        
        @Override
        protected void processComponentEvent(ComponentEvent event) {
            // Resizing or showing the component requests a repaint.
            super.processComponentEvent(event);
            switch(event.getID()) {
                case ComponentEvent.COMPONENT_RESIZED:
                case ComponentEvent.COMPONENT_SHOWN: fireRepaint(); break;
            }
        }                        
    }
        
    /**
     * These constants are what exec passes to the native manager to select the native routine.
     */
    private static enum Methods { init, 
                                  render, 
                                  markDirty, 
                                  getBounds, 
                                  resetCamera,
                                  animateFloors,
                                  createScreenshot,
                                  pickPoint,
                                  pickBox
    };    
}
