/*
 * Observes the project manager for the owning ZoneConfigPanel: a project that is closing or being
 * renamed makes the owner schedule its close, and detach clears the owner so later events do
 * nothing.
 */
package hms.gui.forecast;

import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.ProjectObserver;

/**
 * Closes the computation point dialog when a project is loaded or closed.
 */
class ProjectListenerAdapter extends ProjectObserver
{
	private ZoneConfigPanel owner;
	final ZoneConfigPanel outer;

	ProjectListenerAdapter(ZoneConfigPanel outer, ZoneConfigPanel owner, ProjectManager engine)
	{
		super(engine);
		this.outer = outer;
		this.owner = owner;
	}

	@Override
	public void detach()
	{
		super.detach();
		owner = null;
	}

	@Override
	public void onProjectClosing(Project project)
	{
		if (owner != null) owner.scheduleClose();
	}

	@Override
	public void onProjectRenaming(Project project)
	{
		if (owner != null) owner.scheduleClose();
	}
}
