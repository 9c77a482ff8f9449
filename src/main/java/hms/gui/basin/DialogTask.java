package hms.gui.basin;

/**
 * Reloads the sediment parameters panel's grade curve list and selection, on the event thread.
 */
class DialogTask implements Runnable {
    final BasinParametersPanel owner;

    DialogTask(BasinParametersPanel owner) {
        this.owner = owner;

    }

    @Override
    public void run() {
        if (owner.disposed) {
            return;
        }
        owner.fillGradeCurveChoices();
        owner.updateGradeCurve(true);
    }
}
