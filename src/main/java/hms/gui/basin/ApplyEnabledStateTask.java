package hms.gui.basin;

import hms.Messages;

/** Task class to enable or disable widgets in the panel. */
class ApplyEnabledStateTask implements Runnable {

    /** The ComputeStatesPanel that owns this task. */
    final ComputeStatesPanel panel;

    /** Flag that indicates whether widgets are to be turned on or off. */
    final boolean enabled;

    /**
       Constructor.  Task to enable or disable components in the ComputeStatesPanel.
       @param panel The ComputeStatesPanel that owns this task.
       @param enabled Flag that indicates whether widgets are to be turned on or off.
    */
    ApplyEnabledStateTask(ComputeStatesPanel panel, boolean enabled) {
        this.panel = panel;
        this.enabled = enabled;
    }
    
    /** Update the panel. */
    @Override
        public void run() {
        // Running on the event thread, this mirrors the synchronous branch of updateEnabledState;
        // the permission flag was read when the task was queued.
        if (panel.disposed)
            return;

        // With permission, enabling follows the selections: the start combo needs at least two
        // entries, the save fields need Yes, and the date and time need Specified.
        if (enabled) {
            if (panel.startCombo.getModel().getSize() < 2)
                panel.startCombo.setEnabled(false);
            else
                panel.startCombo.setEnabled(true);
            panel.saveCombo.setEnabled(true);
            if (((String)panel.saveCombo.getSelectedItem()).
                equals(Messages.getString("ComputeStates_SaveChoice_No"))) { //$NON-NLS-1$
                panel.nameField.setEnabled(false);
                panel.descriptionField.setEnabled(false);
                panel.saveTimingCombo.setEnabled(false);
                panel.saveDateField.setEnabled(false);
                panel.saveTimeField.setEnabled(false);
            }
            else {
                panel.nameField.setEnabled(true);
                panel.descriptionField.setEnabled(true);
                panel.saveTimingCombo.setEnabled(true);
                if (((String)panel.saveTimingCombo.getSelectedItem()).
                    equals(Messages.getString("ComputeStates_SaveTiming_Specified"))) { //$NON-NLS-1$
                    panel.saveDateField.setEnabled(true);
                    panel.saveTimeField.setEnabled(true);
                }
                else {
                    panel.saveDateField.setEnabled(false);
                    panel.saveTimeField.setEnabled(false);
                }
            }
        }
        else {
            // Without permission, every widget is disabled.
            panel.startCombo.setEnabled(false);
            panel.saveCombo.setEnabled(false);
            panel.nameField.setEnabled(false);
            panel.descriptionField.setEnabled(false);
            panel.saveTimingCombo.setEnabled(false);
            panel.saveDateField.setEnabled(false);
            panel.saveTimeField.setEnabled(false);
        }
    }
}
