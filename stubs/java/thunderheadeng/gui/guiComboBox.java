// Small replacement of outside code: a combo box built from an array or a list.
package thunderheadeng.gui;

import java.util.List;
import java.util.Vector;

import javax.swing.JComboBox;

public class guiComboBox<E> extends JComboBox<E> {
  public guiComboBox(E[] items) {
    super(items);
  }

  public guiComboBox(List<E> items) {
    super(new Vector<>(items));
  }
}
