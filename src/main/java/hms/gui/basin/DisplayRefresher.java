package hms.gui.basin;

/**
 * Reloads the sediment panel's grade curve list and selection after the paired data changed, on the event thread.
 */
class DisplayRefresher implements Runnable {
    final BasinSedimentPanel owner;

    DisplayRefresher(BasinSedimentPanel owner) {
        this.owner = owner;

    }

    @Override
    public void run() {
        if (owner.disposed) {
            return;
        }
        owner.loadGradeCurves();
        owner.updateGradeCurve(true);
        owner.setFieldsEnabled(true);
    }
}
