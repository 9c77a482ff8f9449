package hms.gui.datasource;

import hms.model.data.TimestampListener;
import hms.model.data.grid.CropGrid;

/**
 * Follows the linked grid: a rename renames the grid data source entry.
 */
class ExplorerNode extends TimestampListener {

    final GridDataSource owner;

    ExplorerNode(GridDataSource owner, CropGrid grid) {
        super(grid);
        this.owner = owner;
    }

    @Override
    public void onNameChanged(String name) {
        owner.setName(name);
    }
}
