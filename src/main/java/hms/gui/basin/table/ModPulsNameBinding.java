/*
 * Keeps a ModPulsRow's name following its basin element: on each property change it stores the new
 * value and fires a "name" event with the old and new values.
 */
package hms.gui.basin.table;

import hms.model.BasinEditorBase;
import hms.model.Identifiable;

class ModPulsNameBinding extends BasinEditorBase {

    final ModPulsRow owner;

    ModPulsNameBinding(ModPulsRow row, Identifiable identifiable) {
        super(identifiable);
        owner = row;
    }

    @Override
    public void onPropertyChanged(String oldValue, String newValue) {
        owner.name = newValue;
        owner.propertyChangeSupport.firePropertyChange("name", oldValue, newValue);
    }
}
