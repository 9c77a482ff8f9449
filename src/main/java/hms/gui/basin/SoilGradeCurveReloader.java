package hms.gui.basin;

/**
 * Reloads the sediment load panel's grade curve list and selection on the event thread.
 */
class SoilGradeCurveReloader implements Runnable {
    final BasinSoilPanel owner;

    SoilGradeCurveReloader(BasinSoilPanel owner) {
        this.owner = owner;

    }

    @Override
    public void run() {
        if (owner.disposed) {
            return;
        }
        owner.populateGradeCurves();
        owner.loadGradeCurve(true);
    }
}
