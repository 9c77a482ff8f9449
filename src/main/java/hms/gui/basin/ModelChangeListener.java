package hms.gui.basin;

import hms.model.basin.sediment.GradationCurve;
import hms.model.basin.sediment.GradationCurveObserver;

/**
 * Reselects the sediment gage panel's grade curve when the method's curve name changes. After
 * detach the callbacks are dropped.
 */
class ModelChangeListener extends GradationCurveObserver {
    final SedimentElementPanel owner;
    private SedimentElementPanel panel;

    ModelChangeListener(SedimentElementPanel owner, SedimentElementPanel panel, GradationCurve curve) {
        super(curve);
        this.owner = owner;
        this.panel = panel;
    }

    @Override
    public void detach() {
        super.detach();
        panel = null;
    }

    @Override
    public void onCurveNameChanged(String curveName) {
        try {
            panel.syncGradeCombo(false);
        } catch (NullPointerException e) {
        } // detached
    }
}
