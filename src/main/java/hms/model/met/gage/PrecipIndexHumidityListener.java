package hms.model.met.gage;

import hms.ParameterValue;
import hms.model.met.MetMethod;

/**
 * Observer class for use with {@link PrecipIndexHumidityMethod}.
 */
public class PrecipIndexHumidityListener extends MetMethod {

    /**
     * Callbacks fire only for instances found in the parent's listener collection. Each callback
     * has an empty default, so subclasses override only the ones they need.
     */
    public PrecipIndexHumidityListener(PrecipIndexHumidityMethod parent) {
        super(parent);
    }

    /**
     * A callback method that notifies that the rate threshold has changed.
     * @param params The parameter.
     */
    public void onRateThresholdChanged(ParameterValue params) {
        onThresholdChanged(params);
    }

    /**
     * The threshold panel's name for the rate threshold change; onRateThresholdChanged passes it on.
     * @param params The parameter.
     */
    public void onThresholdChanged(ParameterValue params) {
        // default implementation is to do nothing
    }

    /**
     * A callback method that notifies that the wet humidity has changed.
     * @param params The parameter.
     */
    public void onWetHumidityChanged(ParameterValue params) {
        // default implementation is to do nothing
    }

    /**
     * A callback method that notifies that the dry humidity has changed.
     * @param params The parameter.
     */
    public void onDryHumidityChanged(ParameterValue params) {
        // default implementation is to do nothing
    }
}
