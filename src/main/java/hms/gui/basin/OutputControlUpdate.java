package hms.gui.basin;

/**
 * Selects the trial's output control mode on the event thread.
 */
class OutputControlUpdate implements Runnable {
    final OptimizationTrialPanel panel;

    OutputControlUpdate(OptimizationTrialPanel panel) {
        this.panel = panel;

    }

    @Override
    public void run() {
        if (panel.disposed) {
            return;
        }
        panel.loadOutputControl(true);
        panel.updateCustomOutputButton();
    }
}
