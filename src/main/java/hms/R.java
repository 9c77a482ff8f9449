package hms;

import static hms.ParamType.INTEGER;
import static hms.ParamType.REAL;
import static hms.UnitDimension.LENGTH_MEDIUM;
import static hms.UnitDimension.LENGTH_SHORT;
import static hms.UnitDimension.NON_DIMENSIONAL;
import static hms.UnitDimension.TEMPERATURE;
import static hms.UnitDimension.VOLUME_SMALL;

/**
 * Specifications of the parameter values that the model keeps for elements, snow packs and
 * structures: range, decimals and dimension. The short names are the snow limits.
 */
public final class R {

	private R() {
	}

	public static final ParamSpec FLOW = new ParamSpec(REAL, 0.0, 200000.0, 4, VOLUME_SMALL, "Flow", "Flow");
	public static final ParamSpec peakFlow = new ParamSpec(REAL, 0.0, 200000.0, 4, VOLUME_SMALL, "PeakFlow", "Peak Flow");
	public static final ParamSpec initialBaseflow = new ParamSpec(REAL, 0.0, 200000.0, 4, VOLUME_SMALL, "InitialBaseflow", "Initial Baseflow");
	public static final ParamSpec FLOW_RATIO = new ParamSpec(REAL, 0.0, 100.0, 4, NON_DIMENSIONAL, "FlowRatio", "Flow Ratio");
	public static final ParamSpec ELEVATION = new ParamSpec(REAL, -500.0, 10000.0, 4, LENGTH_MEDIUM, "Elevation", "Elevation");

	public static final ParamSpec snowTemperature = new ParamSpec(REAL, -100.0, 45.0, 4, TEMPERATURE, "SnowTemperature", "Snow Temperature");
	public static final ParamSpec swe = new ParamSpec(REAL, 0.0, 20000.0, 4, LENGTH_SHORT, "SWE", "Snow Water Equivalent");
	public static final ParamSpec snowDepth = new ParamSpec(REAL, 0.0, 20000.0, 4, LENGTH_SHORT, "SnowDepth", "Snow Depth");
	public static final ParamSpec snowAlbedo = new ParamSpec(REAL, 0.0, 1.0, 4, NON_DIMENSIONAL, "SnowAlbedo", "Snow Albedo");
	public static final ParamSpec packEnergy = new ParamSpec(REAL, -Double.MAX_VALUE, Double.MAX_VALUE, 4, NON_DIMENSIONAL, "PackEnergy", "Pack Energy");
	public static final ParamSpec liquidWater = new ParamSpec(REAL, 0.0, 20000.0, 4, LENGTH_SHORT, "LiquidWater", "Liquid Water");

	/** Interception and initial cold content limits. */
	public static final ParamSpec dp = new ParamSpec(REAL, 0.0, 1500.0, 4, LENGTH_SHORT, "Interception", "Interception");
	/** Snow water equivalent limits. */
	public static final ParamSpec dr = new ParamSpec(REAL, 0.0, 20000.0, 4, LENGTH_SHORT, "SWE", "Snow Water Equivalent");
	/** Liquid water content limits, in percent. */
	public static final ParamSpec dm = new ParamSpec(REAL, 0.0, 100.0, 2, NON_DIMENSIONAL, "LiquidWaterContent", "Liquid Water Content");
	/** Cold content antecedent temperature index limits. */
	public static final ParamSpec dl = new ParamSpec(REAL, -Double.MAX_VALUE, Double.MAX_VALUE, 4, NON_DIMENSIONAL, "ColdContentATI", "Cold Content ATI");
	/** Cold content limits. */
	public static final ParamSpec dj = new ParamSpec(REAL, 0.0, 1500.0, 4, LENGTH_SHORT, "ColdContent", "Cold Content");
	/** Melt rate antecedent temperature index limits. */
	public static final ParamSpec di = new ParamSpec(REAL, -Double.MAX_VALUE, Double.MAX_VALUE, 4, NON_DIMENSIONAL, "MeltRateATI", "Melt Rate ATI");
	/** Map symbology code. */
	public static final ParamSpec c = new ParamSpec(INTEGER, 0.0, Double.MAX_VALUE, 0, NON_DIMENSIONAL, "Symbology", "Symbology");
	/** Default value of a parameter without its own specification. */
	public static final ParamSpec am = new ParamSpec(REAL, -Double.MAX_VALUE, Double.MAX_VALUE, 2, NON_DIMENSIONAL, "Default", "Default");

	public static final ParamSpec SPILLWAY_DESIGN_HEAD = new ParamSpec(REAL, 0.0, 1000.0, 4, LENGTH_MEDIUM, "DesignHead", "Design Head");
	public static final ParamSpec SPILLWAY_APRON_WIDTH = new ParamSpec(REAL, 0.0, 10000.0, 4, LENGTH_MEDIUM, "ApronWidth", "Apron Width");
	public static final ParamSpec SPILLWAY_APRON_ELEVATION = new ParamSpec(REAL, -500.0, 10000.0, 4, LENGTH_MEDIUM, "ApronElevation", "Apron Elevation");
	public static final ParamSpec SPILLWAY_APPROACH_LOSS = new ParamSpec(REAL, 0.0, 1.0, 4, NON_DIMENSIONAL, "ApproachLoss", "Approach Loss");
	public static final ParamSpec SPILLWAY_APPROACH_DEPTH = new ParamSpec(REAL, 0.0, 1000.0, 4, LENGTH_MEDIUM, "ApproachDepth", "Approach Depth");
	public static final ParamSpec SPILLWAY_ABUTMENT_COUNT = new ParamSpec(INTEGER, 0.0, 2.0, 0, NON_DIMENSIONAL, "AbutmentCount", "Abutment Count");
	public static final ParamSpec NODE_WEIGHT = new ParamSpec(REAL, 0.0, 1.0, 4, NON_DIMENSIONAL, "NodeWeight", "Node Weight");
	public static final ParamSpec NODE_INDEX = new ParamSpec(INTEGER, 0.0, Double.MAX_VALUE, 0, NON_DIMENSIONAL, "NodeIndex", "Node Index");
	public static final ParamSpec DEPTH_UNITS = new ParamSpec(REAL, 0.0, 20000.0, 4, LENGTH_SHORT, "Depth", "Depth");
	public static final ParamSpec DEFAULT_PARAMETER = new ParamSpec(REAL, -Double.MAX_VALUE, Double.MAX_VALUE, 2, NON_DIMENSIONAL, "Default", "Default");
}
