package hms.gui.basin;

import hms.model.basin.canopy.UptakeMethod;

/**
 * Selects the canopy's plant uptake method on the event thread.
 */
class UptakeUpdater implements Runnable {
    final CanopyPanel panel;
    final UptakeMethod uptake;

    UptakeUpdater(CanopyPanel panel, UptakeMethod uptake) {
        this.panel = panel;
        this.uptake = uptake;
    }

    @Override
    public void run() {
        if (panel.disposed) {
            return;
        }
        panel.setUptakeSelection(true);
    }
}
