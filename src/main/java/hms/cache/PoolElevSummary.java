package hms.cache;

import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;

/**
 * Provides global summary information on Reservoir pool elevations.
 */
public class PoolElevSummary {

	/**
	 * Return code. 0 signifies failure.
	 * Call {@link #isValid()} to check validity.
	 */
	public int status = 0;

	/** The maximum pool elevation. */
	public HecDouble maximum = new HecDouble();

	/** The date/time the maximum elevation occurred. */
	public HecTime maximumTime = new HecTime(1);

	/** The minimum pool elevation. */
	public HecDouble minimum = new HecDouble();

	/** The date/time the minimum elevation occurred. */
	public HecTime minimumTime = new HecTime(1);

	/** The pool elevation units. */
	public String label = "";
  
	/** The total storage in the reservoir. */
	public HecDouble storage = new HecDouble();

	/** The area of the reservoir. */
	public HecDouble area = new HecDouble();

	/** The reservoir pool elevation at the start of the simulation. */
	public HecDouble startElevation = new HecDouble();

	/** The reservoir pool elevation at the end of the simulation. */
	public HecDouble endElevation = new HecDouble();

	/** The observed gage the computed values were compared with. */
	public String gageId = "";

	/** Goodness of fit of the computed values to the observations. */
	public HecDouble rmse = new HecDouble();

	public HecDouble nashSutcliffe = new HecDouble();

	public HecDouble percentBias = new HecDouble();

	public HecDouble klingGupta = new HecDouble();

	/** The names the summary panel reads: the same objects as maximum and maximumTime. */
	public HecDouble peakValue = maximum;
	public HecTime peakTime = maximumTime;

	/** True when the element reported statistics of an observed pool elevation. */
	public boolean hasObservedData() {
		return status != 0;
	}

	/**
	 * A zero status or an undefined maximum or minimum time makes the summary invalid. This is the
	 * state of a freshly constructed instance.
	 */
	public boolean isValid() {
		if (status == 0
		||	maximumTime.isDefined() == false
		||	minimumTime.isDefined() == false) return false;
		return true;
	}
  
}
