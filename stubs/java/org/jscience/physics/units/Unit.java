// Small replacement of outside code: a unit, as a factor to the SI base units and the powers of
// metre and second that it carries.
package org.jscience.physics.units;

import java.io.Serializable;
import java.util.Arrays;

public class Unit implements Serializable {
  public static final Unit ONE = new Unit("", 1, 0, 0);

  private final String d_label;
  private final double d_factor;
  private final int[] d_dims;

  Unit(String label, double factor, int... dims) {
    d_label = label;
    d_factor = factor;
    d_dims = dims;
  }

  public Unit divide(Unit u) {
    int[] dims = new int[d_dims.length];
    for (int i = 0; i < dims.length; i++) {
      dims[i] = d_dims[i] - u.d_dims[i];
    }
    return new Unit(d_label + "/" + u.d_label, d_factor / u.d_factor, dims);
  }

  public Unit label(String label) {
    return new Unit(label, d_factor, d_dims);
  }

  public boolean isCompatible(Unit u) {
    return Arrays.equals(d_dims, u.d_dims);
  }

  /** The factor that turns a value in this unit into one in the given unit. */
  public double factorTo(Unit u) {
    if (!isCompatible(u)) {
      throw new IllegalArgumentException(this + " is not convertible to " + u);
    }
    return d_factor / u.d_factor;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof Unit && ((Unit) o).d_factor == d_factor && Arrays.equals(((Unit) o).d_dims, d_dims);
  }

  @Override
  public int hashCode() {
    return Double.hashCode(d_factor) * 31 + Arrays.hashCode(d_dims);
  }

  @Override
  public String toString() {
    return d_label;
  }
}
