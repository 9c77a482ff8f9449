/*
 * Holds the build-up and wash-off specifications as shared constants. Most have no upper bound
 * beyond Double.MAX_VALUE, while sweep efficiency and sweep portion stop at 100 with two decimals.
 */
package hms;

import static hms.ParamType.REAL;
import static hms.UnitDimension.NON_DIMENSIONAL;

/**
 * Specifications of the build-up and wash-off erosion values; toString gives the label.
 */
public final class ParameterName {

	/**
	 * Private, so the class serves only as a holder of constants.
	 */
	private ParameterName() {
	}

	public static final ParamSpec MAXIMUM_SOLIDS = new ParamSpec(REAL, 0.0, Double.MAX_VALUE, 4, NON_DIMENSIONAL, "MaximumSolids", "Maximum Solids");
	public static final ParamSpec CURB_DENSITY = new ParamSpec(REAL, 0.0, Double.MAX_VALUE, 4, NON_DIMENSIONAL, "CurbDensity", "Curb Density");
	public static final ParamSpec HALF_BUILD_UP_TIME = new ParamSpec(REAL, 0.0, Double.MAX_VALUE, 4, NON_DIMENSIONAL, "HalfBuildUpTime", "Half Build-Up Time");
	public static final ParamSpec INITIAL_TIME = new ParamSpec(REAL, 0.0, Double.MAX_VALUE, 4, NON_DIMENSIONAL, "InitialTime", "Initial Time");
	/**
	 * Bounded like a percentage: ParameterValue refuses a parsed 100.5 as above the maximum and
	 * keeps the number it already had.
	 */
	public static final ParamSpec SWEEP_EFFICIENCY = new ParamSpec(REAL, 0.0, 100.0, 2, NON_DIMENSIONAL, "SweepEfficiency", "Sweep Efficiency");
	public static final ParamSpec SWEEP_INTERVAL = new ParamSpec(REAL, 0.0, Double.MAX_VALUE, 4, NON_DIMENSIONAL, "SweepInterval", "Sweep Interval");
	public static final ParamSpec SWEEP_PORTION = new ParamSpec(REAL, 0.0, 100.0, 2, NON_DIMENSIONAL, "SweepPortion", "Sweep Portion");
	public static final ParamSpec WASH_OFF_COEFFICIENT = new ParamSpec(REAL, 0.0, Double.MAX_VALUE, 4, NON_DIMENSIONAL, "WashOffCoefficient", "Wash-Off Coefficient");
}
