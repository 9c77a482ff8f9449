/*
 * Keeps a GreenAmptRow's name in step with its subbasin, writing the new name into the row and
 * firing "name" from the row's own change support.
 */
package hms.gui.basin.table;

import hms.model.BasinEditorBase;
import hms.model.Identifiable;

class RowNameListener extends BasinEditorBase {

    final GreenAmptRow row;

    RowNameListener(GreenAmptRow row, Identifiable id) {
        super(id);
        this.row = row;
    }

    @Override
    public void onPropertyChanged(String oldValue, String newValue) {
        row.name = newValue;
        row.propertySupport.firePropertyChange("name", oldValue, newValue);
    }
}
