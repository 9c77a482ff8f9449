package hms.gui;

import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.ProjectObserver;

import java.util.logging.Level;

/**
 * ProjectObserver specific to the Wizard.  When a Project is
 * loaded the associated wizard is closed.
 */
class WizardProjectObserver extends ProjectObserver
{
    // main
    protected FrequencyAnalysisWizard wizard;


    /**
     * Builds the observer for the given wizard
     *
     * @param wizard the associated Wizard
     * @param pManager the ProjectManager on which we observe events
     */
    public WizardProjectObserver(FrequencyAnalysisWizard wizard,
                                 ProjectManager pManager) {
        // The base constructor registers with the manager; detach must run or the wizard stays
        // referenced.
        super(pManager);
        this.wizard = wizard;
    }



    /**
     * Detach the observer as the associated dialog is
     * being shut down.  Force a release of the Wizard
     * reference to make sure we don't have cyclical
     * references
     */
    @Override
    public void detach() {
        super.detach();
        // Base detach runs first, then the wizard link is cut so observer and wizard do not keep
        // each other alive.
        wizard = null;
    }



    /**
     * Close the wizard when a Project is loaded.
     *
     * @param source Project that has been loaded by the framework
     */
    @Override
    public void onProjectClosing(Project source) {
        try {
            // wizard is null after detach, so a load that arrives late only logs.
            wizard.closeWindow();
        } catch (NullPointerException npe) {
            // ignore, you may have closed the dialog
            FrequencyAnalysisWizard.LOGGER.log(Level.SEVERE, npe, npe::getMessage);
        }
    }

}
