/*
 * Watches the project's gage data and, when a flow gage is added, removed or renamed, asks the
 * chooser panel to rebuild its combo list on the event thread; other gage types are ignored. After
 * detach the panel reference is null, so a late event throws a NullPointerException inside the try
 * and is dropped.
 */
package hms.gui.basin;

import hms.model.data.gage.DataEntry;
import hms.model.data.gage.DataSource2;
import hms.model.data.gage.GageChangeEvent;
import hms.model.data.gage.GageType;

/**
 * For listening to data source changes.
 * Updates the gage name list in the basin editing panel.
 */

class FlowGageListener extends GageChangeEvent
{
	protected FlowGageChooserPanel panel;


	public FlowGageListener(FlowGageChooserPanel h, FlowGageChooserPanel _panel, DataSource2 _source)
	{
		super(_source);

		this.panel = _panel;
	}


	@Override
	public void detach()
	{
		super.detach();
		panel = null;
	}


	@Override
	public void onAdded(DataEntry createEntry)
	{
		try {
			if (createEntry.getGageType().equals(GageType.FLOW_GAGE)) {
				panel.scheduleReload();
			}
		}
		catch (NullPointerException e) {
		}
	}


	@Override
	public void onRemoved(DataEntry removeEntry)
	{
		try {
			if (removeEntry.getGageType().equals(GageType.FLOW_GAGE)) {
				panel.scheduleReload();
			}
		}
		catch (NullPointerException e) {
		}
	}


	@Override
	public void onRenamed(String _oldEntry, DataEntry _newEntry)
	{
		try {
			// Renames are filtered by the type of the new entry.
			if (_newEntry.getGageType().equals(GageType.FLOW_GAGE)) {
				panel.scheduleReload();
			}
		}
		catch (NullPointerException e) {
		}
	}
}
