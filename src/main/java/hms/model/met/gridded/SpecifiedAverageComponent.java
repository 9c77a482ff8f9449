package hms.model.met.gridded;

import hms.ParameterValue;

/**
 * Listen to a specified average storm or storm group
 */
public class SpecifiedAverageComponent
extends NodeListenerBase
{
	/**
	 * Callback holder for one storm. Subclasses override the empty hooks to react to depth or gage
	 * changes.
	 */
	public SpecifiedAverageComponent(SpecifiedAveragePrecip precip)
	{
		super(precip);
	}
	
	public void setTotalDepth(ParameterValue value)
	{
	}
	
	/**
	 * <code>gage</code> of the storm changed
	 * @param gage the name of the gage that changed
	 */
	public void onGageChanged(String gage)
	{
	}

}
