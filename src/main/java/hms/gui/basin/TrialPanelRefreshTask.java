package hms.gui.basin;

/**
 * Reloads the optimization trial panel's meteorologic model choices and selection on the event thread.
 */
class TrialPanelRefreshTask implements Runnable {
    final OptimizationTrialPanel panel;

    TrialPanelRefreshTask(OptimizationTrialPanel panel) {
        this.panel = panel;

    }

    @Override
    public void run() {
        if (panel.disposed) {
            return;
        }
        panel.populateMetList();
        panel.loadMet(true);
        panel.setFieldsEnabled(true);
    }
}
