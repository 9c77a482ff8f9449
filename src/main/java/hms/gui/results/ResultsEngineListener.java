/*
 * Registers with the project manager on construction and closes the owning graph when any project
 * closes. detach unregisters and clears the owner, so a later closing event meets a null owner and
 * does nothing.
 */
package hms.gui.results;

import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.ProjectObserver;

/**
 * Closes an element graph when its project is closed.
 */
class ResultsEngineListener extends ProjectObserver {
	private ElementGraph2 owner;
	final ElementGraph2 graph;

	ResultsEngineListener(ElementGraph2 graph, ProjectManager engine, ElementGraph2 owner) {
		super(engine);
		this.graph = graph;
		this.owner = owner;
	}

	@Override
	public void detach() {
		super.detach();
		owner = null;
	}

	@Override
	public void onProjectClosing(Project project) {
		try {
			owner.closeWithOwner();
		} catch (NullPointerException ignored) {
			// detached
		}
	}
}
