/*
 * Holds two REAL ParamSpec constants: AMOUNT spans every double, and STORAGE starts at 0.0.
 */
package hms;

import static hms.ParamType.REAL;
import static hms.UnitDimension.NON_DIMENSIONAL;
import static hms.UnitDimension.VOLUME_LARGE;

/**
 * Specifications of amount and storage parameter values.
 */
public final class ValueType {

	private ValueType() {
	}

	public static final ParamSpec AMOUNT = new ParamSpec(REAL, -Double.MAX_VALUE, Double.MAX_VALUE, 4, NON_DIMENSIONAL, "Amount", "Amount");
	/**
	 * It shares the "Storage" names with UnitType.STORAGE but uses VOLUME_LARGE and has no finite
	 * upper number.
	 */
	public static final ParamSpec STORAGE = new ParamSpec(REAL, 0.0, Double.MAX_VALUE, 4, VOLUME_LARGE, "Storage", "Storage");
}
