/*
 * Forwards gage data events to a FlowGagePanel. When an added, removed or renamed entry is a flow
 * gage, it calls reloadGages, which rebuilds the combo list on the event thread. Each handler
 * swallows NullPointerException, so an event arriving after detach has cleared owner does nothing.
 */
package hms.gui.basin;

import hms.model.data.gage.DataEntry;
import hms.model.data.gage.DataSource2;
import hms.model.data.gage.GageChangeEvent;
import hms.model.data.gage.GageType;

class DataListener3 extends GageChangeEvent
{
    final FlowGagePanel outer;

    protected FlowGagePanel owner;
	
	/**
	 * Listener for changes to the gage data.
	 */
	public DataListener3(FlowGagePanel outer, FlowGagePanel owner, DataSource2 dataSource)
	{
		// Registers with the given gage data source; detach below undoes this and also drops
		// owner.
		super(dataSource);
		this.outer = outer;
		this.owner = owner;
	}

	@Override
	public void detach()
	{
	    super.detach();
	    owner = null;
	}

	
	@Override
	public void onAdded(DataEntry d)
	{
	    try
	    {
	    	// Entries of other gage types leave the flow gage list unchanged, so they are ignored.
	    	if(d.getGageType().equals(GageType.FLOW_GAGE))
	    	{
	    		owner.reloadGages();
	    	}
	    }
	    catch(NullPointerException npe)
	    {
	    }
	}
	
	@Override
	public void onRemoved(DataEntry d)
	{
		try
	    {
	    	if(d.getGageType().equals(GageType.FLOW_GAGE))
	    	{
	    		owner.reloadGages();
	    	}
	    }
	    catch(NullPointerException npe)
	    {
	    }
	}
	
	@Override
	public void onRenamed(String previousName, DataEntry replacementEntry)
	{
		try
	    {
	    	// For a rename, the replacement entry's type decides whether the list is rebuilt.
	    	if(replacementEntry.getGageType().equals(GageType.FLOW_GAGE))
	    	{
	    		owner.reloadGages();
	    	}
	    }
	    catch(NullPointerException npe)
	    {
	    }
	}
	
}
