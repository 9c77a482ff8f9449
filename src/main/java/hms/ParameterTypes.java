/*
 * Holds the stage, distance, evaporation and retention specifications. STAGE is the only one here
 * that accepts negative numbers, down to -500.
 */
package hms;

import static hms.ParamType.REAL;
import static hms.UnitDimension.LENGTH_LONG;
import static hms.UnitDimension.LENGTH_MEDIUM;
import static hms.UnitDimension.LENGTH_SHORT;
import static hms.UnitDimension.NON_DIMENSIONAL;

/**
 * Specifications of stage, distance and rate parameter values.
 */
public final class ParameterTypes {

	/**
	 * Private, since the class only holds constants.
	 */
	private ParameterTypes() {
	}

	public static final ParamSpec SEARCH_DISTANCE = new ParamSpec(REAL, 0.0, 100000.0, 4, LENGTH_LONG, "SearchDistance", "Search Distance");
	/**
	 * Shares its -500 to 10000 bounds and its LENGTH_MEDIUM dimension with
	 * ParameterType.ELEVATION, so stages and elevations are checked alike.
	 */
	public static final ParamSpec STAGE = new ParamSpec(REAL, -500.0, 10000.0, 4, LENGTH_MEDIUM, "Stage", "Stage");
	public static final ParamSpec EVAPORATION_RATE = new ParamSpec(REAL, 0.0, 1500.0, 4, LENGTH_SHORT, "EvaporationRate", "Evaporation Rate");
	public static final ParamSpec RETENTION_TIME = new ParamSpec(REAL, 0.0, 100000.0, 4, NON_DIMENSIONAL, "RetentionTime", "Retention Time");
	public static final ParamSpec DISTANCE = new ParamSpec(REAL, 0.0, 100000.0, 4, LENGTH_MEDIUM, "Distance", "Distance");
}
