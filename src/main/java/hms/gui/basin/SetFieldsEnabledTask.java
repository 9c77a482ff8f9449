/*
 * Applies an enabled state to ErosionInputPanel's editors when run; setFieldsEnabled(false) queues
 * it on the Swing event thread. When the state is true, the six value fields are enabled, and the
 * grade-curve box and button are enabled only if the box holds at least two entries. When it is
 * false, every editor is disabled.
 */
package hms.gui.basin;

class SetFieldsEnabledTask implements Runnable {
    final boolean enabled;
    final ErosionInputPanel owner;

    SetFieldsEnabledTask(ErosionInputPanel controller, boolean enabled) {
        this.owner = controller;
        this.enabled = enabled;
    }

    @Override
    public void run() {
        if (enabled) {
            owner.coverField.setEnabled(true);
            owner.erodibilityField.setEnabled(true);
            owner.erosionControlField.setEnabled(true);
            owner.slopeField.setEnabled(true);
            owner.thresholdField.setEnabled(true);
            owner.concExponentField.setEnabled(true);

            // The first entry is always the none choice, so a size below 2 means no curve is
            // listed; an empty project gives size 1.
            if (owner.gradeCurveBox.getModel().getSize() < 2) {
                owner.gradeCurveBox.setEnabled(false);
                owner.gradeCurveButton.setEnabled(false);
            } else {
                owner.gradeCurveBox.setEnabled(true);
                owner.gradeCurveButton.setEnabled(true);
            }
        } else {
            owner.coverField.setEnabled(false);
            owner.erodibilityField.setEnabled(false);
            owner.erosionControlField.setEnabled(false);
            owner.slopeField.setEnabled(false);
            owner.thresholdField.setEnabled(false);
            owner.concExponentField.setEnabled(false);
            owner.gradeCurveBox.setEnabled(false);
            owner.gradeCurveButton.setEnabled(false);
        }
    }
}
