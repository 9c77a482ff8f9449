/*
 * Sums subbasin leakage weighted by subbasin weight for a GriddedHamonEt and writes the weighted
 * mean into that owner's series each time a unit is removed.
 */
package hms.model.met.evap;

import hms.model.TimeStep;
import hms.model.basin.BasinQuantities;

class HamonAccumulator extends EtListenerSet {
	
	/**
	 * The component whose series receives the averages.
	 */
	final GriddedHamonEt owner;
	private double sumWeight;
	private double sumWeightedValue;
	
	public HamonAccumulator(final GriddedHamonEt owner) {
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
		// Zeroes both running sums so the next average starts fresh.
		this.sumWeight = 0;
		this.sumWeightedValue = 0;
	}
	@Override
	protected void onBasinRemoved(final BasinQuantities quantities) {
		super.onBasinRemoved(quantities);
		
		final double weight = quantities.getWeight();
		
		sumWeight += weight;
		// For example, weights 1 and 3 with leakages 2 and 4 add up to 4 and 14.
		sumWeightedValue += quantities.getLeakage() * weight;
	}
	@Override
	protected void onUnitRemoved(final TimeStep unit) {
		// Writes the current ratio, which is 14 / 4 = 3.5 in that example; with no weight summed
		// since the last reset this is 0 / 0, which gives NaN.
		owner.getSeriesSource().setValue(unit, (sumWeightedValue / sumWeight));
	}

}
