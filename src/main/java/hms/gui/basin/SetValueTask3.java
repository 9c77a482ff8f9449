package hms.gui.basin;

/**
 * Writes the erosion control text on the event thread, unless the panel was disposed first.
 */
class SetValueTask3 implements Runnable {
    final ErosionInputPanel owner;
    final String value;

    SetValueTask3(ErosionInputPanel owner, String value) {
        this.owner = owner;
        this.value = value;
    }

    @Override
    public void run() {
        if (owner.disposed) {
            return;
        }
        owner.erosionControlField.resetText(value);
    }
}
