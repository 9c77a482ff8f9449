package hms.model.basin.snow;

/**
 * Listener that ignores all changes.
 */
public class NullSnowCell extends BasinListenerAdapter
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
}
