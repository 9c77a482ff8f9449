package hms.cache;

import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;

/*
 * Provides global summary information for snow water equivalent (SWE).
 * Use the summary {@link #label} to determine the data units.
 */
public class SweSummary {

	/**
	 * Return code. 0 signifies failure.
	 */
	public int status = 0;

	/** The maximum computed SWE value. */
	public HecDouble maximum = new HecDouble();

	/** The date/time the maximum value occurred. */
	public HecTime maximumTime = new HecTime(1);

	/** The minimum computed SWE value. */
	public HecDouble minimum = new HecDouble();

	/** The SWE data units. */
	public String label = "";

	/** The average SWE value for all time steps. */
	public HecDouble average = new HecDouble();

	/** The range of the SWE values. */
	public HecDouble range = new HecDouble();

	/** The SWE estimated at the beginning of the simulation. */
	public HecDouble startValue = new HecDouble();

	/** The SWE estimated at the end of the simulation. */
	public HecDouble endValue = new HecDouble();

	/** The observed gage the computed values were compared with. */
	public String gageId = "";

	/** Goodness of fit of the computed values to the observations. */
	public HecDouble rmse = new HecDouble();

	public HecDouble nashSutcliffe = new HecDouble();

	public HecDouble percentBias = new HecDouble();

	public HecDouble klingGupta = new HecDouble();

	/** The start of the time window the statistics cover. */
	public HecTime startTime = new HecTime(1);

	/** The names the summary panel reads: the same objects as maximum and maximumTime. */
	public HecDouble peakValue = maximum;
	public HecTime peakTime = maximumTime;

	/** True when the element reported statistics of an observed SWE. */
	public boolean hasObservedData() {
		return status != 0;
	}

	/**
	 * Only the maximum time is checked because this summary keeps no minimum time. Status must
	 * still be non-zero.
	 */
	public boolean isValid() {
		if (status == 0
		||	maximumTime.isDefined() == false) return false;
		return true;
	}
  
}
