package hms.gui.basin;

/**
 * Reloads the optimization trial panel's basin model choices and selection on the event thread.
 */
class TrialRefreshViewTask implements Runnable {
    final OptimizationTrialPanel panel;

    TrialRefreshViewTask(OptimizationTrialPanel panel) {
        this.panel = panel;

    }

    @Override
    public void run() {
        if (panel.disposed) {
            return;
        }
        panel.populateBasinList();
        panel.loadBasin(true);
        panel.setFieldsEnabled(true);
    }
}
