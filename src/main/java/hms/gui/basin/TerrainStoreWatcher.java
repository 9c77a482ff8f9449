package hms.gui.basin;

import hms.geo.MathUtil;
import hms.geo.TaskListenerBase;
import hms.geo.TaskManager;

/**
 * Rebuilds the basin settings panel's terrain choices when a terrain is added to, removed from or
 * renamed in the terrain store.
 */
class TerrainStoreWatcher extends TaskListenerBase {
    final routingConfigBox owner;
    private routingConfigBox panel;

    TerrainStoreWatcher(routingConfigBox owner, TaskManager store, routingConfigBox panel) {
        super(store);
        this.owner = owner;
        this.panel = panel;
    }

    @Override
    public void detach() {
        super.detach();
        panel = null;
    }

    @Override
    public void onTerrainAdded(MathUtil terrain) {
        refresh();
    }

    @Override
    public void onTerrainRenamed(MathUtil terrain, String oldName) {
        refresh();
    }

    @Override
    public void onTerrainRemoved(MathUtil terrain) {
        refresh();
    }

    private void refresh() {
        try {
            panel.refreshLater();
        } catch (NullPointerException e) {
        } // detached
    }
}
