// Small replacement of outside code: a range of valid double values.
package thunderheadeng.util;

public class DoubleVR {
  private final double d_min;
  private final boolean d_inclusive;

  private DoubleVR(double min, boolean inclusive) {
    d_min = min;
    d_inclusive = inclusive;
  }

  /** Values above min, and min itself when inclusive. */
  public static DoubleVR above(double min, boolean inclusive) {
    return new DoubleVR(min, inclusive);
  }

  public boolean isValid(double v) {
    return v > d_min || (d_inclusive && v == d_min);
  }

  @Override
  public String toString() {
    return (d_inclusive ? ">= " : "> ") + d_min;
  }
}
