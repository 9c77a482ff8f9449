package hms.gui.basin;

/** Updates the left-side slope text field. */
class SetLeftSlopeTask implements Runnable {
    final ReachEditPanel owner;
    final String fieldText;
    /**
     * The text is kept from construction and applied only while the panel is not disposed.
     */
    SetLeftSlopeTask(ReachEditPanel panel, String fieldText) {
        this.owner = panel;
        this.fieldText = fieldText;
    }
    @Override
    public void run() {
        // Model may have detached.
        if (owner.disposed) return;
        owner.leftSlopeField.updateText(fieldText);
    }
}
