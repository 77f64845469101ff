// Small replacement of outside code: lays out a guiPanel in rows with a GridBagLayout.
package thunderheadeng.gui;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Box;

public class GridBagHelper {
  private static final int ROW_SPACE = 3;

  /** Horizontal gap between the cells of a row, in pixels. */
  public int d_colSpace = 4;

  private final guiPanel d_panel;
  private int d_row;
  private String d_group;

  public GridBagHelper(guiPanel panel) {
    d_panel = panel;
    if (!(panel.getLayout() instanceof GridBagLayout)) {
      panel.setLayout(new GridBagLayout());
    }
  }

  /**
   * Adds one row: a String becomes a label, a Component is added as it is, and an Integer (0) is
   * a filler that takes the spare width.
   */
  public void addRow(Object... cells) {
    for (int col = 0; col < cells.length; col++) {
      Object cell = cells[col];
      GridBagConstraints gc = new GridBagConstraints();
      gc.gridx = col;
      gc.gridy = d_row;
      gc.anchor = GridBagConstraints.WEST;
      gc.insets = new Insets(d_row == 0 ? 0 : ROW_SPACE, col == 0 ? 0 : d_colSpace, 0, 0);
      Component c;
      if (cell instanceof String) {
        c = new guiLabel((String) cell);
      } else if (cell instanceof Integer) {
        c = Box.createHorizontalGlue();
        gc.weightx = 1;
        gc.fill = GridBagConstraints.HORIZONTAL;
        if (col == cells.length - 1) {
          gc.gridwidth = GridBagConstraints.REMAINDER;
        }
      } else {
        c = (Component) cell;
      }
      d_panel.add(c, gc);
      if (d_group != null) {
        d_panel.addToGroup(d_group, c);
      }
    }
    d_row++;
  }

  /** The rows added until endGroup belong to the named group (see guiPanel.setGroupVisible). */
  public void beginGroup(String name) {
    d_group = name;
  }

  public void endGroup() {
    d_group = null;
  }

  /** Adds a filler below the rows, so that they stay at the top left. */
  public void finalizeRows() {
    GridBagConstraints gc = new GridBagConstraints();
    gc.gridx = 0;
    gc.gridy = d_row++;
    gc.gridwidth = GridBagConstraints.REMAINDER;
    gc.weightx = 1;
    gc.weighty = 1;
    gc.fill = GridBagConstraints.BOTH;
    d_panel.add(Box.createGlue(), gc);
  }
}
