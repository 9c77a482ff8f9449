/*
 * Registered through its BasinListener base on a deposition context, it forwards each reported
 * change to one refresh or update method of the panel; the values passed in are not used. detach
 * disposes the base registration before dropping the panel, and later callbacks end in the caught
 * NullPointerException.
 */
package hms.gui.basin;

import hms.ParameterValue;
import hms.model.basin.sediment.BasinListener;
import hms.model.basin.sediment.DepositionContext;
import hms.model.basin.sediment.DepositionLimitMethod;
import hms.model.basin.sediment.ErosionMethod;

/**
 * Forwards the changes of a reach's sediment parameters to the linear reservoir sediment panel.
 */
class SedimentParamsListener extends BasinListener {

    final ElementParamsPanel owner;
    private ElementParamsPanel panel;

    SedimentParamsListener(ElementParamsPanel owner, ElementParamsPanel panel, DepositionContext context) {
        super(context);
        this.owner = owner;
        this.panel = panel;
    }

    void detach() {
        dispose();
        panel = null;
    }

    @Override
    public void onParameterChange(ParameterValue v) {
        try {
            // The four numbered parameter callbacks map in order to bed depth, bed width, active
            // factor and temperature average.
            panel.refreshBedDepth();
        } catch (NullPointerException e) {
        } // detached
    }

    @Override
    public void onParameterChange2(ParameterValue v) {
        try {
            panel.refreshBedWidth();
        } catch (NullPointerException e) {
        } // detached
    }

    @Override
    public void onParameterChange3(ParameterValue v) {
        try {
            panel.refreshActiveFactor();
        } catch (NullPointerException e) {
        } // detached
    }

    @Override
    public void onParameterChange4(ParameterValue v) {
        try {
            panel.refreshTempAverage();
        } catch (NullPointerException e) {
        } // detached
    }

    @Override
    public void onFlagChange(boolean b) {
        try {
            // A flag change updates the temperature method first, then the panel's components.
            panel.updateTempMethod(false);
            panel.updateComponents(false);
        } catch (NullPointerException e) {
        } // detached
    }

    @Override
    public void onNameChange(String s) {
        try {
            // A name change refreshes the temperature gage choice.
            panel.updateTempGage(false);
        } catch (NullPointerException e) {
        } // detached
    }

    @Override
    public void onMonitorChange(DepositionLimitMethod method) {
        try {
            // Deposition limit and erosion changes each refresh only their own limit.
            panel.updateDepositionLimit(false);
        } catch (NullPointerException e) {
        } // detached
    }

    @Override
    public void onOutputChange(ErosionMethod method) {
        try {
            panel.updateErosionLimit(false);
        } catch (NullPointerException e) {
        } // detached
    }
}
