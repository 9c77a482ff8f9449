/*
 * Listens to a paired-data container and makes the owner rebuild its unit hydrograph list when a
 * unit hydrograph table is added, removed or renamed. The owner is held as a BasePanel and cast to
 * UnitHydroPanel on each such event, so it must be a UnitHydroPanel. After refresh() clears it,
 * the cast yields null and the call throws a NullPointerException that is caught.
 */
package hms.gui.basin;

import hms.model.data.PairedData;
import hms.model.data.PairedDataContainer2;
import hms.model.data.PairedDataListener;
import hms.model.data.PairedDataType;

// this listener detects changes that affect the list of unit
// hydrographs in the combo box. A detached owner is ignored.
class UnitHydroTableAdapter extends PairedDataListener {

    private BasePanel owner;

    public UnitHydroTableAdapter(BasePanel owner2, PairedDataContainer2 observable) {
        super(observable);
        this.owner = owner2;
    }

    @Override
    public void refresh() {
        super.refresh();
        // After this, casting the null owner gives null and refreshUnitHydros throws, which the
        // handlers catch.
        owner = null;
    }

    @Override
    public void onPairedDataAdded(PairedData p) {
        try {
            // Tables of any other type are ignored; a null table or null type is swallowed by the
            // catch.
            if (p.getType().equals(PairedDataType.UHG_TABLE)) {
                UnitHydroPanel uh = (UnitHydroPanel) owner;
                uh.refreshUnitHydros();
            }
        } catch (NullPointerException e) {
            //no biggie
        }
    }

    @Override
    public void onPairedDataRemoved(PairedData p) {
        try {
            if (p.getType().equals(PairedDataType.UHG_TABLE)) {
                UnitHydroPanel uh = (UnitHydroPanel) owner;
                uh.refreshUnitHydros();
            }
        } catch (NullPointerException e) {
            //not a big deal
        }
    }

    /**
     * The old name is not used; only the table's type matters.
     */
    @Override
    public void onPairedDataRenamed(String s, PairedData p) {
        try {
            if (p.getType().equals(PairedDataType.UHG_TABLE)) {
                UnitHydroPanel uh = (UnitHydroPanel) owner;
                uh.refreshUnitHydros();
            }
        } catch (NullPointerException e) {
            //not a big deal
        }
    }
}
