// Small replacement of outside code: a range of valid values with units.
package thunderheadeng.units;

import org.jscience.physics.units.Unit;

public class UnitDoubleVR {
  private final UnitDouble d_min;
  private final UnitDouble d_max;
  private final boolean d_incMin;
  private final boolean d_incMax;

  private UnitDoubleVR(UnitDouble min, UnitDouble max, boolean incMin, boolean incMax) {
    d_min = min;
    d_max = max;
    d_incMin = incMin;
    d_incMax = incMax;
  }

  public static UnitDoubleVR between(UnitDouble min, UnitDouble max, boolean incMin, boolean incMax) {
    return new UnitDoubleVR(min, max, incMin, incMax);
  }

  /** Values above min, and min itself when inclusive. */
  public static UnitDoubleVR above(double min, Unit unit, boolean inclusive) {
    return new UnitDoubleVR(new UnitDouble(min, unit), null, inclusive, false);
  }

  public boolean isValid(UnitDouble v) {
    boolean aboveMin = d_incMin ? v.ge(d_min, 0) : !d_min.ge(v, 0);
    boolean belowMax = d_max == null || (d_incMax ? d_max.ge(v, 0) : !v.ge(d_max, 0));
    return aboveMin && belowMax;
  }

  @Override
  public String toString() {
    return (d_incMin ? "[" : "(") + d_min + ", " + (d_max == null ? "" : d_max) + (d_incMax ? "]" : ")");
  }
}
