package results.nativebuffered.session;

import java.util.List;
import java.util.stream.Collectors;

import results.api.ICallbacks;
import results.api.UnitType;

import thunderheadeng.gui.IListenerStripper;
import thunderheadeng.gui.Mediator;
import thunderheadeng.gui.guiUtil;
import thunderheadeng.units.IUnitSrc;
import thunderheadeng.util.Events;
import thunderheadeng.util.IBindable;
import thunderheadeng.util.IEventObserver;
import thunderheadeng.util.theUtil;

public class SessionMediator extends Mediator {
  //
  // members
  //

  public final Session session;
  public final ICallbacks callbacks;

  public final Filenames filenames;

  //
  // ctors
  //

  public SessionMediator(Session session, ICallbacks callbacks) {
    this.session = session;
    this.callbacks = callbacks;

    this.filenames = new Filenames(callbacks);

    // The session is bound to this mediator last, once filenames exist, so events fired from then
    // on find a complete domain.
    session.setDomain(this);
  }

  //
  // get
  //

  public Session getSession() {
    return session;
  }

  //
  // misc
  //

  /**
   * Disconnects all bindables in the current event list and strips its listeners. The returned
   * action restores the listeners and reconnects all bindables.
   */
  public Runnable disconnectObservers() {
    // The caller must run the returned action to restore the listeners; until it runs the event
    // list has no listeners.
    return new ListenerStripper(getEvents());
  }

  public IUnitSrc getUnit(UnitType unitType) {
    return callbacks.getUnit(unitType);
  }

  /**
   * Temporarily strips all listeners from an event list.
   */
  private static class ListenerStripper implements Runnable {
    //
    // members
    //

    private final List<IBindable> d_bindables;
    private final IListenerStripper d_base;

    //
    // ctors
    //

    /**
     * Calls {@link IBindable#disconnect()} on all IBindable observers of the given events and
     * strips all listeners until run is called. When run, the listeners are restored and all
     * IBindables are {@link IBindable#connect() reconnected}.
     */
    public ListenerStripper(Events events) {
      // The bindables are collected before stripping, because the stripper removes them from the
      // observer list.
      d_bindables = events.getObservers().stream()
          .filter(IBindable.class::isInstance)
          .map(IBindable.class::cast)
          .collect(Collectors.toList());

      // Bindables disconnect before their listeners are removed, and on run they reconnect only
      // after the listeners are restored.
      d_bindables.forEach(IBindable::disconnect);
      d_base = guiUtil.stripListeners(events::addObserver,
          () -> theUtil.toArray(events.getObservers(), IEventObserver.class),
          events::removeObserver);
    }

    //
    // Runnable
    //

    @Override
    public void run() {
      d_base.restore();
      d_bindables.forEach(IBindable::connect);
    }
  }
}
