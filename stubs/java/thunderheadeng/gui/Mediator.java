// Small replacement of outside code: the go-between of a document's views, which share its events.
package thunderheadeng.gui;

import thunderheadeng.util.Events;

public class Mediator {
  private final Events d_events = new Events();

  public Mediator() {
  }

  public Events getEvents() {
    return d_events;
  }
}
