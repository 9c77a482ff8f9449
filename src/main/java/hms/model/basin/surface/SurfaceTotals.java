/*
 * Averages surface storage and evapotranspiration over a reporting step: accumulate and
 * accumulateWeighted add weight-scaled values, and prepare and apply divide by the inherited
 * totalWeight before writing the owner's series. reset clears both sums.
 */
package hms.model.basin.surface;

import hms.model.TimeStep;
import hms.model.basin.BasinQuantities;

/**
 * Accumulates time-weighted surface storage and evapotranspiration for a
 * {@link SubbasinElement}.
 */
class SurfaceTotals extends SurfaceAccumulator {
	
	final SubbasinElement owner;
	
	SurfaceTotals(SubbasinElement owner) {
		super(owner);
		this.owner = owner;
	}
    
	double totalStorage;
	double totalEt;
	
	/**
	 * Adds storage only; evapotranspiration is summed just in accumulateWeighted.
	 */
	@Override
	void accumulate(BasinQuantities quantities) {
		super.accumulate(quantities);
		
		double delta = quantities.getWeight();

		totalStorage += quantities.getSurfaceStorage()*delta;
	}

	/**
	 * Sets the surface storage series from the accumulated storage.
	 */
	@Override
	void prepare(TimeStep step) {
		super.prepare(step);
		// prepare uses setValue where apply uses setValueAfter; a zero totalWeight gives NaN or
		// infinity, not an exception.
		owner.getStorageSeries().setValue(step, totalStorage/totalWeight);
	}

	
	@Override
	void reset() {
		super.reset();
		totalStorage = 0;
		totalEt = 0;
	}

	@Override
	void accumulateWeighted(BasinQuantities quantities) {
		super.accumulateWeighted(quantities);
		double factor = quantities.getWeight();
		totalStorage += factor*quantities.getSurfaceStorage();
		totalEt += factor*quantities.getSurfaceEt();
	}

	@Override
	void apply(TimeStep timeStep) {
		super.apply(timeStep);
		owner.getEvapotranspiration().setValueAfter(timeStep, totalEt/totalWeight);
		owner.getStorageSeries().setValueAfter(timeStep, totalStorage/totalWeight);
	}


	
}
