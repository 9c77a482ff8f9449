/*
 * Relays renames of the watched subbasin into the owning edit model, storing the new name in its
 * field and firing a "name" property change to its listeners.
 */
package hms.gui.basin.table;

import hms.model.BasinEditorBase;
import hms.model.Identifiable;

class NameSync extends BasinEditorBase {

    final LinResEditModel owner;


    NameSync(LinResEditModel owner, Identifiable subbasin) {
        super(subbasin);
        this.owner = owner;
    }


    @Override
    public void onPropertyChanged(String oldName, String newName) {
        owner.name = newName;
        owner.changeSupport.firePropertyChange("name", oldName, newName);
    }

}
