package hms.gui.basin;

/**
 * Selects the analysis' output control mode on the event thread.
 */
class OutputControlReload implements Runnable {
    final DepthAreaPanel panel;

    OutputControlReload(DepthAreaPanel panel) {
        this.panel = panel;

    }

    @Override
    public void run() {
        if (panel.disposed) {
            return;
        }
        panel.selectOutputControl(true);
        panel.updateCustomButton();
    }
}
