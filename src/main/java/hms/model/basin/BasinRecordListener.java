package hms.model.basin;

import hms.model.data.grid.CropGrid;
import hms.model.data.grid.DataListener;
import hms.model.data.grid.DataSetCollection;

import java.util.logging.Level;

/**
 * Listens for changes to the basin model.
 */
class BasinRecordListener extends DataListener {
    /** Basin associated with this basinListerner.**/
    final BasinModel3 owner;

    /**
     * Constructor for mapping GridListeners to the grid models owned by the model.
     *
     * @param basin The model owning the CropGrid models.
     * @param dsm Grid Manager holding the listener
     * referenced by the grid model.
     */
    public BasinRecordListener(BasinModel3 basin, DataSetCollection dsm) {
        super(dsm);
        this.owner = basin;
    }

    /**
     * Detaches the GridModelListener from its CropGrid.
     */
    @Override
    public void detach() {
        super.detach();
    }

    /**
     * Override performed when a CropGrid is removed from the GridManager.
     *
     * @param grid The CropGrid removed from the GridManager.
     */
    @Override
    public void onGridRemoved(CropGrid grid) {
        try {
            // This follows the same pattern as gage removal: acquire the basin model, drop
            // references matched by grid name and type, then release. A NullPointerException is
            // only logged.
            BasinModel2 lock = this.owner.acquireModel();

            /* Update grid references to the removed record */
            try {
                lock.removeDataReference(grid.getName(), grid.getType());
            } finally {
                this.owner.release();
            }
        } catch (NullPointerException ex) {
            BasinModel3.LOGGER.log(Level.WARNING, ex, ex::getMessage);
        }
    }

    /**
     * Override performed when a CropGrid's name is changed.
     *
     * @param oldName The previous name of the grid item.
     * @param grid The renamed CropGrid.
     */
    @Override
    public void onGridRenamed(String oldName, CropGrid grid) {
        try {
            // The old name locates the existing references, and the grid's current name and type
            // replace them. A NullPointerException is logged, not propagated to the grid manager.
            BasinModel2 lock = this.owner.acquireModel();

            /* Update grid references to the renamed record */
            try {
                lock.renameDataReference(oldName, grid.getName(), grid.getType());
            } finally {
                this.owner.release();
            }
        } catch (NullPointerException ex) {
            BasinModel3.LOGGER.log(Level.WARNING, ex, ex::getMessage);
        }
    }
}
