/*
 * Observes a gradation curve and, when its name changes, has the sediment load panel reload its
 * grade curve. release detaches the observer and clears the panel, so a later callback throws a
 * NullPointerException that is caught and ignored.
 */
package hms.gui.basin;

import hms.model.basin.sediment.GradationCurve;
import hms.model.basin.sediment.GradationCurveObserver;

/**
 * Reselects the sediment load panel's grade curve when the method's curve name changes.
 */
class SoilGradeCurveListener extends GradationCurveObserver {
    final BasinSoilPanel owner;
    private BasinSoilPanel panel;

    SoilGradeCurveListener(BasinSoilPanel owner, BasinSoilPanel panel, GradationCurve curve) {
        super(curve);
        this.owner = owner;
        this.panel = panel;
    }

    void release() {
        detach();
        panel = null;
    }

    @Override
    public void onCurveNameChanged(String curveName) {
        try {
            panel.loadGradeCurve(false);
        } catch (NullPointerException e) {
        } // released
    }
}
