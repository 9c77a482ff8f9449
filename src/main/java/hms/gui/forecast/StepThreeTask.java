package hms.gui.forecast;

/**
 * Refreshes the baseflow row and the override table.
 */
class StepThreeTask implements Runnable
{
	//#region class members
	final ParamEditorPanel panel;
	//#endregion
	
	StepThreeTask(ParamEditorPanel owner)
	{
		this.panel = owner;
	}

	@Override
	public void run()
	{
		// Refreshes the baseflow first, then the override table.
		panel.refreshBaseflow();
		panel.refreshOverrideTable();
	}
}
