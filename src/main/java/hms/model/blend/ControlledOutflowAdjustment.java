/*
 * Forwards release events from a controlled-outflow route to a ReservoirAdjustment: a variable
 * change or the start event makes the adjustment recompute its forecast-start value and notify its
 * listeners. detach clears the back reference before the ReleaseObserver part detaches.
 */
package hms.model.blend;

import hec.heclib.util.HecDouble;

import hms.model.basin.reservoir.ControlledOutflowRoute;
import hms.model.basin.reservoir.ReleaseObserver;
import hms.model.basin.reservoir.ReservoirVariable;

class ControlledOutflowAdjustment extends ReleaseObserver implements
	OutflowAdjustmentListener {
    ControlledOutflowAdjustment(ControlledOutflowRoute reservoir,
				 ReservoirAdjustment owner) {
	super(reservoir);
	_reservoir = owner;
    }

    @Override
    public void detach() {
	_reservoir = null;
	super.detach();
    }

    @Override
    public void onVariableChanged(ReservoirVariable varType, HecDouble elevation) {
	_reservoir.updateForecastValue();
    }

    @Override
    public void onStart() {
	_reservoir.updateForecastValue();
    }

    private ReservoirAdjustment _reservoir;
}
