package hms.gui.basin;

/**
 * Selects the canopy's crop coefficient grid on the event thread.
 */
class CropGridUpdater implements Runnable {
    final CanopyPanel panel;
    final String gridName;

    CropGridUpdater(CanopyPanel panel, String gridName) {
        this.panel = panel;
        this.gridName = gridName;
    }

    @Override
    public void run() {
        if (panel.disposed) {
            return;
        }
        panel.setCropGridSelection(true);
    }
}
