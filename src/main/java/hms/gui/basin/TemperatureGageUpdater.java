package hms.gui.basin;

/**
 * Selects the temperature gage in a sediment parameters panel on the event thread.
 */
class TemperatureGageUpdater implements Runnable {

    final BasinRegionPanelBase panel;
    final String gageName;

    TemperatureGageUpdater(BasinParametersPanel panel, String gageName) {
        this.panel = panel;
        this.gageName = gageName;
    }

    TemperatureGageUpdater(BasinSedimentPanel panel, String gageName) {
        this.panel = panel;
        this.gageName = gageName;
    }

    @Override
    public void run() {
        if (panel.disposed) {
            return;
        }
        // The immediate branch of each panel selects the gage, with None when there is none.
        if (panel instanceof BasinParametersPanel p) {
            p.updateTemperatureGage(true);
        } else if (panel instanceof BasinSedimentPanel p) {
            p.updateTemperatureGage(true);
        }
    }
}
