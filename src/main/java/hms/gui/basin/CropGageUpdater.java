package hms.gui.basin;

/**
 * Selects the canopy's crop coefficient gage on the event thread.
 */
class CropGageUpdater implements Runnable {
    final CanopyPanel panel;
    final String gageName;

    CropGageUpdater(CanopyPanel panel, String gageName) {
        this.panel = panel;
        this.gageName = gageName;
    }

    @Override
    public void run() {
        if (panel.disposed) {
            return;
        }
        panel.setCropGageSelection(true);
    }
}
