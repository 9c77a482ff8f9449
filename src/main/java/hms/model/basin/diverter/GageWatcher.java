/*
 * Relays name, file-path and reset events of one gage entry to the owning sediment handler's
 * refresh, so the diversion's sediment series are notified; dispose detaches from the entry and
 * drops the owner.
 */
package hms.model.basin.diverter;

import hms.model.data.gage.DataEntry;
import hms.model.data.gage.DataEntryListener;

public class GageWatcher extends DataEntryListener
{
	final SedimentHandler method;
	private SedimentHandler owner;

	public GageWatcher(SedimentHandler method, SedimentHandler handler, DataEntry gage)
	{
		super(gage);
		this.method = method;
		owner = handler;
	}

	public void dispose()
	{
		super.detach();
		owner = null;
	}

	@Override
	public void onNameChanged2(String newName)
	{
		owner.refresh();
	}

	@Override
	public void onFilePathChanged(String newFilePath)
	{
		owner.refresh();
	}

	@Override
	public void onReset()
	{
		owner.refresh();
	}
}
