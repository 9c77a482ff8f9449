package hms.gui.basin;

/**
 * Applies the depth-area panel's enabled state on the event thread.
 */
class EnableUpdater implements Runnable {
    final DepthAreaPanel panel;
    final boolean editPermission;

    EnableUpdater(DepthAreaPanel panel, boolean editPermission) {
        this.panel = panel;
        this.editPermission = editPermission;
    }

    @Override
    public void run() {
        if (panel.disposed) {
            return;
        }
        panel.updateEnabled(true);
    }
}
