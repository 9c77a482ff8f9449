package hms.model.basin.hydraulics;

import hms.ParameterValue;

/**
 * Both callbacks do nothing by default; subclasses override only the ones they need.
 */
public class HeadDischargePumpListener extends PumpListener
{

	public HeadDischargePumpListener(HeadDischargePump pump)
	{
		super(pump);
	}
	
	/**
	 * Called when the equipment head loss of the pump changes.
	 * @param parameter The value
	 */
	public void onHeadLossChanged(ParameterValue parameter)
	{
		
	}

	/**
	 * The name is an empty string after the table has been removed.
	 */
	public void onTableChanged(String newTableName)
	{
		
	}

}
