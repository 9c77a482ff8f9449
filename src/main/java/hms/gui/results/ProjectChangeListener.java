/*
 * Closes the summary panel when the project manager reports the project closing; after detach the
 * panel is null, and the resulting NullPointerException is only logged.
 */
package hms.gui.results;

import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.ProjectObserver;

import java.util.logging.Level;

class ProjectChangeListener extends ProjectObserver {

	private ElementSummaryPanel panel;

	public ProjectChangeListener(ProjectManager manager, ElementSummaryPanel panel) {
		super(manager);
		this.panel = panel;
	}

	@Override
	public void detach() {
		super.detach();
		this.panel = null;
	}

	@Override
	public void onProjectClosing(Project project) {
		try {
			panel.close();
		} catch (NullPointerException npe) {
			ElementSummaryPanel.LOGGER.log(Level.SEVERE, npe, npe::getMessage);
		}
	}

}
