package hms.gui.basin;

import hms.model.met.MetEventHandler;
import hms.model.met.MetModel;
import hms.model.met.SubbasinMet;

/**
 * Rebuilds the specified average panel's rows when a subbasin is added to or removed from the
 * met model. After dispose the callbacks are dropped.
 */
class RowSyncListener extends MetEventHandler {
    final SubbasinGagePanel owner;
    private SubbasinGagePanel panel;

    RowSyncListener(SubbasinGagePanel owner, SubbasinGagePanel panel, MetModel model) {
        super(model);
        this.owner = owner;
        this.panel = panel;
    }

    void dispose() {
        detach();
        panel = null;
    }

    @Override
    public void handleRecord(SubbasinMet data) {
        try {
            panel.reload();
        } catch (NullPointerException e) {
        } // disposed
    }

    @Override
    public void handleRecordEnd(SubbasinMet data) {
        try {
            panel.reload();
        } catch (NullPointerException e) {
        } // disposed
    }

    @Override
    public void handlePair(String oldName, String newName) {
        try {
            panel.reload();
        } catch (NullPointerException e) {
        } // disposed
    }
}
