/*
 * Observes the project manager and asks a GridDataController to close its window when a project
 * closes, until detach clears that reference.
 */
package hms.gui.base;

import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.ProjectObserver;

class ProjectModelListener extends ProjectObserver {

	protected GridDataController listener;
	final GridDataController owner;

	public ProjectModelListener(GridDataController owner, GridDataController listener, ProjectManager projectManager) {
		super(projectManager);
		this.owner = owner;
		this.listener = listener;
	}

	@Override
	public void detach() {
		super.detach();
		// Cleared after super.detach, so a closing event that arrives later ends in the caught
		// NullPointerException.
		listener = null;
	}


	@Override
	public void onProjectClosing(Project project) {
        try {
            listener.closeWindow();
        }
        catch (NullPointerException ex) {
            // listener already detached
        }
	}

}
