/*
 * Keeps a UnitHydrographRow's subbasin name in step with its model element. It writes the row's
 * methodName field directly, then fires "name" with the old and new values.
 */
package hms.gui.basin.table;

import hms.model.BasinEditorBase;
import hms.model.Identifiable;

class UhNameListener extends BasinEditorBase {
    final UnitHydrographRow owner;

    UhNameListener(UnitHydrographRow owner, Identifiable model) {
        super(model);
        this.owner = owner;
    }

    @Override
    public void onPropertyChanged(String oldVal, String newVal) {
        owner.methodName = newVal;
        owner.changeSupport.firePropertyChange("name", oldVal, newVal);
    }
}
