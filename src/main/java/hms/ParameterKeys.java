/*
 * Holds nine ParamSpec constants for element area, flow, load, stage and snow band values, all
 * created when the class is first initialized. The two flow specs share VOLUME_SMALL and the 0.0
 * and 200000.0 pair used by ParameterDefaults.FLOW_LIMIT.
 */
package hms;

import static hms.ParamType.REAL;
import static hms.UnitDimension.AREA_LARGE;
import static hms.UnitDimension.LENGTH_MEDIUM;
import static hms.UnitDimension.NON_DIMENSIONAL;
import static hms.UnitDimension.VOLUME_SMALL;

/**
 * Specifications of element area, flow, load and snow band parameter values.
 */
public final class ParameterKeys {

	private ParameterKeys() {
	}

	public static final ParamSpec AREA = new ParamSpec(REAL, 0.0, 1000000.0, 4, AREA_LARGE, "Area", "Area");
	public static final ParamSpec ANNUAL_LOAD = new ParamSpec(REAL, 0.0, Double.MAX_VALUE, 4, NON_DIMENSIONAL, "AnnualLoad", "Annual Load");
	/**
	 * TAILWATER_STAGE takes the same -500.0 and 10000.0 pair and LENGTH_MEDIUM as
	 * ParameterDefaults.ELEVATION, so a stage may lie below zero.
	 */
	public static final ParamSpec TAILWATER_STAGE = new ParamSpec(REAL, -500.0, 10000.0, 4, LENGTH_MEDIUM, "TailwaterStage", "Tailwater Stage");
	public static final ParamSpec CONSTANT_FLOW = new ParamSpec(REAL, 0.0, 200000.0, 4, VOLUME_SMALL, "ConstantFlow", "Constant Flow");
	/**
	 * The three snow band specs differ only in key and label; each admits any finite double.
	 */
	public static final ParamSpec SNOW_BAND_PRIMARY = new ParamSpec(REAL, -Double.MAX_VALUE, Double.MAX_VALUE, 4, NON_DIMENSIONAL, "PrimaryBand", "Primary Band");
	public static final ParamSpec SNOW_BAND_SECONDARY = new ParamSpec(REAL, -Double.MAX_VALUE, Double.MAX_VALUE, 4, NON_DIMENSIONAL, "SecondaryBand", "Secondary Band");
	public static final ParamSpec SNOW_BAND_TERTIARY = new ParamSpec(REAL, -Double.MAX_VALUE, Double.MAX_VALUE, 4, NON_DIMENSIONAL, "TertiaryBand", "Tertiary Band");
	public static final ParamSpec CONCENTRATION_EXPONENT = new ParamSpec(REAL, 0.0, 10.0, 4, NON_DIMENSIONAL, "ConcentrationExponent", "Concentration Exponent");
	public static final ParamSpec REFERENCE_FLOW = new ParamSpec(REAL, 0.0, 200000.0, 4, VOLUME_SMALL, "ReferenceFlow", "Reference Flow");
}
