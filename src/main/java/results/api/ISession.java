package results.api;

import thunderheadeng.animate.IAnimSession;

/**
 * A results session: the animated model and its selection.
 */
public interface ISession extends IAnimSession
{
    /**
     * The selected objects, such as occupants picked in the view.
     */
    ISelection getSelection();
}
