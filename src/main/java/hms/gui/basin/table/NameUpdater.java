/*
 * Keeps a LossParamsItem's name in step with its model element. It writes the new name straight
 * into the owner's field and then fires "name" on the owner's change support.
 */
package hms.gui.basin.table;

import hms.model.BasinEditorBase;
import hms.model.Identifiable;

class NameUpdater extends BasinEditorBase {
    final LossParamsItem owner;

    NameUpdater(LossParamsItem owner, Identifiable element) {
        super(element);
        this.owner = owner;
    }

    @Override
    public void onPropertyChanged(String oldName, String newName) {
        // The field is written before the event fires, so listeners that read the owner see the
        // new name.
        owner.name = newName;
        owner.changeSupport.firePropertyChange("name", oldName, newName);
    }

}
