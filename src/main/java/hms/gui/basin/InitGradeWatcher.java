/*
 * Observer of a gradation curve that forwards name changes to a BasinParametersPanel until
 * stopWatching is called.
 */
package hms.gui.basin;

import hms.model.basin.sediment.GradationCurve;
import hms.model.basin.sediment.GradationCurveObserver;

/**
 * Reselects the sediment parameters panel's initial grade curve when the curve's name changes.
 */
class InitGradeWatcher extends GradationCurveObserver {
    final BasinParametersPanel owner;
    private BasinParametersPanel panel;

    InitGradeWatcher(BasinParametersPanel owner, BasinParametersPanel panel, GradationCurve curve) {
        super(curve);
        this.owner = owner;
        this.panel = panel;
    }

    void stopWatching() {
        detach();
        // With the panel cleared, a late callback throws a NullPointerException that
        // onCurveNameChanged swallows, so a stopped watcher does nothing.
        panel = null;
    }

    @Override
    public void onCurveNameChanged(String curveName) {
        try {
            panel.updateGradeCurve(false);
        } catch (NullPointerException e) {
        } // stopped
    }
}
