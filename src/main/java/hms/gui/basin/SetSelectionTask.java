package hms.gui.basin;

import hms.Messages;

/**
 * Selects the gradation curve captured when the task was queued; an empty or unknown name
 * selects "none". The selection is also recorded as the original value.
 */
class SetSelectionTask implements Runnable {
    final ErosionInputPanel owner;
    final String curveName;

    SetSelectionTask(ErosionInputPanel owner, String curveName) {
        this.owner = owner;
        this.curveName = curveName;
    }

    @Override
    public void run() {
        if (owner.disposed) {
            return;
        }
        String none = Messages.getText("EMU_GradeCurve_None");
        if (curveName != null && curveName.length() > 0) {
            owner.gradeCurveBox.setSelectedItem(curveName);
            owner.gradeCurveBox.setOriginalValue(curveName);
            if (owner.gradeCurveBox.getSelectedItem() == null) {
                owner.gradeCurveBox.setSelectedItem(none);
                owner.gradeCurveBox.setOriginalValue(none);
            }
        } else {
            owner.gradeCurveBox.setSelectedItem(none);
            owner.gradeCurveBox.setOriginalValue(none);
        }
    }
}
