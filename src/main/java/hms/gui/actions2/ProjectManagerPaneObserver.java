package hms.gui.actions2;

import hms.model.ProgramSettings;
import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.ProjectObserver;

/**
 * Keeps the split pane in step with project open and load events from the manager.
 */
class ProjectManagerPaneObserver extends ProjectObserver {
	// field
	private ProjectSplitPane pane;

	// construction
	ProjectManagerPaneObserver(final ProjectManager manager,
			final ProjectSplitPane pane) {
		super(manager);
		this.pane = pane;
	}

	@Override
	public void detach() {
		super.detach();
		this.pane = null;
	}

	@Override
	public void onProjectOpened(final Project project) {
		// setProject does nothing when the same project is opened again.
		this.pane.setProject(project);
	}

	// remove all existing observers attached to the old <code>Project</code>
	@Override
	public void onProjectClosing(final Project project) {
		// The close and clear are queued on the EDT, while the project observers are released at
		// once.
		// Read once: the window may be shut down (detaching this) while the engine closes the project.
		final ProjectSplitPane current = pane;
		if (current == null) {
			return;
		}
		current.closeActiveFrame(false);
		current.clearMessages();
		current.releaseProjectObservers();
	}

	// update the styles
	@Override
	public void onStateChanged(final ProgramSettings model) {
		pane.updateStyles();
	}
}
