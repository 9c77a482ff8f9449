package hms.gui.basin;

import hms.model.basin.sediment.GradationCurve;
import hms.model.basin.sediment.GradationCurveObserver;

/**
 * Reselects the debris flow panel's grade curve when the erosion's gradation curve changes or is
 * renamed.
 */
class HistoryListener extends GradationCurveObserver {
    private BasinLossPanel panel;

    HistoryListener(BasinLossPanel panel, GradationCurve curve) {
        super(curve);
        this.panel = panel;
    }

    /** Stops listening; later events find no panel. */
    void dispose() {
        detach();
        panel = null;
    }

    @Override
    public void onCurveChanged() {
        if (panel != null) {
            panel.selectGradeCurve(false);
        }
    }

    @Override
    public void onCurveNameChanged(String curveName) {
        if (panel != null) {
            panel.selectGradeCurve(false);
        }
    }
}
