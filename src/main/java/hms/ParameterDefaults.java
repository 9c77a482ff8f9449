/*
 * Holds three fixed ParamSpec constants, all REAL with 4 as fourth argument; the class is never
 * instantiated.
 */
package hms;

import static hms.ParamType.REAL;
import static hms.UnitDimension.LENGTH_MEDIUM;
import static hms.UnitDimension.NON_DIMENSIONAL;
import static hms.UnitDimension.VOLUME_SMALL;

/**
 * Specifications of the flow limit, elevation and Priestley-Taylor coefficient values.
 */
public final class ParameterDefaults {

	private ParameterDefaults() {
	}

	public static final ParamSpec FLOW_LIMIT = new ParamSpec(REAL, 0.0, 200000.0, 4, VOLUME_SMALL, "FlowLimit", "Flow Limit");
	/**
	 * ELEVATION's pair of -500.0 and 10000.0 admits values below zero, unlike FLOW_LIMIT and the
	 * coefficient, which start at 0.0.
	 */
	public static final ParamSpec ELEVATION = new ParamSpec(REAL, -500.0, 10000.0, 4, LENGTH_MEDIUM, "Elevation", "Elevation");
	public static final ParamSpec PRIESTLEY_TAYLOR_COEFFICIENT = new ParamSpec(REAL, 0.0, 10.0, 4, NON_DIMENSIONAL, "PriestleyTaylorCoefficient", "Priestley-Taylor Coefficient");
}
