package hms.gui.basin;

/**
 * Writes the objective's end date and time into the objective panel on the event thread.
 */
class EndDatesTask implements Runnable {
    final OptimizationObjectivePanel panel;
    final String date;
    final String time;

    EndDatesTask(OptimizationObjectivePanel panel, String date, String time) {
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
