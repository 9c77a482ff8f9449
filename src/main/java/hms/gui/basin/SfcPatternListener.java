/*
 * Reloads the constant flow panel's pattern choices when the watched paired data store adds,
 * removes or renames an entry of type percent pattern. Entries of any other type are ignored. All
 * three callbacks go through one filter, which asks the panel to refresh its patterns later.
 */
package hms.gui.basin;

import hms.model.data.PairedData;
import hms.model.data.PairedDataContainer2;
import hms.model.data.PairedDataListener;
import hms.model.data.PairedDataType;

/**
 * Reloads the constant flow panel's pattern choices when a percent pattern is added, removed or
 * renamed.
 */
class SfcPatternListener extends PairedDataListener {
    final SfcPanel owner;
    private SfcPanel panel;

    SfcPatternListener(SfcPanel owner, SfcPanel panel, PairedDataContainer2 store) {
        super(store);
        this.owner = owner;
        this.panel = panel;
    }

    @Override
    public void refresh() {
        super.refresh();
        // With the panel cleared, a later callback throws inside reload and the catch drops it.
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

    private void reload(PairedData data) {
        try {
            if (data.getType().equals(PairedDataType.PERCENT_PATTERN)) {
                panel.refreshPatternsLater();
            }
        } catch (NullPointerException e) {
        } // released
    }
}
