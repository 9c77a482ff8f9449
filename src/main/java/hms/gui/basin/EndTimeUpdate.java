package hms.gui.basin;

/**
 * Writes the trial's end date and time on the event thread.
 */
class EndTimeUpdate implements Runnable {
    final OptimizationTrialPanel panel;
    final String date;
    final String time;

    EndTimeUpdate(OptimizationTrialPanel panel, String date, String time) {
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
