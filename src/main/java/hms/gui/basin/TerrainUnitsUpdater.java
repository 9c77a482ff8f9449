/*
 * Runnable that maps captured vertical units to the localized combo box entry and makes it both
 * the original value and the current selection, skipping a disposed panel.
 */
package hms.gui.basin;

import hms.Messages;
import hms.geo.ElevationModel;

/**
 * Selects the terrain's vertical units, captured when the task was queued.
 */
class TerrainUnitsUpdater implements Runnable {
    final TerrainPanel panel;
    final ElevationModel units;

    TerrainUnitsUpdater(TerrainPanel panel, ElevationModel units) {
        this.panel = panel;
        this.units = units;
    }

    @Override
    public void run() {
        if (panel.disposed) {
            return;
        }
        // Units other than meters or feet, including null, leave item null, so the box keeps its
        // current selection.
        String item = null;
        if (ElevationModel.METERS.equals(units)) {
            item = Messages.get("Terrain_VerticalUnits_Meters");
        } else if (ElevationModel.FEET.equals(units)) {
            item = Messages.get("Terrain_VerticalUnits_Feet");
        }
        if (item != null) {
            // The original value is set before the selection, using the same entry text for both.
            panel.verticalUnitsBox.setOriginalValue(item);
            panel.verticalUnitsBox.setSelectedItem(item);
        }
    }
}
