package hms.model.basin.canopy;

import hms.model.TimeStep;
import hms.model.basin.BasinQuantities;

/**
 * Accumulates weighted canopy quantities over the basins and stores them in the canopy series.
 *
 */
public class CanopyAccumulator extends CanopyBase {

    /**
     * This is the owning canopy whose series receive the averages.
     */
    final Canopy basin;

    // Weighted sums of the basin quantities.
    double storageSum;

    double etSum;

    double potentialEtSum;

    double excessSum;

    /**
     * Constructor.
     *
     * @param canopy The canopy that owns this accumulator.
     */
    CanopyAccumulator(Canopy canopy) {
        super();
        basin = canopy;
    }


    /**
     * Accumulates the canopy storage.
     *
     * @see hms.model.basin.canopy.CanopyBase#accumulate(hms.model.basin.BasinQuantities)
     */
    @Override
    void accumulate(BasinQuantities quantities) {
        // The base call adds this weight to totalWeight before the weighted sum, so the divisor
        // matches.
        super.accumulate(quantities);

        double weight = quantities.getWeight();
        storageSum += weight * quantities.getCanopyStorage();
    }

    /**
     * Stores the canopy storage.
     *
     * @see hms.model.basin.canopy.CanopyBase#storeStep(hms.model.TimeStep)
     */
    @Override
    void storeStep(TimeStep step) {
        super.storeStep(step);

        // The average is weighted. A zero total weight yields NaN or infinity and raises no
        // exception.
        basin.getStorageSeries().set(step, storageSum / totalWeight);
    }

    /**
     * Resets everything to 0.
     *
     * @see hms.model.basin.canopy.CanopyBase#reset()
     */
    @Override
    void reset() {
        // The sums only grow, so reset must run before each accumulation pass.
        super.reset();

        storageSum = 0.0;
        etSum  = 0.0;
        potentialEtSum = 0.0;
        excessSum = 0.0;
    }

    /**
     * Accumulates all the canopy values.
     *
     * @see hms.model.basin.canopy.CanopyBase#accumulateAll(hms.model.basin.BasinQuantities)
     */
    @Override
    void accumulateAll(BasinQuantities quantities) {
        super.accumulateAll(quantities);

        double weight = quantities.getWeight();
        // accumulate tracks only storage. accumulateAll feeds all four sums.
        storageSum += weight * quantities.getCanopyStorage();
        etSum  += weight * quantities.getCanopyEt();
        potentialEtSum += weight * quantities.getCanopyPotentialEt();
        excessSum += weight * quantities.getCanopyExcess();
    }


    /**
     * Stores all the canopy values.
     *
     * @see hms.model.basin.canopy.CanopyBase#storeAll(hms.model.TimeStep)
     */
    @Override
    void storeAll(TimeStep step) {
        super.storeAll(step);

        basin.getCanopyEtSeries().store(step, etSum / totalWeight);
        basin.getExcessSeries().store(step, excessSum / totalWeight);
        basin.getPotentialEtSeries().store(step, potentialEtSum / totalWeight);
        basin.getStorageSeries().store(step, storageSum / totalWeight);
    }
}
