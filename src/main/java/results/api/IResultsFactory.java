package results.api;

import thunderheadeng.gui.Mediator;

/**
 * Creates the Api and the views of a results implementation.
 */
public interface IResultsFactory
{
    IApi newApi();

    /**
     * The view follows the session only after connect.
     */
    IView newView(ViewType type, Mediator mediator);
}
