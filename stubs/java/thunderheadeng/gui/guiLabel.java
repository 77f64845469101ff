// Small replacement of outside code: a label.
package thunderheadeng.gui;

import javax.swing.JLabel;

public class guiLabel extends JLabel {
  public guiLabel(String text) {
    super(text);
  }
}
