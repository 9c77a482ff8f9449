/*
 * Forwards renames of a basin element to a GreenAmptRowModel, firing them as "name" property
 * changes to the row's listeners.
 */
package hms.gui.basin.table;

import hms.model.BasinEditorBase;
import hms.model.Identifiable;

class RowNameListener2 extends BasinEditorBase {
	
	final GreenAmptRowModel owner;

	RowNameListener2(GreenAmptRowModel parent, Identifiable element) {
		super(element);
		owner = parent;
	}

	@Override
	public void onPropertyChanged(String oldName, String newName) {
		owner.propertySupport.firePropertyChange("name", oldName, newName);
	}
	
}
