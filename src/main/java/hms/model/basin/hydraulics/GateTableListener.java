/*
 * Forwards each change to a watched elevation-discharge table to the owning gate, which reports it
 * to its basin through notifyBasinChanged. The gate creates one listener per resolved table and
 * detaches it when the table name changes or the lookup is repeated.
 */
package hms.model.basin.hydraulics;

import hms.model.data.DataObserver;
import hms.model.data.PairedDataView;

/**
 * Tells the owner's basin about any change to an elevation-discharge table.
 */
class GateTableListener extends PairedDataView {

    private ControlledElement owner;

    public GateTableListener(ControlledElement owner, DataObserver table) {
        super(table);
        this.owner = owner;
    }

    /**
     * Break the listener connection
     */
    @Override
    public void detach() {
        super.detach();
        // Dropping the owner releases the gate; the callbacks below read the owner, so they expect
        // to run only before detach.
        this.owner = null;
    }

    @Override
    public void clearAll() {
        this.owner.notifyBasinChanged();
    }

    @Override
    public void setDescription(String description) {
        this.owner.notifyBasinChanged();
    }

    @Override
    public void setUnits(String units) {
        this.owner.notifyBasinChanged();
    }

    @Override
    public void setNameAndDescription(String name, String description) {
        this.owner.notifyBasinChanged();
    }

    @Override
    public void setUnitSystem(int element) {
        this.owner.notifyBasinChanged();
    }
}
