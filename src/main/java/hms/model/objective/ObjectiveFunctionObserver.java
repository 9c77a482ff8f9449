/*
 * Registers itself with an Objective on construction and unregisters on detach; the four
 * on-methods are empty hooks that a subclass can override to react to changes.
 */
package hms.model.objective;

import hec.heclib.util.HecTime;

import hms.ParameterValue;
import hms.model.transform.SimulationModel;

public class ObjectiveFunctionObserver {
    private Objective objective;

    public ObjectiveFunctionObserver(Objective objective) {
        this.objective = objective;
        this.objective.addListener(this);
    }

    /**
     * A repeated call hits the already-null field, and the resulting exception is swallowed.
     */
    public void detach() {
        try {
            objective.removeListener(this);
            objective = null;
        } catch (NullPointerException ignored) {
        }
    }

    public void onStartTimeChanged(HecTime t) {
    }

    public void onEndTimeChanged(HecTime t) {
    }

    public void onEvent(ParameterValue p) {
    }

    public void onModelChanged(SimulationModel m) {
    }
}
