package hms.gui.basin;

/**
 * Reloads the sediment panel's temperature gage list and selection after the gage data changed, on the event thread.
 */
class PanelRefresher implements Runnable {
    final BasinSedimentPanel owner;

    PanelRefresher(BasinSedimentPanel owner) {
        this.owner = owner;

    }

    @Override
    public void run() {
        if (owner.disposed) {
            return;
        }
        owner.loadTemperatureGages();
        owner.updateTemperatureGage(true);
        owner.setFieldsEnabled(true);
    }
}
