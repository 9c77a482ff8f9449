package hms.gui.results;

import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.ProjectObserver;

class ProjectChangeHandler extends ProjectObserver 
{
	final ParentFrame owner;
	private ParentFrame panel;
	
	public ProjectChangeHandler(ParentFrame owner, ProjectManager pm, ParentFrame panel)
	{
		super(pm);
		this.owner = owner;
		this.panel = panel;
	}
	
	@Override
	public void detach()
	{
		super.detach();
		// After detach, panel is null, so later callbacks hit the NullPointerException that
		// onProjectClosing swallows.
		this.panel = null;
	}

	@Override
	public void onProjectClosing(Project p) 
	{
		try 
		{
			// Any project load closes the results window, whichever project it is.
			panel.closeWindow();
		}
		catch (NullPointerException e)
		{}
	}	

}
