package hms.gui.basin;

/**
 * Writes the trial's start date and time on the event thread.
 */
class StartTimeUpdate implements Runnable {
    final OptimizationTrialPanel panel;
    final String date;
    final String time;

    StartTimeUpdate(OptimizationTrialPanel panel, String date, String time) {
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
