// Small replacement of outside code: a button whose text may be HTML.
package thunderheadeng.gui;

import javax.swing.JButton;

public class HTMLBtn extends JButton {
  public HTMLBtn(String text) {
    super(text);
  }
}
