package hms.gui.basin;

/** Sets the text of the sixth value field. */
class SetSixthValueTask implements Runnable {
    final MonthlyBaseflowPanel owner;
    final String text;
    /**
     * The text is kept from construction and applied only while the panel is not disposed.
     */
    SetSixthValueTask(MonthlyBaseflowPanel owner, String text) {
        this.owner = owner;
        this.text = text;
    }
    @Override
    public void run() {
        // Model may have detached.
        if (owner.disposed) return;
        owner.sixthValueField.updateText(text);
    }
}
