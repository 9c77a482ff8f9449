package hms.gui.basin;

/**
 * Writes a time text into the trial's start time field on the event thread.
 */
class TimeTask implements Runnable {
    final OptimizationTrialPanel panel;
    final String time;

    TimeTask(OptimizationTrialPanel panel, String time) {
        this.panel = panel;
        this.time = time;
    }

    @Override
    public void run() {
        if (panel.disposed) {
            return;
        }
        panel.startTimeField.resetText(time);
    }
}
