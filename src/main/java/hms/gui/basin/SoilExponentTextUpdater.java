package hms.gui.basin;

/**
 * Writes the concentration exponent text on the event thread.
 */
class SoilExponentTextUpdater implements Runnable {
    final BasinSoilPanel owner;
    final String text;

    SoilExponentTextUpdater(BasinSoilPanel owner, String text) {
        this.owner = owner;
        this.text = text;
    }

    @Override
    public void run() {
        if (owner.disposed) {
            return;
        }
        owner.exponentField.resetText(text);
    }
}
