package hms.model.basin.diverter;

import hms.ParameterValue;

/**
 * Receives efficiency changes; every callback does nothing by default, so a view overrides only
 * what it needs.
 */
public class EfficiencyListener extends MethodListener {
    
    /**
     * Create a new listener linking the method to the view
     *
     * @param method for the listener
     */
    public EfficiencyListener(EfficiencySediment method) {
        super(method);
    }

    public void onEfficienciesChanged(ParameterValue[] values) {
    }

    public void onEfficiencyChanged(int idx, ParameterValue pv) {
    }
    
    public void onResized(int newCount) {}
}
