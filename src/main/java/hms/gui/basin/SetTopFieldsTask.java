package hms.gui.basin;

/** Updates the triangle side label and text field. */
class SetTopFieldsTask implements Runnable {
    final ReachEditPanel owner;
    final String labelText;
    final String fieldText;
    /**
     * Both strings are kept from construction and applied in run() only if the panel is not yet
     * disposed.
     */
    SetTopFieldsTask(ReachEditPanel panel, String labelText, String fieldText) {
        this.owner = panel;
        this.labelText = labelText;
        this.fieldText = fieldText;
    }
    @Override
    public void run() {
        // Model may have detached.
        if (owner.disposed) return;
        owner.triSideLabel.resetText(labelText);
        owner.triSideField.updateText(fieldText);
    }
}
