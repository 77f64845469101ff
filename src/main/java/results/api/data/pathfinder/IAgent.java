package results.api.data.pathfinder;

/**
 * An occupant of the results.
 */
public interface IAgent
{
}
