/*
 * Forwards change events from one GriddedDynamicSurface into its StorageModel row, so the row's
 * pending values follow changes made to the surface.
 */
package hms.gui.basin.table;

import hms.ParameterValue;
import hms.model.basin.surface.GriddedDynamicSurface;
import hms.model.basin.surface.GriddedDynamicSurfaceListener;

class StorageBasinListener extends GriddedDynamicSurfaceListener {

    final StorageModel owner;

    StorageBasinListener(StorageModel m, GriddedDynamicSurface surface) {
        // Java 17 needs the super call first; the field is assigned right after it.
        super(surface);
        owner = m;
    }

    @Override
    public void onInitialStorageChanged(ParameterValue newValue) {
        // The value is stored as text, the same form the StorageModel constructor reads from the
        // surface.
        owner.setInitialStorage(newValue.toString());
    }

    @Override
    public void onMaximumStorageGridChanged(String newValue) {
        owner.setMaximumStorageGrid(newValue);
    }

    @Override
    public void onReset() {
        // On reset, the infiltration limit label is read back from the surface.
        owner.setInfiltrationLimit(owner.storage.getInfiltrationLimit().getLabel());
    }
}
