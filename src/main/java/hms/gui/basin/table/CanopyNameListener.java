/*
 * Forwards a rename of the subbasin behind a canopy row as a "name" property change fired from
 * that row, so table listeners see the new name.
 */
package hms.gui.basin.table;

import hms.model.BasinEditorBase;
import hms.model.Identifiable;

class CanopyNameListener extends BasinEditorBase {

	final GriddedCanopyRow row;
	
	CanopyNameListener(GriddedCanopyRow row, Identifiable element) {
		super(element);
		this.row = row;
	}

	@Override
	public void onPropertyChanged(String oldName, String newName) {
		row.changes.firePropertyChange("name", oldName, newName);
	}
	
}
