package hms.gui.basin;

import java.util.function.Consumer;

/**
 * Receives the coordinate system resolved for a newly chosen terrain and then sets that terrain
 * on the basin's spatial properties. Nothing is set when no coordinate system came back or the
 * panel was disposed meanwhile.
 */
class TerrainCoordCallback implements Consumer<String> {
    final routingConfigBox owner;
    final String terrain;

    TerrainCoordCallback(routingConfigBox owner, String terrain) {
        this.owner = owner;
        this.terrain = terrain;
    }

    @Override
    public void accept(String coordinateSystem) {
        if (owner.disposed || coordinateSystem == null || coordinateSystem.isEmpty()) {
            return;
        }
        owner.basin.getSpatialProperties().setTerrain(terrain);
        owner.updateTerrainSelection(false);
    }
}
