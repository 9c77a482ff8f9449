package hms.gui.basin;

/**
 * Applies the optimization trial panel's enabled state on the event thread.
 */
class SaveEnableUpdate implements Runnable {
    final OptimizationTrialPanel panel;
    final boolean savePermitted;

    SaveEnableUpdate(OptimizationTrialPanel panel, boolean savePermitted) {
        this.panel = panel;
        this.savePermitted = savePermitted;
    }

    @Override
    public void run() {
        if (panel.disposed) {
            return;
        }
        panel.setFieldsEnabled(true);
    }
}
