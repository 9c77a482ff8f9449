package hms.gui.basin;

/**
 * Lays out the objective panel's time rows again on the event thread.
 */
class ClearTimeRowsTask implements Runnable {
    final OptimizationObjectivePanel panel;

    ClearTimeRowsTask(OptimizationObjectivePanel panel) {
        this.panel = panel;
    }

    @Override
    public void run() {
        if (panel.disposed) {
            return;
        }
        panel.updateTimeRows(true);
    }
}
