/*
 * Watches a paired-data container and calls the options panel's flushEdfTable when a stage-flow
 * table is added, removed or renamed. Other table types are ignored.
 */
package hms.gui.basin;

import hms.model.data.PairedData;
import hms.model.data.PairedDataContainer2;
import hms.model.data.PairedDataListener;
import hms.model.data.PairedDataType;

/**
 * Rebuilds the options panel's elevation-discharge table choices when such tables change.
 */
class TableWatcher extends PairedDataListener {
    final ElementOptionsPanel owner;
    private ElementOptionsPanel panel;

    TableWatcher(ElementOptionsPanel owner, ElementOptionsPanel panel, PairedDataContainer2 controller) {
        super(controller);
        this.owner = owner;
        this.panel = panel;
    }

    void dispose() {
        refresh();
        // After dispose the panel is null, so a late event that reaches flush ends in the caught
        // NullPointerException and never touches the panel.
        panel = null;
    }

    @Override
    public void onPairedDataAdded(PairedData data) {
        flush(data);
    }

    @Override
    public void onPairedDataRemoved(PairedData data) {
        flush(data);
    }

    @Override
    public void onPairedDataRenamed(String oldName, PairedData data) {
        flush(data);
    }

    private void flush(PairedData data) {
        try {
            if (data.getType().equals(PairedDataType.STAGE_FLOW_TABLE)) {
                panel.flushEdfTable();
            }
        } catch (NullPointerException e) {
        } // indicates we were released
    }
}
