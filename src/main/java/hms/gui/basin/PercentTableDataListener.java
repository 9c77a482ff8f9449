/*
 * Watches a paired-data container and refreshes the breach panel's element name whenever a
 * percent-table entry is added, removed or renamed; other data types are ignored. The refresh
 * override runs the parent refresh and then nulls the panel.
 */
package hms.gui.basin;

class PercentTableDataListener extends hms.model.data.PairedDataListener
{
	private BreachEditPanel panel;
	public PercentTableDataListener(BreachEditPanel panel, 
			hms.model.data.PairedDataContainer2 container)
	{
		super(container);
		this.panel = panel;
	}
	@Override
	public void refresh()
	{
		super.refresh();
		// From here on, each callback hits a NullPointerException that the catch ignores, so no
		// further panel updates occur.
		this.panel = null;
	}
	@Override
	public void onPairedDataAdded(hms.model.data.PairedData data)
	{
		try 
		{
			// A null data or a null type also ends in the catch rather than propagating.
			if (data.getType().equals(hms.model.data.PairedDataType.PERCENT_TABLE))
				panel.refreshElementName();
		} 
		catch (NullPointerException error) {}
	}
	@Override
	public void onPairedDataRemoved(hms.model.data.PairedData data)
	{
		try 
		{
			if (data.getType().equals(hms.model.data.PairedDataType.PERCENT_TABLE))
				panel.refreshElementName();
		} 
		catch (NullPointerException error) {}
	}
	@Override
	public void onPairedDataRenamed(String name, hms.model.data.PairedData data)
	{
		try 
		{
			if (data.getType().equals(hms.model.data.PairedDataType.PERCENT_TABLE))
				panel.refreshElementName();
		} 
		catch (NullPointerException error) {}
	}
}
