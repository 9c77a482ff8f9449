package hms.gui.basin;

import hms.model.data.gage.DataEntry;
import hms.model.data.gage.DataSource2;
import hms.model.data.gage.GageChangeEvent;
import hms.model.data.gage.GageType;

/**
 * Follows the project's precipitation gages for the met gage table: a new gage is added to the
 * met's gage data (syncGages) and the table is refreshed; removals and renames refresh it.
 */
class GageRegistryListener extends GageChangeEvent {
    final MetGagesPanel owner;
    private MetGagesPanel panel;

    GageRegistryListener(MetGagesPanel owner, MetGagesPanel panel, DataSource2 gages) {
        super(gages);
        this.owner = owner;
        this.panel = panel;
    }

    /** Stops listening; later events find no panel. */
    void dispose() {
        detach();
        panel = null;
    }

    @Override
    public void onAdded(DataEntry entry) {
        if (panel != null && GageType.PRECIP_GAGE.equals(entry.getGageType())) {
            MetGagesPanel.syncGages(panel.dataSet);
            panel.refreshLater();
        }
    }

    @Override
    public void onRemoved(DataEntry entry) {
        if (panel != null && GageType.PRECIP_GAGE.equals(entry.getGageType())) {
            panel.refreshLater();
        }
    }

    @Override
    public void onRenamed(String oldName, DataEntry newData) {
        if (panel != null && GageType.PRECIP_GAGE.equals(newData.getGageType())) {
            panel.refreshLater();
        }
    }
}
