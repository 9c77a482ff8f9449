/*
 * Keeps a KWaveTransformTable in step with the distance-elevation tables in the data container.
 * When one is added, removed or renamed, the table's cross-section choices are rebuilt. On removal
 * or rename, cells that held the old name are also rewritten. Events for other paired-data types
 * are ignored.
 */
package hms.gui.basin.table;

import hms.model.data.PairedData;
import hms.model.data.PairedDataContainer2;
import hms.model.data.PairedDataListener;
import hms.model.data.PairedDataType;

/**
 * Dedicated DistanceTable listener class.
 */
class DistanceTableListener extends PairedDataListener {

    final KWaveTransformTable table;

    /**
     * Constructor
     *
     * @param table the parent table
     * @param registry the data container
     */
    DistanceTableListener(KWaveTransformTable table, PairedDataContainer2 registry) {
        super(registry);
        this.table = table;
    }

    @Override
    public void onPairedDataAdded(PairedData tbl) {
        if (tbl.getType().equals(PairedDataType.DISTANCE_ELEVATION_TABLE)) {
            table.refreshCrossSectionChoices();
        }
    }

    @Override
    public void onPairedDataRemoved(PairedData tbl) {
        if (tbl.getType().equals(PairedDataType.DISTANCE_ELEVATION_TABLE)) {
            table.refreshCrossSectionChoices();
            // Choices are rebuilt first; then any row still naming the removed table falls back to
            // the no-name label, which refreshCrossSectionChoices always puts first.
            table.replaceSubbasinValue(tbl.getName(), KWaveTransformRow.NO_NAME_LABEL);
        }
    }

    @Override
    public void onPairedDataRenamed(String oldName, PairedData tbl) {
        if (tbl.getType().equals(PairedDataType.DISTANCE_ELEVATION_TABLE)) {
            table.refreshCrossSectionChoices();
            table.replaceSubbasinValue(oldName, tbl.getName());
        }
    }

}
