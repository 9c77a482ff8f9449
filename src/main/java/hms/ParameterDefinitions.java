/*
 * Holds ParamSpec constants for snow state, evaporation, storm and gage values as shared static
 * fields, and the private constructor keeps the class from being instantiated. Several fields
 * repeat another field's arguments exactly, so their key and label strings alone do not tell them
 * apart.
 */
package hms;

import static hms.ParamType.REAL;
import static hms.UnitDimension.AREA_LARGE;
import static hms.UnitDimension.LENGTH_SHORT;
import static hms.UnitDimension.NON_DIMENSIONAL;
import static hms.UnitDimension.TEMPERATURE;
import static hms.UnitDimension.VOLUME_LARGE;
import static hms.UnitDimension.VOLUME_SMALL;

/**
 * Specifications of snow, evaporation, storm and gage parameter values.
 */
public final class ParameterDefinitions {

	private ParameterDefinitions() {
	}

	public static final ParamSpec SWE = new ParamSpec(REAL, 0.0, 20000.0, 4, LENGTH_SHORT, "SnowWaterEquivalent", "Snow Water Equivalent");
	/**
	 * HYBRID_SWE has the same arguments as SWE, key and label included, but it is a separate
	 * object, so a reference comparison with SWE is false; the same holds for HYBRID_SNOW_DEPTH,
	 * HYBRID_SNOW_ALBEDO and HYBRID_LIQUID_WATER against their plain twins.
	 */
	public static final ParamSpec HYBRID_SWE = new ParamSpec(REAL, 0.0, 20000.0, 4, LENGTH_SHORT, "SnowWaterEquivalent", "Snow Water Equivalent");
	public static final ParamSpec SNOW_DEPTH = new ParamSpec(REAL, 0.0, 20000.0, 4, LENGTH_SHORT, "SnowDepth", "Snow Depth");
	public static final ParamSpec HYBRID_SNOW_DEPTH = new ParamSpec(REAL, 0.0, 20000.0, 4, LENGTH_SHORT, "SnowDepth", "Snow Depth");
	public static final ParamSpec SNOW_ALBEDO = new ParamSpec(REAL, 0.0, 1.0, 4, NON_DIMENSIONAL, "SnowAlbedo", "Snow Albedo");
	public static final ParamSpec HYBRID_SNOW_ALBEDO = new ParamSpec(REAL, 0.0, 1.0, 4, NON_DIMENSIONAL, "SnowAlbedo", "Snow Albedo");
	public static final ParamSpec LIQUID_WATER = new ParamSpec(REAL, 0.0, 20000.0, 4, LENGTH_SHORT, "LiquidWater", "Liquid Water");
	public static final ParamSpec HYBRID_LIQUID_WATER = new ParamSpec(REAL, 0.0, 20000.0, 4, LENGTH_SHORT, "LiquidWater", "Liquid Water");
	public static final ParamSpec COLD_CONTENT = new ParamSpec(REAL, 0.0, 1500.0, 4, LENGTH_SHORT, "ColdContent", "Cold Content");
	/**
	 * -Double.MAX_VALUE is the most negative finite double, so together with Double.MAX_VALUE this
	 * pair spans every finite value; Double.MIN_VALUE would instead be the smallest positive
	 * number. PACK_ENERGY and HYBRID_ATI use the same pair.
	 */
	public static final ParamSpec COLD_CONTENT_ATI = new ParamSpec(REAL, -Double.MAX_VALUE, Double.MAX_VALUE, 4, NON_DIMENSIONAL, "ColdContentATI", "Cold Content ATI");
	public static final ParamSpec HYBRID_ATI = new ParamSpec(REAL, -Double.MAX_VALUE, Double.MAX_VALUE, 4, NON_DIMENSIONAL, "AntecedentTemperatureIndex", "Antecedent Temperature Index");
	public static final ParamSpec HYBRID_HEAT_DEFICIT = new ParamSpec(REAL, 0.0, 1500.0, 4, LENGTH_SHORT, "HeatDeficit", "Heat Deficit");
	public static final ParamSpec PACK_ENERGY = new ParamSpec(REAL, -Double.MAX_VALUE, Double.MAX_VALUE, 4, NON_DIMENSIONAL, "PackEnergy", "Pack Energy");
	/**
	 * Inside this class the field TEMPERATURE shadows the static import of
	 * UnitDimension.TEMPERATURE, so the unit must be qualified; a bare TEMPERATURE here would name
	 * the field being initialized.
	 */
	public static final ParamSpec TEMPERATURE = new ParamSpec(REAL, -100.0, 45.0, 4, UnitDimension.TEMPERATURE, "Temperature", "Temperature");
	public static final ParamSpec INTERCEPTION = new ParamSpec(REAL, 0.0, 1500.0, 4, LENGTH_SHORT, "Interception", "Interception");
	/**
	 * STORM_SIZE uses the same 0.0 and 1000000.0 pair and AREA_LARGE as ParameterKeys.AREA.
	 */
	public static final ParamSpec STORM_SIZE = new ParamSpec(REAL, 0.0, 1000000.0, 4, AREA_LARGE, "StormSize", "Storm Size");
	public static final ParamSpec INDEX_PRECIPITATION = new ParamSpec(REAL, 0.0, 20000.0, 4, LENGTH_SHORT, "IndexPrecipitation", "Index Precipitation");
	public static final ParamSpec ET_COEFFICIENT = new ParamSpec(REAL, 0.0, 10.0, 4, NON_DIMENSIONAL, "ETCoefficient", "ET Coefficient");
	public static final ParamSpec PAN_EVAPORATION = new ParamSpec(REAL, 0.0, 1500.0, 4, LENGTH_SHORT, "PanEvaporation", "Pan Evaporation");
	public static final ParamSpec RECOVERY_RATE = new ParamSpec(REAL, 0.0, Double.MAX_VALUE, 4, NON_DIMENSIONAL, "RecoveryRate", "Recovery Rate");
	public static final ParamSpec MOISTURE_DEFICIT = new ParamSpec(REAL, 0.0, 20000.0, 4, LENGTH_SHORT, "MoistureDeficit", "Moisture Deficit");
	/**
	 * FLOW matches ParameterKind.FLOW argument for argument, yet the two are distinct objects.
	 */
	public static final ParamSpec FLOW = new ParamSpec(REAL, 0.0, 200000.0, 4, VOLUME_SMALL, "Flow", "Flow");
	public static final ParamSpec STORAGE = new ParamSpec(REAL, 0.0, Double.MAX_VALUE, 4, VOLUME_LARGE, "Storage", "Storage");
	public static final ParamSpec GAGE_WEIGHT = new ParamSpec(REAL, 0.0, Double.MAX_VALUE, 4, NON_DIMENSIONAL, "GageWeight", "Gage Weight");
	public static final ParamSpec GAGE_INDEX = new ParamSpec(REAL, 0.0, 20000.0, 4, LENGTH_SHORT, "GageIndex", "Gage Index");
	public static final ParamSpec TOTAL_PRECIP = new ParamSpec(REAL, 0.0, 20000.0, 4, LENGTH_SHORT, "TotalPrecipitation", "Total Precipitation");
}
