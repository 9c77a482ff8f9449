/*
 * Follows renames of a SmithParlangeRecord's element: it overwrites the record's package-visible
 * name and fires a "name" change through the record's own support, carrying the old and new names.
 */
package hms.gui.basin.table;

import hms.model.BasinEditorBase;
import hms.model.Identifiable;

class RecordNameListener extends BasinEditorBase {
    final SmithParlangeRecord owner;

    RecordNameListener(SmithParlangeRecord left, Identifiable right) {
        super(right);
        this.owner = left;
    }

    @Override
    public void onPropertyChanged(String oldName, String newName) {
        owner.name = newName;
        owner.changeSupport.firePropertyChange("name", oldName, newName);
    }
}
