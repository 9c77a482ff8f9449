/*
 * Holds six ParamSpec constants; the first five repeat the arguments of ParameterDefinitions
 * fields (SWE, SNOW_ALBEDO, LIQUID_WATER, HYBRID_HEAT_DEFICIT and HYBRID_ATI) under the names
 * here, yet each is its own object.
 */
package hms;

import static hms.ParamType.REAL;
import static hms.UnitDimension.LENGTH_SHORT;
import static hms.UnitDimension.NON_DIMENSIONAL;

/**
 * Specifications of the hybrid snow state values and the reference albedo.
 */
public final class ParameterIds {

	private ParameterIds() {
	}

	public static final ParamSpec SWE = new ParamSpec(REAL, 0.0, 20000.0, 4, LENGTH_SHORT, "SnowWaterEquivalent", "Snow Water Equivalent");
	public static final ParamSpec SNOW_ALBEDO = new ParamSpec(REAL, 0.0, 1.0, 4, NON_DIMENSIONAL, "SnowAlbedo", "Snow Albedo");
	public static final ParamSpec LIQUID_WATER = new ParamSpec(REAL, 0.0, 20000.0, 4, LENGTH_SHORT, "LiquidWater", "Liquid Water");
	public static final ParamSpec HEAT_DEFICIT = new ParamSpec(REAL, 0.0, 1500.0, 4, LENGTH_SHORT, "HeatDeficit", "Heat Deficit");
	public static final ParamSpec ANTECEDENT_TEMPERATURE_INDEX = new ParamSpec(REAL, -Double.MAX_VALUE, Double.MAX_VALUE, 4, NON_DIMENSIONAL, "AntecedentTemperatureIndex", "Antecedent Temperature Index");
	/**
	 * REFERENCE_ALBEDO shares SNOW_ALBEDO's 0.0 and 1.0 pair but has its own key, making it the
	 * only field here with no same-key counterpart in ParameterDefinitions.
	 */
	public static final ParamSpec REFERENCE_ALBEDO = new ParamSpec(REAL, 0.0, 1.0, 4, NON_DIMENSIONAL, "ReferenceAlbedo", "Reference Albedo");
}
