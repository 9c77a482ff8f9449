/*
 * Watches one data observer for the panel dialog and asks it to refresh its table when the data is
 * cleared. After detach nulls the panel, clearAll ends in the caught exception and does nothing.
 */
package hms.gui;

import hms.model.data.DataObserver;
import hms.model.data.PairedDataView;

class EditorEntryListener extends PairedDataView
{
	public EditorEntryListener(final ReachTableEoawDialog owner,
							   final ReachTableEoawDialog panel,
							   final DataObserver observer)
	{
		super(observer);
		this.owner = owner;
		this.panel = panel;
	}
	final ReachTableEoawDialog owner;
	private ReachTableEoawDialog panel;

	@Override
	public void detach()
	{
		super.detach(); panel=null;
	}

	@Override
	public void clearAll()
	{
		try
		{
			panel.refreshTable(false);
		}
		catch(NullPointerException npe)
		{ // listener already released
		}
	}
}
