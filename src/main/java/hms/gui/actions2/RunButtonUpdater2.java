package hms.gui.actions2;

import hms.ErrorProcessor;
import hms.model.basin.BasinModel3;
import hms.model.data.ProjectDataRegistry;
import hms.model.project.ComputeSpecification;
import hms.model.project.ComputeType;

/**
 * Sets the Compute Run menu item in the main frame to enabled
 * when a project is open and the run compute has a single
 * selected element that is compute ready.
 */
class RunButtonUpdater2 implements Runnable {

    //Fields
    final MainFrame frame;


    RunButtonUpdater2(MainFrame frame) { this.frame = frame; }


    /**
     * Disables the compute run item, then enables it when all conditions hold.
     */
    @Override
    public void run() {

        // Disabling first means any path that skips the final check leaves the item off, including
        // no project, no basin record or a failed condition.
        frame.runItem.setEnabled(false);

        if( (frame.getProject() != null)
            && (ProjectDataRegistry.getBasinRecord() != null)
            && (MainToolbar.hasOpenProject())  ) {

            boolean enable = true;

            if( ! ErrorProcessor.canProjectFilesBeSaved() ) {
                enable = false;
            }
            ComputeSpecification spec = ProjectDataRegistry.getComputeSpec();
            if( spec == null || ! spec.getType().equals(ComputeType.RUN) ) {
                enable = false;
            }

            // Exactly one element must be selected; a count of zero and a count above one both
            // leave the item disabled.
            if (ProjectDataRegistry.getSelectionCount() < 1) {
                enable = false;
            }

            if (ProjectDataRegistry.getSelectionCount() > 1) {
                enable=false;
            }

            if( enable ) {
                // Only reached with a selection count of one, so index 0 is the single selected
                // name.
                String[] selectedNames = ProjectDataRegistry.getSelectedNames();
                BasinModel3 record = ProjectDataRegistry.getBasinRecord();

                if (record.acquireModel().findElementByName(selectedNames[0]).isComputeReady()) {
                    frame.runItem.setEnabled(true);
                }

                // The model acquired above is released whether or not the item was enabled.
                record.release();
            }


        }

    }

}  // end RunButtonUpdater2 runnable
