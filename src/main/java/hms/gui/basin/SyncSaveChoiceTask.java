package hms.gui.basin;

import hms.Messages;
import hms.model.project.SaveTiming;

/** Task class to sync the save choice in the panel. */
class SyncSaveChoiceTask implements Runnable {

    /** The ComputeStatesPanel that owns this task. */
    final ComputeStatesPanel panel;

    /** An enum that describes what information should be saved. */
    final SaveTiming saveTiming;

    /**
       Constructor.  Task to set up the state saving choices.
       @param panel The ComputeStatesPanel that owns this task.
       @param saveTiming An enum that describes what information should be saved.
    */
    SyncSaveChoiceTask(ComputeStatesPanel panel, SaveTiming saveTiming) {
        this.panel = panel;
        this.saveTiming = saveTiming;
    }
    
    /** Update the ComputeStatesPanel. */
    @Override
        public void run() {
        if (panel.disposed)
            return;
        // UNSPECIFIED and NONE both show as No; any other timing shows as Yes, which matches
        // syncSaveChoice.
        if (saveTiming.equals(SaveTiming.UNSPECIFIED) || 
            saveTiming.equals(SaveTiming.NONE)) {
            panel.saveCombo.setSelectedItem(Messages.getString("ComputeStates_SaveChoice_No")); //$NON-NLS-1$
            panel.saveCombo.setOriginalValue(Messages.getString("ComputeStates_SaveChoice_No")); //$NON-NLS-1$
        }
        else {
            panel.saveCombo.setSelectedItem(Messages.getString("ComputeStates_SaveChoice_Yes")); //$NON-NLS-1$
            panel.saveCombo.setOriginalValue(Messages.getString("ComputeStates_SaveChoice_Yes")); //$NON-NLS-1$
        }
    }
}
