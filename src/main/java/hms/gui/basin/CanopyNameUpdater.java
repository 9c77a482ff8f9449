package hms.gui.basin;

/**
 * Writes the canopy's initial storage text on the event thread.
 */
class CanopyNameUpdater implements Runnable {
    final CanopyPanel panel;
    final String text;

    CanopyNameUpdater(CanopyPanel panel, String text) {
        this.panel = panel;
        this.text = text;
    }

    @Override
    public void run() {
        if (panel.disposed) {
            return;
        }
        panel.canopyValue.resetText(text);
    }
}
