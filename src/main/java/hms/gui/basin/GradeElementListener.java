/*
 * Observer of a gradation curve that forwards curve name changes to a SedGradePanel, keeping owner
 * and panel as separate references.
 */
package hms.gui.basin;

import hms.model.basin.sediment.GradationCurve;
import hms.model.basin.sediment.GradationCurveObserver;

/**
 * Reselects the sediment trap panel's grade curve when the trap's curve name changes.
 */
class GradeElementListener extends GradationCurveObserver {

    private SedGradePanel panel;
    final SedGradePanel owner;

    GradeElementListener(SedGradePanel owner, SedGradePanel panel, GradationCurve curve) {
        super(curve);
        this.owner = owner;
        this.panel = panel;
    }

    @Override
    public void detach() {
        super.detach();
        // Clearing the panel makes any later callback throw a NullPointerException, which
        // onCurveNameChanged catches and ignores.
        panel = null;
    }

    @Override
    public void onCurveNameChanged(String curveName) {
        try {
            panel.refreshGradeCurveSelection(false);
        } catch (NullPointerException e) {
        } // detached
    }
}
