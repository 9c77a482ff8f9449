package hms.gui.basin;

/**
 * Selects the canopy's storage method and shows its rows, on the event thread.
 */
class StorageMethodUpdater implements Runnable {
    final CanopyPanel panel;

    StorageMethodUpdater(CanopyPanel panel) {
        this.panel = panel;

    }

    @Override
    public void run() {
        if (panel.disposed) {
            return;
        }
        panel.setStorageMethodSelection(true);
        panel.updateVisibility(true);
    }
}
