/*
 * Listens to one gage data entry and invalidates the owning storm when the entry's name or file
 * path changes or the entry resets. Detach also drops the owner, so a detached binding keeps no
 * reference to the storm.
 */
package hms.model.met.gridded;

import hms.model.data.gage.DataEntry;
import hms.model.data.gage.DataEntryListener;

/**
 * Refreshes the storm when its gage entry changes.
 */
class GageBinding
extends DataEntryListener
{
	final SpecifiedAveragePrecip binding;
	
	public GageBinding(SpecifiedAveragePrecip binding, SpecifiedAveragePrecip comp, DataEntry entry)
	{
		super(entry);
		this.binding = binding;
		this.owner = comp;
	}
	
	@Override
	public void detach()
	{
		super.detach();
		owner = null;
	}

	@Override
	public void onNameChanged2(String name)
	{
		owner.invalidate();
 	}

	@Override
	public void onFilePathChanged(String name)
	{
		owner.invalidate();
	}

	@Override
	public void onReset()
	{
		owner.invalidate();
	}



	private SpecifiedAveragePrecip owner;
}
