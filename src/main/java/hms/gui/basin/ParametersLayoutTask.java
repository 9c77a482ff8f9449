package hms.gui.basin;

/**
 * Rebuilds the sediment parameters panel's method-dependent rows on the event thread.
 */
class ParametersLayoutTask implements Runnable {
    final BasinParametersPanel panel;

    ParametersLayoutTask(BasinParametersPanel panel) {
        this.panel = panel;
    }

    @Override
    public void run() {
        panel.updateLayout(true);
    }
}
