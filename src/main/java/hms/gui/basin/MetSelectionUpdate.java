package hms.gui.basin;

/**
 * Selects the trial's meteorologic model, captured when the task was queued; no name selects none.
 */
class MetSelectionUpdate implements Runnable {
    final OptimizationTrialPanel panel;
    final String metName;

    MetSelectionUpdate(OptimizationTrialPanel panel, String metName) {
        this.panel = panel;
        this.metName = metName;
    }

    @Override
    public void run() {
        if (panel.disposed) {
            return;
        }
        if (metName != null && metName.length() > 0) {
            panel.metBox.setSelectedItem(metName);
            panel.metBox.setOriginalValue(metName);
        } else {
            panel.metBox.setSelectedIndex(0);
            panel.metBox.setOriginalValue((String) panel.metBox.getSelectedItem());
        }
    }
}
