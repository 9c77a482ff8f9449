/*
 * Receives add, remove and rename events from a paired-data container and, for diameter-percent
 * tables only, asks the sediment parameters panel to schedule its dialog. After stopWatching
 * clears the panel, each event ends in a NullPointerException that is swallowed.
 */
package hms.gui.basin;

import hms.model.data.PairedData;
import hms.model.data.PairedDataContainer2;
import hms.model.data.PairedDataListener;
import hms.model.data.PairedDataType;

/**
 * Reloads the sediment parameters panel's grade curve choices when a diameter-percent table is
 * added, removed or renamed.
 */
class ParamsTableWatcher extends PairedDataListener {
    /**
     * Kept for the listener's whole life; stopWatching clears only panel.
     */
    final BasinParametersPanel owner;
    private BasinParametersPanel panel;

    ParamsTableWatcher(BasinParametersPanel owner, BasinParametersPanel panel, PairedDataContainer2 store) {
        super(store);
        this.owner = owner;
        this.panel = panel;
    }

    void stopWatching() {
        refresh();
        panel = null;
    }

    @Override
    public void onPairedDataAdded(PairedData data) {
        reload(data);
    }

    @Override
    public void onPairedDataRemoved(PairedData data) {
        reload(data);
    }

    @Override
    public void onPairedDataRenamed(String oldName, PairedData data) {
        reload(data);
    }

    /**
     * All three events take this path. A null data or null type also throws a NullPointerException
     * here, which the catch swallows.
     */
    private void reload(PairedData data) {
        try {
            if (data.getType().equals(PairedDataType.DIAMETER_PERCENT_TABLE)) {
                panel.scheduleDialog();
            }
        } catch (NullPointerException e) {
        } // stopped
    }
}
