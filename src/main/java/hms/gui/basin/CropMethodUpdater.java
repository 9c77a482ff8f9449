package hms.gui.basin;

/**
 * Selects the canopy's crop coefficient method and shows its rows, on the event thread.
 */
class CropMethodUpdater implements Runnable {
    final CanopyPanel panel;

    CropMethodUpdater(CanopyPanel panel) {
        this.panel = panel;

    }

    @Override
    public void run() {
        if (panel.disposed) {
            return;
        }
        panel.setCropMethodSelection(true);
        panel.updateVisibility(true);
    }
}
