/*
 * Mirrors renames of the subbasin element into an SmaRow's name and fires a "name" change for the
 * row's listeners.
 */
package hms.gui.basin.table;

import hms.model.BasinEditorBase;
import hms.model.Identifiable;

class SmaRowNameListener extends BasinEditorBase {
    final SmaRow row;

    SmaRowNameListener(SmaRow row, Identifiable basin) {
        super(basin);
        this.row = row;
    }

    @Override
    public void onPropertyChanged(String oldValue, String newValue) {
        // handle name change
        row.name = newValue;
        row.changeSupport.firePropertyChange("name", oldValue, newValue);
    }
}
