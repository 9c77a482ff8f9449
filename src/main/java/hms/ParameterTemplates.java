/*
 * Holds the storage, stored-value and opening specifications. Only STORED_VALUE accepts negative
 * numbers, spanning the whole double range.
 */
package hms;

import static hms.ParamType.REAL;
import static hms.UnitDimension.LENGTH_MEDIUM;
import static hms.UnitDimension.NON_DIMENSIONAL;
import static hms.UnitDimension.VOLUME_LARGE;

/**
 * Specifications of reservoir storage, stored value and opening parameter values.
 */
public final class ParameterTemplates {

	private ParameterTemplates() {
	}

	public static final ParamSpec RESERVOIR_STORAGE = new ParamSpec(REAL, 0.0, Double.MAX_VALUE, 4, VOLUME_LARGE, "Storage", "Storage");
	/**
	 * It is NON_DIMENSIONAL with limits of plus and minus Double.MAX_VALUE, so no finite number
	 * fails its range check.
	 */
	public static final ParamSpec STORED_VALUE = new ParamSpec(REAL, -Double.MAX_VALUE, Double.MAX_VALUE, 4, NON_DIMENSIONAL, "Value", "Value");
	public static final ParamSpec OPENING = new ParamSpec(REAL, 0.0, 1000.0, 4, LENGTH_MEDIUM, "Opening", "Opening");
}
