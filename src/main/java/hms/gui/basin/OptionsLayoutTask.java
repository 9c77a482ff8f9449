package hms.gui.basin;

/**
 * Rebuilds the element options panel's optional rows on the event thread.
 */
class OptionsLayoutTask implements Runnable {
    final ElementOptionsPanel panel;

    OptionsLayoutTask(ElementOptionsPanel panel) {
        this.panel = panel;
    }

    @Override
    public void run() {
        panel.rebuildPanel(true);
    }
}
