package hms.model.basin.snow;

/**
 * Receives the initial-value settings of a gridded energy budget snow method: whether default
 * initial values are used, and the grid naming each initial state.
 */
public interface GriddedSnowListener
{
    void onUseDefaultInitialValuesChanged(boolean useDefaults);

    void onLiquidWaterGridChanged(String name);

    void onEnergyGridChanged(String name);

    void onTemperatureGridChanged(String name);

    void onAlbedoGridChanged(String name);

    void onDepthGridChanged(String name);

    void onSnowWaterEquivalentGridChanged(String name);

    void onSurfaceTemperatureGridChanged(String name);
}
