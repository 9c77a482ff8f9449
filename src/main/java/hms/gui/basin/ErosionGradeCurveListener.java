/*
 * Listens to one gradation curve and, whenever its name changes, has the erosion input panel redo
 * its curve selection; dispose stops listening and drops the panel.
 */
package hms.gui.basin;

import hms.model.basin.sediment.GradationCurve;
import hms.model.basin.sediment.GradationCurveObserver;

/**
 * Reselects the erosion input panel's gradation curve when the curve's name changes.
 */
class ErosionGradeCurveListener extends GradationCurveObserver {
    final ErosionInputPanel owner;
    private ErosionInputPanel panel;

    ErosionGradeCurveListener(ErosionInputPanel owner, ErosionInputPanel panel, GradationCurve curve) {
        super(curve);
        this.owner = owner;
        this.panel = panel;
    }

    /**
     * After this the panel is null, so a late name event throws inside the try and is swallowed.
     */
    void dispose() {
        detach();
        panel = null;
    }

    @Override
    public void onCurveNameChanged(String curveName) {
        try {
            panel.updateGradeCurveSelection(false);
        } catch (NullPointerException e) {
        } // disposed
    }
}
