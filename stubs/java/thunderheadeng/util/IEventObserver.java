// Small replacement of outside code: an observer of an Events list.
package thunderheadeng.util;

public interface IEventObserver {
  void update(Events events);
}
