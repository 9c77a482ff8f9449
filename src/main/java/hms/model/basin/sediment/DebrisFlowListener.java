/*
 * Empty callbacks for each debris flow setting change; MsdpmDebrisFlow calls the matching one on
 * every registered listener of this type, so a subclass overrides only the changes it needs.
 */
package hms.model.basin.sediment;

import hec.heclib.util.HecTime;

import hms.ParameterValue;

public class DebrisFlowListener extends ComponentListener2 {

    public DebrisFlowListener(MsdpmDebrisFlow component) {
        super(component);
    }


    public void onTranspositionFactorChanged(final ParameterValue value) {

    }

    public void onPercentBurnChanged(final ParameterValue value) {

    }

    public void onReliefRatioChanged(final ParameterValue value) {

    }

    /**
     * Receives the component's own burn date object, not a copy, already set to noon, and only
     * when the date actually changed.
     */
    public void onBurnDateChanged(final HecTime value) {

    }

    public void onMinimumRainfallChanged(final ParameterValue value) {

    }

    public void onRainfallIntensityChanged(final ParameterValue value) {

    }

    public void onFireFactorChanged(final ParameterValue value) {

    }

    public void onFireFactorTypeChanged(final DispersionMethod value) {

    }

    public void onFlowRateThresholdChanged(final ParameterValue value) {

    }
}
