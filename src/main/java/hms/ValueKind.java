/*
 * Holds two REAL, non-dimensional ParamSpec constants that differ only in their lower number and
 * their names.
 */
package hms;

import static hms.ParamType.REAL;
import static hms.UnitDimension.NON_DIMENSIONAL;

/**
 * Specifications of plain and accumulated parameter values.
 */
public final class ValueKind {

	private ValueKind() {
	}

	/**
	 * Its arguments match Rval.DEFAULT and UnitSystem.DEFAULT exactly.
	 */
	public static final ParamSpec STANDARD = new ParamSpec(REAL, -Double.MAX_VALUE, Double.MAX_VALUE, 2, NON_DIMENSIONAL, "Value", "Value");
	public static final ParamSpec CUMULATIVE = new ParamSpec(REAL, 0.0, Double.MAX_VALUE, 2, NON_DIMENSIONAL, "CumulativeValue", "Cumulative Value");
}
