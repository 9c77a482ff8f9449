package hms.gui.forecast;

/**
 * Closes the owning dialog without prompting.
 */
class CloseDialogLaterTask implements Runnable
{
	//#region class members
	final ProjectListener owner;
	//#endregion

	CloseDialogLaterTask(ProjectListener owner)
	{
		this.owner = owner;
	}

	/**
	 * Closes the dialog, swallowing {@link NullPointerException} that can fire when
	 * the listener has already been detached.
	 */
	@Override
	public void run()
	{
		try
		{
			// After detach owner.owner is null. The NullPointerException is caught, so a close
			// queued before detach does nothing.
			owner.owner.close(false);
		}
		catch(NullPointerException ignored) {}
	}
}
