/*
 * Project observer that closes the ensemble wizard when the project closes. It is built with the
 * engine's project manager, and the wizard's releaseResources detaches it.
 */
package hms.gui;

import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.ProjectObserver;

import java.util.logging.Level;

class ProjectListener extends ProjectObserver {
	
	final EnsembleAnalysisWizard wizard;

	ProjectListener(EnsembleAnalysisWizard wizard, ProjectManager manager) {
		super(manager);
		this.wizard = wizard;
	}

	@Override
	public void onProjectClosing(Project project) {
		try {
			wizard.closeWindow();
		} catch(NullPointerException e) {
			// A null pointer raised while closing is logged at SEVERE level instead of propagating
			// out of the observer callback.
			EnsembleAnalysisWizard.logger.log(Level.SEVERE, e, e::getMessage);
		}
	}

}
