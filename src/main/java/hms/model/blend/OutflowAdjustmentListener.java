/*
 * Lets ReservoirAdjustment detach any outflow adjuster and compare the route it observes.
 */
package hms.model.blend;

import hms.model.basin.reservoir.ReservoirEvent;

interface OutflowAdjustmentListener {
    public void detach();
    public ReservoirEvent getReservoir();
}
