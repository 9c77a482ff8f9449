package hms.gui.basin;

import hms.model.met.gridded.WeightedGagesListener;
import hms.model.met.gridded.WeightedGagesMethod;

/**
 * Rebuilds the met gage table when the weighted gages method switches indexing or depth
 * override, since either changes the table's columns.
 */
class GageRecordListener extends WeightedGagesListener {
    final MetGagesPanel owner;
    private MetGagesPanel panel;

    GageRecordListener(MetGagesPanel owner, MetGagesPanel panel, WeightedGagesMethod method) {
        super(method);
        this.owner = owner;
        this.panel = panel;
    }

    @Override
    public void dispose() {
        super.dispose();
        panel = null;
    }

    @Override
    public void onUseIndexingChanged(boolean indexing) {
        if (panel != null) {
            panel.reload();
        }
    }

    @Override
    public void onAllowDepthOverrideChanged(boolean depth) {
        if (panel != null) {
            panel.reload();
        }
    }
}
