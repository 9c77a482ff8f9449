/*
 * Holds seven ParamSpec constants for erosion, diversion and gate values; FLOW repeats
 * ParameterDefinitions.FLOW argument for argument, and DIVERSION_FLOW shares its pair and unit
 * under another key.
 */
package hms;

import static hms.ParamType.REAL;
import static hms.UnitDimension.LENGTH_MEDIUM;
import static hms.UnitDimension.NON_DIMENSIONAL;
import static hms.UnitDimension.VOLUME_LARGE;
import static hms.UnitDimension.VOLUME_SMALL;

/**
 * Specifications of erosion, diversion and gate parameter values.
 */
public final class ParameterKind {

	private ParameterKind() {
	}

	public static final ParamSpec SHEAR_STRESS = new ParamSpec(REAL, 0.0, Double.MAX_VALUE, 4, NON_DIMENSIONAL, "ShearStress", "Shear Stress");
	public static final ParamSpec EROSION_RATE = new ParamSpec(REAL, 0.0, Double.MAX_VALUE, 4, NON_DIMENSIONAL, "ErosionRate", "Erosion Rate");
	public static final ParamSpec DIVERSION_VOLUME = new ParamSpec(REAL, 0.0, Double.MAX_VALUE, 4, VOLUME_LARGE, "DiversionVolume", "Diversion Volume");
	/**
	 * DIVERSION_EFFICIENCY is the only spec here with 2 rather than 4 as its fourth argument, and
	 * its 0.0 and 100.0 pair matches PERCENT_OF_SUBBASIN in ParameterKey.
	 */
	public static final ParamSpec DIVERSION_EFFICIENCY = new ParamSpec(REAL, 0.0, 100.0, 2, NON_DIMENSIONAL, "DiversionEfficiency", "Diversion Efficiency");
	public static final ParamSpec GATE_OPENING = new ParamSpec(REAL, 0.0, 1000.0, 4, LENGTH_MEDIUM, "GateOpening", "Gate Opening");
	public static final ParamSpec DIVERSION_FLOW = new ParamSpec(REAL, 0.0, 200000.0, 4, VOLUME_SMALL, "DiversionFlow", "Diversion Flow");
	public static final ParamSpec FLOW = new ParamSpec(REAL, 0.0, 200000.0, 4, VOLUME_SMALL, "Flow", "Flow");
}
