package hms.gui;

/**
 * Shows the current simulation time in the centre title label on the event thread.
 */
class TimeUpdater implements Runnable {

    final String text;
    final OptimizeProgressDialog dialog;

    TimeUpdater(OptimizeProgressDialog dialog, String text) {
        this.dialog = dialog;
        this.text = text;
    }

    @Override
    public void run() {
        if ((!dialog.cancelled) && (!dialog.failed)) {
            dialog.titleLabel.setText(text);
        }
    }
}
