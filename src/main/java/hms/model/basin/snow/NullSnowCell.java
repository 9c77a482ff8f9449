package hms.model.basin.snow;

/**
 * Listener that ignores all changes.
 */
public class NullSnowCell extends BasinListenerAdapter implements GriddedSnowListener
{
    /**
     * Its methods have empty bodies, so grid and table changes have no effect on the owner.
     */
    public NullSnowCell(GriddedEnergyBudgetSnow owner)
    {
        super(owner);
    }

    public void verifyPackTemperatureTable(boolean bandsPaired)
    {
        // Nothing to do
    }

    public void albedoGridChanged(String gridName)
    {
        // Nothing to do
    }

    public void sweGridChanged(String gridName)
    {
        // Nothing to do
    }

    public void antecedentTemperatureIndexGridChanged(String gridName)
    {
        // Nothing to do
    }

    public void snowDepthGridChanged(String gridName)
    {
        // Nothing to do
    }

    public void temperatureGridChanged(String gridName)
    {
        // Nothing to do
    }

    public void liquidWaterGridChanged(String gridName)
    {
        // Nothing to do
    }

    public void energyGridChanged(String gridName)
    {
        // Nothing to do
    }

    public void defaultInitialValuesChanged(boolean useDefaults)
    {
        // Nothing to do
    }

    public void surfaceTempGridChanged(String gridName)
    {
        // Nothing to do
    }

    public void packTempGridChanged(String gridName)
    {
        // Nothing to do
    }

    public void packEnergyGridChanged(String gridName)
    {
        // Nothing to do
    }

    // The events the gridded energy budget method fires reach the hooks above.

    @Override
    public void onUseDefaultInitialValuesChanged(boolean useDefaults)
    {
        defaultInitialValuesChanged(useDefaults);
    }

    @Override
    public void onLiquidWaterGridChanged(String name)
    {
        liquidWaterGridChanged(name);
    }

    @Override
    public void onEnergyGridChanged(String name)
    {
        packEnergyGridChanged(name);
    }

    @Override
    public void onTemperatureGridChanged(String name)
    {
        packTempGridChanged(name);
    }

    @Override
    public void onAlbedoGridChanged(String name)
    {
        albedoGridChanged(name);
    }

    @Override
    public void onDepthGridChanged(String name)
    {
        snowDepthGridChanged(name);
    }

    @Override
    public void onSnowWaterEquivalentGridChanged(String name)
    {
        sweGridChanged(name);
    }

    @Override
    public void onSurfaceTemperatureGridChanged(String name)
    {
        surfaceTempGridChanged(name);
    }
}
