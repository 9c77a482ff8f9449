package hms.gui;

/**
 * Empties the step progress bar on the event thread.
 */
class StepProgressReset implements Runnable {

    final OptimizeProgressDialog dialog;

    StepProgressReset(OptimizeProgressDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        if ((!dialog.cancelled) && (!dialog.failed)) {
            dialog.stepProgressBar.setValue(0);
        }
    }
}
