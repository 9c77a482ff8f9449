package hms.gui.basin;

/**
 * Reloads the depth-area panel's basin model choices and selection on the event thread.
 */
class DepthAreaBasinRefresher implements Runnable {
    final DepthAreaPanel panel;

    DepthAreaBasinRefresher(DepthAreaPanel panel) {
        this.panel = panel;

    }

    @Override
    public void run() {
        if (panel.disposed) {
            return;
        }
        panel.loadBasinNames();
        panel.selectBasin(true);
        panel.updateEnabled(true);
    }
}
