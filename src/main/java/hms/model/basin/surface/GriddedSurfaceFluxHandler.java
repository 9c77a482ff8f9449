package hms.model.basin.surface;

import hms.model.TimeStep;
import hms.model.basin.BasinQuantities;

class GriddedSurfaceFluxHandler extends SurfaceAccumulator {

	double etTotal;
	double storageTotal;

	final GriddedSimpleSurface owner;

	GriddedSurfaceFluxHandler(GriddedSimpleSurface owner) {
		super(owner);
		this.owner = owner;
	}

	/**
	 * Adds the weighted surface outflow of the given quantities.
	 */
	@Override
	void accumulate(BasinQuantities quantity) {
		super.accumulate(quantity);
		double weight = quantity.getWeight();
		double ET = quantity.getSurfaceOutflow();

		// Only the outflow total is updated here. storageTotal is filled only through
		// accumulateWeighted.
		etTotal += ET * weight;
	}

	/**
	 * Normalizes the accumulated total and passes the result to the storage series.
	 * @param step
	 */
	@Override
	void prepare(TimeStep step) {
		super.prepare(step);
		// Weighted mean: outflows 1.0 and 5.0 with weights 3 and 1 give (3 + 5) / 4 = 2.0.
		// totalWeight comes from the base class, and a zero total yields NaN or infinity.
		double ET = etTotal / totalWeight;

		owner.getStorageSeries().setValue(step, ET);
	}

	@Override
	void reset() {
		super.reset();
		// Both totals start over after the base reset.
		etTotal = 0.0;
		storageTotal = 0.0;
	}

	/**
	 * Place to accumulate computed results.  Add to any values already set.
	 */
	@Override
	void accumulateWeighted(BasinQuantities quantities) {

		super.accumulateWeighted(quantities);

		// record incoming weight
		double weight = quantities.getWeight();
		double et = quantities.getSurfaceOutflow();
		etTotal += et * weight;

		// record incoming surface storage weight
		double sws = quantities.getSurfaceStorage();
		// The storage total is used only in apply. prepare reads etTotal alone.
		storageTotal += sws * weight;
	}

	/**
	 * Apply the aggregated results to the current step.
	 * @param step
	 */
	@Override
	void apply(TimeStep step) {
		super.apply(step);
		double et = etTotal / totalWeight;
		double sws = storageTotal / totalWeight;

		owner.getEvapotranspiration().setValueAfter(step, sws);
		owner.getStorageSeries().setValueAfter(step, et);
	}

}
