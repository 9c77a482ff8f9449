package hms.gui.evapotranspiration;

import hms.model.data.PairedData;
import hms.model.data.PairedDataContainer2;
import hms.model.data.PairedDataListener;

/**
 * Provides a listener that refreshes Table data. Used to refresh data when paired data is added, removed or renamed.
 *
 */
class RefreshingDataListener extends PairedDataListener {

    /**
     * Parent {@link EtTableView}
     */
    final EtTableView owner;

    /**
     * Registers on the given container through the superclass; every add, remove or rename there
     * then triggers a full refresh of the owner table.
     */
    RefreshingDataListener(EtTableView owner, PairedDataContainer2 container) {
        super(container);
        this.owner = owner;
    }

    @Override
    public void onPairedDataAdded(PairedData pd) {
        // Passes true to refresh; the same call is made for add, remove and rename, so no event is
        // handled more narrowly than the others.
        owner.refresh();
    }

    @Override
    public void onPairedDataRemoved(PairedData pd) {
        owner.refresh();
    }

    @Override
    public void onPairedDataRenamed(String s, PairedData pd) {
        owner.refresh();
    }
}
