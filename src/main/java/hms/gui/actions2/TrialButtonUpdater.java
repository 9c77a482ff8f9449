package hms.gui.actions2;

import hms.ErrorProcessor;
import hms.model.data.ProjectDataRegistry;
import hms.model.project.ComputeSpecification;
import hms.model.project.ComputeType;

/**
 * Sets the compute trial menu item in main frame
 * to enabled when compute spec is not null, compute type is trial
 * and project files can be saved.
 */
class TrialButtonUpdater implements Runnable {


    //Fields
    final MainFrame frame;


    TrialButtonUpdater(MainFrame frame) { this.frame = frame; }


    /**
     * Disables the compute trial item, then enables it when the conditions hold.
     */
    @Override
    public void run() {

        // Disabled first so that a null spec, another compute type or unsavable project files all
        // leave the trial item off; only the check below turns it back on.
        frame.trialItem.setEnabled(false);
        ComputeSpecification spec = ProjectDataRegistry.getComputeSpec();


        if( spec != null && spec.getType().equals(ComputeType.TRIAL) &&
            ErrorProcessor.canProjectFilesBeSaved() )
        {
            frame.trialItem.setEnabled(true);
        }

    }

} // end TrialButtonUpdater class
