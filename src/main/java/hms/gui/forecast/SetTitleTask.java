package hms.gui.forecast;

/**
 * Applies the computed title string to the owning dialog on the EDT.
 */
class SetTitleTask implements Runnable
{
	//#region class members
	final String title;
	final ForecastParamDialog owner;
	//#endregion

	SetTitleTask(ForecastParamDialog owner, String title)
	{
		this.owner = owner;
		this.title = title;
	}

	/**
	 * Sets the pre-computed title on the dialog. The string is computed outside
	 * this task so the handler only performs the UI write.
	 */
	@Override
	public void run()
	{
		// This only sets the title; it must run on the EDT because it touches a Swing component.
		owner.setTitle(title);
	}
}
