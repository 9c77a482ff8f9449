package hms.model.basin.reservoir;

import hms.ParameterValue;

/**
 * Listener for Monthly Evaporation.
 */
public class RateListener extends MethodObserver {

    public RateListener(MonthlyEvaporation observable) {
        super(observable);
    }

    /**
     * Called when the rates change their values externally.
     */
    public void onUpdated() {

    }

    /**
     * Called when the rates change a single value.
     * 
     * @param pv the changed rate
     * @param idx the month index of the changed rate
     */
    public void onRateChanged(ParameterValue pv, int idx) {}

}
