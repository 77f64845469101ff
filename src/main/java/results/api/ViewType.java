/*
 * Kinds of view the factory builds; MODELVIEW is the only one.
 */
package results.api;

public enum ViewType { MODELVIEW }
