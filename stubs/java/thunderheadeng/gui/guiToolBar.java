// Small replacement of outside code: a tool bar that can hold fixed gaps.
package thunderheadeng.gui;

import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.JToolBar;

public class guiToolBar extends JToolBar {
  public guiToolBar() {
  }

  /** Adds an empty gap of px pixels along the bar. */
  public void addSpace(int px) {
    add(Box.createRigidArea(getOrientation() == HORIZONTAL ? new Dimension(px, 0) : new Dimension(0, px)));
  }
}
