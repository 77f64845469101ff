/*
 * Creates native-buffered results objects: a new Api on each call, and views bound to a
 * SessionMediator.
 */
package results;

import results.api.IApi;
import results.api.IResultsFactory;
import results.api.ISession;
import results.api.IView;
import results.api.ViewType;
import results.nativebuffered.Api;
import results.nativebuffered.mv.ModelView;
import results.nativebuffered.session.Session;
import results.nativebuffered.session.SessionMediator;

import thunderheadeng.gui.Mediator;

public class DefaultResultsFactory implements IResultsFactory
{
    public IApi newApi()
        { return new Api(); }

    private Session nsession(ISession s)
        { return (Session) s; }

    public IView newView(ViewType type, Mediator mediator)
    {
        // A mediator of any other type throws ClassCastException. Only MODELVIEW is handled; any
        // other type fails the assertion, or returns null when assertions are off.
        SessionMediator m = (SessionMediator) mediator;
        switch (type) {
            case MODELVIEW:
                return new ModelView(m);
        }
        assert false;
        return null;
    }
}
