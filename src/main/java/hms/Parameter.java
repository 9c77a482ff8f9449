/*
 * Holds four fixed ParamSpec constants for the MUSLE factors; the class is never instantiated, and
 * all four are built together when it is first initialized.
 */
package hms;

import static hms.ParamType.REAL;
import static hms.UnitDimension.NON_DIMENSIONAL;

/**
 * Specifications of the MUSLE erosion factors; toString gives the label.
 */
public final class Parameter {

	private Parameter() {
	}

	public static final ParamSpec ERODIBILITY_FACTOR = new ParamSpec(REAL, 0.0, Double.MAX_VALUE, 4, NON_DIMENSIONAL, "ErodibilityFactor", "Erodibility Factor");
	/**
	 * Cover and practice factors take 0.0 and 1.0 as second and third arguments, while erodibility
	 * and topographic factors take 0.0 and Double.MAX_VALUE.
	 */
	public static final ParamSpec COVER_FACTOR = new ParamSpec(REAL, 0.0, 1.0, 4, NON_DIMENSIONAL, "CoverFactor", "Cover Factor");
	public static final ParamSpec PRACTICE_FACTOR = new ParamSpec(REAL, 0.0, 1.0, 4, NON_DIMENSIONAL, "PracticeFactor", "Practice Factor");
	public static final ParamSpec TOPOGRAPHIC_FACTOR = new ParamSpec(REAL, 0.0, Double.MAX_VALUE, 4, NON_DIMENSIONAL, "TopographicFactor", "Topographic Factor");
}
