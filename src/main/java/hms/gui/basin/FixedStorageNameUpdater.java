package hms.gui.basin;

/**
 * Writes the fixed storage capacity text on the event thread.
 */
class FixedStorageNameUpdater implements Runnable {
    final CanopyPanel panel;
    final String text;

    FixedStorageNameUpdater(CanopyPanel panel, String text) {
        this.panel = panel;
        this.text = text;
    }

    @Override
    public void run() {
        if (panel.disposed) {
            return;
        }
        panel.fixedStorageValue.resetText(text);
    }
}
