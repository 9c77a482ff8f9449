/*
 * Listens to a paired data container and, when an inflow diversion table is added, removed or
 * renamed, asks the diversion panel to refresh its table chooser; other table types are ignored.
 */
package hms.gui.basin;

import hms.model.data.PairedData;
import hms.model.data.PairedDataContainer2;
import hms.model.data.PairedDataListener;
import hms.model.data.PairedDataType;

/**
 * Refreshes the diversion panel's table choices when inflow-diversion tables change.
 */
class DiversionTableWatcher extends PairedDataListener {
    final DiversionPanel2 owner;
    private DiversionPanel2 panel;

    DiversionTableWatcher(DiversionPanel2 owner, DiversionPanel2 panel, PairedDataContainer2 controller) {
        super(controller);
        this.owner = owner;
        this.panel = panel;
    }

    void dispose() {
        refresh();
        // After this, flush finds a null panel and its catch drops the event.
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

    /**
     * The catch swallows a null data or a null type as well, not only a released panel.
     */
    private void flush(PairedData data) {
        try {
            if (data.getType().equals(PairedDataType.INFLOW_DIVERSION_TABLE)) {
                panel.refreshChooser();
            }
        } catch (NullPointerException e) {
        } // indicates we were released
    }
}
