/*
 * Relays change events from a deposition context to the sediment parameters panel, one panel
 * refresh per event. Flag changes and deposition limit method changes also rebuild the
 * method-dependent layout. stopWatching disposes the listener and clears panel; later callbacks
 * throw on the null panel, and the exception is swallowed.
 */
package hms.gui.basin;

import hms.ParameterValue;
import hms.model.basin.sediment.BasinListener;
import hms.model.basin.sediment.DepositionContext;
import hms.model.basin.sediment.DepositionLimitMethod;
import hms.model.basin.sediment.ErosionMethod;

/**
 * Shows the reach sediment settings' changes in the sediment parameters panel: bed depth, bed
 * width, active layer factor, temperature, erosion and deposition limits. After stopWatching the
 * callbacks are dropped.
 */
class ParamsSedimentListener extends BasinListener {
    /**
     * Kept but not read by the callbacks, which use only panel.
     */
    final BasinParametersPanel owner;
    private BasinParametersPanel panel;

    ParamsSedimentListener(BasinParametersPanel owner, BasinParametersPanel panel, DepositionContext context) {
        super(context);
        this.owner = owner;
        this.panel = panel;
    }

    /**
     * dispose stops the notifications before the panel reference is dropped.
     */
    void stopWatching() {
        dispose();
        panel = null;
    }

    /**
     * The four numbered parameter callbacks map in order to the bed depth, bed width, active layer
     * factor and average temperature texts; the passed value is not used.
     */
    @Override
    public void onParameterChange(ParameterValue v) {
        try {
            panel.refreshBedDepthText();
        } catch (NullPointerException e) {
        } // stopped
    }

    @Override
    public void onParameterChange2(ParameterValue v) {
        try {
            panel.refreshBedWidthText();
        } catch (NullPointerException e) {
        } // stopped
    }

    @Override
    public void onParameterChange3(ParameterValue v) {
        try {
            panel.refreshActiveFactorText();
        } catch (NullPointerException e) {
        } // stopped
    }

    @Override
    public void onParameterChange4(ParameterValue v) {
        try {
            panel.refreshTemperatureAverageText();
        } catch (NullPointerException e) {
        } // stopped
    }

    @Override
    public void onFlagChange(boolean b) {
        try {
            // The temperature method is refreshed first, and then the layout is rebuilt.
            panel.updateTemperatureMethod(false);
            panel.updateLayout(false);
        } catch (NullPointerException e) {
        } // stopped
    }

    @Override
    public void onNameChange(String s) {
        try {
            panel.updateTemperatureGage(false);
        } catch (NullPointerException e) {
        } // stopped
    }

    @Override
    public void onMonitorChange(DepositionLimitMethod method) {
        try {
            panel.updateDepositionLimit(false);
            panel.updateLayout(false);
        } catch (NullPointerException e) {
        } // stopped
    }

    /**
     * Unlike a deposition limit change, an erosion method change does not rebuild the layout.
     */
    @Override
    public void onOutputChange(ErosionMethod method) {
        try {
            panel.updateErosionLimit(false);
        } catch (NullPointerException e) {
        } // stopped
    }
}
