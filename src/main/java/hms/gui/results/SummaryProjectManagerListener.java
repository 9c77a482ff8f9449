package hms.gui.results;

import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.ProjectObserver;

/** class SummaryProjectManagerListener
 * 
 * Reacts to a Project load by clearing the 
 * displayed execution.
 */

class SummaryProjectManagerListener extends ProjectObserver {
	/**
	 * Set to null by detach, after which project loads are ignored.
	 */
	private UncertStatSamplePanel render;

	/** Configures the listener for a Project Model */
	public SummaryProjectManagerListener(UncertStatSamplePanel resultsController, ProjectManager p_model,
			UncertStatSamplePanel p_renderer) {
		super(p_model);
		render = p_renderer;
	}

	/** Detaches the listener and releases the renderer */
	@Override
	public void detach() {
		super.detach();
		render = null;
	}

	/** Handles Project Selection
	 * 
	 * Clears the displayed execution
	 * @param theProject The Project that was selected
	 */
	@Override
	public void onProjectClosing(Project theProject) {
		try {
			// Loading any project clears the execution shown for the previous one.
			render.updateExecutionStatus();
		} catch (NullPointerException e) {
			// The renderer is released once the listener is detached
		}
	}

}
