/*
 * Passes grid add, remove and rename events from a DataSetCollection on to a MetGridPanel,
 * refreshing its grid list only when the grid is a temperature grid. After detach() the panel
 * reference is null, so any later event throws a NullPointerException inside its handler, where it
 * is caught and ignored.
 */
package hms.gui.basin;

import hms.model.data.grid.CropGrid;
import hms.model.data.grid.DataListener;
import hms.model.data.grid.DataSetCollection;
import hms.model.data.grid.DataType;

/**
 * Eliminates the possibility of NullPointerException by ensuring that
 * event listening stops if the MetGridPanel is disposed.
 */
class TemperatureListener extends DataListener
{
	private MetGridPanel panel;
	final MetGridPanel owner;
	/** Creates new TemperatureListener */
	public TemperatureListener(MetGridPanel owner, MetGridPanel target, DataSetCollection dsc)
	{
		super(dsc);
		this.owner = owner;
		panel = target;
	}
	@Override
	public void detach()
	{
		super.detach();
		// Clearing the panel reference makes late events end in the caught exception instead of
		// reaching the disposed panel.
		panel = null;
	}
	@Override
	public void onGridAdded(CropGrid grid)
	{
		try {
			// Grids of any other data type leave the list unchanged.
			if (grid.getType().equals(DataType.TEMPERATURE))
			{
				panel.refreshGridList();
			}
		} catch (NullPointerException e) {
		}
	}
	@Override
	public void onGridRemoved(CropGrid grid)
	{
		try {
			if (grid.getType().equals(DataType.TEMPERATURE))
			{
				panel.refreshGridList();
			}
		} catch (NullPointerException e) {
		}
	}
	@Override
	public void onGridRenamed(String oldName, CropGrid grid)
	{
		try {
			if (grid.getType().equals(DataType.TEMPERATURE))
			{
				panel.refreshGridList();
			}
		} catch (NullPointerException e) {
		}
	}
}
