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
}
