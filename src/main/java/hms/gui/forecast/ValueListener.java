package hms.gui.forecast;

import hec.heclib.util.HecDouble;
import hms.ParameterValue;
import hms.model.blend.InitialReachOutflow;
import hms.model.blend.OutflowListener;

//#region InitialReachOutflowPanel.ValueListener
/**
 * Listens for changes of the observed outflow's values and
 * refreshes the matching row of the owning panel
 */
class ValueListener extends OutflowListener
{
	private InitialReachOutflowPanel owner;
	
	public ValueListener(InitialReachOutflowPanel parent, InitialReachOutflowPanel owner, InitialReachOutflow iro)
	{
		super(iro);
		this.owner = owner;
	}
	
	@Override
	public void detach()
	{
		super.detach();
		owner = null;
	}
	
	@Override
	public void onAdjustedChanged(ParameterValue iv)
	{
		// After detach the owner is null and the resulting NullPointerException is dropped, so
		// late callbacks cause no refresh.
		try
		{
			// refresh this row
			owner.scheduleMessage(this.getReachName());
		}
		catch(NullPointerException npe)
		{
			// not found
			// just swallow it
		}
	}
	
	@Override
	public void onFlowComputed(HecDouble value)
	{
		// Computed flows refresh the same row as adjusted values, identified by reach name.
		try
		{
			// refresh this row
			owner.scheduleMessage(this.getReachName());
		}
		catch(NullPointerException npe)
		{
			// not found
			// just swallow it
		}
	}
}
//#endregion
