package hms.model.basin.routing;

/**
 * Class for storing extremes.
 */
public class ExtremaHolder 
{
	/**
	 * All lows start at -Float.MAX_VALUE rather than the lower double limit.
	 */
	double lowerA = -Float.MAX_VALUE;
	double lowerB = -Float.MAX_VALUE;
	double lowerC = -Float.MAX_VALUE;
	double lowerD = -Float.MAX_VALUE;
	double lowerE = -Float.MAX_VALUE;

	/**
	 * Section properties at one depth, as the eight-point cross section fills them.
	 */
	double depth;
	double topWidth;
	double wettedPerimeter;
	double conveyance;
	double area;

}
