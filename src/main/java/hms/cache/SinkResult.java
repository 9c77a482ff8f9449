package hms.cache;

import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;

/**
 * The Class SinkResult.
 */
public class SinkResult extends TimeSeriesBuffer {

	/** The max inflow. */
	public HecDouble maxInflow = new HecDouble();
	
	/** The max inflow time. */
	public HecTime maxInflowTime = new HecTime(1);
	
	/** The min inflow. */
	public HecDouble minInflow = new HecDouble();
	
	/** The min inflow time. */
	public HecTime minInflowTime = new HecTime(1);
	
	/** The inflow volume. */
	public HecDouble inflowVolume = new HecDouble();
	
	/** The inflow depth. */
	public HecDouble inflowDepth = new HecDouble();
}
