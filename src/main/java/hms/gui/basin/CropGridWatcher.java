package hms.gui.basin;

import hms.model.data.grid.CropGrid;
import hms.model.data.grid.DataListener;
import hms.model.data.grid.DataSetCollection;

/**
 * Reloads the canopy panel's crop coefficient grid choices when a grid is added, removed, renamed
 * or replaced. After detach the callbacks are dropped.
 */
class CropGridWatcher extends DataListener {
    final CanopyPanel owner;
    private CanopyPanel panel;

    CropGridWatcher(CanopyPanel owner, CanopyPanel panel, DataSetCollection grids) {
        super(grids);
        this.owner = owner;
        this.panel = panel;
    }

    @Override
    public void detach() {
        super.detach();
        panel = null;
    }

    @Override
    public void onGridAdded(CropGrid grid) {
        refresh();
    }

    @Override
    public void onGridRemoved(CropGrid grid) {
        refresh();
    }

    @Override
    public void onGridRenamed(String oldName, CropGrid grid) {
        refresh();
    }

    @Override
    public void onGridReplaced(CropGrid oldGrid, CropGrid newGrid) {
        refresh();
    }

    private void refresh() {
        try {
            panel.refreshCropGridView();
        } catch (NullPointerException e) {
        } // detached
    }
}
