/*
 * A project observer that closes its GridCellWizard when the project manager reports that a
 * project is closing. detach unregisters through the superclass and drops the wizard reference. A
 * NullPointerException raised while closing is caught and logged through the wizard's logger.
 */
package hms.gui;

import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.ProjectObserver;

import java.util.logging.Level;

/**
 * Listen for changes in project manager.
 */
class WizardProjectListener extends ProjectObserver {

    protected GridCellWizard wizard;

    WizardProjectListener(GridCellWizard dialog, ProjectManager projectManager) {
        super(projectManager);
        this.wizard = dialog;
    }

    @Override
    public void detach() {
        super.detach();
        wizard = null;
    }

    @Override
    public void onProjectClosing(Project project) {
        try {
            wizard.closeWindow();
        } catch (NullPointerException npe) {
            GridCellWizard.LOG.log(Level.SEVERE, npe, npe::getMessage);
        }
    }

}
