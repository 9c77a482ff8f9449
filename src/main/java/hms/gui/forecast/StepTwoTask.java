package hms.gui.forecast;

/**
 * Refreshes the transform row and the override table.
 */
class StepTwoTask implements Runnable
{
	//#region class members
	final ParamEditorPanel panel;
	//#endregion
	
	StepTwoTask(ParamEditorPanel owner)
	{
		this.panel = owner;
	}

	@Override
	public void run()
	{
		// Refreshes the transform first, then the override table.
		panel.refreshTransform();
		panel.refreshOverrideTable();
	}
}
