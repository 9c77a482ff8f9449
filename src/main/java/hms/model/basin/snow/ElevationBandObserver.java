/*
 * Gives elevation band listeners one empty hook per band parameter; AlternateModelOwner.fireChange
 * calls the matching hook with a copy of the changed value, so subclasses override only the hooks
 * they need.
 */
package hms.model.basin.snow;

import hms.ParameterValue;

/**
 * Listeners not of this type are skipped when a band parameter changes.
 */
public class ElevationBandObserver extends SnowBandListener {

    /**
     * Initializing constructor
     *
     * @param o I became an observer of this object.
     */
    public ElevationBandObserver(AlternateModelOwner o) {
        super(o);
    }

    public void onSweChanged(ParameterValue newValue) {
    }

    public void onInitialColdContentChanged(ParameterValue newValue) {
    }

    public void onLiquidWaterContentChanged(ParameterValue newValue) {
    }

    public void onColdContentAtiChanged(ParameterValue newValue) {
    }

    public void onMeltRateAtiChanged(ParameterValue newValue) {
    }

}
