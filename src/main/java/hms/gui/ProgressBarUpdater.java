/*
 * Sets the optimization dialog's overall bar to a percentage on the event thread, skipping it once
 * the run is cancelled or failed.
 */
package hms.gui;

class ProgressBarUpdater implements Runnable {

    // Class finals
    final int percent;
    final OptimizeProgressDialog dialog;

    ProgressBarUpdater(OptimizeProgressDialog dialog, int percent) {
        this.dialog = dialog;
        this.percent = percent;
    }

    @Override
    public void run() {
        if ((!dialog.cancelled) && (!dialog.failed)) {
            dialog.overallProgressBar.setValue(percent);
        }
    }
}
