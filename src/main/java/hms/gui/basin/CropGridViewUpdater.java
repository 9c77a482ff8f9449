package hms.gui.basin;

/**
 * Reloads the canopy panel's crop coefficient grid choices and selection on the event thread.
 */
class CropGridViewUpdater implements Runnable {
    final CanopyPanel panel;

    CropGridViewUpdater(CanopyPanel panel) {
        this.panel = panel;

    }

    @Override
    public void run() {
        if (panel.disposed) {
            return;
        }
        panel.refreshCropGridList();
        panel.setCropGridSelection(true);
    }
}
