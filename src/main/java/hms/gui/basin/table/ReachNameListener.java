/*
 * Keeps a MuskingumReachModel's name in step with the watched element, writing the new name into
 * the owner and firing a "name" change event.
 */
package hms.gui.basin.table;

import hms.model.BasinEditorBase;
import hms.model.Identifiable;

class ReachNameListener extends BasinEditorBase {

	final MuskingumReachModel owner;

	ReachNameListener(MuskingumReachModel owner, Identifiable model) {
		super(model);
		this.owner = owner;
	}

	@Override
	public void onPropertyChanged(String oldName, String newName) {
		owner.name = newName;
		owner.changeSupport.firePropertyChange("name", oldName, newName); //$NON-NLS-1$

	}

}
