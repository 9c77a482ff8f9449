package hms.gui.basin;

/**
 * Selects the trial's output interval on the event thread.
 */
class IntervalTask implements Runnable {
    final OptimizationTrialPanel panel;
    final int interval;

    IntervalTask(OptimizationTrialPanel panel, int interval) {
        this.panel = panel;
        this.interval = interval;
    }

    @Override
    public void run() {
        if (panel.disposed) {
            return;
        }
        panel.loadInterval(true);
    }
}
