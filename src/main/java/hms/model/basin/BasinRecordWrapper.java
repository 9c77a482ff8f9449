package hms.model.basin;

import hms.model.data.grid.CropGrid;
import hms.model.data.grid.GridModelListener;

/**
 * Listens to a grid referenced by the basin model.
 */
class BasinRecordWrapper extends GridModelListener implements Releasable {

    /**
     * Basin associated with this basinListerner.
     **/
    final BasinModel3 owner;

    /**
     * Constructor to process change events from a grid owned by the basin model.
     *
     * @param model The basin object used as the parent to message
     * to other models as appropriate.
     * @param grid A grid to be considered.
     */
    public BasinRecordWrapper(BasinModel3 model, CropGrid grid) {
        // Keeps the owning basin alongside the grid listener. Release only delegates to
        // GridModelListener, and the final owner reference stays set.
        super(grid);
        this.owner = model;
    }

    /**
     * Releases this listener.
     */
    @Override
    public void release() {
        super.detach();
    }
}
