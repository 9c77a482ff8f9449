package hms.gui.basin;

/**
 * Reloads the depth-area panel's meteorologic model choices and selection on the event thread.
 */
class DescriptionRefresher implements Runnable {
    final DepthAreaPanel panel;

    DescriptionRefresher(DepthAreaPanel panel) {
        this.panel = panel;

    }

    @Override
    public void run() {
        if (panel.disposed) {
            return;
        }
        panel.loadMetNames();
        panel.selectMet(true);
        panel.updateEnabled(true);
    }
}
