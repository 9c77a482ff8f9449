/*
 * Holds two shared parameter specifications: gate opening, bounded 0 to 1000, and percent, bounded
 * 0 to 100. ParameterValue checks numbers against these bounds.
 */
package hms;

import static hms.ParamType.REAL;
import static hms.UnitDimension.LENGTH_MEDIUM;
import static hms.UnitDimension.NON_DIMENSIONAL;

/**
 * Specifications of gate opening and percent parameter values.
 */
public final class ParameterLimits {

	private ParameterLimits() {
	}

	public static final ParamSpec GATE_OPENING = new ParamSpec(REAL, 0.0, 1000.0, 4, LENGTH_MEDIUM, "GateOpening", "Gate Opening");
	public static final ParamSpec PERCENT = new ParamSpec(REAL, 0.0, 100.0, 2, NON_DIMENSIONAL, "Percent", "Percent");
}
