package hms.gui.basin;

/**
 * Writes the objective's start date and time into the objective panel on the event thread.
 */
class StartDatesTask implements Runnable {
    final OptimizationObjectivePanel panel;
    final String date;
    final String time;

    StartDatesTask(OptimizationObjectivePanel panel, String date, String time) {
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
