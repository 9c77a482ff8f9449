package hms.gui.basin;

/**
 * Applies the canopy panel's enabled state on the event thread.
 */
class CanopyEnabledUpdater implements Runnable {
    final CanopyPanel panel;
    final boolean enabled;

    CanopyEnabledUpdater(CanopyPanel panel, boolean enabled) {
        this.panel = panel;
        this.enabled = enabled;
    }

    @Override
    public void run() {
        if (panel.disposed) {
            return;
        }
        panel.updateEnabled(true);
    }
}
