package hms.gui.basin;

import hms.model.data.gage.DataEntry;
import hms.model.data.gage.DataSource2;
import hms.model.data.gage.GageChangeEvent;

/**
 * Rebuilds the 2-D connection editor's flow and stage gage choices when a gage is added, removed
 * or renamed in the project.
 */
class TwoDGageWatcher extends GageChangeEvent {
    final TwoDConnectionEditor owner;
    private TwoDConnectionEditor panel;

    TwoDGageWatcher(TwoDConnectionEditor owner, TwoDConnectionEditor panel, DataSource2 gages) {
        super(gages);
        this.owner = owner;
        this.panel = panel;
    }

    void dispose() {
        detach();
        panel = null;
    }

    private void refreshGages() {
        if (panel != null) {
            panel.refreshFlowGages();
            panel.refreshStageGages();
        }
    }

    @Override
    public void onAdded(DataEntry entry) {
        refreshGages();
    }

    @Override
    public void onRemoved(DataEntry entry) {
        refreshGages();
    }

    @Override
    public void onRenamed(String oldName, DataEntry newData) {
        refreshGages();
    }
}
