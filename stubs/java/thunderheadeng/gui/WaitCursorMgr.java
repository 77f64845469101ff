// Small replacement of outside code: shows the wait cursor on some components while work runs;
// begin and end calls nest.
package thunderheadeng.gui;

import java.awt.Component;
import java.awt.Cursor;

public class WaitCursorMgr {
  private final Component[] d_comps;
  private final Cursor[] d_saved;
  private int d_depth;

  public WaitCursorMgr(Component[] comps) {
    d_comps = comps;
    d_saved = new Cursor[comps.length];
  }

  /** Shows the wait cursor at once; the flag is not used. */
  public void beginWaitCursor(boolean immediate) {
    if (d_depth++ == 0) {
      for (int i = 0; i < d_comps.length; i++) {
        if (d_comps[i] != null) {
          d_saved[i] = d_comps[i].isCursorSet() ? d_comps[i].getCursor() : null;
          d_comps[i].setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        }
      }
    }
  }

  /** Ends one begin; the last end restores the cursors. */
  public void endWaitCursor() {
    if (d_depth == 0) {
      return;
    }
    if (--d_depth == 0) {
      for (int i = 0; i < d_comps.length; i++) {
        if (d_comps[i] != null) {
          d_comps[i].setCursor(d_saved[i]);
          d_saved[i] = null;
        }
      }
    }
  }
}
