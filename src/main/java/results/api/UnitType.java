package results.api;

/**
 * Kinds of values whose display unit the host chooses.
 */
public enum UnitType { LENGTH, TIME }
