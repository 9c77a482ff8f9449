/*
 * Forwards RuleObserver events from a rule-based release to a ReservoirAdjustment: each variable
 * change or update makes the adjustment recompute its forecast-start value and notify its
 * listeners. detach clears the back reference before the superclass detaches.
 */
package hms.model.blend;

import hec.heclib.util.HecDouble;

import hms.model.basin.reservoir.ReservoirVariable;
import hms.model.basin.reservoir.RuleBasedRelease;
import hms.model.basin.reservoir.RuleObserver;

class RuleBasedAdjustment extends RuleObserver implements
	OutflowAdjustmentListener {
    RuleBasedAdjustment(RuleBasedRelease eventReservoir,
		    ReservoirAdjustment reservoir) {
	super(eventReservoir);
	_reservoir = reservoir;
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
    public void onUpdate() {
	_reservoir.updateForecastValue();
    }

    private ReservoirAdjustment _reservoir;
}
