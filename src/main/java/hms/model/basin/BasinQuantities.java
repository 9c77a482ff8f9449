package hms.model.basin;

import hms.model.basin.snow.ElementSet;
import hms.model.met.MetParameters;

/**
 * Per-band quantities exposed to readers. An implementation may throw
 * UnsupportedOperationException for values it does not compute.
 */
public interface BasinQuantities {

    ElementSet getElementSet();

    double getAreaWeight();

    double getFlowRate();

    double getInfiltration();

    double getRunoff();

    double getPercolation();

    double getInterflow();

    double getStorageIn();

    double getStorageOut();

    double getDeficit();

    double getSurplus();

    double getSediment();

    double getBaseflowIn();

    double getBaseflowOut();

    double getLeakage();

    double getLastValue();

    double getCanopyEt();

    double getCanopyExcess();

    double getCanopyStorage();

    /**
     * The canopy's potential evapotranspiration summed over the substeps of the step, as the
     * canopy's potential ET series stores it (a grid cell gives its accumulated ET here).
     */
    double getCanopyPotentialEt();

    double getSurfaceEt();

    double getSurfaceExcess();

    double getSurfaceStorage();

    double getLossStorage();

    double getLossCapacity();

    double getLossOutflow();

    /**
     * The layer argument is passed straight to the loss module, which decides which layer values
     * are valid.
     */
    double getLayerStorage(int ordinate);

    double getDeepStorage();

    double getDeepCapacity();

    double getRecharge();

    double getDischarge();

    double getStorage();

    double getLossRate();

    double getLayerCapacity(int ordinate);

    /**
     * May return null when the loss method has no layered moisture state.
     */
    BasinLayerValue getMoistureState(int ordinate);

    /**
     * The area that weights these quantities in basin averages: the band's share of the element
     * area, or the cell area.
     */
    default double getWeight() {
        return getAreaWeight();
    }

    default double getArea() {
        return getAreaWeight();
    }

    /** The met values of the step that the met methods hand to this band or cell. */
    MetParameters getMet();

    /** Air temperature of the step (MetParameters' settled layout). */
    default double getAirTemperature() {
        return getMet().getAirTemperature();
    }

    /** Mean air temperature (the humidity slot, as BasinBase.setAverageTemperature writes it). */
    default double getAverageTemperature() {
        return getMet().getMeanTemperature();
    }

    /** Daily minimum air temperature (the pressure slot of the settled layout). */
    default double getMinimumTemperature() {
        return getMet().getPressure();
    }

    /** Daily maximum air temperature (the cloud cover slot of the settled layout). */
    default double getMaximumTemperature() {
        return getMet().getCloudCover();
    }

    /** Wind speed of the step, m/s. */
    default double getWindSpeed() {
        return getMet().getWindSpeed();
    }
}
