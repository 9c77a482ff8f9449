package hms.gui.basin;

/**
 * Writes the annual load text on the event thread.
 */
class SoilLoadTextUpdater implements Runnable {
    final BasinSoilPanel owner;
    final String text;

    SoilLoadTextUpdater(BasinSoilPanel owner, String text) {
        this.owner = owner;
        this.text = text;
    }

    @Override
    public void run() {
        if (owner.disposed) {
            return;
        }
        owner.diameterField.resetText(text);
    }
}
