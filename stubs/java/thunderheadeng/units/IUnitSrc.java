// Small replacement of outside code: the source of the unit in which values of one kind are shown.
package thunderheadeng.units;

import org.jscience.physics.units.Unit;

public interface IUnitSrc {
  Unit getUnit();
}
