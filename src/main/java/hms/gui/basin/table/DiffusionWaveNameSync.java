/*
 * Passes renames of the watched basin on to the owning row: it overwrites the row's name and fires
 * a "name" property change carrying the old and new names.
 */
package hms.gui.basin.table;

import hms.model.BasinEditorBase;
import hms.model.Identifiable;

class DiffusionWaveNameSync extends BasinEditorBase{
    final DiffusionWaveModel owner;

    DiffusionWaveNameSync(DiffusionWaveModel owner, Identifiable basin) {
        super(basin);
        this.owner = owner;
    }

    @Override
    public void onPropertyChanged(String oldValue, String newValue) {
        owner.name = newValue;
        owner.changeSupport.firePropertyChange("name", oldValue, newValue);
    }
}
