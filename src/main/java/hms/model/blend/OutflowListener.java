/*
 * Base listener for one InitialReachOutflow whose hooks do nothing until overridden. The value
 * hooks fire after a setter changes a value and the run is marked dirty; onFlowComputed fires from
 * updateCurrentFlow.
 */
package hms.model.blend;

import hec.heclib.util.HecDouble;
import hms.ParameterValue;

public class OutflowListener {

    private InitialReachOutflow owner;

    /**
     * Registers with the owner here, so construction alone subscribes.
     */
    public OutflowListener(InitialReachOutflow owner) {
        this.owner = owner;
        this.owner.addListener(this);
    }

    /**
     * Repeated calls do nothing once owner is null; InitialReachOutflow.release calls this on each
     * listener.
     */
    public void detach() {
        if (this.owner != null) {
            this.owner.removeListener(this);
            this.owner = null;
        }
    }

    public String getReachName() {
        return this.owner.getReachName();
    }

    public void onFlowGageChanged(String gageName) {
        // Do nothing
    }

    public void onMinimumChanged(ParameterValue minimum) {
        // Do nothing
    }

    public void onMaximumChanged(ParameterValue maximum) {
        // Do nothing
    }

    public void onDefaultChanged(ParameterValue defaultValue) {
        // Do nothing
    }

    public void onAdjustedChanged(ParameterValue adjustedValue) {
        // Do nothing
    }

    public void onFlowRatioChanged(ParameterValue ratio) {
        // Do nothing
    }

    public void onFlowComputed(HecDouble flow) {
        // Do nothing
    }
}
