/*
 * Keeps the grid names held in SnowPropertiesModel in step with the project's grid data when a
 * grid is removed or renamed. Each callback switches on the grid's type so only fields that hold
 * that type are compared, and it reads and writes the owner's package-private fields directly. A
 * removed grid's name is cleared to "", the stored form of no grid, and a renamed grid's old name
 * is replaced by its new one. A grid type with no case here changes nothing.
 */
package hms.gui.basin.table;

import hms.model.ModelBase;
import hms.model.data.grid.CropGrid;
import hms.model.data.grid.DataListener;

class GridTypeListener extends DataListener {
    final SnowPropertiesModel owner;

    GridTypeListener(SnowPropertiesModel model, ModelBase gridData) {
        super(gridData);
        owner = model;
    }

    @Override
    public void onGridRemoved(CropGrid grid) {
        switch (grid.getType()) {
            case SNOW_WATER_EQUIVALENT:
                // The owner's grid fields are never null, since its constructor and setters turn
                // null into "", so these equals calls do not throw.
                if (owner.sweGrid.equals(grid.getName())) {
                    owner.setInitialSweGrid("");
                }
                break;
            case TEMPERATURE:
                // Surface and pack temperature both hold temperature grids, so both are checked
                // separately; one grid used for both is cleared from both.
                if (owner.surfaceTempGrid.equals(grid.getName())) {
                    owner.setInitialSurfaceTempGrid("");
                }
                if (owner.packTempGrid.equals(grid.getName())) {
                    owner.setInitialPackTempGrid("");
                }
                break;
            case LIQUID_WATER_CONTENT:
                if (owner.liquidGrid.equals(grid.getName())) {
                    owner.setInitialLiquidGrid("");
                }
                break;
            case ALBEDO:
                if (owner.albedoGrid.equals(grid.getName())) {
                    owner.setInitialAlbedoGrid("");
                }
                break;
            case ENERGY:
                if (owner.packEnergyGrid.equals(grid.getName())) {
                    owner.setInitialPackEnergyGrid("");
                }
                break;
            case SNOW_DEPTH:
                if (owner.snowDepthGrid.equals(grid.getName())) {
                    owner.setInitialSnowDepthGrid("");
                }
                break;
        }
    }

    @Override
    public void onGridRenamed(String oldName, CropGrid grid) {
        // The fields are matched on the old name: renaming T1 to T2 changes only fields equal to
        // T1 and leaves a field naming T3 alone.
        var newName = grid.getName();

        switch (grid.getType()) {
            case SNOW_WATER_EQUIVALENT:
                if (owner.sweGrid.equals(oldName)) {
                    owner.setInitialSweGrid(newName);
                }
                break;
            case TEMPERATURE:
                if (owner.surfaceTempGrid.equals(oldName)) {
                    owner.setInitialSurfaceTempGrid(newName);
                }
                if (owner.packTempGrid.equals(oldName)) {
                    owner.setInitialPackTempGrid(newName);
                }
                break;
            case LIQUID_WATER_CONTENT:
                if (owner.liquidGrid.equals(oldName)) {
                    owner.setInitialLiquidGrid(newName);
                }
                break;
            case ALBEDO:
                if (owner.albedoGrid.equals(oldName)) {
                    owner.setInitialAlbedoGrid(newName);
                }
                break;
            case ENERGY:
                if (owner.packEnergyGrid.equals(oldName)) {
                    owner.setInitialPackEnergyGrid(newName);
                }
                break;
            case SNOW_DEPTH:
                if (owner.snowDepthGrid.equals(oldName)) {
                    owner.setInitialSnowDepthGrid(newName);
                }
                break;
        }
    }
}
