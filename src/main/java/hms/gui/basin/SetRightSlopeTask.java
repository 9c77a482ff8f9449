package hms.gui.basin;

/** Updates the right-side slope text field. */
class SetRightSlopeTask implements Runnable {
    final ReachEditPanel owner;
    final String fieldText;
    /**
     * The text is kept from construction and applied only while the panel is not disposed.
     */
    SetRightSlopeTask(ReachEditPanel panel, String fieldText) {
        this.owner = panel;
        this.fieldText = fieldText;
    }
    @Override
    public void run() {
        // Model may have detached.
        if (owner.disposed) return;
        owner.rightSlopeField.updateText(fieldText);
    }
}
