/*
 * Keeps a GageNameModel's gage name in step with the project gage data: removing its gage, matched
 * by the labeled component's data type and by name, clears the name, and a rename switches it to
 * the new name.
 */
package hms.gui.basin;

import hms.model.data.gage.DataEntry;
import hms.model.data.gage.DataSource2;
import hms.model.data.gage.GageChangeEvent;

class GageDataListener extends GageChangeEvent {
	
	final GageNameModel owner22;
	
	GageDataListener(GageNameModel q, DataSource2 e) {
		super(e);
		owner22 = q;
	}
	
	@Override
	public void onRemoved(DataEntry entry)
	{
		if (entry.getGageType().equals(owner22.labeled.getData()) && owner22.gageName.equals(entry.getName())) {
			owner22.setGageName("");
		}
	}
	
	@Override
	public void onRenamed(String oldEntry, DataEntry newEntry)
	{
		if (newEntry.getGageType().equals(owner22.labeled.getData()) && owner22.gageName.equals(oldEntry)) {
			owner22.setGageName(newEntry.getName());
		}
	}
}
