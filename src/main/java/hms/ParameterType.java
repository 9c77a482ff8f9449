/*
 * Holds the specifications most element parameters are built from. A ParameterValue made from one
 * takes its bounds, decimals and dimension. It then checks input against those bounds after
 * converting figures held in English units to SI.
 */
package hms;

import static hms.ParamType.INTEGER;
import static hms.ParamType.REAL;
import static hms.UnitDimension.AREA_LARGE;
import static hms.UnitDimension.LENGTH_MEDIUM;
import static hms.UnitDimension.LENGTH_SHORT;
import static hms.UnitDimension.NON_DIMENSIONAL;
import static hms.UnitDimension.TEMPERATURE;
import static hms.UnitDimension.VOLUME_SMALL;

/**
 * Specifications of element parameter values: flows, elevations, durations, ratios and sediment properties.
 */
public final class ParameterType {

	/**
	 * Private, since the class only holds constants.
	 */
	private ParameterType() {
	}

	public static final ParamSpec AREA = new ParamSpec(REAL, 0.0, 1000000.0, 4, AREA_LARGE, "Area", "Area");
	public static final ParamSpec DURATION = new ParamSpec(REAL, 0.0, 1000000.0, 2, NON_DIMENSIONAL, "Duration", "Duration");
	/**
	 * Its dimension is VOLUME_SMALL, so a ParameterValue built from this spec gets its unit labels
	 * replaced by M3/S and CFS.
	 */
	public static final ParamSpec FLOW = new ParamSpec(REAL, 0.0, 200000.0, 4, VOLUME_SMALL, "Flow", "Flow");
	/**
	 * Has the same arguments as ParameterLimits.PERCENT but is a separate object, so an identity
	 * comparison of specs tells them apart.
	 */
	public static final ParamSpec PERCENT = new ParamSpec(REAL, 0.0, 100.0, 2, NON_DIMENSIONAL, "Percent", "Percent");
	/**
	 * TEMPERATURE needs conversion, so a figure held in English units is converted to SI before it
	 * is compared with the -50 to 100 bounds.
	 */
	public static final ParamSpec WATER_TEMPERATURE = new ParamSpec(REAL, -50.0, 100.0, 2, TEMPERATURE, "WaterTemperature", "Water Temperature");
	public static final ParamSpec UNIT_WEIGHT = new ParamSpec(REAL, 0.0, Double.MAX_VALUE, 4, NON_DIMENSIONAL, "UnitWeight", "Unit Weight");
	/**
	 * Unbounded in both directions, so no finite number fails its range check.
	 */
	public static final ParamSpec ci = new ParamSpec(REAL, -Double.MAX_VALUE, Double.MAX_VALUE, 4, NON_DIMENSIONAL, "InflowCoefficient", "Inflow Coefficient");
	public static final ParamSpec co = new ParamSpec(REAL, -Double.MAX_VALUE, Double.MAX_VALUE, 4, NON_DIMENSIONAL, "OutflowCoefficient", "Outflow Coefficient");
	public static final ParamSpec ELEVATION = new ParamSpec(REAL, -500.0, 10000.0, 4, LENGTH_MEDIUM, "Elevation", "Elevation");
	public static final ParamSpec SWITCH_ELEVATION = new ParamSpec(REAL, -500.0, 10000.0, 4, LENGTH_MEDIUM, "SwitchElevation", "Switch Elevation");
	public static final ParamSpec RATIO = new ParamSpec(REAL, 0.0, Double.MAX_VALUE, 4, NON_DIMENSIONAL, "Ratio", "Ratio");
	public static final ParamSpec DEPTH = new ParamSpec(REAL, 0.0, 20000.0, 4, LENGTH_SHORT, "Depth", "Depth");
	/**
	 * INTEGER with zero decimals; intValue rounds the stored double, so 2.6 reads as 3.
	 */
	public static final ParamSpec COUNT = new ParamSpec(INTEGER, 0.0, Double.MAX_VALUE, 0, NON_DIMENSIONAL, "Count", "Count");
	public static final ParamSpec SPECIFIC_GRAVITY = new ParamSpec(REAL, 1.0, 10.0, 4, NON_DIMENSIONAL, "SpecificGravity", "Specific Gravity");
	public static final ParamSpec BREACH_QUANTITY = new ParamSpec(REAL, 0.0, Double.MAX_VALUE, 4, NON_DIMENSIONAL, "BreachQuantity", "Breach Quantity");
	public static final ParamSpec TOP_LENGTH = new ParamSpec(REAL, 0.0, 100000.0, 4, LENGTH_MEDIUM, "TopLength", "Top Length");
	public static final ParamSpec EQUIPMENT_HEAD_LOSS = new ParamSpec(REAL, 0.0, 1000.0, 4, LENGTH_MEDIUM, "EquipmentHeadLoss", "Equipment Head Loss");
}
