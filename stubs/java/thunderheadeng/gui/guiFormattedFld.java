// Small replacement of outside code: a text field that tells its listeners when a value is
// committed.
package thunderheadeng.gui;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextField;

public class guiFormattedFld extends JTextField {
  /** Told of each committed value. */
  public interface ValueCommitListener {
    void valueCommitted(Object newValue);
  }

  private final List<ValueCommitListener> d_listeners = new ArrayList<>();

  public guiFormattedFld() {
  }

  public void addValueCommitListener(ValueCommitListener l) {
    d_listeners.add(l);
  }

  public ValueCommitListener[] getValueCommitListeners() {
    return d_listeners.toArray(new ValueCommitListener[0]);
  }

  public void removeValueCommitListener(ValueCommitListener l) {
    d_listeners.remove(l);
  }

  protected void fireValueCommitted(Object newValue) {
    for (ValueCommitListener l : getValueCommitListeners()) {
      l.valueCommitted(newValue);
    }
  }
}
