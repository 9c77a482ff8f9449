/*
 * Listens to a paired data store. When a table of one of the five types the reach editor links is
 * added, removed or renamed, the panel refreshes its table links; other types are ignored. detach
 * clears panel, so later events end in the swallowed NullPointerException.
 */
package hms.gui.basin;

import hms.model.data.PairedData;
import hms.model.data.PairedDataContainer2;
import hms.model.data.PairedDataListener;
import hms.model.data.PairedDataType;

/**
 * Reloads the reach edit panel's table choices when a cross-section, stage-flow, elevation-area,
 * elevation-width or elevation-perimeter table is added, removed or renamed.
 */
class PairedDataObserver extends PairedDataListener {
    final ReachEditPanel owner;
    private ReachEditPanel panel;

    PairedDataObserver(ReachEditPanel owner, ReachEditPanel panel, PairedDataContainer2 store) {
        super(store);
        this.owner = owner;
        this.panel = panel;
    }

    @Override
    public void detach() {
        // The store stops notifying before panel is cleared.
        super.detach();
        panel = null;
    }

    @Override
    public void onPairedDataAdded(PairedData data) {
        reload(data);
    }

    @Override
    public void onPairedDataRemoved(PairedData data) {
        reload(data);
    }

    @Override
    public void onPairedDataRenamed(String oldName, PairedData data) {
        // The old name is not used; only the renamed table's type decides whether the links are
        // refreshed.
        reload(data);
    }

    private void reload(PairedData data) {
        try {
            PairedDataType type = data.getType();
            // For example, an added STAGE_FLOW_TABLE refreshes the links, while a table of any
            // other type leaves the panel untouched.
            if (type.equals(PairedDataType.DISTANCE_ELEVATION_TABLE)
                    || type.equals(PairedDataType.STAGE_FLOW_TABLE)
                    || type.equals(PairedDataType.ELEVATION_AREA_TABLE)
                    || type.equals(PairedDataType.ELEVATION_WIDTH_TABLE)
                    || type.equals(PairedDataType.ELEVATION_PERIMETER_TABLE)) {
                panel.refreshTableLinks();
            }
        } catch (NullPointerException e) {
        } // detached
    }
}
