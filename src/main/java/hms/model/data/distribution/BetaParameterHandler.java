package hms.model.data.distribution;

import hms.ParameterValue;

/**
 * An observer of Beta probability distribution parameters.
 */
public class BetaParameterHandler extends DistributionObserver {

    /**
     * Handle an update to the lower limit value.
     * 
     * @param a_pv
     *            the new value
     */
    public void onLowerLimit(ParameterValue a_pv) {
        // To be overridden as needed.
    }

    /**
     * Handle an update to the upper limit value.
     * 
     * @param a_pv
     *            the new value
     */
    public void onUpperLimit(ParameterValue a_pv) {
        // To be overridden as needed.
    }

    /**
     * Handle an update to the alpha value.
     * 
     * @param a_pv
     *            the new value
     */
    public void onAlpha(ParameterValue a_pv) {
        // To be overridden as needed.
    }

    /**
     * Handle an update to the beta value.
     * 
     * @param a_pv
     *            the new value
     */
    public void onBeta(ParameterValue a_pv) {
        // To be overridden as needed.
    }
}
