package hms.gui.basin;

/**
 * Writes the erodibility text on the event thread, unless the panel was disposed first.
 */
class ErodibilityValueTask implements Runnable {
    final ErosionInputPanel owner;
    final String value;

    ErodibilityValueTask(ErosionInputPanel owner, String value) {
        this.owner = owner;
        this.value = value;
    }

    @Override
    public void run() {
        if (owner.disposed) {
            return;
        }
        owner.erodibilityField.resetText(value);
    }
}
