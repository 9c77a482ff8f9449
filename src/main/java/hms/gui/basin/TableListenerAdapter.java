/*
 * Listens to a paired-data container and asks the sediment panel to refresh its display when a
 * diameter-percent table is added, removed or renamed; other table types are ignored. After
 * refresh() clears the owner, each callback skips the panel through its null check.
 */
package hms.gui.basin;

import hms.model.data.PairedData;
import hms.model.data.PairedDataContainer2;
import hms.model.data.PairedDataListener;
import hms.model.data.PairedDataType;

class TableListenerAdapter extends PairedDataListener {

    private BasinSedimentPanel owner;

    public TableListenerAdapter(BasinSedimentPanel owner, PairedDataContainer2 observable) {
        super(observable);
        this.owner = owner;
    }

    /**
     * Acts as teardown here: once the owner is null, every event below skips the panel.
     */
    @Override
    public void refresh() {
        super.refresh();
        owner = null;
    }

    @Override
    public void onPairedDataAdded(PairedData p) {
        try {
            // A null table or a null type throws NullPointerException here, which is caught, so
            // such events are ignored.
            if (p.getType().equals(PairedDataType.DIAMETER_PERCENT_TABLE)) {
                if (owner != null) {
                    owner.refreshDisplay();
                }
            }
        } catch (NullPointerException e) {
            //no big deal
        }
    }

    @Override
    public void onPairedDataRemoved(PairedData p) {
        try {
            if (p.getType().equals(PairedDataType.DIAMETER_PERCENT_TABLE)) {
                if (owner != null) {
                    owner.refreshDisplay();
                }
            }
        } catch (NullPointerException e) {
            //not a big deal
        }
    }

    /**
     * The old name is not used; only the table's type decides whether to refresh.
     */
    @Override
    public void onPairedDataRenamed(String s, PairedData p) {
        try {
            if (p.getType().equals(PairedDataType.DIAMETER_PERCENT_TABLE)) {
                if (owner != null) {
                    owner.refreshDisplay();
                }
            }
        } catch (NullPointerException e) {
            //not a big deal
        }
    }

}
