package hms.gui.basin;

/**
 * Selects the trial's basin model, captured when the task was queued; no name selects none.
 */
class BasinSelectionUpdate implements Runnable {
    final OptimizationTrialPanel panel;
    final String basinName;

    BasinSelectionUpdate(OptimizationTrialPanel panel, String basinName) {
        this.panel = panel;
        this.basinName = basinName;
    }

    @Override
    public void run() {
        if (panel.disposed) {
            return;
        }
        if (basinName != null && basinName.length() > 0) {
            panel.basinBox.setSelectedItem(basinName);
            panel.basinBox.setOriginalValue(basinName);
        } else {
            panel.basinBox.setSelectedIndex(0);
            panel.basinBox.setOriginalValue((String) panel.basinBox.getSelectedItem());
        }
    }
}
