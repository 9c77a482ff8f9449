package hms.gui.basin;

import hms.geo.ElevationModel;
import hms.geo.MathUtil;
import hms.geo.TerrainHandle;

/**
 * Shows the terrain's new name, file and vertical units in the terrain panel. After dispose the
 * callbacks are dropped.
 */
class TerrainEventHandler extends TerrainHandle {
    final TerrainPanel owner;
    private TerrainPanel panel;

    TerrainEventHandler(TerrainPanel owner, MathUtil terrain, TerrainPanel panel) {
        super(terrain);
        this.owner = owner;
        this.panel = panel;
    }

    void dispose() {
        release();
        panel = null;
    }

    @Override
    public void onRenamed(String oldName, String newName) {
        try {
            panel.updateName(newName);
        } catch (NullPointerException e) {
        } // disposed
    }

    @Override
    public void onPathChanged(String newPath) {
        try {
            panel.setFilename(newPath);
        } catch (NullPointerException e) {
        } // disposed
    }

    @Override
    public void onUnitsChanged(ElevationModel newUnits) {
        try {
            panel.setVerticalUnits(newUnits);
        } catch (NullPointerException e) {
        } // disposed
    }
}
