/*
 * Forwards session operations to a native implementation through Native.manager, identifying each
 * call by the ordinal of the private Methods enum and reading any reply with a callback. Sessions
 * are created on the native side, while mediators are built locally from a Session and the host
 * callbacks. attachResults and executeCommand flush the manager after their call.
 */
package results.nativebuffered;

import java.io.IOException;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import results.api.IApi;
import results.api.ICallbacks;
import results.api.ISession;
import results.nativebuffered.session.Session;
import results.nativebuffered.session.SessionMediator;

import thunderheadeng.gui.Mediator;
import thunderheadeng.io.nativexfer.ANativeObject;
import thunderheadeng.io.nativexfer.Native;
import thunderheadeng.io.nativexfer.NativeManager;

public class Api extends    ANativeObject
                 implements IApi
{
    @Override
    public Class<?> resolveNativeClass()
        { return Api.class; }

    /**
     * The ordinal is the only thing the native side receives to pick the operation, so reordering
     * Methods changes which native operation each call runs.
     */
    protected void exec(Methods method, Object... params)
        { Native.manager.execMethod(Api.class, this, method.ordinal(), params); }

    protected <T> T exec(
        Methods method, Function<NativeManager,T> reader, Object... params)
        { return Native.manager.exec(Api.class,this,method.ordinal(),reader,params); }

    protected void exec(
        Methods method, Consumer<NativeManager> reader, Object... params)
        { Native.manager.exec(Api.class,this,method.ordinal(),reader,params); }

    protected void execThrowable(
        Methods method, Consumer<NativeManager> reader, Object... params)
        throws Throwable
        { Native.manager.execThrowable(Api.class,this,method.ordinal(),reader,params);}

    protected <T> T execThrowable(
        Methods method, Function<NativeManager,T> reader, Object... params)
        throws Throwable
        { return Native.manager.exec(Api.class,this,method.ordinal(),reader,params); }


    /**
     * Any ISession that is not a Session throws ClassCastException here.
     */
    private Session nsession(ISession s)
        { return (Session) s; }


    public ISession newRootSession(String name)
    {
        // The reply is a single object, returned as the new session.
        return exec(
            Methods.newSession,
            nativeManager ->
            {
                return (ISession) nativeManager.read();
            },
            name);
    }

    public Mediator newMediator(ISession session,ICallbacks callbacks)
        { return new SessionMediator(nsession(session),callbacks); }

    public void attachResults(
        ISession session, ResultsType ty, String dir, List<String> outVars)
        throws IOException
    {
        // A session of any other type is ignored, and outVars is left unchanged.
        if (!(session instanceof Session))
        {
            return;
        }

        try
        {
            // Reads a count and then that many names, appending each to the caller's outVars,
            // which must therefore accept additions.
            Consumer<NativeManager> m = (e) ->
                {
                    int N = Native.manager.readInt();
                    for (int i=0; i<N; i++)
                    {
                        String outVar = Native.manager.readString();
                        outVars.add (outVar);
                    }
                };

            execThrowable(Methods.attachResults,m,session,ty.ordinal(),dir);
        }
        catch (IOException ex)
            { throw ex; }
        catch (Throwable th)
            { throw new IOException(th); }

        // Reached only on success. An IOException passes through unchanged, any other failure
        // arrives wrapped in an IOException, and in both cases the flush is skipped.
        Native.manager.flush();
    }

    public void executeCommand(ISession session, String line)
    {
        exec(
            Methods.executeCommand, session, line);
        Native.manager.flush();
    }

    private static enum Methods { newSession, attachResults, executeCommand }
}
