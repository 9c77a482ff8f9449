package hms.gui.basin.table;

import hms.model.basin.snow.GriddedEnergyBalance;
import hms.model.basin.snow.NullSnowCell;

/**
 * Forwards initial-value changes on the record into the owner, so the row follows edits made
 * elsewhere. The owner setters map null and EMPTY_VALUE to "".
 */
class GridSyncAdapter extends NullSnowCell {
    final SnowPropertiesModel owner;

    GridSyncAdapter(SnowPropertiesModel model, GriddedEnergyBalance snowRecord) {
        super(snowRecord);
        owner = model;
    }

    @Override
    public void setUseDefaults(boolean b) {
        owner.setUseDefaults(b);
    }

    @Override
    public void setInitialSweGrid(String value) {
        owner.setInitialSweGrid(value);
    }

    @Override
    public void setInitialSurfaceTempGrid(String value) {
        owner.setInitialSurfaceTempGrid(value);
    }

    @Override
    public void setInitialPackTempGrid(String value) {
        owner.setInitialPackTempGrid(value);
    }

    @Override
    public void setInitialLiquidGrid(String value) {
        owner.setInitialLiquidGrid(value);
    }

    @Override
    public void setInitialAlbedoGrid(String value) {
        owner.setInitialAlbedoGrid(value);
    }

    @Override
    public void setInitialPackEnergyGrid(String value) {
        owner.setInitialPackEnergyGrid(value);
    }

    @Override
    public void setInitialSnowDepthGrid(String value) {
        owner.setInitialSnowDepthGrid(value);
    }
}
