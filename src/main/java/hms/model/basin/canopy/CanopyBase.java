package hms.model.basin.canopy;

import hms.model.TimeStep;
import hms.model.basin.BasinQuantities;

/**
 * Base accumulator that sums the basin weights.
 *
 */
public class CanopyBase {
    /**
     * Running sum of basin weights, used as the divisor for every stored average.
     */
    double totalWeight;

    protected CanopyBase() {
    }

    /**
     * Adds the weight of the given quantities.
     * 
     * @param quantities
     */
    void accumulate(BasinQuantities quantities) {
        totalWeight += quantities.getWeight();
    }

    void storeStep(TimeStep step) {
    }

    void reset() {
        // Must be cleared together with the subclass sums.
        totalWeight = 0;
    }

    void accumulateAll(BasinQuantities quantities) {
        totalWeight += quantities.getWeight();
    }

    void storeAll(TimeStep step) {
    }
}
