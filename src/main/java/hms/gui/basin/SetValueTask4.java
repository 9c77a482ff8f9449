package hms.gui.basin;

/**
 * Writes the length-slope text on the event thread, unless the panel was disposed first.
 */
class SetValueTask4 implements Runnable {
    final ErosionInputPanel owner;
    final String value;

    SetValueTask4(ErosionInputPanel owner, String value) {
        this.owner = owner;
        this.value = value;
    }

    @Override
    public void run() {
        if (owner.disposed) {
            return;
        }
        owner.slopeField.resetText(value);
    }
}
