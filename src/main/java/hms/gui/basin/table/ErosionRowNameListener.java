/*
 * Keeps an ErosionRow's name in step with its element by writing the new name into the row and
 * firing "name" from the row's change support.
 */
package hms.gui.basin.table;

import hms.model.BasinEditorBase;
import hms.model.Identifiable;

class ErosionRowNameListener extends BasinEditorBase {

    final ErosionRow owner;

    ErosionRowNameListener(ErosionRow owner, Identifiable m) {
        super(m);
        this.owner = owner;
    }

    @Override
    public void onPropertyChanged(String oldName, String newName) {
        owner.name = newName;
        owner.changeSupport.firePropertyChange("name", oldName, newName);
    }
}
