package hms.model.data.distribution;

import hms.ParameterValue;

/**
 * An observer of constant distribution changes.
 */
public class LocationHandler extends DistributionObserver {

    /**
     * the new value used in the constant distribution function
     * 
     * @param new_value
     *            the new value used in the constant distribution function
     */
    public void onValue(ParameterValue new_value) {
        // To be overridden as needed.
    }
}
