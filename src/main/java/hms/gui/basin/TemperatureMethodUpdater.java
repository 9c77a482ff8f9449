/*
 * Runnable that stores a panel of either of two types under their common base type. When run, it
 * returns if the panel is disposed, otherwise it calls that panel's own
 * updateTemperatureMethod(true).
 */
package hms.gui.basin;

/**
 * Selects the temperature method in a sediment parameters panel on the event thread.
 */
class TemperatureMethodUpdater implements Runnable {

    final BasinRegionPanelBase panel;
    final boolean fromGage;

    TemperatureMethodUpdater(BasinParametersPanel panel, boolean fromGage) {
        this.panel = panel;
        this.fromGage = fromGage;
    }

    TemperatureMethodUpdater(BasinSedimentPanel panel, boolean fromGage) {
        this.panel = panel;
        this.fromGage = fromGage;
    }

    @Override
    public void run() {
        if (panel.disposed) {
            return;
        }
        // The pattern match picks which subclass method to call; a panel of any other subclass is
        // left unchanged.
        if (panel instanceof BasinParametersPanel p) {
            p.updateTemperatureMethod(true);
        } else if (panel instanceof BasinSedimentPanel p) {
            p.updateTemperatureMethod(true);
        }
    }
}
