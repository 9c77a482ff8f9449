/*
 * Keeps an ErosionBuildWashRow's name in step with its subbasin. Each property change from the
 * watched element replaces the row's name and republishes it as a "name" event.
 */
package hms.gui.basin.table;

import hms.model.BasinEditorBase;
import hms.model.Identifiable;

class RowNameListener4 extends BasinEditorBase {
    final ErosionBuildWashRow owner;

    RowNameListener4(ErosionBuildWashRow erosionBuildWashRow, Identifiable identifiable) {
        super(identifiable);
        this.owner = erosionBuildWashRow;
    }

    @Override
    public void onPropertyChanged(String oldValue, String newValue) {
        // The field is written directly because the row has no name setter, and the event is fired
        // by hand.
        owner.name = newValue;
        owner.changeSupport.firePropertyChange("name", oldValue, newValue);
    }
}
