/*
 * Runs on the Swing event thread to reset the rectangle width label text and update its text
 * field, and does nothing once the owning panel is disposed.
 */
package hms.gui.basin;

/** Updates the lower label and text field. */
class SetLowerFieldsTask implements Runnable {
    final ReachEditPanel owner;
    final String labelText;
    final String fieldText;
    SetLowerFieldsTask(ReachEditPanel panel, String labelText, String fieldText) {
        this.owner = panel;
        this.labelText = labelText;
        this.fieldText = fieldText;
    }
    @Override
    public void run() {
        // Model may have detached.
        if (owner.disposed) return;
        owner.rectWidthLabel.resetText(labelText);
        owner.rectWidthField.updateText(fieldText);
    }
}
