/*
 * Relays a CropGrid's name, description and time changes to the owning GriddedTemperatureIndexSnow
 * as one onGridChanged call. release drops the owner reference after the base release.
 */
package hms.model.basin.snow;

import hms.model.data.grid.CropGrid;
import hms.model.data.grid.GridModelListener;

class ForwardingListener extends GridModelListener {

    private GriddedTemperatureIndexSnow owner;

    public ForwardingListener(GriddedTemperatureIndexSnow parent, CropGrid grid) {
        super(grid);
        owner = parent;
    }

    @Override
    public void release() {
        super.release();
        // Cleared after super.release() so the listener no longer holds the owner.
        owner = null;
    }

    @Override
    public void onNameChanged(String newName) {
        owner.onGridChanged();
    }

    @Override
    public void onDescriptionChanged(String newDesc) {
        owner.onGridChanged();
    }

    @Override
    public void onTimeChanged(String newStart, String newEnd) {
        owner.onGridChanged();
    }
}
