/*
 * Gives empty handlers for changes to initial, saturated and residual content, bubbling pressure,
 * pore distribution, saturated conductivity, beta zero and percent impervious area, and for text
 * messages. Each receives its event and does nothing. The context is passed to BasinListenerBase.
 */
package hms.model.basin.loss;

import hms.ParameterValue;

public class BasinStateListener extends BasinListenerBase {
    public BasinStateListener(BasinContext model) {
        super(model);
    }

    public void onInitialContentChanged(ParameterValue state) {
    }

    public void onSaturatedContentChanged(ParameterValue state) {
    }

    public void onResidualContentChanged(ParameterValue state) {
    }

    public void onBubblingPressureChanged(ParameterValue state) {
    }

    public void onPoreDistributionChanged(ParameterValue state) {
    }

    public void onSaturatedConductivityChanged(ParameterValue state) {
    }

    public void percentImperviousAreaChanged(ParameterValue state) {
    }

    public void onMessage(String message) {
    }

    public void onBetaZeroChanged(ParameterValue state) {
    }
}
