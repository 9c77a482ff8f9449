/*
 * Listens to a gridded soil moisture account and writes each change into the
 * BasinInitialConditions row. Storage limit changes arrive as a ParameterValue and are passed on
 * as NumberUtils.formatDouble of its value. Initial-value type changes pass the grid type's
 * internal name, and grid name changes pass the string unchanged. Each callback makes exactly one
 * owner setter call, so the row is updated one field at a time as the account fires.
 */
package hms.gui.basin.table;

import hms.ParameterValue;
import hms.model.basin.GridType;
import hms.model.basin.loss.GriddedSoilMoistureAccount;
import hms.util.NumberUtils;

/**
 * Copies a gridded soil moisture account's initial storages, initial-value types and grid names
 * into its initial conditions row. The row's setters only fire property events. The variation
 * patterns and layer count are not shown in this row, so those changes are not copied.
 */
class AccountListenerAdapter extends SoilAccountListener
{
    /**
     * This is the row that receives every copied value; it is set once in the constructor.
     */
    final BasinInitialConditions owner;

    AccountListenerAdapter(BasinInitialConditions owner, GriddedSoilMoistureAccount account)
    {
        // The account goes to the SoilAccountListener superclass; this class keeps no reference of
        // its own to it.
        super(account);
        this.owner = owner;
    }

    @Override
    public void soilStorageLimitsChanged(ParameterValue limits)
    {
        // Only limits.value() reaches the row, formatted as text; the soil storage limit becomes
        // the row's initial soil percent.
        owner.setInitialSoilPercent(NumberUtils.formatDouble(limits.value()));
    }

    @Override
    public void gw1StorageLimitsChanged(ParameterValue limits)
    {
        // The GW1 and GW2 limits are handled the same way, each going to its own initial storage
        // text.
        owner.setGw1Initial(NumberUtils.formatDouble(limits.value()));
    }

    @Override
    public void gw2StorageLimitsChanged(ParameterValue limits)
    {
        owner.setGw2Initial(NumberUtils.formatDouble(limits.value()));
    }












    @Override
    public void gw1StorageCapacityStateChanged(GridType type)
    {
        // Type callbacks pass getInternalName rather than a display label, so the row holds
        // internal names for every init type.
        owner.setGw1StorageInitType(type.getInternalName());
    }

    @Override
    public void gw1PercRateStateChanged(GridType type)
    {
        owner.setGw1PercolationInitType(type.getInternalName());
    }

    @Override
    public void gw1RouteCoeffStateChanged(GridType type)
    {
        owner.setGw1CoefficientInitType(type.getInternalName());
    }

    @Override
    public void gw2StorageCapacityStateChanged(GridType type)
    {
        owner.setGw2StorageInitType(type.getInternalName());
    }

    @Override
    public void gw2PercRateStateChanged(GridType type)
    {
        owner.setGw2PercolationInitType(type.getInternalName());
    }

    @Override
    public void gw2RouteCoeffStateChanged(GridType type)
    {
        owner.setGw2CoefficientInitType(type.getInternalName());
    }

    @Override
    public void soilStorageCapacityStateChanged(GridType type)
    {
        owner.setSoilStorageInitType(type.getInternalName());
    }

    @Override
    public void soilInfiltrationRateStateChanged(GridType type)
    {
        // The soil infiltration rate type is stored as the row's max infiltration init type.
        owner.setMaxInfiltrationInitType(type.getInternalName());
    }

    @Override
    public void soilTensionCapacityStateChanged(GridType type)
    {
        // The tension capacity type goes to the row's tension storage init type.
        owner.setTensionStorageInitType(type.getInternalName());
    }

    @Override
    public void soilPercRateStateChanged(GridType type)
    {
        owner.setSoilPercolationInitType(type.getInternalName());
    }

    @Override
    public void gw1StorageCapacityGridChanged(String gridName)
    {
        // Grid names are copied as they arrive, with no formatting or lookup.
        owner.setGw1StorageGridName(gridName);
    }

    @Override
    public void gw1PercRateGridChanged(String gridName)
    {
        owner.setGw1PercolationGridName(gridName);
    }

    @Override
    public void gw1RouteCoeffGridChanged(String gridName)
    {
        owner.setGw1CoefficientGridName(gridName);
    }

    @Override
    public void gw2StorageCapacityGridChanged(String gridName)
    {
        owner.setGw2StorageGridName(gridName);
    }

    @Override
    public void gw2PercRateGridChanged(String gridName)
    {
        owner.setGw2PercolationGridName(gridName);
    }

    @Override
    public void gw2RouteCoeffGridChanged(String gridName)
    {
        owner.setGw2CoefficientGridName(gridName);
    }

    @Override
    public void soilStorageCapacityGridChanged(String gridName)
    {
        owner.setSoilStorageGridName(gridName);
    }

    @Override
    public void soilInfiltrationRateGridChanged(String gridName)
    {
        // The infiltration rate grid is stored as the row's max infiltration grid name, matching
        // the type mapping above.
        owner.setMaxInfiltrationGridName(gridName);
    }

    @Override
    public void soilTensionCapacityGridChanged(String gridName)
    {
        owner.setTensionStorageGridName(gridName);
    }

    @Override
    public void soilPercRateGridChanged(String gridName)
    {
        owner.setSoilPercolationGridName(gridName);
    }
}
