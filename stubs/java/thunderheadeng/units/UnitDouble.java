// Small replacement of outside code: a value with its unit.
package thunderheadeng.units;

import java.io.Serializable;

import org.jscience.physics.units.Unit;

public class UnitDouble implements Serializable {
  private final double d_value;
  private final Unit d_unit;

  public UnitDouble(double value, Unit unit) {
    d_value = value;
    d_unit = unit;
  }

  /** The value converted to the given unit. */
  public double get(Unit unit) {
    return d_value * d_unit.factorTo(unit);
  }

  /** True when this is greater than or equal to the other, less eps. */
  public boolean ge(UnitDouble o, double eps) {
    return d_value >= o.get(d_unit) - eps;
  }

  public boolean epsilonEquals(UnitDouble o, double eps) {
    return o != null && d_unit.isCompatible(o.d_unit) && Math.abs(d_value - o.get(d_unit)) <= eps;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof UnitDouble && epsilonEquals((UnitDouble) o, 0);
  }

  @Override
  public int hashCode() {
    return d_unit.hashCode();
  }

  @Override
  public String toString() {
    return d_value + " " + d_unit;
  }
}
