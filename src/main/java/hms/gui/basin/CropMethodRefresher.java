package hms.gui.basin;

import hms.model.basin.canopy.CropCoefficientType;

/**
 * Selects the canopy's crop coefficient method and shows its rows, on the event thread.
 */
class CropMethodRefresher implements Runnable {
    final CanopyPanel panel;
    final CropCoefficientType type;

    CropMethodRefresher(CanopyPanel panel, CropCoefficientType type) {
        this.panel = panel;
        this.type = type;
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
