package hms.gui.basin;

import hms.model.data.gage.DataEntry;
import hms.model.data.gage.DataSource2;
import hms.model.data.gage.GageChangeEvent;
import hms.model.data.gage.GageType;

/**
 * Refreshes the specified average panel's gage choices when a precipitation gage is added,
 * removed or renamed. After dispose the callbacks are dropped.
 */
class DataWatcher extends GageChangeEvent {
    final SubbasinGagePanel owner;
    private SubbasinGagePanel panel;

    DataWatcher(SubbasinGagePanel owner, SubbasinGagePanel panel, DataSource2 gages) {
        super(gages);
        this.owner = owner;
        this.panel = panel;
    }

    void dispose() {
        detach();
        panel = null;
    }

    @Override
    public void onAdded(DataEntry entry) {
        refresh(entry);
    }

    @Override
    public void onRemoved(DataEntry entry) {
        refresh(entry);
    }

    @Override
    public void onRenamed(String oldName, DataEntry entry) {
        refresh(entry);
    }

    private void refresh(DataEntry entry) {
        try {
            if (GageType.PRECIP_GAGE.equals(entry.getGageType())) {
                panel.refreshGageChoices();
            }
        } catch (NullPointerException e) {
        } // disposed
    }
}
