package hms.gui.basin;

/**
 * Writes the flow rate threshold text on the event thread, unless the panel was disposed first.
 */
class SetValueTask5 implements Runnable {
    final ErosionInputPanel owner;
    final String value;

    SetValueTask5(ErosionInputPanel owner, String value) {
        this.owner = owner;
        this.value = value;
    }

    @Override
    public void run() {
        if (owner.disposed) {
            return;
        }
        owner.thresholdField.resetText(value);
    }
}
