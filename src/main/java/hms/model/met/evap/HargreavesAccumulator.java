/*
 * Accumulates subbasin leakage weighted by subbasin weight for a GriddedHargreavesEt and stores
 * the weighted mean into that owner's series when a unit is removed.
 */
package hms.model.met.evap;

import hms.model.TimeStep;
import hms.model.basin.BasinQuantities;

class HargreavesAccumulator extends EtListenerSet {
	
	private double sumWeight;
	private double sumWeightedValue;
	/**
	 * The component whose series receives each average.
	 */
	final GriddedHargreavesEt owner;
	
	public HargreavesAccumulator(final GriddedHargreavesEt owner) {
		super();
		this.owner = owner;
	}
	
	@Override
	protected void onBasinAdded(final BasinQuantities quantities) {
	}
	@Override
	protected void onUnitAdded(final TimeStep unit) {
	}
	@Override
	protected void fireReset() {
		// Starts a new average by clearing both sums.
		this.sumWeight = 0;
		this.sumWeightedValue = 0;
	}
	@Override
	protected void onBasinRemoved(final BasinQuantities quantities) {
		super.onBasinRemoved(quantities);
		
		final double weight = quantities.getWeight();
		
		this.sumWeight += weight;
		// For example, weights 2 and 2 with leakages 1 and 5 add up to 4 and 12.
		this.sumWeightedValue += (quantities.getLeakage() * weight);
	}
	@Override
	protected void onUnitRemoved(final TimeStep unit) {
		
		// That example gives 12 / 4 = 3; if no weight has been summed since the reset, the
		// division is 0 / 0 and yields NaN.
		final double et = this.sumWeightedValue / this.sumWeight;
		
		this.owner.getSeriesSource().setValue(unit, et);
	}

}
