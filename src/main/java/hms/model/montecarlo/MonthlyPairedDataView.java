package hms.model.montecarlo;

import hms.model.data.DataRecord;
import hms.model.data.PairedDataView;

/**
 * Watches the paired data record referenced by one month of a
 * {@link MonthlySamplingMethod}. Any change to the record marks the owning
 * parameter as updated.
 */
class MonthlyPairedDataView extends PairedDataView {
    /**
     * Each data change only marks the owning spec updated; the changed values are not read here.
     */
    private MonthlySamplingMethod owner;

    MonthlyPairedDataView(MonthlySamplingMethod mc, DataRecord model) {
        super(model);
        this.owner = mc;
    }

    /**
     * Clearing the owner means a released view no longer keeps the sampling method reachable.
     */
    @Override
    public void release() {
        super.release();
        this.owner = null;
    }

    @Override
    public void clearAll() {
        this.owner.getSpec().update();
    }

    @Override
    public void setDescription(String newDescription) {
        this.owner.getSpec().update();
    }

    @Override
    public void setUnits(String newUnits) {
        this.owner.getSpec().update();
    }

    @Override
    public void setNameAndDescription(String newName, String newDescription) {
        this.owner.getSpec().update();
    }

    @Override
    public void setUnitSystem(int newUnitSystem) {
        this.owner.getSpec().update();
    }
}
