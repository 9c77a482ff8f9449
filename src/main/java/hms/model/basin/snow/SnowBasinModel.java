package hms.model.basin.snow;

/**
 * A subbasin snow model that takes its meteorology from named grids: the gridded energy-budget
 * snowmelt method of the met model hands it the grid names and its parameter-set flag.
 */
public interface SnowBasinModel {
    void setAirTemperatureGridName(String name);

    void setDewPointGridName(String name);

    void setHumidityGridName(String name);

    void setAtmosphericPressureGridName(String name);

    void setWindSpeedGridName(String name);

    void setTerrainName(String name);

    void setElevationGridName(String name);

    void setParameterSet(boolean set);
}
