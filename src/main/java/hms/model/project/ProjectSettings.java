/*
 * Holds the default settings used for a project: the unit system and a default method for each
 * basin, meteorologic and snow component. The constructor fills in every default, choosing the
 * unit system from the JVM's default locale, and the setters overwrite them one at a time without
 * checking the values. Only some fields have getters here, while the protected fields let
 * subclasses and classes in this package read the others directly.
 */
package hms.model.project;

import hms.model.basin.RouteMethod;
import hms.model.basin.canopy.CanopyMethod;
import hms.model.basin.loss.LossMethod;
import hms.model.basin.channelloss.BasinFlag;
import hms.model.basin.recession.BaseflowMethod;
import hms.model.basin.sediment.ErosionMethodType;
import hms.model.basin.sediment.SedimentMethod;
import hms.model.basin.snow.SnowMethod;
import hms.model.basin.surface.SurfaceMethod;
import hms.model.basin.transform.TransformMethod;
import hms.model.met.evap.EtType;
import hms.model.met.gridded.PrecipMethodType;
import hms.model.met.temperature.AirTemperatureType;

import java.util.Locale;

/**
 * Project default settings
 */
public class ProjectSettings {
    /**
     * 1 or 2 as set by the constructor; setUnitSystem accepts any other integer unchanged.
     */
    protected int unitSystem;
    /**
     * Holds the default canopy method, set through setCanopyMethod.
     */
    protected CanopyMethod lossMethod;
    protected SurfaceMethod transformMethod;
    /**
     * Holds the default loss method, initial and constant unless changed through setLossMethod.
     */
    protected LossMethod baseflowMethod;
    /**
     * Holds the default transform method, Clark unless changed through setTransformMethod.
     */
    protected TransformMethod routingMethod;
    protected BaseflowMethod reservoirMethod;
    protected ErosionMethodType channelMethod;
    protected RouteMethod lagMethod;
    /**
     * Holds the default gain and loss flag, set through setGainLossMethod.
     */
    protected BasinFlag snowMethod;
    protected SedimentMethod temperatureMethod;
    protected PrecipMethodType precipMethod;
    protected AirTemperatureType temperatureSource;
    protected EtType evapoMethod;
    /**
     * Holds the default snow method, set through setSnowMethod.
     */
    protected SnowMethod pettype;

    /**
     * Default constructor
     */
    public ProjectSettings() {
        // unit system 1 for the US locale, 2 otherwise
        if (Locale.getDefault().equals(Locale.US)) {
            unitSystem = 1;
        } else {
            unitSystem = 2;
        }
        // Every method field gets a non-null default here, so readers of these fields see a value
        // even when no setter was called.
        lossMethod = CanopyMethod.NONE;
        transformMethod = SurfaceMethod.NONE;
        baseflowMethod = LossMethod.INITIAL_CONSTANT;
        routingMethod = TransformMethod.CLARK;
        reservoirMethod = BaseflowMethod.LINEAR_RESERVOIR;
        channelMethod = ErosionMethodType.NONE;
        lagMethod = RouteMethod.LAG;
        snowMethod = BasinFlag.NONE;
        temperatureMethod = SedimentMethod.UNSPECIFIED;
        precipMethod = PrecipMethodType.SPECIFIED_AVERAGE;
        temperatureSource = AirTemperatureType.NO_TEMPERATURE;
        evapoMethod = EtType.NONE_EVAPOTRANS;
        pettype = SnowMethod.UNDEFINED;
    }

    /**
     * Set the project's unit system
     *
     * @param unitSystem Unit system
     */
    public void setUnitSystem(int unitSystem) {
        this.unitSystem = unitSystem;
    }

    /**
     * Get the project's unit system
     *
     * @return unit system
     */
    public int getUnitSystem() {
        return unitSystem;
    }

    public void setCanopyMethod(CanopyMethod lossMethod) {
        this.lossMethod = lossMethod;
    }

    public void setSurfaceMethod(SurfaceMethod transformMethod) {
        this.transformMethod = transformMethod;
    }

    public void setLossMethod(LossMethod baseflowMethod) {
        this.baseflowMethod = baseflowMethod;
    }

    public void setTransformMethod(TransformMethod routingMethod) {
        this.routingMethod = routingMethod;
    }

    public void setBaseflowMethod(BaseflowMethod reservoirMethod) {
        this.reservoirMethod = reservoirMethod;
    }

    public void setErosionMethod(ErosionMethodType channelMethod) {
        this.channelMethod = channelMethod;
    }

    public void setRouteMethod(RouteMethod lagMethod) {
        this.lagMethod = lagMethod;
    }

    public void setGainLossMethod(BasinFlag snowMethod) {
        this.snowMethod = snowMethod;
    }

    public void setSedimentMethod(SedimentMethod temperatureMethod) {
        this.temperatureMethod = temperatureMethod;
    }

    public PrecipMethodType getPrecipMethod() {
        return precipMethod;
    }

    public void setPrecipMethod(PrecipMethodType precipMethod) {
        this.precipMethod = precipMethod;
    }

    public AirTemperatureType getTemperatureSource() {
        return temperatureSource;
    }

    /**
     * Sets the air temperature source, which getTemperatureSource returns.
     */
    public void setTemperatureMethod(AirTemperatureType temperatureSource) {
        this.temperatureSource = temperatureSource;
    }

    public EtType getEvapoMethod() {
        return evapoMethod;
    }

    public void setEvapoMethod(EtType evapoMethod) {
        this.evapoMethod = evapoMethod;
    }

    public void setSnowMethod(SnowMethod pettype) {
        this.pettype = pettype;
    }
}
