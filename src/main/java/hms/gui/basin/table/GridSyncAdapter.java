/*
 * Forwards change notifications from a gridded energy-budget snow record into the matching
 * SnowPropertiesModel setters, so the table model follows edits made to the record from elsewhere.
 * Each of the eight callbacks calls one setter on the owner, and each of those setters fires its
 * own property change event.
 */
package hms.gui.basin.table;

import hms.model.basin.snow.GriddedEnergyBudgetSnow;
import hms.model.basin.snow.GriddedSnowListener;
import hms.model.basin.snow.NullSnowCell;

class GridSyncAdapter extends NullSnowCell implements GriddedSnowListener {
    final SnowPropertiesModel owner;

    GridSyncAdapter(SnowPropertiesModel model, GriddedEnergyBudgetSnow snowRecord) {
        super(snowRecord);
        owner = model;
    }

    @Override
    public void onUseDefaultInitialValuesChanged(boolean b) {
        // Passing true also blanks all seven grid names, because setUseDefaults goes through
        // setInitialization, which clears them whenever the defaults key is chosen.
        owner.setUseDefaults(b);
    }

    @Override
    public void onSnowWaterEquivalentGridChanged(String value) {
        owner.setInitialSweGrid(value);
    }

    @Override
    public void onSurfaceTemperatureGridChanged(String value) {
        owner.setInitialSurfaceTempGrid(value);
    }

    @Override
    public void onTemperatureGridChanged(String value) {
        owner.setInitialPackTempGrid(value);
    }

    @Override
    public void onLiquidWaterGridChanged(String value) {
        owner.setInitialLiquidGrid(value);
    }

    @Override
    public void onAlbedoGridChanged(String value) {
        owner.setInitialAlbedoGrid(value);
    }

    @Override
    public void onEnergyGridChanged(String value) {
        owner.setInitialPackEnergyGrid(value);
    }

    @Override
    public void onDepthGridChanged(String value) {
        owner.setInitialSnowDepthGrid(value);
    }
}
