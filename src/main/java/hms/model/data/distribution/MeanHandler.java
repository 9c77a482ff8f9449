package hms.model.data.distribution;

import hms.ParameterValue;

/**
 * An observer of Exponential probability distribution properties.
 */
public class MeanHandler extends DistributionObserver {

    /**
     * Handle an update to the mean value.
     * 
     * @param a_pv
     *            the new mean value
     */
    public void onMean(ParameterValue a_pv) {
        // To be overridden as needed.
    }
}
