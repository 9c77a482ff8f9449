/*
 * As basins are removed, it sums each removed basin's weight and its leakage times weight. When a
 * unit is removed, it writes the weighted average into the owner's series at that step. fireReset
 * zeroes both sums.
 */
package hms.model.met.evap;

import hms.model.TimeStep;
import hms.model.basin.BasinQuantities;

class WeightedAverageAccumulator extends EtListenerSet {
    final GriddedPriestleyTaylorComputation owner;
    private double sumWeights;
    private double sumWeightedValues;

    /**
     * Creates a new instance.
     */
    public WeightedAverageAccumulator(GriddedPriestleyTaylorComputation owner) {
        super();
        this.owner = owner;
    }

    @Override
    protected void onBasinAdded(BasinQuantities obj) {

    }

    @Override
    protected void onUnitAdded(TimeStep unit) {
    }

    @Override
    protected void fireReset() {
        sumWeights = 0;
        sumWeightedValues = 0;
    }

    @Override
    protected void onBasinRemoved(BasinQuantities removed) {
        super.onBasinRemoved(removed);
        double weight = removed.getWeight();
        sumWeights += weight;
        sumWeightedValues += (removed.getLeakage() * weight);
    }

    @Override
    protected void onUnitRemoved(TimeStep unit) {

        // Example: weights 1 and 3 with leakages 2 and 6 give (2 + 18) / 4 = 5. With no weight
        // added, the result is 0/0, which is NaN.
        owner.getSeriesSource().setValueAfter(unit, sumWeightedValues / sumWeights);
    }
}
