package hms.model.basin;

import hms.model.data.gage.DataEntry;
import hms.model.data.gage.DataSource2;
import hms.model.data.gage.GageChangeEvent;

import java.util.logging.Level;

/**
 * Listens for changes to the basin model.
 */
class BasinDataListener extends GageChangeEvent {
    /** Basin associated with this basinListerner.**/
    final BasinModel3 owner;

    /**
     * Class constructor.
     *
     * @param basin The basinModel3.
     * @param dsm The dataSource2.
     */
    public BasinDataListener(BasinModel3 basin, DataSource2 dsm) {
        super(dsm);
        this.owner = basin;
    }

    /**
     * Detaches the DataSourceListener from its DataSourceModel.
     */
    @Override
    public void detach() {
        super.detach();
    }

    /**
     * Override performed when a DataEntry is removed from the DataSourceModel.
     *
     * @param e The DataEntry removed from the DataSourceModel.
     */
    @Override
    public void onRemoved(DataEntry e) {
        try {
            // The basin model is acquired for the update and released afterwards. A
            // NullPointerException anywhere in the update is logged rather than passed back to the
            // data source.
            BasinModel2 lock = this.owner.acquireModel();

            try {
                /* Update gage references to the removed record */
                lock.removeDataReference(e.getName(), e.getGageType());
            } finally {
                this.owner.release();
            }
        } catch (NullPointerException ex) {
            BasinModel3.LOGGER.log(Level.WARNING, ex, ex::getMessage);
        }
    }

    /**
     * Override performed when a DataEntry's name is changed.
     *
     * @param oldName The previous name of the gage item.
     * @param gage The renamed DataEntry.
     */
    @Override
    public void onRenamed(String oldName, DataEntry gage) {
        try {
            // References are renamed from the old name to the entry's current name, matched by
            // gage type.
            BasinModel2 lock = this.owner.acquireModel();

            try {
                /* Update gage references to the renamed record */
                lock.renameDataReference(oldName, gage.getName(), gage.getGageType());
            } finally {
                this.owner.release();
            }
        } catch (NullPointerException ex) {
            BasinModel3.LOGGER.log(Level.WARNING, ex, ex::getMessage);
        }
    }
}
