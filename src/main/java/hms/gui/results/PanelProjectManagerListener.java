/*
 * Watches the project manager and closes the graph panel's frame whenever any project closes; once
 * detached, the null panel makes the callback a caught no-op.
 */
package hms.gui.results;

import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.ProjectObserver;

/** listener to HMS model Project Manager */
class PanelProjectManagerListener extends ProjectObserver {

	private UncertaintyGraphPanel panel;
	
	public PanelProjectManagerListener (UncertaintyGraphPanel outerPanel, ProjectManager manager, UncertaintyGraphPanel panel) {
		super(manager);
		this.panel = panel;
	}

	@Override
	public void detach() {
		super.detach();
		panel = null;
	}

	@Override
	public void onProjectClosing(Project project) {
		try {
			panel.closeFrame();
		} catch (NullPointerException npe) {}
	}
}
