/*
 * Queued task that, when it runs, sets the sediment load panel's grade curve combo to the name
 * captured at construction and records that name as the original value as well; a disposed panel
 * is left alone.
 */
package hms.gui.basin;

/**
 * Selects the grade curve captured when the task was queued; an empty or unknown name selects none.
 */
class SoilGradeCurveSelector implements Runnable {
    final BasinSoilPanel owner;
    final String curveName;

    SoilGradeCurveSelector(BasinSoilPanel owner, String curveName) {
        this.owner = owner;
        this.curveName = curveName;
    }

    @Override
    public void run() {
        if (owner.disposed) {
            return;
        }
        String none = hms.Messages.getText("SSA_GradeCurve_None");
        if (curveName != null && curveName.length() > 0) {
            owner.gradeCurveCombo.setSelectedItem(curveName);
            owner.gradeCurveCombo.setOriginalValue(curveName);
            // If selecting the name leaves no selection, the none entry is selected and recorded
            // instead.
            if (owner.gradeCurveCombo.getSelectedItem() == null) {
                owner.gradeCurveCombo.setSelectedItem(none);
                owner.gradeCurveCombo.setOriginalValue(none);
            }
        } else {
            owner.gradeCurveCombo.setSelectedItem(none);
            owner.gradeCurveCombo.setOriginalValue(none);
        }
    }
}
