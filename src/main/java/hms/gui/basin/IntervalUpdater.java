package hms.gui.basin;

/**
 * Selects the analysis' time interval on the event thread.
 */
class IntervalUpdater implements Runnable {
    final DepthAreaPanel panel;
    final int interval;

    IntervalUpdater(DepthAreaPanel panel, int interval) {
        this.panel = panel;
        this.interval = interval;
    }

    @Override
    public void run() {
        if (panel.disposed) {
            return;
        }
        panel.selectInterval(true);
    }
}
