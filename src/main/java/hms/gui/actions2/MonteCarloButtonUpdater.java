package hms.gui.actions2;

import hms.ErrorProcessor;
import hms.model.data.ProjectDataRegistry;
import hms.model.project.ComputeSpecification;
import hms.model.project.ComputeType;

/**
 * Sets the Compute Monte Carlo menu item
 * in main frame to enabled when compute spec is not null,
 * compute type is monte carlo and project files can be saved.
 */
class MonteCarloButtonUpdater implements Runnable {

    //Fields
    final MainFrame frame;


    MonteCarloButtonUpdater(MainFrame frame) { this.frame = frame; }

    /**
     * Disables the compute monte carlo item, then enables it when the conditions hold.
     */
    @Override
    public void run() {

        // Disabled first so that a null spec, another compute type or unsavable project files all
        // leave the item off; only the check below enables it.
        frame.monteCarloItem.setEnabled(false);
        ComputeSpecification spec = ProjectDataRegistry.getComputeSpec();

        if( spec != null && spec.getType().equals(ComputeType.MONTE_CARLO) &&
            ErrorProcessor.canProjectFilesBeSaved() )
        {
            frame.monteCarloItem.setEnabled(true);
        }

    }

} // end monte carlo button inner updater
