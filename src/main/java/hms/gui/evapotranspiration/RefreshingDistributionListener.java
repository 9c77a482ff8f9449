package hms.gui.evapotranspiration;

import hms.model.ModelBase;
import hms.model.data.grid.CropGrid;
import hms.model.data.grid.DataListener;

/**
 * Provides a listener that refreshes Table data. Used to refresh data when grid data is added, removed or renamed.
 *
 */
class RefreshingDistributionListener extends DataListener {

    /** Parent {@link EtTableView} */
    final EtTableView owner;

    /**
     * Registers on the given model through the superclass; every grid add, remove or name change
     * then refreshes the owner table.
     */
    RefreshingDistributionListener(EtTableView owner, ModelBase model) {
        super(model);
        this.owner = owner;
    }

    @Override
    public void onGridAdded(CropGrid pd) {
        // All three grid events map to the same full refresh with true, whatever grid changed.
        owner.refresh();
    }

    @Override
    public void onGridRemoved(CropGrid pd) {
        owner.refresh();
    }

    @Override
    public void onGridRenamed(String oldName, CropGrid pd) {
        owner.refresh();
    }
}
