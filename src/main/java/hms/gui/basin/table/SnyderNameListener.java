/*
 * Follows renames of a SnyderMethodRecord's element: it sets the record's name field and fires a
 * "name" change from the record's support with the old and new names.
 */
package hms.gui.basin.table;

import hms.model.BasinEditorBase;
import hms.model.Identifiable;

class SnyderNameListener extends BasinEditorBase {
    final SnyderMethodRecord owner;

    SnyderNameListener(SnyderMethodRecord left, Identifiable right) {
        super(right);
        this.owner = left;
    }

    @Override
    public void onPropertyChanged(String oldName, String newName) {
        this.owner.name = newName;
        owner.changeSupport.firePropertyChange("name", oldName, newName);
    }
}
