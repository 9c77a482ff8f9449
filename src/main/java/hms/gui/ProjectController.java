package hms.gui;

import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.ProjectObserver;

/**
 * Project observer that refreshes its delegate view when notified.
 */
class ProjectController extends ProjectObserver
{
	protected ProjectView delegate;

	public ProjectController(ProjectView delegate, ProjectManager manager)
	{
		super(manager);
		this.delegate = delegate;
	}

	@Override
	public void detach()
	{
		// The superclass detach runs before the delegate is cleared, so a late notification finds
		// a null delegate.
		super.detach();
		this.delegate = null;
	}

	@Override
	public void onProjectLoaded(Project project)
	{
		// After detach the delegate is null; the resulting exception is swallowed so a late
		// project-loaded notice does nothing.
		try
		{
			this.delegate.refresh();
		}
		catch (NullPointerException e)
		{
			// the delegate is null once detached
		}
	}
}
