package hms.gui.forecast;

import hms.model.blend.AdjustmentType;
import hms.model.blend.ElementBase;
import hms.model.blend.LimitBase;
import hms.ParameterValue;

/**
 * Refreshes the owning panel when the observed element's values or adjustments
 * change.
 */
class ForecastUpdateListener extends LimitBase
{
	//#region class members
	private InitialReachOutflowPanel owner;
	//#endregion
	
	/**
	 * Instantiates a new forecast update listener.
	 *
	 * @param parent the enclosing panel
	 * @param owner the owning panel
	 * @param element the element
	 */
	public ForecastUpdateListener(InitialReachOutflowPanel parent, InitialReachOutflowPanel owner, ElementBase element)
	{
		super(element);
		this.owner = owner;
	}
	
	/**
	 * Chains to the base release path, then drops the owner reference.
	 */
	@Override
	public void detach()
	{
		// The base class is released first and the owner cleared after, so a callback arriving
		// later hits a null owner and is swallowed below.
		super.detach();
		owner = null;
	}

	@Override
	public void onValueChanged(ParameterValue p) 
	{
		try
		{
			// A zone adjustment (its label names no basin element) repaints the whole panel; a
			// reach adjustment refreshes that reach's row.
			if(owner.model.getElement(getAdjustment().getLabel()) == null)
				owner.scheduleRepaint();
			else
				owner.scheduleMessage(getAdjustment().getLabel());
		}		
		catch(NullPointerException npe)
		{
			// not found
			// just swallow it
		}
	}
	
	@Override
	public void onTypeChanged(AdjustmentType at) 
	{
		try
		{
			// Same dispatch as onValueChanged, so adjustment edits and value edits refresh the same
			// rows.
			if(owner.model.getElement(getAdjustment().getLabel()) == null)
				owner.scheduleRepaint();
			else
				owner.scheduleMessage(getAdjustment().getLabel());
		}
		catch(NullPointerException npe)
		{
			// not found
			// just swallow it
		}
	}

}
