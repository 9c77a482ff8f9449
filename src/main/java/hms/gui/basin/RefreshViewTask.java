package hms.gui.basin;

/**
 * Reloads the erosion input panel's gradation curve list and selects the model's curve again, on
 * the event thread.
 */
class RefreshViewTask implements Runnable {
    final ErosionInputPanel owner;

    RefreshViewTask(ErosionInputPanel owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.disposed) {
            return;
        }
        owner.loadGradeCurves();
        owner.updateGradeCurveSelection(true);
    }
}
