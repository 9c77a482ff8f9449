/*
 * Observes the project manager and closes the results panel's view when a project is closing;
 * detach calls the superclass detach and then drops the target.
 */
package hms.gui.results;

import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.ProjectObserver;

class ProjectEventForwarder extends ProjectObserver
{

	private UncertParamResultsPanel target;

	final UncertParamResultsPanel owner;
	
	/**
	 * Constructor.
	 * 
	 * @param owner .
	 * @param manager .
	 * @param target .
	 */
	public ProjectEventForwarder(UncertParamResultsPanel owner, ProjectManager manager, UncertParamResultsPanel target)
	{
		super(manager);
		
		this.owner = owner;
		this.target = target;
	}

	/**
	 * Discards references.
	 */
	@Override
	public void detach()
	{
		super.detach();

		this.target = null;
	}

	/**
	 * Handle switch in project.
	 * 
	 * @param project
	 *        .
	 */
	@Override
	public void onProjectClosing(Project project)
	{
		// Once detach has cleared the target, this call throws NullPointerException, which is
		// swallowed so a late closing event does nothing.
		try
		{
			target.closeView();
		}
		catch (NullPointerException e)
		{
			// ignore
		}
	}

}
