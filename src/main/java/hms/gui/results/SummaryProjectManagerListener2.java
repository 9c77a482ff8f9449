package hms.gui.results;

import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.ProjectObserver;

/**
 * Reacts to a Project load by closing the summary panel.
 */

class SummaryProjectManagerListener2 extends ProjectObserver {
	/**
	 * Set to null by detach, after which project loads are ignored.
	 */
	private SummaryPanel render;

	/** Configures the listener for a Project Model */
	public SummaryProjectManagerListener2(SummaryPanel summaryPanel, ProjectManager p_model,
			SummaryPanel p_renderer) {
		super(p_model);
		render = p_renderer;
	}

	/** Detaches the listener and releases the renderer */
	@Override
	public void detach() {
		super.detach();
		render = null;
	}

	/**
	 * Handles Project Selection
	 * 
	 * Closes the summary panel
	 * 
	 * @param theProject
	 *            The Project that was selected
	 */
	@Override
	public void onProjectClosing(Project theProject) {
		try {
			// Loading any project closes the summary, since it belongs to the old project.
			render.closeDialog();
		} catch (NullPointerException e) {
			// The renderer is released once the listener is detached
		}
	}

}
