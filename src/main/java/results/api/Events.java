package results.api;

/**
 * Event keys a session fires its changes under.
 */
public enum Events
{
    /**
     * Attach and detach keys come in pairs for each ResultsType.
     */
    PATHFINDER_RESULTS_ATTACHED,
    PATHFINDER_RESULTS_DETACHED,
    SELECTION_CHANGED,
    FDS_RESULTS_ATTACHED,
    FDS_RESULTS_DETACHED,
    CAMERA_RESET
}
