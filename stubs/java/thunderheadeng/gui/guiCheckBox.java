// Small replacement of outside code: a check box.
package thunderheadeng.gui;

import javax.swing.JCheckBox;

public class guiCheckBox extends JCheckBox {
  public guiCheckBox(String text) {
    super(text);
  }
}
