/*
 * Turns run manager events into queued removals and sorted insertions of run names in the dialog's
 * list; detach unregisters through the superclass and drops the dialog reference.
 */
package hms.gui.base;

import hms.model.project.RunLink;
import hms.model.project.RunManager;
import hms.model.project.RunProject;

class RunManagerListener extends RunLink
{
	protected RunListDialog dialog;
	final RunListDialog owner;

    public RunManagerListener(RunListDialog listDialog, RunListDialog target, RunManager manager)
    {
	    super(manager);
	   owner = listDialog;
	    dialog = target;
    }

	@Override
	public void detach()
	{
		super.detach();
		dialog = null;
	}

	@Override
	public void onRunDeleted(RunProject p)
	{
		dialog.addRunItem(p.getName());
	}

	@Override
	public void onRunOpened(RunProject p)
	{
		dialog.removeRunItem(p.getName());
	}

	@Override
	public void onRunUpdated(RunProject p, String oldName)
	{
		// Removing the old name before adding the new one moves an updated run to its sorted
		// place.
		dialog.removeRunItem(oldName);
		dialog.addRunItem(p.getName());
	}
}
