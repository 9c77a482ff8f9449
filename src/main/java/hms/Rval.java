package hms;

import static hms.ParamType.REAL;
import static hms.UnitDimension.NON_DIMENSIONAL;

/**
 * Specification of a parameter value with no range of its own.
 */
public final class Rval {

	private Rval() {
	}

	public static final ParamSpec DEFAULT = new ParamSpec(REAL, -Double.MAX_VALUE, Double.MAX_VALUE, 2, NON_DIMENSIONAL, "Value", "Value");
}
