package results.api;

import java.io.IOException;
import java.util.List;

import thunderheadeng.gui.Mediator;

/**
 * Entry point of a results implementation: sessions, their mediators, attached results and
 * commands.
 */
public interface IApi
{
    /**
     * Kinds of results; the ordinal is sent to the native side.
     */
    enum ResultsType { PATHFINDER, FDS }

    /**
     * Host passes the results folder's name as the session name.
     */
    ISession newRootSession(String name);

    Mediator newMediator(ISession session, ICallbacks callbacks);

    /**
     * Attaches the results in dir to the session and appends the names of their output variables
     * to outVars.
     */
    void attachResults(
        ISession session, ResultsType ty, String dir, List<String> outVars)
        throws IOException;

    /**
     * Host passes each line from standard input here unchanged, one call per line.
     */
    void executeCommand(ISession session, String line);
}
