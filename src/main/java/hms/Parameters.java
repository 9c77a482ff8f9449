/*
 * Holds ten shared ParamSpec constants for spillway and gate values. Each one pairs a ParamType
 * and a UnitDimension with three numbers, a name without blanks and a spaced label.
 */
package hms;

import static hms.ParamType.INTEGER;
import static hms.ParamType.REAL;
import static hms.UnitDimension.LENGTH_MEDIUM;
import static hms.UnitDimension.NON_DIMENSIONAL;

/**
 * Specifications of spillway and gate parameter values.
 */
public final class Parameters {

	/**
	 * Private, so no instance is ever made and only the constants are used.
	 */
	private Parameters() {
	}

	public static final ParamSpec CREST_LENGTH = new ParamSpec(REAL, 0.0, 10000.0, 4, LENGTH_MEDIUM, "CrestLength", "Crest Length");
	/**
	 * Apart from GATE_TARGET and GATE_VALUE, this is the only spec here whose lower number is
	 * below zero (-500.0).
	 */
	public static final ParamSpec CREST_ELEVATION = new ParamSpec(REAL, -500.0, 10000.0, 4, LENGTH_MEDIUM, "CrestElevation", "Crest Elevation");
	/**
	 * This is the only INTEGER spec, and it has 0 where every REAL spec here has 4.
	 */
	public static final ParamSpec NUMBER_GATES = new ParamSpec(INTEGER, 0.0, 1000.0, 0, NON_DIMENSIONAL, "NumberofGates", "Number of Gates");
	public static final ParamSpec GATE_WIDTH = new ParamSpec(REAL, 0.0, 10000.0, 4, LENGTH_MEDIUM, "GateWidth", "Gate Width");
	public static final ParamSpec GATE_HEIGHT = new ParamSpec(REAL, 0.0, 10000.0, 4, LENGTH_MEDIUM, "GateHeight", "Gate Height");
	public static final ParamSpec HEIGHT_EXPONENT = new ParamSpec(REAL, 0.0, 10.0, 4, NON_DIMENSIONAL, "HeightExponent", "Height Exponent");
	public static final ParamSpec UPSTREAM_HEAD_EXPONENT = new ParamSpec(REAL, 0.0, 10.0, 4, NON_DIMENSIONAL, "UpstreamHeadExponent", "Upstream Head Exponent");
	public static final ParamSpec DOWNSTREAM_HEAD_EXPONENT = new ParamSpec(REAL, 0.0, 10.0, 4, NON_DIMENSIONAL, "DownstreamHeadExponent", "Downstream Head Exponent");
	/**
	 * This spec and GATE_VALUE span -Double.MAX_VALUE to Double.MAX_VALUE, as Rval.DEFAULT does.
	 */
	public static final ParamSpec GATE_TARGET = new ParamSpec(REAL, -Double.MAX_VALUE, Double.MAX_VALUE, 4, NON_DIMENSIONAL, "GateTarget", "Gate Target");
	public static final ParamSpec GATE_VALUE = new ParamSpec(REAL, -Double.MAX_VALUE, Double.MAX_VALUE, 4, NON_DIMENSIONAL, "GateValue", "Gate Value");
}
