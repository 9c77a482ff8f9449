package hms.gui;

/**
 * Sets the step progress bar on the event thread.
 */
class StepProgressUpdater implements Runnable {

    final int percent;
    final OptimizeProgressDialog dialog;

    StepProgressUpdater(OptimizeProgressDialog dialog, int percent) {
        this.dialog = dialog;
        this.percent = percent;
    }

    @Override
    public void run() {
        if ((!dialog.cancelled) && (!dialog.failed)) {
            dialog.stepProgressBar.setValue(percent);
        }
    }
}
