/*
 * Keeps a running sum of weight times storage beside the base mass accumulator's totals, and at
 * each recorded time step writes that sum divided by the base total into the owning gridded RHEM
 * element's sediment load series. Transport calls add to the sum, time-step calls publish it, and
 * reset zeroes it.
 */
package hms.model.basin.sediment;

import hms.model.TimeStep;
import hms.model.basin.BasinQuantities;

/**
 *
 * Accumulates the sediment load of a gridded RHEM element.
 *
 */

class GriddedRhemAccumulator extends MassAccumulator {

    double total2;

    final GriddedRhemErosion owner;

    /**
     * Construct an accumulator for the given element.
     *
     * @param exErosion a dependent element
     *
     */

    GriddedRhemAccumulator(GriddedRhemErosion exErosion) {
        this.owner = exErosion;
    }

    @Override
    protected void accumulateTransport(BasinQuantities quantities) {
        super.accumulateTransport(quantities);
        double multiplier = quantities.getWeight();
        total2 += multiplier*quantities.getStorage();
    }

    @Override
    protected void recordTimeStep(TimeStep trader) {
        super.recordTimeStep(trader);
        // Stored value is total2 over the inherited total, e.g. 12.0 over 4.0 gives 3.0; a zero
        // total gives Infinity or NaN.
        this.owner.getSedimentLoadSeries().setValue(trader,total2/total);
    }

    @Override
    protected void reset() {
        super.reset();
        // Cleared with the base totals so each run starts from zero.
        total2 = 0.0;
    }

    @Override
    protected void removeTransport(BasinQuantities quantities) {
        super.removeTransport(quantities);
        double multiplier = quantities.getWeight();
        total2 += multiplier*quantities.getStorage();
    }

    @Override
    protected void removeTimeStep(TimeStep trader) {
        super.removeTimeStep(trader);
        // Same ratio, but written through setValueAfter instead of setValue.
        this.owner.getSedimentLoadSeries().setValueAfter(trader,total2/total);
    }

}
