// Small replacement of outside code: the SI units that this module uses.
package org.jscience.physics.units;

public class SI {
  public static final Unit METER = new Unit("m", 1, 1, 0);
  public static final Unit SECOND = new Unit("s", 1, 0, 1);
}
