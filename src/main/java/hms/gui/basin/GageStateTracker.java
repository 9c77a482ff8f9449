package hms.gui.basin;

import hms.model.data.gage.DataEntry;
import hms.model.data.gage.DataSource2;
import hms.model.data.gage.GageChangeEvent;
import hms.model.data.gage.GageType;

/**
 * Reloads the sediment trap editor's flow gage list when a flow gage is added, removed or renamed.
 */
class GageStateTracker extends GageChangeEvent {

    private BasinEditPanel panel;

    GageStateTracker(BasinEditPanel panel, DataSource2 source) {
        super(source);
        this.panel = panel;
    }

    /**
     * Stops watching the gage data; later events are dropped.
     */
    void dispose() {
        detach();
        panel = null;
    }

    @Override
    public void onAdded(DataEntry entry) {
        try {
            if (entry.getGageType().equals(GageType.FLOW_GAGE)) {
                panel.reloadGages();
            }
        } catch (NullPointerException e) {
        } // disposed
    }

    @Override
    public void onRemoved(DataEntry entry) {
        try {
            if (entry.getGageType().equals(GageType.FLOW_GAGE)) {
                panel.reloadGages();
            }
        } catch (NullPointerException e) {
        } // disposed
    }

    @Override
    public void onRenamed(String oldName, DataEntry entry) {
        try {
            if (entry.getGageType().equals(GageType.FLOW_GAGE)) {
                panel.reloadGages();
            }
        } catch (NullPointerException e) {
        } // disposed
    }
}
