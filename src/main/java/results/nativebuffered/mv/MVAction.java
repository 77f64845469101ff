/*
 * Builds Swing actions from a comma-separated spec string and runs each handler with a wait cursor
 * shown. wrap adapts a handler that takes ActionInfo into an ActionListener: for each event it
 * builds an ActionInfo, starts that info's wait cursor, calls the handler and ends the cursor in
 * finally, so the cursor is restored even if the handler throws. initFromName then fills in the
 * action's name, mnemonic, Ctrl accelerator and descriptions from the spec.
 */
package results.nativebuffered.mv;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.util.function.Consumer;

import javax.swing.Icon;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import thunderheadeng.gui.WaitCursorMgr;
import thunderheadeng.gui.guiAction;
import thunderheadeng.gui.guiUtil;

class MVAction extends guiAction {
    /**
     * The values parsed from the spec are put on the action after the superclass has been built
     * from the same spec.
     */
    public MVAction(final String spec, final Icon icon, final Consumer<ActionInfo> handler) {
        super(spec, icon, wrap(handler));
        initFromName(spec);
    }

    /**
     * Gathers, per event, the source component, the window it belongs to and a wait-cursor manager
     * for that window.
     */
    static public class ActionInfo {
        public ActionInfo(final ActionEvent event) {
            this.event = event;
            // A source that is not a Component gets a wait manager over an empty component array,
            // so the begin and end calls still work, and srcComp and parentWindow are null.
            if (event.getSource() instanceof Component) {
                srcComp = (Component) event.getSource();
                parentWindow = (srcComp instanceof Window) ? (Window) srcComp : SwingUtilities.getWindowAncestor(srcComp);
                waitCursor = guiUtil.getWaitMgr(parentWindow);
            } else {
                waitCursor = new WaitCursorMgr(new Component[0]);
                srcComp = null;
                parentWindow = null;
            }
        }

        public void beginWaitCursor() {
            waitCursor.beginWaitCursor(true);
        }

        public void endWaitCursor() {
            waitCursor.endWaitCursor();
        }

        public final WaitCursorMgr waitCursor;
        public final ActionEvent event;
        public final Component srcComp;
        public final Window parentWindow;
    }

    private static ActionListener wrap(final Consumer<ActionInfo> handler) {
        return ae -> {
            final ActionInfo action_info = new ActionInfo(ae);
            action_info.beginWaitCursor();
            try {
                handler.accept(action_info);
            } finally {
                action_info.endWaitCursor();
            }
        };
    }

    /**
     * Parses a spec of the form "name,accelerator,short description,long description";
     * "-" skips a field and "&" in the name marks the mnemonic.
     */
    private void initFromName(final String name) {
        // Every comma splits a field, so no field can contain a comma; fields after the fourth are
        // ignored.
        String[] v = name.split(",");
        for (int i = 0; i < v.length; ++i) {
            v[i] = v[i].trim();
        }

        String displayName = v[0];

        // "&Fill View" gives mnemonic 'F' and name "Fill View". A '&' must be followed by a
        // character, otherwise charAt throws.
        int mn = displayName.indexOf('&');
        if (mn >= 0) {
            final char key = displayName.charAt(mn + 1);
            displayName = displayName.replaceFirst("&", "");
            d_mnemonicKey = Character.toUpperCase(key);
            putValue(MNEMONIC_KEY, d_mnemonicKey);
        }
        putValue(NAME, displayName);
        // The char widens to an int key code, so "r" becomes Ctrl+R; uppercasing keeps letters
        // equal to their VK codes.
        if (v.length >= 2 && !v[1].equals("-")) {
            putValue(ACCELERATOR_KEY,
                    KeyStroke.getKeyStroke(Character.toUpperCase(v[1].charAt(0)), InputEvent.CTRL_MASK));
        }
        // The short description also serves as the long one unless a fourth field replaces it.
        if (v.length >= 3 && !v[2].equals("-")) {
            putValue(SHORT_DESCRIPTION, v[2]);
            putValue(LONG_DESCRIPTION, v[2]);
        }
        if (v.length >= 4 && !v[3].equals("-")) {
            putValue(LONG_DESCRIPTION, v[3]);
        }
    }

    /**
     * Stays -1 when the spec has no '&'.
     */
    private int d_mnemonicKey = -1;
}
