/*
 * Closes the summary table passed as owner when its project closes, and dispose stops that.
 */
package hms.gui.results;

import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.ProjectObserver;

/**
 * Closes the optimization summary table when its project is closed.
 */
class EnginePresenter extends ProjectObserver {
	private SummaryTable owner;
	final SummaryTable table;

	EnginePresenter(SummaryTable table, ProjectManager engine, SummaryTable owner) {
		super(engine);
		this.table = table;
		this.owner = owner;
	}

	void dispose() {
		detach();
		owner = null;
	}

	@Override
	public void onProjectClosing(Project project) {
		// After dispose the owner is null, and catching the NullPointerException makes the event a
		// no-op.
		try {
			owner.closeWindow();
		} catch (NullPointerException ignored) {
			// disposed
		}
	}
}
