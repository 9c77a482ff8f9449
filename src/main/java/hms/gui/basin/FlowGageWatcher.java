/*
 * Watches a data source's gage entries and, on any add, remove or rename, has the options panel
 * rebuild only the gage lists that match the entry's type. Flow, sediment load and snow water
 * equivalent gages each flush one list, and stage gages flush two. Entries of any other gage type
 * are ignored.
 */
package hms.gui.basin;

import hms.model.data.gage.DataEntry;
import hms.model.data.gage.DataSource2;
import hms.model.data.gage.GageChangeEvent;
import hms.model.data.gage.GageType;

/**
 * Rebuilds the options panel's gage choices when the project's gages are added, removed or
 * renamed.
 */
class FlowGageWatcher extends GageChangeEvent {
    final ElementOptionsPanel owner;
    private ElementOptionsPanel panel;

    FlowGageWatcher(ElementOptionsPanel owner, ElementOptionsPanel panel, DataSource2 ds) {
        super(ds);
        this.owner = owner;
        this.panel = panel;
    }

    /**
     * After this the panel is null, so a late event ends in the swallowed NullPointerException.
     */
    void dispose() {
        detach();
        panel = null;
    }

    @Override
    public void onAdded(DataEntry entry) {
        flush(entry);
    }

    @Override
    public void onRemoved(DataEntry entry) {
        flush(entry);
    }

    @Override
    public void onRenamed(String oldName, DataEntry entry) {
        flush(entry);
    }

    private void flush(DataEntry entry) {
        try {
            // The entry is read inside the try as well, so a null entry or a null type is
            // swallowed the same way.
            GageType type = entry.getGageType();
            if (type.equals(GageType.FLOW_GAGE)) {
                panel.flushFlowGage();
            } else if (type.equals(GageType.STAGE_GAGE)) {
                // The pool elevation row also lists stage gages.
                panel.flushStageGage();
                panel.flushPoolGage();
            } else if (type.equals(GageType.SEDIMENT_LOAD)) {
                panel.flushSedimentGage();
            } else if (type.equals(GageType.SWE_GAGE)) {
                panel.flushSweGage();
            }
        } catch (NullPointerException e) {
        } // indicates we were released
    }
}
