/*
 * Holds five ParamSpec constants whose arguments each equal a field of ParameterDefinitions, such
 * as SNOWPACK_SWE and SWE; as separate objects they are not the same references as those fields.
 */
package hms;

import static hms.ParamType.REAL;
import static hms.UnitDimension.LENGTH_SHORT;
import static hms.UnitDimension.NON_DIMENSIONAL;

/**
 * Specifications of snow pack state values.
 */
public final class ParameterDefs {

	private ParameterDefs() {
	}

	public static final ParamSpec SNOWPACK_COLD_CONTENT = new ParamSpec(REAL, 0.0, 1500.0, 4, LENGTH_SHORT, "ColdContent", "Cold Content");
	/**
	 * The pair from -Double.MAX_VALUE to Double.MAX_VALUE leaves this value open to any finite
	 * double of either sign.
	 */
	public static final ParamSpec SNOWPACK_COLD_CONTENT_ATI = new ParamSpec(REAL, -Double.MAX_VALUE, Double.MAX_VALUE, 4, NON_DIMENSIONAL, "ColdContentATI", "Cold Content ATI");
	public static final ParamSpec SNOWPACK_INTERCEPTION = new ParamSpec(REAL, 0.0, 1500.0, 4, LENGTH_SHORT, "Interception", "Interception");
	public static final ParamSpec SNOWPACK_LIQUID_WATER = new ParamSpec(REAL, 0.0, 20000.0, 4, LENGTH_SHORT, "LiquidWater", "Liquid Water");
	public static final ParamSpec SNOWPACK_SWE = new ParamSpec(REAL, 0.0, 20000.0, 4, LENGTH_SHORT, "SnowWaterEquivalent", "Snow Water Equivalent");
}
