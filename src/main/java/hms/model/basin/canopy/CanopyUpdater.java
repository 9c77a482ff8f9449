package hms.model.basin.canopy;

import hms.ParameterValue;
import hms.model.basin.GridType;

/**
 * Listener that is told about changes made to a gridded simple canopy.
 */
public class CanopyUpdater extends BasinChild {

    /**
     * Every callback is empty; subclasses override only the changes they need.
     */
    public CanopyUpdater(GriddedSimpleCanopy canopy) {
        super(canopy);
    }

    public void onStorageRange(ParameterValue parameterValue) {}

    public void onCapacityType(GridType conduitType) {}

    public void onCapacityGrid(String gridDssPath) {}

    public void onCropCoefficientType(GridType conduitType) {}

    public void onCropCoefficientGrid(String gridDssPath) {}

    // The canopy hands a new plant uptake method and the simultaneous precipitation/ET flag to
    // every listener through onUptakeMethodChanged and onSimultaneousPrecipEtChanged; they reach the updater's hooks here.
    @Override
    public void onUptakeMethodChanged(PlantUptake item) { onPlantUptakeChanged(item); }

    @Override
    public void onSimultaneousPrecipEtChanged(boolean enabled) { onSimultaneousChanged(enabled); }

    public void onPlantUptakeChanged(PlantUptake uptake) {}

    public void onSimultaneousChanged(boolean allow) {}
}
