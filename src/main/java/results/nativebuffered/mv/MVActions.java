/*
 * Observes the session mediator's events between connect and disconnect, but update ignores every
 * event, so it keeps no state besides the mediator.
 */
package results.nativebuffered.mv;

import results.nativebuffered.session.SessionMediator;

import thunderheadeng.util.Events;
import thunderheadeng.util.IBindable;
import thunderheadeng.util.IEventObserver;

public class MVActions implements IEventObserver, IBindable {
    public MVActions(final SessionMediator mediator) {
        d_mediator = mediator;
    }

    @Override
    public void connect() {
        d_mediator.getEvents().addObserver(this);
    }

    @Override
    public void disconnect() {
        d_mediator.getEvents().removeObserver(this);
    }

    @Override
    public void update(final Events events) {
    }

    private final SessionMediator d_mediator;
}
