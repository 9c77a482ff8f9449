package hms.model.basin;

import hms.model.data.gage.DataEntry;
import hms.model.data.gage.DataEntryListener;

/**
 * Listens to a data entry referenced by the basin model.
 */
class SGraphTransform extends DataEntryListener implements Releasable {
    /** Basin associated with this basinListerner.**/
    final BasinModel3 owner;

    /**
     * Constructor to process change events from a data entry owned by the basin model.
     *
     * @param basin The basin object used as the parent to message
     * to other models as appropriate.
     * @param gage A gage source entry to be considered.
     */
    public SGraphTransform(BasinModel3 basin, DataEntry gage) {
        // Keeps the owning basin alongside the entry listener. Release only delegates to
        // DataEntryListener, and the final owner reference stays set.
        super(gage);
        this.owner = basin;
    }

    /**
     * Releases this listener.
     */
    @Override
    public void release() {
        super.detach();
    }
}
