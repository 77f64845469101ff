// Small replacement of outside code: something that connects to and disconnects from its events.
package thunderheadeng.util;

public interface IBindable {
  void connect();

  void disconnect();
}
