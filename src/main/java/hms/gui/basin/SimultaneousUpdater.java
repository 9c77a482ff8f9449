/*
 * Runnable that calls the canopy panel's setSimultaneousSelection with true when it runs on the
 * event thread. It does nothing once the panel is disposed.
 */
package hms.gui.basin;

/**
 * Selects the canopy's simultaneous option on the event thread.
 */
class SimultaneousUpdater implements Runnable {
    final CanopyPanel panel;
    final boolean simultaneous;

    SimultaneousUpdater(CanopyPanel panel, boolean simultaneous) {
        this.panel = panel;
        this.simultaneous = simultaneous;
    }

    @Override
    public void run() {
        if (panel.disposed) {
            return;
        }
        panel.setSimultaneousSelection(true);
    }
}
