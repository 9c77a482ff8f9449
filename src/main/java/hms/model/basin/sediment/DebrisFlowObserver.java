package hms.model.basin.sediment;

import hms.ParameterValue;

/**
 * Listener notified of parameter changes of an {@link EmergencyDebrisFlow}.
 */
public class DebrisFlowObserver extends ComponentListener2 {

    public DebrisFlowObserver(EmergencyDebrisFlow owner) {
        super(owner);
    }

    /**
     * Each handler does nothing by default; subclasses override only the changes they need.
     */
    public void onReliefChanged(ParameterValue pv) {
    }

    public void onTotalBurnAreaChanged(ParameterValue pv) {
    }

    public void onFlowRateThresholdChanged(ParameterValue pv) {
    }
}
