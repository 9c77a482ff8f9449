/*
 * Shows a sub-status line under the step bar on the event thread, ignored once the run is
 * cancelled or has failed.
 */
package hms.gui;

class SubstatusTextUpdater implements Runnable {

    // Class finals
    final String text;
    final OptimizeProgressDialog dialog;

    SubstatusTextUpdater( OptimizeProgressDialog dialog, String progressText) {
        this.dialog = dialog;
        this.text = progressText;
    }

    @Override
    public void run() {
        if ((!dialog.cancelled)&&(!dialog.failed)) {
            dialog.substatusLabel.setText(text);
        }
    }
}
