package hms;

import static hms.ParamType.REAL;
import static hms.UnitDimension.LENGTH_MEDIUM;
import static hms.UnitDimension.LENGTH_SHORT;
import static hms.UnitDimension.NON_DIMENSIONAL;

/**
 * Specifications of the snow band values of a subbasin.
 */
public final class ParameterKey {

	private ParameterKey() {
	}

	public static final ParamSpec BAND_ELEVATION = new ParamSpec(REAL, -500.0, 10000.0, 4, LENGTH_MEDIUM, "BandElevation", "Band Elevation");
	public static final ParamSpec PERCENT_OF_SUBBASIN = new ParamSpec(REAL, 0.0, 100.0, 2, NON_DIMENSIONAL, "PercentofSubbasin", "Percent of Subbasin");
	public static final ParamSpec INDEX_PRECIPITATION = new ParamSpec(REAL, 0.0, 20000.0, 4, LENGTH_SHORT, "IndexPrecipitation", "Index Precipitation");
	/** Transposition coefficient of a standard project storm (a fraction). */
	public static final ParamSpec TRANSPOSITION = new ParamSpec(REAL, 0.0, 1.0, 2, NON_DIMENSIONAL, "Transposition", "Transposition");
}
