package results.api;

import java.awt.Component;

import thunderheadeng.util.IBindable;

/**
 * A view of a session; connect binds it to the session's events.
 */
public interface IView extends IBindable
{
    /**
     * The component a host adds to its window.
     */
    Component getViewUI();
}
