/*
 * Collects storage and ET weighted by duration over the sub-steps of an interval for the
 * StorageBase it was made for. It writes their weighted means into that owner's series. reset
 * clears the sums, accumulate and accumulateWeighted add each value times its weight, and prepare
 * and apply divide by totalWeight from the base accumulator.
 */
package hms.model.basin.surface;

import hms.model.TimeStep;
import hms.model.basin.BasinQuantities;

/**
 * Accumulates duration-weighted surface values for the Simple Surface model.
 */
class SurfaceComputation extends SurfaceAccumulator {
	double weightedStorage;
	double weightedEt;

	final StorageBase owner;

	//----------------------------------------------------------------------------------
	SurfaceComputation(final StorageBase source) {
		super(source);
		owner = source;
	}

	//----------------------------------------------------------------------------------
	@Override
	void accumulate(final BasinQuantities quantities) {
		// Adds duration-weighted storage only; ET is weighted in accumulateWeighted.
		super.accumulate(quantities);
		double i = quantities.getWeight();
		weightedStorage += quantities.getSurfaceStorage() * i;
	}

	//----------------------------------------------------------------------------------
	@Override
	void prepare(final TimeStep timeStep) {
		super.prepare(timeStep);
		// Storage 4 at weight 1 and 6 at weight 3 sum to 22; with totalWeight 4 the mean is 5.5. A
		// totalWeight of zero gives NaN or infinity, not an exception.
		owner.getStorageSeries().setValue(timeStep, weightedStorage / totalWeight);
	}

	//----------------------------------------------------------------------------------
	@Override
	void reset() {
		super.reset();
		// Both sums must be cleared with the base state, or the next interval's means would
		// include old values.
		weightedStorage = 0.0;
		weightedEt = 0.0;
	}

	//----------------------------------------------------------------------------------
	@Override
	void accumulateWeighted(final BasinQuantities quantities) {
		super.accumulateWeighted(quantities);
		final double w = quantities.getWeight();
		weightedStorage += quantities.getSurfaceStorage() * w;
		weightedEt += quantities.getSurfaceEt() * w;
	}

	//----------------------------------------------------------------------------------
	@Override
	void apply(final TimeStep timeStep) {
		super.apply(timeStep);
		owner.getEvapotranspiration().setValueAfter(timeStep, weightedEt / totalWeight);
		owner.getStorageSeries().setValueAfter(timeStep, weightedStorage / totalWeight);
	}
	//==================================================================================================================
}
