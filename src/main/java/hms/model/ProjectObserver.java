/*
 * Base observer of a ProjectManager that registers itself on construction and provides empty
 * handlers for project opening, listing, state, renaming, closing and deleting events. Subclasses
 * override the handlers they need and call detach to stop receiving events.
 */
package hms.model;

import hms.model.project.ProjectEntry;

import java.util.ArrayList;
import java.util.logging.Logger;

/**
 * Observer class for ProjectManager
 *
 */
public class ProjectObserver {

	private static final Logger logger =
		Logger.getLogger(ProjectObserver.class.getName());
	protected ProjectManager projectManager;
	public ProjectObserver(ProjectManager projectManager) {
		this.projectManager = projectManager;
		// Registration happens in the constructor, so the manager passed in must not be null.
		this.projectManager.registerObserver(this);
	}
	public void detach() {
		// The null check makes detach safe to call more than once; only the first call
		// unregisters.
		if (null != projectManager) {
			projectManager.unregisterObserver(this);
			projectManager = null;
		}
	}

	public void onProjectOpened(Project project) {}
	public void onProjectsChanged(ArrayList<ProjectEntry> projects) {}
	public void onStateChanged(ProgramSettings settings) {}
	public void onProjectRenaming(Project project) {}
	public void onProjectRenamed(Project project) {}
	public void onProjectClosing(Project project) {}
	public void onProjectDeleting(Project project) {}
}
