/*
 * Builds area-weighted basin averages of layered Green and Ampt soil states and writes them into
 * the owning loss method's time series. Each quantity handed in is multiplied by its weight and
 * added to a running sum; at the end of a step each sum is divided by the base class's weightSum.
 * reset must clear the sums before a new step is accumulated, or values from the previous step
 * carry over.
 */
package hms.model.basin.loss;

import hms.model.TimeStep;
import hms.model.basin.BasinQuantities;

class LayeredGreenAmptSums extends BasinAccumulatorBase
{
    /**
     * Running weighted sums, cleared by reset; the percolation and seepage sums grow only in
     * addInterval.
     */
    double weightedLayer1Content, weightedLayer2Content;
    double weightedLayer1Suction, weightedLayer2Suction;
    double weightedPercolation, weightedSeepage;
    /**
     * The loss method whose series receive the averages; fixed at construction.
     */
    final LayeredGreenAmpt owner;

    public LayeredGreenAmptSums(LayeredGreenAmpt owner) {
        super(owner);
        this.owner = owner;
    }

    @Override
    protected void accumulate(BasinQuantities aQuants) {
        super.accumulate(aQuants);
        double weight = aQuants.getWeight();
        weightedLayer1Content += weight * aQuants.getLayerCapacity(1);
        weightedLayer2Content += weight * aQuants.getLayerCapacity(2);
        weightedLayer1Suction += weight * aQuants.getLayerStorage(1);
        weightedLayer2Suction += weight * aQuants.getLayerStorage(2);
    }

    @Override
    protected void skipUnit(TimeStep ts) {
        super.skipUnit(ts);
        owner.getUpperStorageSeries().setValue(ts, weightedLayer1Content / weightSum);
        owner.getLowerStorageSeries().setValue(ts, weightedLayer2Content / weightSum);
        owner.getUpperSaturationSeries().setValue(ts, weightedLayer1Suction / weightSum);
        owner.getLowerSaturationSeries().setValue(ts, weightedLayer2Suction / weightSum);
    }

    @Override
    protected void reset() {
        super.reset();
        weightedLayer1Content = 0;
        weightedLayer2Content = 0;
        weightedLayer1Suction = 0;
        weightedLayer2Suction = 0;
        weightedPercolation = 0;
        weightedSeepage = 0;
    }

    @Override
    protected void addInterval(BasinQuantities aQuants) {
        super.addInterval(aQuants);
        double weight = aQuants.getWeight();
        weightedLayer1Content += weight * aQuants.getLayerCapacity(1);
        weightedLayer2Content += weight * aQuants.getLayerCapacity(2);
        weightedLayer1Suction += weight * aQuants.getLayerStorage(1);
        weightedLayer2Suction += weight * aQuants.getLayerStorage(2);
        weightedPercolation += weight * aQuants.getDeepStorage();
        weightedSeepage += weight * aQuants.getDeepCapacity();
    }

    @Override
    protected void finishAverage(TimeStep ts) {
        super.finishAverage(ts);
        owner.getUpperStorageSeries().setExtendedValue(ts, weightedLayer1Content / weightSum);
        owner.getLowerStorageSeries().setExtendedValue(ts, weightedLayer2Content / weightSum);
        owner.getUpperSaturationSeries().setExtendedValue(ts, weightedLayer1Suction / weightSum);
        owner.getLowerSaturationSeries().setExtendedValue(ts, weightedLayer2Suction / weightSum);
        owner.getSeepageSeries().setExtendedValue(ts, weightedPercolation / weightSum);
        owner.getPercolationSeries().setExtendedValue(ts, weightedSeepage / weightSum);
    }
};
