package hms.gui.forecast;

import hms.model.MethodCategory;

/**
 * Closes the owning dialog when its edited method belongs to a specific
 * {@link MethodCategory} and no selection name was given.
 */
class CloseIfTypeMatchesTask implements Runnable
{
	//#region class members
	final MethodCategory type;
	final String title;
	final ForecastParamDialog owner;
	//#endregion

	CloseIfTypeMatchesTask(ForecastParamDialog owner, MethodCategory type, String title)
	{
		this.owner = owner;
		this.type = type;
		this.title = title;
	}

	/**
	 * Compares the dialog's current method category to the type this task was
	 * constructed for. The dialog is closed only if {@code title} is null or empty.
	 */
	@Override
	public void run()
	{
		// The category is read when the task runs, not when it was queued, so a method change in
		// between is respected.
		if(owner.getForecastSpec().getCategory().equals(type))
		{
			// A null or empty title counts as "no selection". Any non-empty name leaves the dialog
			// open.
			if(title == null || title.length() < 1)
				owner.close(false);
		}
	}
}
