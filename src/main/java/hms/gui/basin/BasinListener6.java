package hms.gui.basin;

import hms.model.basin.diverter.DiverterListener5;
import hms.model.basin.diverter.SpecifiedDiverter;

class BasinListener6 extends DiverterListener5
{
    protected FlowGagePanel owner;
	
	/**
	 * Listener for changes to the model.
	 * 
	 * @param f the diverter to listen to.
	 */
	public BasinListener6(FlowGagePanel owner, SpecifiedDiverter f)
	{
		super(f);
		this.owner = owner;
	}

	@Override
	public void detach()
	{
	    super.detach();
	    owner = null;
	}

	// Called from the model when it detects a change.
	@Override
	public void onBasinChanged(String changeDetails)
	{
	    // detach nulls owner, so a change reported after detach throws a NullPointerException that
	    // the empty catch absorbs. Passing false routes the update through the event thread.
	    try
	    {
	        owner.refreshSelection(false);
	    }
	    catch(NullPointerException npe)
	    {
	    }
	}
}
