/*
 * Relays name, file-path and reset events from a gage data entry to the TwoDConnection as a store
 * refresh. Once detach clears the connection, the adapter must receive no further events.
 */
package hms.model.basin.transform;

import hms.model.data.gage.DataEntry;
import hms.model.data.gage.DataEntryListener;

class TransformListenerAdapter extends DataEntryListener
{
	private TwoDConnection transform;

	public TransformListenerAdapter(TwoDConnection transform2, DataEntry entry)
	{
		super(entry);
		this.transform = transform2;
	}

	@Override
	public void detach()
	{
		super.detach();
		this.transform = null;
	}

	@Override
	public void onNameChanged2(String newName)
	{
		this.transform.refreshStore();
	}

	@Override
	public void onFilePathChanged(String filePath)
	{
		this.transform.refreshStore();
	}

	@Override
	public void onReset()
	{
		this.transform.refreshStore();
	}
}
