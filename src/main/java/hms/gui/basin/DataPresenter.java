/*
 * Calls refreshFields on the channel reach panel when a distance-elevation table is added, removed
 * or renamed; other paired data types leave the panel untouched. The call is made directly on the
 * reporting thread and is not queued.
 */
package hms.gui.basin;

import hms.model.data.PairedData;
import hms.model.data.PairedDataContainer2;
import hms.model.data.PairedDataListener;
import hms.model.data.PairedDataType;

/**
 * Reloads the normal depth panel's cross-section choices when a distance-elevation table is
 * added, removed or renamed.
 */
class DataPresenter extends PairedDataListener {
    final ChannelReachPanel owner;
    private ChannelReachPanel panel;

    DataPresenter(ChannelReachPanel owner, ChannelReachPanel panel, PairedDataContainer2 store) {
        super(store);
        this.owner = owner;
        this.panel = panel;
    }

    void dispose() {
        refresh();
        // From here on, any event still delivered reaches the catch in reload and is dropped.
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
            if (data.getType().equals(PairedDataType.DISTANCE_ELEVATION_TABLE)) {
                panel.refreshFields();
            }
        } catch (NullPointerException e) {
        } // disposed
    }
}
