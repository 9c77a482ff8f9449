package hms.gui.basin;

/**
 * Writes the analysis' end date and time on the event thread.
 */
class EndDisplayUpdater implements Runnable {
    final DepthAreaPanel panel;
    final String date;
    final String time;

    EndDisplayUpdater(DepthAreaPanel panel, String date, String time) {
        this.panel = panel;
        this.date = date;
        this.time = time;
    }

    @Override
    public void run() {
        if (panel.disposed) {
            return;
        }
        panel.endDateField.resetText(date);
        panel.endTimeField.resetText(time);
    }
}
