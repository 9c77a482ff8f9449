package hms.model.basin.sediment;

import hms.model.TimeStep;
import hms.model.basin.BasinQuantities;

/**
 * Accumulates the sediment of contributing quantities.
 */
public class MassAccumulator {

    /**
     * Running sediment sum; it only returns to zero through reset.
     */
    double total;

    /**
     * Adds the sediment of the given quantities to {@link MassAccumulator#total}.
     *
     * @param outStore Quantities whose sediment is added.
     */
    void accumulateTransport(final BasinQuantities outStore) {
        this.total += outStore.getSediment();
    }

    /**
     * Does nothing.
     *
     * @param timeStep Time step, ignored.
     */
    void recordTimeStep(final TimeStep timeStep) {
    }

    /**
     * Resets {@link MassAccumulator#total} to zero.
     */
    void reset() {
        this.total = 0.0;
    }

    /**
     * Adds the sediment of the given upstream quantities to {@link MassAccumulator#total}.
     *
     * @param upstream Quantities whose sediment is added.
     */
    void removeTransport(final BasinQuantities upstream) {
        // Adds, just as accumulateTransport does, so a remove call raises the total instead of
        // lowering it.
        this.total += upstream.getSediment();
    }

    /**
     * Does nothing.
     *
     * @param timeStep Time step, ignored.
     */
    void removeTimeStep(final TimeStep timeStep) {
    }
}
