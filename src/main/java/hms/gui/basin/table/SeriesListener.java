package hms.gui.basin.table;

import hms.model.ModelBase;
import hms.model.data.grid.CropGrid;
import hms.model.data.grid.DataListener;

/**
 * Ends any cell edit in the owning panel when a grid is added, removed or renamed, so no edit
 * stays open across a change to the grid data.
 */
class SeriesListener extends DataListener {

    final BaseTablePanel owner;

    SeriesListener(BaseTablePanel owner, ModelBase gridContainer2) {
        super(gridContainer2);
        this.owner = owner;
    }

    @Override
    public void onGridAdded(CropGrid child) {
        owner.stopEditing(true);
    }

    @Override
    public void onGridRemoved(CropGrid child) {
        owner.stopEditing(true);
    }

    @Override
    public void onGridRenamed(String oldName, CropGrid grid) {
        owner.stopEditing(true);
    }
}
