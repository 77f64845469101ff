// Small replacement of outside code: a status message that its listeners follow.
package thunderheadeng.gui;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.ChangeListener;

public class guiStatusMessage {
  private final List<ChangeListener> d_listeners = new ArrayList<>();
  private String d_message = "";

  public guiStatusMessage() {
  }

  public String getMessage() {
    return d_message;
  }

  public void addChangeListener(ChangeListener l) {
    d_listeners.add(l);
  }

  public void removeChangeListener(ChangeListener l) {
    d_listeners.remove(l);
  }
}
