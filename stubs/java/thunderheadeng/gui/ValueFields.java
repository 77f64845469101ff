// Small replacement of outside code: value fields for ints, doubles and values with units.
package thunderheadeng.gui;

import java.math.BigDecimal;

import org.jscience.physics.units.Unit;

import thunderheadeng.units.IUnitSrc;
import thunderheadeng.units.UnitDouble;
import thunderheadeng.units.UnitDoubleVR;
import thunderheadeng.util.DoubleVR;
import thunderheadeng.util.IntVR;

public class ValueFields {
  public static ValueField<Integer> intFld(IntVR vr) {
    return new ValueField<>(new ValueField.Format<Integer>(Integer::valueOf, String::valueOf, vr::isValid, vr.toString()));
  }

  public static ValueField<Double> doubleFld(DoubleVR vr) {
    return new ValueField<>(new ValueField.Format<Double>(ValueFields::parseDouble, ValueFields::formatDouble, vr::isValid,
        vr.toString()));
  }

  /** Shows and reads the number in the source's unit, followed by the unit's label. */
  public static ValueField<UnitDouble> udFld(IUnitSrc src, UnitDoubleVR vr) {
    return new ValueField<>(new ValueField.Format<UnitDouble>(text -> {
      Unit unit = src.getUnit();
      String label = unit.toString();
      String num = !label.isEmpty() && text.endsWith(label) ? text.substring(0, text.length() - label.length()) : text;
      return new UnitDouble(parseDouble(num.trim()), unit);
    }, ud -> {
      Unit unit = src.getUnit();
      String label = unit.toString();
      return formatDouble(ud.get(unit)) + (label.isEmpty() ? "" : " " + label);
    }, vr::isValid, vr.toString()));
  }

  /** The format of a field, on which aliases can be set. */
  public static ValueField.Format<?> getFormat(ValueField<?> fld) {
    return fld.getFormat();
  }

  private static Double parseDouble(String text) {
    double d = Double.parseDouble(text);
    if (Double.isNaN(d) || Double.isInfinite(d)) {
      throw new NumberFormatException(text);
    }
    return d;
  }

  /** The shortest text that reads back as the same double, without an exponent. */
  private static String formatDouble(double d) {
    if (Double.isNaN(d) || Double.isInfinite(d)) {
      return Double.toString(d);
    }
    return BigDecimal.valueOf(d).stripTrailingZeros().toPlainString();
  }
}
