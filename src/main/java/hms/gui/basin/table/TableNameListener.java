/*
 * Forwards renames of a basin element to a BasinInitialConditions, firing them as "name" changes
 * through its changes support.
 */
package hms.gui.basin.table;

import hms.model.BasinEditorBase;
import hms.model.Identifiable;

class TableNameListener extends BasinEditorBase {
	
	final BasinInitialConditions owner;

	TableNameListener(BasinInitialConditions parent, Identifiable element) {
		super(element);
		owner = parent;
	}

	@Override
	public void onPropertyChanged(String oldName, String newName) {
		owner.changes.firePropertyChange("name", oldName, newName);
	}
}
