package hms.model.basin.snow;

import hms.model.ModelBase;
import hms.model.data.grid.CropGrid;
import hms.model.data.grid.DataListener;

/**
 * Keeps the owner's grid names in step with grid removals and renames; a removal clears the
 * matching name to "".
 */
class SnowDataListener extends DataListener
{
    final SnowCellOwner owner;

    SnowDataListener(SnowCellOwner o, ModelBase c)
    {
        super(c);
        owner = o;
    }

    @Override
    public void gridRemoved(CropGrid cg)
    {
        switch (cg.getDataType()) {
            case SNOW_WATER_EQUIVALENT:
                // Each case only touches names of its own data type; an equal name under another
                // type is left alone.
                if (owner.sweGridName.equals(cg.getName())) {
                    owner.setSweGridName("");
                }
                break;
            case TEMPERATURE:
                // Temperature and ATI grids share one data type, so both names are checked against
                // the same grid.
                if (owner.temperatureGridName.equals(cg.getName())) {
                    owner.setTemperatureGridName("");
                }
                if (owner.antecedentTemperatureIndexGridName.equals(cg.getName())) {
                    owner.setAntecedentTemperatureIndexGridName("");
                }
                break;
            case LIQUID_WATER_CONTENT:
                if (owner.liquidWaterGridName.equals(cg.getName())) {
                    owner.setLiquidWaterGridName("");
                }
                break;
            case ALBEDO:
                if (owner.albedoGridName.equals(cg.getName())) {
                    owner.setAlbedoGridName("");
                }
                break;
            case ENERGY:
                if (owner.energyGridName.equals(cg.getName())) {
                    owner.setEnergyGridName("");
                }
                break;
            case SNOW_DEPTH:
                if (owner.snowDepthGridName.equals(cg.getName())) {
                    owner.setSnowDepthGridName("");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void gridRenamed(String oldName, CropGrid cropGrid)
    {
        switch (cropGrid.getDataType()) {
            case SNOW_WATER_EQUIVALENT:
                if (owner.sweGridName.equals(oldName)) {
                    owner.setSweGridName(cropGrid.getName());
                }
                break;
            case TEMPERATURE:
                if (owner.temperatureGridName.equals(oldName)) {
                    owner.setTemperatureGridName(cropGrid.getName());
                }
                if (owner.antecedentTemperatureIndexGridName.equals(oldName)) {
                    owner.setAntecedentTemperatureIndexGridName(cropGrid.getName());
                }
                break;
            case LIQUID_WATER_CONTENT:
                if (owner.liquidWaterGridName.equals(oldName)) {
                    owner.setLiquidWaterGridName(cropGrid.getName());
                }
                break;
            case ALBEDO:
                if (owner.albedoGridName.equals(oldName)) {
                    owner.setAlbedoGridName(cropGrid.getName());
                }
                break;
            case ENERGY:
                if (owner.energyGridName.equals(oldName)) {
                    owner.setEnergyGridName(cropGrid.getName());
                }
                break;
            case SNOW_DEPTH:
                if (owner.snowDepthGridName.equals(oldName)) {
                    owner.setSnowDepthGridName(cropGrid.getName());
                }
                break;
            default:
                break;
        }
    }

}
