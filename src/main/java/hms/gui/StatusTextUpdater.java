/*
 * Shows a status line under the overall bar on the event thread, unless the run was cancelled or
 * has failed.
 */
package hms.gui;

class StatusTextUpdater implements Runnable {

    // Class finals
    final String text;
    final OptimizeProgressDialog dialog;

    StatusTextUpdater( OptimizeProgressDialog dialog, String progressText) {
        this.dialog = dialog;
        this.text = progressText;
    }

    @Override
    public void run() {
        if ((!dialog.cancelled)&&(!dialog.failed)) {
            dialog.statusLabel.setText(text);
        }
    }
}
