package hms.gui.basin;

import hms.model.basin.layer.BasinExtent;
import hms.model.basin.layer.BasinStoreListener;

/**
 * Shows a basin model's new terrain in the basin editor when the basin's spatial properties
 * change it elsewhere.
 */
class TerrainWatcher extends BasinStoreListener {

    final routingConfigBox owner;
    private routingConfigBox panel;

    TerrainWatcher(routingConfigBox owner, BasinExtent extent, routingConfigBox panel) {
        super(extent);
        this.owner = owner;
        this.panel = panel;
    }

    @Override
    public void detach() {
        super.detach();
        panel = null;
    }

    @Override
    public void onTerrainChanged(String terrain) {
        try {
            panel.updateTerrainSelection(false);
        } catch (NullPointerException e) {
        } // detached
    }
}
