/*
 * Keeps an InitialConditionRow's name in step with its model element. It writes the row's name
 * field directly, then fires a "name" change carrying the old and new values.
 */
package hms.gui.basin.table;

import hms.model.BasinEditorBase;
import hms.model.Identifiable;

class InitialConditionNameListener extends BasinEditorBase {
    final InitialConditionRow owner;

    InitialConditionNameListener(InitialConditionRow owner, Identifiable model) {
        super(model);
        this.owner = owner;
    }

    @Override
    public void onPropertyChanged(String oldVal, String newVal) {
        owner.name = newVal;
        owner.changeSupport.firePropertyChange("name", oldVal, newVal);
    }
}
