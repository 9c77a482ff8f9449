/*
 * Copies a basin element's name changes into the owning ReachEditor and re-announces them as the
 * editor's "name" property to its listeners.
 */
package hms.gui.basin.table;

import hms.model.BasinEditorBase;
import hms.model.Identifiable;

class NameEditor extends BasinEditorBase {
    final ReachEditor owner;

    NameEditor(ReachEditor owner, Identifiable model) {
        super(model);
        this.owner = owner;
    }

    @Override
    public void onPropertyChanged(String oldName, String newName) {
        owner.name = newName;
        owner.changeSupport.firePropertyChange("name", oldName, newName);
    }
}
