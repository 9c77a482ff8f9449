package hms.gui.basin;

/**
 * Writes the analysis' start date and time on the event thread.
 */
class StartDisplayUpdater implements Runnable {
    final DepthAreaPanel panel;
    final String date;
    final String time;

    StartDisplayUpdater(DepthAreaPanel panel, String date, String time) {
        this.panel = panel;
        this.date = date;
        this.time = time;
    }

    @Override
    public void run() {
        if (panel.disposed) {
            return;
        }
        panel.startDateField.resetText(date);
        panel.startTimeField.resetText(time);
    }
}
