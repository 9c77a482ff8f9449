/*
 * Keeps a StorageModel's maximum storage grid name in step with project grid changes. Removing a
 * storage capacity grid with that name clears the field, and renaming a grid with that name
 * carries the new name over.
 */
package hms.gui.basin.table;

import hms.model.ModelBase;
import hms.model.data.grid.CropGrid;
import hms.model.data.grid.DataListener;
import hms.model.data.grid.DataType;

class StorageDataListener extends DataListener {

    final StorageModel owner;

    StorageDataListener(StorageModel m, ModelBase model) {
        super(model);
        owner = m;
    }

    @Override
    public void onGridRemoved(CropGrid oldCropGrid) {
        // Both conditions must hold, so a removed grid of another data type with the same name
        // leaves the field alone.
        if (oldCropGrid.getDataType().equals(DataType.STORAGE_CAPACITY) &&
                owner.maximumStorageGrid.equals(oldCropGrid.getName())) {
            owner.setMaximumStorageGrid("");
        }
    }

    @Override
    public void onGridRenamed(String oldName, CropGrid newGrid) {
        // Unlike removal, the rename check compares only the name, not the data type.
        if (owner.maximumStorageGrid.equals(oldName)) {
            owner.setMaximumStorageGrid(newGrid.getName());
        }
    }
}
