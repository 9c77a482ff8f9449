/*
 * Keeps a normal-depth table in step with the project's distance-elevation tables. Paired-data
 * events of other types are ignored. Each event refreshes the owner's cross-section choices, and
 * removals and renames also rewrite row values that named the affected table.
 */
package hms.gui.basin.table;

import hms.model.data.PairedDataType;
import hms.model.data.PairedData;
import hms.model.data.PairedDataContainer2;
import hms.model.data.PairedDataListener;

class ElevationTableListener extends PairedDataListener
{
	final NormalDepthTable owner;
	
	ElevationTableListener(NormalDepthTable owner, PairedDataContainer2 container)
	{
		super(container);
		this.owner = owner;
	}
	
	@Override
	public void onPairedDataAdded(PairedData data)
	{
		if(data.getType().equals(PairedDataType.DISTANCE_ELEVATION_TABLE))
		{
			// Only the choices need rebuilding, because no row can refer to a table that has just
			// been added.
			owner.refreshCrossSectionChoices();
		}
	}
	
	@Override
	public void onPairedDataRemoved(PairedData data)
	{
		if(data.getType().equals(PairedDataType.DISTANCE_ELEVATION_TABLE))
		{
			owner.refreshCrossSectionChoices();
			// Rows that named the removed table fall back to the default table name.
			owner.replaceValues(data.getPatternName(), NormalDepthModel.DEFAULT_TABLE_NAME);
		}
	}
	
	@Override
	public void onPairedDataRenamed(String oldName, PairedData data)
	{
		if(data.getType().equals(PairedDataType.DISTANCE_ELEVATION_TABLE))
		{
			owner.refreshCrossSectionChoices();
			// Rows that used the old name take the new one.
			owner.replaceValues(oldName, data.getPatternName());
		}
	}
}
