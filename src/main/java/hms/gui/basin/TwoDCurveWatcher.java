/*
 * Sends each add, remove and rename event from the paired data store given to the constructor to
 * the editor's refreshRatingCurves, whatever the item that changed. dispose detaches from the
 * store and then drops the editor.
 */
package hms.gui.basin;

import hms.model.data.PairedData;
import hms.model.data.PairedDataContainer2;
import hms.model.data.PairedDataListener;

/**
 * Rebuilds the 2-D connection editor's rating curve choices when paired data is added, removed or
 * renamed in the project.
 */
class TwoDCurveWatcher extends PairedDataListener {
    final TwoDConnectionEditor owner;
    /**
     * Set to null only by dispose.
     */
    private TwoDConnectionEditor panel;

    TwoDCurveWatcher(TwoDConnectionEditor owner, TwoDConnectionEditor panel, PairedDataContainer2 store) {
        super(store);
        this.owner = owner;
        this.panel = panel;
    }

    void dispose() {
        detach();
        panel = null;
    }

    @Override
    public void onPairedDataAdded(PairedData pairedData) {
        // After dispose, panel is null, so a late event does nothing instead of throwing a
        // NullPointerException.
        if (panel != null) {
            panel.refreshRatingCurves();
        }
    }

    @Override
    public void onPairedDataRemoved(PairedData pairedData) {
        if (panel != null) {
            panel.refreshRatingCurves();
        }
    }

    @Override
    public void onPairedDataRenamed(String oldName, PairedData pairedData) {
        if (panel != null) {
            panel.refreshRatingCurves();
        }
    }
}
