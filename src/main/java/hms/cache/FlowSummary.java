package hms.cache;

import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;

/**
 * Summarizes computed flow results.
 */
public class FlowSummary {

	/**
	 * Return code. 0 signifies failure.
	 * Call {@link #isValid()} to check validity.
	 */
	public int status = 0;

	/** The maximum computed flow. */
	public HecDouble maximum = new HecDouble();

	/** The date/time the maximum flow was generated. */
	public HecTime maximumTime = new HecTime(1);

	/** The minimum computed flow. */
	public HecDouble minimum = new HecDouble();

	/** The date/time the minimum flow was generated. */
	public HecTime minimumTime = new HecTime(1);

	/** The total volume of the flow. */
	public HecDouble volume = new HecDouble();

	/** The depth of combined flow and precipitation. */
	public HecDouble depth = new HecDouble();

	/** The flow units to which the values are expressed.*/
	public String label = "";

	/** The average flow value. */
	public HecDouble averageFlow = new HecDouble();

	/** The total flow for all time steps. */
	public HecDouble totalFlow = new HecDouble();

	/** The earliest computed flow value. */
	public HecDouble startValue = new HecDouble();

	/** The latest computed flow value. */
	public HecDouble endValue = new HecDouble();

	/** The range of the computed flows. */
	public HecDouble range = new HecDouble();

	/** Unit system of the values: 1 English, 2 SI. */
	public int unitSystem;

	/** Goodness of fit of the computed flow to these observations. */
	public HecDouble rmseStdev = new HecDouble();

	public HecDouble nashSutcliffe = new HecDouble();

	public HecDouble percentBias = new HecDouble();

	public HecDouble klingGupta = new HecDouble();

	/** The observed flow gage the computed flow was compared with. */
	public String gageId = "";

	/** The start of the time window the statistics cover. */
	public HecTime startTime = new HecTime(1);

	/** The names the summary panels read: the same objects as maximum, maximumTime, depth and rmseStdev. */
	public HecDouble peakValue = maximum;
	public HecTime peakTime = maximumTime;
	public HecDouble volumeDepth = depth;
	public HecDouble rmse = rmseStdev;
	public HecDouble acreFeetVolume = volume;
	public HecDouble inchVolume = depth;

	/** True when the element reported statistics of an observed flow. */
	public boolean hasObservedData() {
		return status != 0;
	}

	/**
	 * Valid only when status is non-zero and both extreme times are defined. A summary left at its
	 * defaults is therefore invalid. Check this before reading any other field.
	 */
	public boolean isValid() {
		if (status == 0
		||	maximumTime.isDefined() == false
		||	minimumTime.isDefined() == false) return false;
		return true;
	}
}
