package hms.model.basin.surface;

import hms.model.TimeStep;
import hms.model.basin.BasinQuantities;

/**
 * Sums area-weighted surface values over the contributing cells for one step. The totals return to
 * zero only in reset, so they carry over until reset is called.
 */
class SurfaceFluxHandler extends SurfaceAccumulator {

	double storageTotal;
	double etTotal;

	final GriddedDynamicSurface owner;

	SurfaceFluxHandler(GriddedDynamicSurface owner) {
		super(owner);
		this.owner = owner;
	}

	/**
	 * Adds the weighted surface storage of the given quantities.
	 */
	@Override
	void accumulate(BasinQuantities quantity) {
		super.accumulate(quantity);
		double weight = quantity.getWeight();
		double storage = quantity.getSurfaceStorage();

		// Only the storage total is touched here. etTotal is filled only through
		// accumulateWeighted.
		storageTotal += storage * weight;
	}

	/**
	 * Normalizes the accumulated total and passes the result to the storage series.
	 * @param step
	 */
	@Override
	void prepare(TimeStep step) {
		super.prepare(step);
		// Weighted mean: storages 2.0 and 4.0 with weights 1 and 3 give (2 + 12) / 4 = 3.5.
		// totalWeight comes from the base class, and a zero total yields NaN or infinity.
		double storage = storageTotal / totalWeight;

		owner.getStorageSeries().setValue(step, storage);
	}

	@Override
	void reset() {
		super.reset();
		// Both totals are cleared after the base reset, so the next step starts from zero.
		storageTotal = 0.0;
		etTotal = 0.0;
	}

	/**
	 * Place to accumulate computed results.  Add to any values already set.
	 */
	@Override
	void accumulateWeighted(BasinQuantities quantities) {

		super.accumulateWeighted(quantities);

		// record incoming weight
		double weight = quantities.getWeight();
		double storage = quantities.getSurfaceStorage();
		storageTotal += storage * weight;

		// record incoming surface ET weight
		double et = quantities.getSurfaceEt();
		etTotal += et * weight;
	}

	/**
	 * Apply the aggregated results to the current step.
	 * @param step
	 */
	@Override
	void apply(TimeStep step) {
		super.apply(step);
		double storage = storageTotal / totalWeight;
		double et = etTotal / totalWeight;

		owner.getEvapotranspiration().setValueAfter(step, et);
		owner.getStorageSeries().setValueAfter(step, storage);
	}

}
