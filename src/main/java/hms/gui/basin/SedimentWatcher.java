/*
 * Watches a gage data source and, when a temperature gage is added, removed or renamed, asks the
 * parameters panel to schedule a repaint; other gage types are ignored. stopWatching detaches,
 * then drops the panel.
 */
package hms.gui.basin;

import hms.model.data.gage.DataEntry;
import hms.model.data.gage.DataSource2;
import hms.model.data.gage.GageChangeEvent;
import hms.model.data.gage.GageType;

/**
 * Reloads the sediment parameters panel's temperature gage choices when a temperature gage is
 * added, removed or renamed.
 */
class SedimentWatcher extends GageChangeEvent {
    final BasinParametersPanel owner;
    private BasinParametersPanel panel;

    SedimentWatcher(BasinParametersPanel owner, BasinParametersPanel panel, DataSource2 gages) {
        super(gages);
        this.owner = owner;
        this.panel = panel;
    }

    void stopWatching() {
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
            // Calling equals on the constant makes a null gage type a plain mismatch; a null panel
            // still throws and is caught.
            if (GageType.TEMPERATURE_GAGE.equals(entry.getGageType())) {
                panel.scheduleRepaint();
            }
        } catch (NullPointerException e) {
        } // stopped
    }
}
