package hms.gui.base;

import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.ProjectObserver;

/**
 * Closes the dialog when any project is loaded, whichever project that is.
 */
class ProjectEventListener extends ProjectObserver
{
	protected RunListDialog dialog;
	final RunListDialog owner;

    public ProjectEventListener(RunListDialog listDialog, RunListDialog target, ProjectManager manager)
    {
	    super(manager);
	   owner = listDialog;
	    dialog = target;
    }

	@Override
	public void detach()
	{
		super.detach();
		// After detach, dialog is null, so a late event throws inside onProjectClosing and is
		// swallowed there.
		dialog = null;
	}

	@Override
	public void onProjectClosing(Project p)
	{
		try
		{
			dialog.closeWindow();
		} catch (NullPointerException npe)
		{ /* no-op */ }
	}
}
