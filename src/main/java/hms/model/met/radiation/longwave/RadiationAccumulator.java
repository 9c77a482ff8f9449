package hms.model.met.radiation.longwave;

import hms.model.TimeStep;
import hms.model.basin.BasinQuantities;

/**
 * A class that performs averaging to produce weighted values.
 */
public class RadiationAccumulator
{
    /**
     * Both sums grow until reset(); call reset() between steps or the totals carry over into the
     * next step.
     */
    protected double weightSum;
    protected double weightedSum;
    final AbstractLongwaveMethod owner;

    protected RadiationAccumulator(AbstractLongwaveMethod owner)
    {
        this.owner = owner;
    }

    /** Adds weight for the specified BasinQuantities `quantities`. */
    void addWeight(BasinQuantities quantities)
    {
        weightSum += quantities.getWeight();
    }

    /** Adds the current step to the weight accumulation. */
    void addStepWeight(TimeStep step)
    {
    }

    /** Resets accumulated values to restart accumulation. */
    void reset()
    {
        weightSum = 0.0;
        weightedSum = 0.0;
    }

    /** Adds the weighted `quantities` contribution for the current area. */
    void accumulate(BasinQuantities quantities)
    {
        // The weight is added to both sums, so each contribution takes part in the mean with that
        // weight.
        double weight = quantities.getWeight();
        this.weightSum += weight;
        this.weightedSum += quantities.getStorageIn() * weight;
    }

    /** Save the average weighted value for the current step. */
    void storeAverage(TimeStep step)
    {
        // Stores the weighted mean for the step. If no weight was added since reset, 0/0 stores
        // NaN. Example: weights 2 and 3 with storage 10 and 20 give (20+60)/5 = 16.
        owner.getDataSeries().setValueAfter(step, weightedSum / weightSum);
    }
}
