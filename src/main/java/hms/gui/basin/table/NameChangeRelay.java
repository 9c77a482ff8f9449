/*
 * Relays name changes of a basin element to its InitialStorageRow as a "name" property-change
 * event fired through the row's change support.
 */
package hms.gui.basin.table;

import hms.model.BasinEditorBase;
import hms.model.Identifiable;

class NameChangeRelay extends BasinEditorBase {
	final InitialStorageRow owner;

	NameChangeRelay(InitialStorageRow owner, Identifiable element) {
		super(element);
		this.owner = owner;
	}

	@Override
	public void onPropertyChanged(String priorName, String currentName) {
		owner.changeSupport.firePropertyChange("name", priorName, currentName);
	}
}
