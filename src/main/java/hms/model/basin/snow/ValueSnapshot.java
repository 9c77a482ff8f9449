package hms.model.basin.snow;

import hms.util.FileUtil;

import java.time.LocalDateTime;

/**
 * Copies the values of the snow and atmospheric variables at an instant
 * in time.
 */
class ValueSnapshot
{
    private LocalDateTime time;    // Time snapshot is applied
    private double albedo;         // Albedo
    private double packEnergy;     // Snow cover heat content
    private double packTemperature;       // Temperature of snow cover
    private double packSublimation;    // Sublimation of snow cover
    private double snowDepth;   // Snow cover depth
    private double snowWaterEquivalent; // Snow cover water equivalent
    private double surfaceTemperature;  // Skin temperature
    private double shadingCoefficient;    // Shading coefficient
    private double airTemperature;        // Atmospheric air temperature
    private double airPressure;           // Atmospheric air pressure
    private double windSpeed;             // Atmospheric wind speed
    private double shortWaveRadiation;    // Atmospheric shortwave radiation
    private double longwaveRadiation;     // Atmospheric longwave radiation
    private double liquidWater; // Liquid water
    private double precipitation; // Precipitation
    private double humidity; // Humidity
    private double cloudCover; // Cloud cover
    private double dewPoint; // Dew point temperature
    private double solarRadiation; // Solar radiation
    private double snowfall; // Snow precipitation rate
    private double rainfall; // Rain precipitation rate
    private double evaporation; // Evaporation rate
    private double infiltration; // Infiltration rate
    private double runoff; // Runoff rate
    private double soilMoisture; // Soil Moisture volume
    private double groundWater; // Subsurface water volume
    private double lwass; // LWASS
    private double surfaceEnergy; // Surface Energy
    private double meltRate; // Snowcover melt rate
    // Pack state and flux slots of the energy-balance pack model (SnowPackModel2)
    private double temperature;
    private double netFlux;
    private double heatChange;
    private double meltFlux;
    private double liquidInflow;
    private double waterFlux;
    private double energyFlux;
    private double melt;
    private double layerEnergy;
    private double layerMass;
    private double layerIce;
    private double snowMass;
    private double snowEnergy;
    private double snowCover;
    private double liquidFraction;
    private double latentFlux;
    private double sensibleFlux;
    private double netRadiation;
    private double advectiveHeat;
    private double layerDepth;
    private double layerTemp;
    private double layerWater;
    private double outflow;
    private double retainedWater;
    private double roughnessTerm;
    private double albedoSurface;

    /*---------------------------------------*
     * Constructors
     *---------------------------------------*/
    /**
     * Default constructor
     */
    ValueSnapshot()
    {
        // These nine inputs start at -Float.MAX_VALUE, so isValid fails until each has been set.
        time = null;
        precipitation = -Float.MAX_VALUE;
        humidity = -Float.MAX_VALUE;
        cloudCover = -Float.MAX_VALUE;
        dewPoint = -Float.MAX_VALUE;
        solarRadiation = -Float.MAX_VALUE;
        snowfall = -Float.MAX_VALUE;
        rainfall = -Float.MAX_VALUE;
        evaporation = -Float.MAX_VALUE;
        infiltration = -Float.MAX_VALUE;
    }
    
    /**
     * Constructor
     *
     * @param other Data to duplicate
     */
    ValueSnapshot(ValueSnapshot other)
    {
        // Shares the time reference with other instead of copying it.
        this.copyFrom(other);
    }
    
    /**
     * Copy the data of {@param other} into this object
     *
     * @param other Source of data
     */
    void copyFrom(ValueSnapshot other)
    {
        this.time = other.getTime();
        this.albedo = other.getAlbedo();
        this.packEnergy = other.getPackEnergy();
        this.packTemperature = other.getPackTemperature();
        this.packSublimation = other.getPackSublimation();
        this.snowDepth = other.getSnowDepth();
        this.snowWaterEquivalent = other.getSnowWaterEquivalent();
        this.surfaceTemperature = other.getSurfaceTemperature();
        this.shadingCoefficient = other.getShadingCoefficient();
        this.airTemperature = other.getAirTemperature();
        this.airPressure = other.getAirPressure();
        this.windSpeed = other.getWindSpeed();
        this.shortWaveRadiation = other.getShortWaveRadiation();
        this.longwaveRadiation = other.getLongwaveRadiation();
        this.liquidWater = other.getLiquidWater();
        this.precipitation = other.getPrecipitation();
        this.humidity = other.getHumidity();
        this.cloudCover = other.getCloudCover();
        this.solarRadiation = other.getSolarRadiation();
        this.dewPoint = other.getDewPoint();
        this.snowfall = other.getSnowfall();
        this.rainfall = other.getRainfall();
        this.evaporation = other.getEvaporation();
        this.infiltration = other.getInfiltration();
        this.runoff = other.getRunoff();
        this.soilMoisture = other.getSoilMoisture();
        this.groundWater = other.getGroundWater();
        this.lwass = other.getLwass();
        this.surfaceEnergy = other.getSurfaceEnergy();
        this.meltRate = other.getMeltRate();
        this.temperature = other.temperature;
        this.netFlux = other.netFlux;
        this.heatChange = other.heatChange;
        this.meltFlux = other.meltFlux;
        this.liquidInflow = other.liquidInflow;
        this.waterFlux = other.waterFlux;
        this.energyFlux = other.energyFlux;
        this.melt = other.melt;
        this.layerEnergy = other.layerEnergy;
        this.layerMass = other.layerMass;
        this.layerIce = other.layerIce;
        this.snowMass = other.snowMass;
        this.snowEnergy = other.snowEnergy;
        this.snowCover = other.snowCover;
        this.liquidFraction = other.liquidFraction;
        this.latentFlux = other.latentFlux;
        this.sensibleFlux = other.sensibleFlux;
        this.netRadiation = other.netRadiation;
        this.advectiveHeat = other.advectiveHeat;
        this.layerDepth = other.layerDepth;
        this.layerTemp = other.layerTemp;
        this.layerWater = other.layerWater;
        this.outflow = other.outflow;
        this.retainedWater = other.retainedWater;
        this.roughnessTerm = other.roughnessTerm;
        this.albedoSurface = other.albedoSurface;
    }
    
    /**
     * @return Returns the time.
     */
    protected LocalDateTime getTime()
    {
        return time;
    }
    
    /**
     * @param value The time to set.
     */
    protected void setTime(LocalDateTime value)
    {
        time = value;
    }

    /**
     * @return Returns the albedo.
     */
    protected double getAlbedo()
    {
        return albedo;
    }

    /**
     * @param value The albedo to set.
     */
    protected void setAlbedo(double value)
    {
        albedo = value;
    }

    /**
     * @return Returns the packEnergy.
     */
    private double getPackEnergy()
    {
        return packEnergy;
    }

    /**
     * @param value The packEnergy to set.
     */
    protected void setPackEnergy(double value)
    {
        packEnergy = value;
    }

    /**
     * @return Returns the packTemperature.
     */
    protected double getPackTemperature()
    {
        return packTemperature;
    }

    /**
     * @param value The packTemperature to set.
     */
    protected void setPackTemperature(double value)
    {
        packTemperature = value;
    }

    /**
     * @return Returns the packSublimation.
     */
    protected double getPackSublimation()
    {
        return packSublimation;
    }

    /**
     * @param value The packSublimation to set.
     */
    protected void setPackSublimation(double value)
    {
        packSublimation = value;
    }

    protected double getSnowDepth()
    {
        return snowDepth;
    }

    protected void setSnowDepth(final double value)
    {
        snowDepth = value;
    }

    /**
     * @return Returns the snowWaterEquivalent.
     */
    private double getSnowWaterEquivalent()
    {
        return snowWaterEquivalent;
    }
    
    /**
     * @return Snow density in kg/m3, from the water equivalent over the depth; 0 for an empty
     *         pack.
     */
    protected double getDensity()
    {
        if (snowDepth <= 0.0) {
            return 0.0;
        }
        return 1000.0 * snowWaterEquivalent / snowDepth;
    }

    /**
     * @return Returns the surfaceTemperature.
     */
    protected double getSurfaceTemperature()
    {
        return surfaceTemperature;
    }

    /**
     * @param value The surfaceTemperature to set.
     */
    protected void setSurfaceTemperature(double value)
    {
        surfaceTemperature = value;
    }

    /**
     * @return Returns the shadingCoefficient.
     */
    protected double getShadingCoefficient()
    {
        return shadingCoefficient;
    }

    /**
     * @param value The shadingCoefficient to set.
     */
    protected void setShadingCoefficient(final double value)
    {
        shadingCoefficient = value;
    }

    /**
     * @return Returns the airTemperature.
     */
    protected double getAirTemperature()
    {
        return airTemperature;
    }

    /**
     * @param value The airTemperature to set.
     */
    protected void setAirTemperature(double value)
    {
        airTemperature = value;
    }

    /**
     * @return Returns the airPressure.
     */
    protected double getAirPressure()
    {
        return airPressure;
    }

    /**
     * @param value The airPressure to set.
     */
    protected void setAirPressure(double value)
    {
        airPressure = value;
    }

    /**
     * @return Returns the windSpeed.
     */
    protected double getWindSpeed()
    {
        return windSpeed;
    }

    /**
     * @param value The windSpeed to set.
     */
    protected void setWindSpeed(double value)
    {
        windSpeed = value;
    }

    /**
     * @return Returns the shortWaveRadiation.
     */
    protected double getShortWaveRadiation()
    {
        return shortWaveRadiation;
    }

    /**
     * @param value The shortWaveRadiation to set.
     */
    protected void setShortWaveRadiation(double value)
    {
        shortWaveRadiation = value;
    }

    /**
     * @return Returns the longwaveRadiation.
     */
    protected double getLongwaveRadiation()
    {
        return longwaveRadiation;
    }

    /**
     * @param value The longwaveRadiation to set.
     */
    protected void setLongwaveRadiation(double value)
    {
        longwaveRadiation = value;
    }

    /**
     * @return Returns the liquidWater.
     */
    protected double getLiquidWater()
    {
        return liquidWater;
    }

    /**
     * @param value The liquidWater to set.
     */
    protected void setLiquidWater(double value)
    {
        liquidWater = value;
    }

    /**
     * @return Returns the precipitation.
     */
    protected double getPrecipitation()
    {
        return precipitation;
    }

    /**
     * @param value The precipitation to set.
     */
    protected void setPrecipitation(double value)
    {
        precipitation = value;
    }


    /**
     * @return Returns the humidity.
     */
    protected double getHumidity()
    {
        return humidity;
    }

    /**
     * @param value The humidity to set.
     */
    protected void setHumidity(double value)
    {
        humidity = value;
    }

    /**
     * @return Returns the cloudCover.
     */
    protected double getCloudCover()
    {
        return cloudCover;
    }

    /**
     * @param value The cloudCover to set.
     */
    protected void setCloudCover(double value)
    {
        cloudCover = value;
    }

    /**
     * @return Returns the dewPoint.
     */
    protected double getDewPoint()
    {
        return dewPoint;
    }

    /**
     * @param value The dewPoint to set.
     */
    protected void setDewPoint(double value)
    {
        dewPoint = value;
    }

    /**
     * @return Returns the solarRadiation.
     */
    protected double getSolarRadiation()
    {
        return solarRadiation;
    }

    /**
     * @param value The solarRadiation to set.
     */
    protected void setSolarRadiation(double value)
    {
        solarRadiation = value;
    }

    /**
     * @return Returns the snowfall.
     */
    protected double getSnowfall()
    {
        return snowfall;
    }

    /**
     * @param value The snowfall to set.
     */
    protected void setSnowfall(double value)
    {
        // Snowfall is never stored below zero, so a negative input becomes 0. This also replaces
        // the marker set in the default constructor.
        snowfall = Math.max(value, 0);
    }

    /**
     * @return Returns the rainfall.
     */
    protected double getRainfall()
    {
        return rainfall;
    }

    /**
     * @param value The rainfall to set.
     */
    protected void setRainfall(double value)
    {
        rainfall = value;
    }

    /**
     * @return Returns the evaporation.
     */
    protected double getEvaporation()
    {
        return evaporation;
    }

    /**
     * @param value The evaporation to set.
     */
    protected void setEvaporation(double value)
    {
        evaporation = value;
    }

    /**
     * @return Returns the infiltration.
     */
    protected double getInfiltration()
    {
        return infiltration;
    }

    /**
     * @param value The infiltration to set.
     */
    protected void setInfiltration(double value)
    {
        infiltration = value;
    }

    /**
     * @return Returns the runoff.
     */
    protected double getRunoff()
    {
        return runoff;
    }

    /**
     * @param value The runoff to set.
     */
    protected void setRunoff(double value)
    {
        runoff = value;
    }

    /**
     * @return Returns the soilMoisture.
     */
    protected double getSoilMoisture()
    {
        return soilMoisture;
    }

    /**
     * @return Returns the groundWater.
     */
    protected double getGroundWater()
    {
        return groundWater;
    }

    /**
     * @param value The groundWater to set.
     */
    protected void setGroundWater(double value)
    {
        groundWater = value;
    }

    /**
     * @return Returns the lwass.
     */
    private double getLwass()
    {
        return lwass;
    }

    /**
     * @return Returns the surfaceEnergy.
     */
    protected double getSurfaceEnergy()
    {
        return surfaceEnergy;
    }

    /**
     * @param value The surfaceEnergy to set.
     */
    protected void setSurfaceEnergy(double value)
    {
        surfaceEnergy = value;
    }

    /**
     * @return Returns the meltRate.
     */
    protected double getMeltRate()
    {
        return meltRate;
    }

    protected double getTemperature()
    {
        return temperature;
    }

    protected void setTemperature(double value)
    {
        temperature = value;
    }

    protected double getNetFlux()
    {
        return netFlux;
    }

    protected void setNetFlux(double value)
    {
        netFlux = value;
    }

    protected double getHeatChange()
    {
        return heatChange;
    }

    protected void setHeatChange(double value)
    {
        heatChange = value;
    }

    protected double getMeltFlux()
    {
        return meltFlux;
    }

    protected void setMeltFlux(double value)
    {
        meltFlux = value;
    }

    protected double getLiquidInflow()
    {
        return liquidInflow;
    }

    protected void setLiquidInflow(double value)
    {
        liquidInflow = value;
    }

    protected double getWaterFlux()
    {
        return waterFlux;
    }

    protected void setWaterFlux(double value)
    {
        waterFlux = value;
    }

    protected void setEnergyFlux(double value)
    {
        energyFlux = value;
    }

    protected double getMelt()
    {
        return melt;
    }

    protected void setMelt(double value)
    {
        melt = value;
    }

    protected double getLayerEnergy()
    {
        return layerEnergy;
    }

    protected void setLayerEnergy(double value)
    {
        layerEnergy = value;
    }

    protected double getLayerMass()
    {
        return layerMass;
    }

    protected void setLayerMass(double value)
    {
        layerMass = value;
    }

    protected double getLayerIce()
    {
        return layerIce;
    }

    protected double getSnowMass()
    {
        return snowMass;
    }

    protected void setSnowMass(double value)
    {
        snowMass = value;
    }

    protected double getSnowEnergy()
    {
        return snowEnergy;
    }

    protected void setSnowEnergy(double value)
    {
        snowEnergy = value;
    }

    protected void setSnowCover(double value)
    {
        snowDepth = value;
    }

    protected void setLiquidFraction(double value)
    {
        liquidFraction = value;
    }

    protected void setLatentFlux(double value)
    {
        latentFlux = value;
    }

    protected void setSensibleFlux(double value)
    {
        sensibleFlux = value;
    }

    protected void setNetRadiation(double value)
    {
        layerEnergy = value;
    }

    protected void setAdvectiveHeat(double value)
    {
        layerIce = value;
    }

    protected double getLatentFlux()
    {
        return latentFlux;
    }

    protected double getLayerTemp()
    {
        return heatChange;
    }

    protected double getSensibleFlux()
    {
        return sensibleFlux;
    }

    protected double getOutflow()
    {
        return energyFlux;
    }

    protected double getRetainedWater()
    {
        return retainedWater;
    }

    protected double getRoughnessTerm()
    {
        return roughnessTerm;
    }

    protected double getAlbedoSurface()
    {
        return albedoSurface;
    }

    /**
     * @return The snow water equivalent (the pack model's name for snowWaterEquivalent).
     */
    protected double getSwe()
    {
        return snowWaterEquivalent;
    }

    protected void setSwe(double value)
    {
        snowWaterEquivalent = value;
    }

    /**
     * @return The snow cover heat content (the pack model's name for packEnergy).
     */
    protected double getEnergy()
    {
        return packEnergy;
    }

    protected void setEnergy(double value)
    {
        packEnergy = value;
    }

    /**
     * @return The snow cover depth (the pack model's name for snowDepth).
     */
    protected double getSnowWater()
    {
        return snowDepth;
    }

    /**
     * @return The albedo (the pack model's name for it).
     */
    protected double getSnowAlbedo()
    {
        return albedo;
    }

    /**
     * @return Snow density relative to water, from the water equivalent over the depth; 0 for an
     *         empty pack.
     */
    protected double getSnowDensity()
    {
        return getDensity() / 1000.0;
    }

    /*---------------------------------------*
     * Auxiliary methods
     *---------------------------------------*/
    /**
     * Check the values that the default constructor initializes
     * 
     * @return True if all of these values are valid
     */
    boolean isValid()
    {
        return FileUtil.isValid(solarRadiation) && FileUtil.isValid(precipitation) && FileUtil.isValid(humidity)
                && FileUtil.isValid(dewPoint) && FileUtil.isValid(evaporation) && FileUtil.isValid(cloudCover)
                && FileUtil.isValid(snowfall) && FileUtil.isValid(rainfall) && FileUtil.isValid(precipitation)
                && FileUtil.isValid(infiltration);
    }
}
