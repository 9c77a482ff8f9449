package hms.gui.forecast;

/**
 * Refreshes the loss-rate part and the override table on the EDT.
 */
class StepOneTask implements Runnable
{
	//#region class members
	final ParamEditorPanel panel;
	//#endregion
	
	StepOneTask(ParamEditorPanel owner)
	{
		this.panel = owner;
	}

	@Override
	public void run()
	{
		// Refreshes the loss rate first, then the override table.
		panel.refreshLossRate();
		panel.refreshOverrideTable();
	}
}
