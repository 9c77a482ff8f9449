/*
 * Watches a gage data source through its GageChangeEvent base and, for sediment-load gages only,
 * has the panel reload its gage list on each add, remove or rename. detach ends the base's
 * watching and drops the panel, after which events end in the caught NullPointerException.
 */
package hms.gui.basin;

import hms.model.data.gage.DataEntry;
import hms.model.data.gage.DataSource2;
import hms.model.data.gage.GageChangeEvent;
import hms.model.data.gage.GageType;

/**
 * Reloads the sediment trap panel's gage list when a sediment-load gage is added, removed or
 * renamed.
 */
class SedGageTableListener extends GageChangeEvent {

    private SedGradePanel panel;
    final SedGradePanel owner;

    SedGageTableListener(SedGradePanel owner, SedGradePanel panel, DataSource2 source) {
        super(source);
        this.owner = owner;
        this.panel = panel;
    }

    @Override
    public void detach() {
        super.detach();
        panel = null;
    }

    @Override
    public void onAdded(DataEntry entry) {
        try {
            // A null entry or gage type also throws here and is swallowed the same way as a
            // detached panel.
            if (entry.getGageType().equals(GageType.SEDIMENT_LOAD)) {
                panel.reloadSedGage();
            }
        } catch (NullPointerException e) {
        } // detached
    }

    @Override
    public void onRemoved(DataEntry entry) {
        try {
            if (entry.getGageType().equals(GageType.SEDIMENT_LOAD)) {
                panel.reloadSedGage();
            }
        } catch (NullPointerException e) {
        } // detached
    }

    /**
     * The old name is not used; a rename is handled like an add or a removal.
     */
    @Override
    public void onRenamed(String oldName, DataEntry entry) {
        try {
            if (entry.getGageType().equals(GageType.SEDIMENT_LOAD)) {
                panel.reloadSedGage();
            }
        } catch (NullPointerException e) {
        } // detached
    }
}
