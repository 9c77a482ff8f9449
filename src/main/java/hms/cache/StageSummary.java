package hms.cache;

import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;

/**
 * Global summary of computed stage results. Fields are public and filled in by the caller.
 */
public class StageSummary {

	/**
	 * Return code. 0 signifies failure.
	 * Call {@link #isValid()} to check validity.
	 */
	public int status = 0;

	/** The maximum computed stage. */
	public HecDouble maximum = new HecDouble();

	/** The date/time the maximum stage occurred. */
	public HecTime maximumTime = new HecTime(1);

	/** The minimum computed stage. */
	public HecDouble minimum = new HecDouble();

	/** The date/time the minimum stage occurred. */
	public HecTime minimumTime = new HecTime(1);

	/** The stage data units. */
	public String label = "";

	/** The average stage for all time steps. */
	public HecDouble average = new HecDouble();

	/** The stage range. */
	public HecDouble range = new HecDouble();

	/** The stage at the beginning of the simulation. */
	public HecDouble startStage = new HecDouble();

	/** The stage at the end of the simulation. */
	public HecDouble endStage = new HecDouble();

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

	/** True when the element reported statistics of an observed stage. */
	public boolean hasObservedData() {
		return status != 0;
	}

	/**
	 * Invalid when status is zero or either extreme time is undefined, as it is right after
	 * construction.
	 */
	public boolean isValid() {
		if (status == 0
		||	maximumTime.isDefined() == false
		||	minimumTime.isDefined() == false) return false;
		return true;
	}
  
}
