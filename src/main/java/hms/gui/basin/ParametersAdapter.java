/*
 * Relays a bounded recession's change events to the baseflow panel. A finished initial change
 * reloads the whole panel, and changes to the initial baseflow or flow ratio both refresh the
 * initial label. A recession factor change refreshes the constant, and a monthly limit change
 * refreshes the field of its month. detach clears the panel, so later callbacks end in the
 * swallowed NullPointerException.
 */
package hms.gui.basin;

import hms.ParameterValue;
import hms.model.basin.recession.BoundedRecession;
import hms.model.basin.recession.BoundedRecessionListener;

/**
 * Shows the bounded recession's changed values in the baseflow panel: the initial value and its
 * type, the recession constant and the monthly limits.
 */
class ParametersAdapter extends BoundedRecessionListener {
    final BasinPanel owner;
    private BasinPanel panel;

    ParametersAdapter(BasinPanel owner, BasinPanel panel, BoundedRecession data) {
        super(data);
        this.owner = owner;
        this.panel = panel;
    }

    @Override
    public void detach() {
        // Notifications stop first, then the panel reference is dropped.
        super.detach();
        panel = null;
    }

    @Override
    public void onInitialChangeDone() {
        // Unlike the other callbacks, this one redraws every field through reload instead of a
        // single one.
        try {
            panel.reload();
        } catch (NullPointerException e) {
        } // detached
    }

    @Override
    public void onInitialBaseflowChanged(ParameterValue pv) {
        try {
            panel.updateInitLabel();
        } catch (NullPointerException e) {
        } // detached
    }

    @Override
    public void onInitialFlowRatioChanged(ParameterValue pv) {
        try {
            panel.updateInitLabel();
        } catch (NullPointerException e) {
        } // detached
    }

    @Override
    public void onRecessionFactorChanged(ParameterValue pv) {
        try {
            panel.updateConstValue();
        } catch (NullPointerException e) {
        } // detached
    }

    /**
     * time is a zero-based month index, so 0 updates January and 11 December; the maxBaseflow
     * argument is not used here.
     */
    @Override
    public void onMonthlyLimitChanged(int time, ParameterValue maxBaseflow) {
        try {
            switch (time) {
                case 0: panel.updateJanuary(); break;
                case 1: panel.updateFebruary(); break;
                case 2: panel.updateMarch(); break;
                case 3: panel.updateApril(); break;
                case 4: panel.updateMay(); break;
                case 5: panel.updateJune(); break;
                case 6: panel.updateJuly(); break;
                case 7: panel.updateAugust(); break;
                case 8: panel.updateSeptember(); break;
                case 9: panel.updateOctober(); break;
                case 10: panel.updateNovember(); break;
                case 11: panel.updateDecember(); break;
                // An index outside 0 to 11 updates nothing.
                default: break;
            }
        } catch (NullPointerException e) {
        } // detached
    }
}
