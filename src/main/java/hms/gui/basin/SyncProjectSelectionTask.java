/*
 * Event-thread task that selects the run's output control mode in a RunPanel's combo by its
 * display name, or the first entry when the run has no mode. Disposed panels are skipped.
 */
package hms.gui.basin;

import hms.model.project.OutputControlMode;

class SyncProjectSelectionTask implements Runnable {
    final RunPanel owner;

    SyncProjectSelectionTask(RunPanel panel) {
        owner = panel;
    }

    @Override
    public void run() {
        if (owner.disposed) {
            return;
        }
        OutputControlMode mode = owner.run.getOutputControlMode();
        if (mode != null) {
            owner.outputControlCombo.setSelectedItem(mode.getDisplayName());
        } else {
            owner.outputControlCombo.setSelectedIndex(0);
        }
    }
}
