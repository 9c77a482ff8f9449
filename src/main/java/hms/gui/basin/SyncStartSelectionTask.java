package hms.gui.basin;

import hms.Messages;

/** Task class to sync widgets in the panel. */
class SyncStartSelectionTask implements Runnable {

    /** The ComputeStatesPanel that owns this task. */
    final ComputeStatesPanel panel;

    /** Flag that indicates whether the basin has a start name. */
    final boolean hasStart;

    /** The name of the starting state. */
    final String startName;

    /**
       Constructor.  Task to update widgets on the ComputeStatesPanel.
       @param panel The ComputeStatesPanel that owns this task.
       @param hasStart Flag that indicates whether the basin has a start name.
       @param startName The name of the starting state.
    */
    SyncStartSelectionTask(ComputeStatesPanel panel, boolean hasStart,
                           String startName) {
        this.panel = panel;
        this.hasStart = hasStart;
        this.startName = startName;
    }
    
    /** Update the ComputeStatesPanel. */
    @Override
        public void run() {
        if (panel.disposed)
            return;
        // The values were captured when the task was queued, so a model change after that is seen
        // only by the next sync.
        if (hasStart) {
            panel.startCombo.setSelectedItem(startName);
            panel.startCombo.setOriginalValue(startName);
            // A start name that is not in the list falls back to None.
            if (panel.startCombo.getSelectedItem() == null) {
                panel.startCombo.setSelectedItem(Messages.getString("ComputeStates_Start_None"));
                panel.startCombo.setOriginalValue(Messages.getString("ComputeStates_Start_None"));
            }
        }
        else {
            panel.startCombo.setSelectedItem(Messages.getString("ComputeStates_Start_None"));
            panel.startCombo.setOriginalValue(Messages.getString("ComputeStates_Start_None"));
        }
    }
}
