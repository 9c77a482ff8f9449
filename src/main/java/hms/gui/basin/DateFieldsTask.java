package hms.gui.basin;

/**
 * Writes the objective's start and end dates into the objective panel on the event thread.
 */
class DateFieldsTask implements Runnable {
    final OptimizationObjectivePanel panel;
    final String startDate;
    final String endDate;

    DateFieldsTask(OptimizationObjectivePanel panel, String startDate, String endDate) {
        this.panel = panel;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    @Override
    public void run() {
        if (panel.disposed) {
            return;
        }
        panel.startDateField.resetText(startDate);
        panel.endDateField.resetText(endDate);
    }
}
