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
	/** A wizard closed on a project load, for the wizard form of this controller. */
	private TerrainDataWizard wizard;

	public ProjectController(ProjectView delegate, ProjectManager manager)
	{
		super(manager);
		this.delegate = delegate;
	}

	/** Closes the wizard when another project loads. */
	public ProjectController(TerrainDataWizard wizard, ProjectManager manager)
	{
		super(manager);
		this.wizard = wizard;
	}

	@Override
	public void detach()
	{
		// The superclass detach runs before the delegate is cleared, so a late notification finds
		// a null delegate.
		super.detach();
		this.delegate = null;
		this.wizard = null;
	}

	@Override
	public void onProjectClosing(Project project)
	{
		if (this.wizard != null)
		{
			this.wizard.closeWindow();
			return;
		}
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
