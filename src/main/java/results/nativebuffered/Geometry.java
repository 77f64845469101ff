package results.nativebuffered;

import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;

/**
 * Units of the session's geometry.
 */
public class Geometry
{
    /** The length unit of the model's coordinates. */
    public static final Unit LU = SI.METER;
}
