/*
 * Keeps a ClarkTimeAreaRow's name in step with its subbasin. Each property change from the watched
 * element replaces the row's name and republishes it as a "name" event to the row's listeners.
 */
package hms.gui.basin.table;

import hms.model.BasinEditorBase;
import hms.model.Identifiable;

class ClarkTimeAreaRowListener extends BasinEditorBase {
    final ClarkTimeAreaRow owner;

    ClarkTimeAreaRowListener(ClarkTimeAreaRow clarkTimeAreaRow, Identifiable identifiable) {
        super(identifiable);
        this.owner = clarkTimeAreaRow;
    }

    @Override
    public void onPropertyChanged(String oldValue, String newValue) {
        // The field is written directly because the row has no name setter; the event is fired by
        // hand instead.
        owner.name = newValue;
        owner.changeSupport.firePropertyChange("name", oldValue, newValue);
    }
}
