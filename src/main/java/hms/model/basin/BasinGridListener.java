package hms.model.basin;

import hms.model.data.PairedData;
import hms.model.data.PairedDataContainer2;
import hms.model.data.PairedDataListener;

import java.util.logging.Level;

/**
 * Listens for changes to paired data used by the basin model.
 */
class BasinGridListener extends PairedDataListener {

    /**
     * Basin associated with this basinListerner.
     **/
    final BasinModel3 owner;

    /**
     * Constructor to process change events from a paired data container used by the basin model.
     *
     * @param basin The basin object used as the parent to message
     * to other models as appropriate.
     * @param container A paired data container to be considered.
     */
    public BasinGridListener(BasinModel3 basin, PairedDataContainer2 container) {
        super(container);
        this.owner = basin;
    }

    /**
     * Detaches this listener from its container.
     */
    @Override
    public void detach() {
        super.detach();
    }

    /**
     * Override performed when a paired data object is removed from the container.
     *
     * @param pDataObj The paired data object removed from the container.
     */
    @Override
    public void onPairedDataRemoved(PairedData pDataObj) {
        try {
            // Paired data is referenced by its pattern name together with its type. A
            // NullPointerException during the update is logged, not propagated to the container.
            BasinModel2 lock = this.owner.acquireModel();

            try {
                /* Update data references to the removed data object */
                lock.removeDataReference(pDataObj.getPatternName(), pDataObj.getType());
            } finally {
                this.owner.release();
            }
        } catch (NullPointerException ex) {
            BasinModel3.LOGGER.log(Level.WARNING, ex, ex::getMessage);
        }
    }

    /**
     * Override performed when a paired data object's name is changed.
     *
     * @param oldName The previous name of the dataset item.
     * @param pData The renamed paired data object.
     */
    @Override
    public void onPairedDataRenamed(String oldName, PairedData pData) {
        try {
            // The old name locates existing references, which are renamed to the current pattern
            // name. Acquire and release bracket the change, as in removal.
            BasinModel2 lock = this.owner.acquireModel();

            try {
                /* Update data references to the renamed record */
                lock.renameDataReference(oldName, pData.getPatternName(), pData.getType());
            } finally {
                this.owner.release();
            }
        } catch (NullPointerException ex) {
            BasinModel3.LOGGER.log(Level.WARNING, ex, ex::getMessage);
        }
    }
}
