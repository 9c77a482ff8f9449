package hms.model.basin.diverter;

public class DiverterListener5 extends DiverterListener3
{
	public DiverterListener5(DiversionFlowEvent diverter)
	{
		super(diverter);
	}

	/**
	 * Called with the new flow gage name after it changes. The default does nothing.
	 */
	public void onFlowGageChanged(String newName)
	{
		onBasinChanged(newName);
	}

	/**
	 * Called when the diverter reports a change (the flow gage change hands its new name on).
	 * The default does nothing.
	 */
	public void onBasinChanged(String changeDetails)
	{
	}
}
