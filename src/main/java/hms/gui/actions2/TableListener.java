/*
 * Refreshes the main frame's tables when a paired data container adds or removes one of five table
 * types: storage-outflow, elevation-storage, elevation-area, stage-flow and elevation-width. Other
 * paired data types are ignored. Here refresh, not detach, clears the view, after which the
 * handlers throw NullPointerException and drop it.
 */
package hms.gui.actions2;

import hms.model.data.PairedData;
import hms.model.data.PairedDataContainer2;
import hms.model.data.PairedDataListener;
import hms.model.data.PairedDataType;

class TableListener extends PairedDataListener {

    private MainFrame view;

    TableListener(MainFrame view, PairedDataContainer2 container) {
        super(container);
        this.view = view;
    }

    @Override
    public void refresh() {
        super.refresh();
        // Runs the parent refresh first and then clears the view, so no later event reaches the
        // frame.
        this.view = null;
    }

    @Override
    public void onPairedDataAdded(PairedData pairedData) {
        try {
            // A null pairedData or a null type makes this throw, and the catch below drops the
            // event.
            if(    pairedData.getType().equals(PairedDataType.STORAGE_OUTFLOW_TABLE)
                || pairedData.getType().equals(PairedDataType.ELEVATION_STORAGE_TABLE)
                || pairedData.getType().equals(PairedDataType.ELEVATION_AREA_TABLE)
                || pairedData.getType().equals(PairedDataType.STAGE_FLOW_TABLE)
                || pairedData.getType().equals(PairedDataType.ELEVATION_WIDTH_TABLE)
            ) {
                this.view.refreshTables();
            }
        } catch (NullPointerException e) {
            //mute any NPEs
        }
    }

    @Override
    public void onPairedDataRemoved(PairedData pairedData) {
        try {
            // Same five types as for additions, so removals trigger exactly when additions do.
            if(    pairedData.getType().equals(PairedDataType.STORAGE_OUTFLOW_TABLE)
                || pairedData.getType().equals(PairedDataType.ELEVATION_STORAGE_TABLE)
                || pairedData.getType().equals(PairedDataType.ELEVATION_AREA_TABLE)
                || pairedData.getType().equals(PairedDataType.STAGE_FLOW_TABLE)
                || pairedData.getType().equals(PairedDataType.ELEVATION_WIDTH_TABLE)
            ) {
                this.view.refreshTables();
            }
        } catch (NullPointerException e) {
            //mute any NPEs
        }
    }
}
