/*
 * Sums area weights and weight-times-value products from basin quantities for one shortwave
 * method. It then writes weighted averages into the owner's shortwave and daily maximum series.
 * reset must run before each new accumulation.
 */
package hms.model.met.radiation.shortwave;

import hms.model.TimeStep;
import hms.model.basin.BasinQuantities;

public class ShortwaveAccumulator {

    double totalWeight;
    double weightedU;
    private double weightedV;

    final ShortwaveRadiationMethod owner;

    protected ShortwaveAccumulator (final ShortwaveRadiationMethod owner) {this.owner = owner;}

    void accumulate (BasinQuantities data) {
        // Only the weight is added here; the weighted sums are unchanged.
        totalWeight += data.getWeight();
    }

    /**
     * Does nothing.
     * @param u TimeStep
     */
    void accumulateStep (final TimeStep u) {return;}


    /**
     * Set all values to zero.
     */
    void reset () {
        totalWeight = 0.0;
        weightedU = 0.0;
        weightedV = 0.0;
    }

    void accumulateWeighted (BasinQuantities data) {
        final double _part = data.getWeight();
        totalWeight += _part;
        weightedU += _part * data.getStorageOut();
        weightedV += _part * data.getDeficit();
    }

    void applyAverages (TimeStep u) {
        // The average is the weighted sum divided by the total weight. For weights 2 and 3 with
        // storage 10 and 20: (20+60)/5 = 16. A zero total weight gives NaN or infinity.
        owner.getShortwaveSeries().setValueAfter(u,weightedU / totalWeight);
        owner.getMaxShortwaveSeries().setDateValue(u,weightedV / totalWeight);
    }
}
