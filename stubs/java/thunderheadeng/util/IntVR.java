// Small replacement of outside code: a range of valid int values.
package thunderheadeng.util;

public class IntVR {
  private final int d_min;
  private final boolean d_inclusive;

  private IntVR(int min, boolean inclusive) {
    d_min = min;
    d_inclusive = inclusive;
  }

  /** Values above min, and min itself when inclusive. */
  public static IntVR above(int min, boolean inclusive) {
    return new IntVR(min, inclusive);
  }

  public boolean isValid(int v) {
    return v > d_min || (d_inclusive && v == d_min);
  }

  @Override
  public String toString() {
    return (d_inclusive ? ">= " : "> ") + d_min;
  }
}
