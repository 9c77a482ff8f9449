package hms.gui.choice;

import hms.model.data.grid.CropGrid;
import hms.model.data.grid.DataListener;
import hms.model.data.grid.DataSetCollection;

/**
 * Keeps the grid choices of a GridOptionsComboBox current as grids are added to or renamed in the
 * project's grid data.
 */
class ExplorerTreeModel extends DataListener {
    final GridOptionsComboBox owner;

    ExplorerTreeModel(GridOptionsComboBox owner, DataSetCollection grids) {
        super(grids);
        this.owner = owner;
    }

    @Override
    public void onGridAdded(CropGrid grid) {
        owner.onGridAdded(grid);
    }

    @Override
    public void onGridRenamed(String oldName, CropGrid grid) {
        owner.onGridRenamed(grid, oldName);
    }
}
