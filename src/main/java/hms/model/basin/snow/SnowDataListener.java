/*
 * Keeps the grid names stored on a GriddedEnergyBudgetSnow in step with the grid data. When a grid
 * is removed, any owner field naming it is cleared to an empty string; when one is renamed, any
 * field holding the old name takes the new one. The grid's data type selects which owner fields
 * are compared, so a grid of a type not handled here changes nothing.
 */
package hms.model.basin.snow;

import hms.model.ModelBase;
import hms.model.data.grid.CropGrid;
import hms.model.data.grid.DataListener;

class SnowDataListener extends DataListener
{
    /**
     * Its grid name fields are read directly and compared with equals, so they are expected to be
     * non-null.
     */
    final GriddedEnergyBudgetSnow owner;

    SnowDataListener(GriddedEnergyBudgetSnow o, ModelBase c)
    {
        super(c);
        owner = o;
    }

    @Override
    public void onGridRemoved(CropGrid cg)
    {
        switch (cg.getDataType()) {
            case SNOW_WATER_EQUIVALENT:
                if (owner.snowWaterEquivalentGridName.equals(cg.getName())) {
                    owner.setSnowWaterEquivalentGridName("");
                }
                break;
            // Both the pack temperature and the surface temperature fields hold temperature grids,
            // so both are checked; one grid named in both fields clears both.
            case TEMPERATURE:
                if (owner.snowPackTemperatureGridName.equals(cg.getName())) {
                    owner.setSnowPackTemperatureGridName("");
                }
                if (owner.surfaceTemperatureGridName.equals(cg.getName())) {
                    owner.setSurfaceTemperatureGridName("");
                }
                break;
            case LIQUID_WATER_CONTENT:
                if (owner.liquidWaterGridName.equals(cg.getName())) {
                    owner.setLiquidWaterGridName("");
                }
                break;
            case ALBEDO:
                if (owner.surfaceAlbedoGridName.equals(cg.getName())) {
                    owner.setSurfaceAlbedoGridName("");
                }
                break;
            case ENERGY:
                if (owner.snowPackEnergyGridName.equals(cg.getName())) {
                    owner.setSnowPackEnergyGridName("");
                }
                break;
            case SNOW_DEPTH:
                if (owner.snowPackDepthGridName.equals(cg.getName())) {
                    owner.setSnowPackDepthGridName("");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onGridRenamed(String oldName, CropGrid cropGrid)
    {
        // Example: renaming temperature grid T1 to T2 when both temperature fields hold T1 sets
        // both to T2, while a field holding T3 is left as it is.
        switch (cropGrid.getDataType()) {
            case SNOW_WATER_EQUIVALENT:
                if (owner.snowWaterEquivalentGridName.equals(oldName)) {
                    owner.setSnowWaterEquivalentGridName(cropGrid.getName());
                }
                break;
            case TEMPERATURE:
                if (owner.snowPackTemperatureGridName.equals(oldName)) {
                    owner.setSnowPackTemperatureGridName(cropGrid.getName());
                }
                if (owner.surfaceTemperatureGridName.equals(oldName)) {
                    owner.setSurfaceTemperatureGridName(cropGrid.getName());
                }
                break;
            case LIQUID_WATER_CONTENT:
                if (owner.liquidWaterGridName.equals(oldName)) {
                    owner.setLiquidWaterGridName(cropGrid.getName());
                }
                break;
            case ALBEDO:
                if (owner.surfaceAlbedoGridName.equals(oldName)) {
                    owner.setSurfaceAlbedoGridName(cropGrid.getName());
                }
                break;
            case ENERGY:
                if (owner.snowPackEnergyGridName.equals(oldName)) {
                    owner.setSnowPackEnergyGridName(cropGrid.getName());
                }
                break;
            case SNOW_DEPTH:
                if (owner.snowPackDepthGridName.equals(oldName)) {
                    owner.setSnowPackDepthGridName(cropGrid.getName());
                }
                break;
            default:
                break;
        }
    }

}
