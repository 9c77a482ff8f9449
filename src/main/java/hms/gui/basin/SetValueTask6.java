package hms.gui.basin;

/**
 * Writes the concentration exponent text on the event thread, unless the panel was disposed first.
 */
class SetValueTask6 implements Runnable {
    final ErosionInputPanel owner;
    final String value;

    SetValueTask6(ErosionInputPanel owner, String value) {
        this.owner = owner;
        this.value = value;
    }

    @Override
    public void run() {
        if (owner.disposed) {
            return;
        }
        owner.concExponentField.resetText(value);
    }
}
