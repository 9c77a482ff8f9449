/*
 * Lets gridded soil moisture account listeners register through the GriddedModelListener base,
 * which receives the account in the constructor, while inheriting a no-op for each GridListener
 * hook. Because the class declares nothing abstract, a subclass compiles with no overrides at all,
 * and any event it leaves alone is silently ignored.
 */
package hms.gui.basin.table;

import hms.ParameterValue;
import hms.PatternType;
import hms.model.basin.GridType;
import hms.model.basin.loss.GridListener;
import hms.model.basin.loss.GriddedModelListener;
import hms.model.basin.loss.GriddedSoilMoistureAccount;

/**
 * Base for the table listeners of a gridded soil moisture account: every GridListener hook is
 * empty here, so each listener overrides only the changes its table shows.
 */
abstract class SoilAccountListener extends GriddedModelListener implements GridListener
{
    /**
     * Package-private, so only subclasses in this package can call it; the account goes straight
     * to the base.
     */
    SoilAccountListener(GriddedSoilMoistureAccount account)
    {
        super(account);
    }

    /**
     * Storage limit hooks for the soil layer and both groundwater layers.
     */
    @Override
    public void soilStorageLimitsChanged(ParameterValue limits) {}

    @Override
    public void gw1StorageLimitsChanged(ParameterValue limits) {}

    @Override
    public void gw2StorageLimitsChanged(ParameterValue limits) {}

    /**
     * Each soil or impervious variation is reported as a pair, the pattern type in one hook and
     * the pattern name in the next, so a subclass must override both to see type and name.
     */
    @Override
    public void soilInfiltrationVariationTypeChanged(PatternType type) {}

    @Override
    public void soilInfiltrationVariationNameChanged(String name) {}

    @Override
    public void soilPercolationVariationTypeChanged(PatternType type) {}

    @Override
    public void soilPercolationVariationNameChanged(String name) {}

    @Override
    public void soilCapacityVariationTypeChanged(PatternType type) {}

    @Override
    public void soilCapacityVariationNameChanged(String name) {}

    @Override
    public void tensionCapacityVariationTypeChanged(PatternType type) {}

    @Override
    public void tensionCapacityVariationNameChanged(String name) {}

    @Override
    public void imperviousVariationTypeChanged(PatternType type) {}

    @Override
    public void imperviousVariationNameChanged(String name) {}

    @Override
    public void groundwaterLayersChanged(int layers) {}

    /**
     * State hooks report a GridType for each gridded value of gw1, gw2 and soil; the matching
     * grid-name hooks follow below.
     */
    @Override
    public void gw1StorageCapacityStateChanged(GridType type) {}

    @Override
    public void gw1PercRateStateChanged(GridType type) {}

    @Override
    public void gw1RouteCoeffStateChanged(GridType type) {}

    @Override
    public void gw2StorageCapacityStateChanged(GridType type) {}

    @Override
    public void gw2PercRateStateChanged(GridType type) {}

    @Override
    public void gw2RouteCoeffStateChanged(GridType type) {}

    @Override
    public void soilStorageCapacityStateChanged(GridType type) {}

    @Override
    public void soilInfiltrationRateStateChanged(GridType type) {}

    @Override
    public void soilTensionCapacityStateChanged(GridType type) {}

    @Override
    public void soilPercRateStateChanged(GridType type) {}

    /**
     * Grid-name hooks carry the name of the grid now used for each value and pair with the state
     * hooks above.
     */
    @Override
    public void gw1StorageCapacityGridChanged(String gridName) {}

    @Override
    public void gw1PercRateGridChanged(String gridName) {}

    @Override
    public void gw1RouteCoeffGridChanged(String gridName) {}

    @Override
    public void gw2StorageCapacityGridChanged(String gridName) {}

    @Override
    public void gw2PercRateGridChanged(String gridName) {}

    @Override
    public void gw2RouteCoeffGridChanged(String gridName) {}

    @Override
    public void soilStorageCapacityGridChanged(String gridName) {}

    @Override
    public void soilInfiltrationRateGridChanged(String gridName) {}

    @Override
    public void soilTensionCapacityGridChanged(String gridName) {}

    /**
     * A method added to GridListener needs an empty body here as well, or every concrete subclass
     * must implement it to compile.
     */
    @Override
    public void soilPercRateGridChanged(String gridName) {}
}
