/*
 * Holder for one diversion's summary: maximum, minimum, their times, volume and depth, once for
 * inflow and once for diverted flow. DiversionResult.getOwner2 sets the public fields directly,
 * and statistics absent from the result keep these initial values.
 */
package hms.cache;

import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;

public class DiversionResult2 extends TimeSeriesBuffer {
	
	public HecDouble inflowMaximum = new HecDouble();
	public HecTime inflowMaximumTime = new HecTime(1);
	public HecDouble inflowMinimum = new HecDouble();
	public HecTime inflowMinimumTime = new HecTime(1);
	public HecDouble inflowVolume = new HecDouble();
	public HecDouble inflowDepth = new HecDouble();
	public HecDouble diversionMaximum = new HecDouble();
	public HecTime diversionMaximumTime = new HecTime(1);
	public HecDouble diversionMinimum = new HecDouble();
	public HecTime diversionMinimumTime = new HecTime(1);
	public HecDouble diversionVolume = new HecDouble();
	public HecDouble diversionDepth = new HecDouble();
}
