package hms.gui.basin;

import hms.model.basin.sediment.GradationCurve;
import hms.model.basin.sediment.GradationCurveObserver;

/**
 * Reselects the fire parameters panel's grade curve when the curve's name changes. After detach
 * the callbacks are dropped.
 */
class GradeCurveObserver extends GradationCurveObserver {
    private FireParamsPanel panel;

    GradeCurveObserver(FireParamsPanel panel, GradationCurve curve) {
        super(curve);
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
            panel.selectGradeCurve(false);
        } catch (NullPointerException e) {
        } // detached
    }
}
