/*
 * Keeps the row model's name in step with the element: on a rename it overwrites the owner's name
 * field and fires a "name" property change carrying the old and new names.
 */
package hms.gui.basin.table;

import hms.model.BasinEditorBase;
import hms.model.Identifiable;

class NameListener extends BasinEditorBase {

    final BoundedRecessionModel owner;

    NameListener(BoundedRecessionModel owner, Identifiable identifiable) {
        super(identifiable);
        this.owner = owner;
    }

    @Override
    public void onPropertyChanged(String oldName, String newName) {
        owner.name = newName;
        owner.changeSupport.firePropertyChange("name", oldName, newName);
    }
}
