/*
 * Relays gage store changes to a GageListDialog; the store goes to the GageChangeEvent base and
 * the callbacks are overridden here. Each callback acts only when the entry's type equals the
 * dialog's current type. Added and removed entries insert or drop a list item. A rename removes
 * the old name and then adds the new one, so it lands in sorted position. Time-range changes and
 * updates both refresh the Delete Window button.
 */
package hms.gui.base;

import hec.heclib.util.HecTime;
import hms.model.data.gage.DataEntry;
import hms.model.data.gage.DataSource2;
import hms.model.data.gage.GageChangeEvent;

class GageDataListener extends GageChangeEvent
{
	/**
	 * Dialog the callbacks act on; detach sets it to null, while owner keeps its reference.
	 */
	protected GageListDialog dialog;
	final GageListDialog owner;
	
	public GageDataListener(GageListDialog owner, GageListDialog dialog, DataSource2 gageStore)
	{
		super(gageStore);
		this.owner = owner;
		this.dialog = dialog;
	}
	
	@Override
	public void detach()
	{
		super.detach();
		this.dialog = null;
	}

	@Override
	public void onAdded(DataEntry gage)
	{
		if (gage.getGageType().equals(dialog.getGageType()))
			dialog.addListItem(gage.getName());
	}
	
	@Override
	public void onRemoved(DataEntry gage)
	{
		if (gage.getGageType().equals(dialog.getGageType()))
			dialog.removeListItem(gage.getName());
	}
	
	@Override
	public void onRenamed(String oldName, DataEntry gage)
	{
		if (gage.getGageType().equals(dialog.getGageType()))
		{
			// The old name must go first; adding first would briefly leave both names in the list.
			dialog.removeListItem(oldName);
			dialog.addListItem(gage.getName());
		}
	}
	
	@Override
	public void onTimeRangeChanged(DataEntry gage, HecTime startTime, HecTime endTime)
	{
		if (gage.getGageType().equals(dialog.getGageType()))
			dialog.refreshDeleteWindowState(gage);
	}

	@Override
	public void onTimeRangeUpdated(DataEntry gage, HecTime startTime, HecTime endTime)
	{
		if (gage.getGageType().equals(dialog.getGageType()))
			dialog.refreshDeleteWindowState(gage);
	}
}
