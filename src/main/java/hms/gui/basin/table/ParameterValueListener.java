/*
 * On any property change of the target, sets the owner's name to its own current value; the key
 * and value are ignored.
 */
package hms.gui.basin.table;

import hms.model.BasinEditorBase;
import hms.model.Identifiable;

class ParameterValueListener extends BasinEditorBase {
    final SnowmeltEditorModel owner;

    ParameterValueListener(SnowmeltEditorModel owner, Identifiable target) {
        super(target);
        this.owner = owner;
    }

    @Override
    public void onPropertyChanged(String key, String value) {
        owner.setName(owner.name);
    }
}
