package hms;

import static hms.ParamType.REAL;
import static hms.UnitDimension.LENGTH_MEDIUM;
import static hms.UnitDimension.NON_DIMENSIONAL;

/**
 * Specifications of parameter values kept in the model's unit system.
 */
public final class UnitSystem {

	private UnitSystem() {
	}

	public static final ParamSpec DEFAULT = new ParamSpec(REAL, -Double.MAX_VALUE, Double.MAX_VALUE, 2, NON_DIMENSIONAL, "Value", "Value");
	public static final ParamSpec LENGTH_MODEL = new ParamSpec(REAL, 0.0, Double.MAX_VALUE, 4, LENGTH_MEDIUM, "Length", "Length");
}
