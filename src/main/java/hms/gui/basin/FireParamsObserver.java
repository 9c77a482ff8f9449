/*
 * Sends each change event of a debris flow method to the matching refresh on the fire parameters
 * panel, mostly one field per event. A burn date change reloads the whole panel. A fire factor
 * type change first resyncs the type and then redoes the layout. detach stops listening and nulls
 * the panel. Every callback wraps its panel call in a try that swallows the NullPointerException,
 * so events that arrive after detach do nothing.
 */
package hms.gui.basin;

import hec.heclib.util.HecTime;

import hms.ParameterValue;
import hms.model.basin.sediment.DebrisFlowListener;
import hms.model.basin.sediment.DispersionMethod;
import hms.model.basin.sediment.MsdpmDebrisFlow;

/**
 * Shows the debris flow method's changed parameters in the fire parameters panel. After detach
 * the callbacks are dropped.
 */
class FireParamsObserver extends DebrisFlowListener {
    private FireParamsPanel panel;

    FireParamsObserver(FireParamsPanel panel, MsdpmDebrisFlow debrisFlow) {
        super(debrisFlow);
        this.panel = panel;
    }

    @Override
    public void detach() {
        super.detach();
        // The panel is nulled after super.detach, so an event already under way finds null and
        // ends in the catch.
        panel = null;
    }

    @Override
    public void onValue(ParameterValue value) {
        try {
            panel.refreshConcExponent();
        } catch (NullPointerException e) {
        } // detached
    }

    @Override
    public void onTranspositionFactorChanged(ParameterValue value) {
        try {
            panel.refreshTransposition();
        } catch (NullPointerException e) {
        } // detached
    }

    @Override
    public void onPercentBurnChanged(ParameterValue value) {
        try {
            panel.refreshBurnPercent();
        } catch (NullPointerException e) {
        } // detached
    }

    @Override
    public void onReliefRatioChanged(ParameterValue value) {
        try {
            panel.refreshReliefRatio();
        } catch (NullPointerException e) {
        } // detached
    }

    @Override
    public void onBurnDateChanged(HecTime value) {
        try {
            // Unlike the other events, this reloads the whole panel rather than refreshing one
            // field.
            panel.reload();
        } catch (NullPointerException e) {
        } // detached
    }

    @Override
    public void onMinimumRainfallChanged(ParameterValue value) {
        try {
            panel.refreshMinimumRainfall();
        } catch (NullPointerException e) {
        } // detached
    }

    @Override
    public void onRainfallIntensityChanged(ParameterValue value) {
        try {
            panel.refreshRainfallIntensity();
        } catch (NullPointerException e) {
        } // detached
    }

    @Override
    public void onFireFactorChanged(ParameterValue value) {
        try {
            panel.refreshUserFireFactor();
        } catch (NullPointerException e) {
        } // detached
    }

    @Override
    public void onFireFactorTypeChanged(DispersionMethod value) {
        try {
            // The type is synced before the layout is redone, so updateLayout works from the new
            // fire factor type.
            panel.syncFireFactorType(false);
            panel.updateLayout(false);
        } catch (NullPointerException e) {
        } // detached
    }

    @Override
    public void onFlowRateThresholdChanged(ParameterValue value) {
        try {
            panel.refreshFlowThreshold();
        } catch (NullPointerException e) {
        } // detached
    }
}
