package hms.model.basin.loss;

import hms.model.TimeStep;
import hms.model.basin.BasinQuantities;

/**
 * Accumulates weighted sums of basin quantities for an owning loss method and
 * records the weighted average of the loss capacity.
 */
public class BasinAccumulatorBase {
	/** The hydrology state that owns this accumulator */
	final HydrologyEvent owner ;
	
	/** The accumulated sum of the weights */
	double weightSum ;
	
	/** The accumulated first value, weighted */
	double weightedOneSum ;
	
	/** Accumulated capacity, weighted */
	double weightedTwoSum ;
	
	/**
	 * Creates a new object owned by hydrology
	 * @param owner The owner hydrology state
	 */
	public BasinAccumulatorBase(HydrologyEvent owner) {
		this.owner = owner ;
	}

	/**
	 * Adds the weight of the given quantities to the weights sum, and their interval's loss and
	 * precipitation
	 * @param clocked Holds the current weights
	 */
	protected void addInterval(BasinQuantities clocked) {
        double weight = clocked.getWeight() ;
		weightSum += weight ;
		weightedOneSum += clocked.getFlowRate() * weight ;
		weightedTwoSum += clocked.getLossCapacity() * weight ;
	}
	
	/**
	 * Does nothing for a skipped time step
	 * @param currentTime Current time of the simulation
	 */
	protected void skipUnit(TimeStep currentTime) {}
	
	/**
	 * Resets the sum data
	 */
	protected void reset() {
		// The sums carry on across averages until this is called, so each averaging period must
		// start with a reset.
		weightSum = 0.0 ;
		weightedOneSum = 0.0 ;
		weightedTwoSum = 0.0 ;
	}
	
	/**
	 * Weight the data and add toward the end result
	 * @param clocked The data to weight and add
	 */
	protected void accumulate(BasinQuantities clocked) {
        double weight = clocked.getWeight() ;
		weightSum += weight ;
		weightedOneSum += clocked.getLossStorage() * weight ;
		weightedTwoSum += clocked.getLossCapacity() * weight ;
	}
	
	/**
	 * Create the final data and store in a time series
	 * @param currentTime Current time of simulation
	 */
	protected void finishAverage(TimeStep currentTime) {
		// With no weight since the last reset, this records 0/0, which is NaN.
		this.owner.getStorageSeries().record(currentTime, weightedTwoSum/this.weightSum);
	}
}
