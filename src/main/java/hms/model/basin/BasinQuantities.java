package hms.model.basin;

import hms.model.basin.snow.ElementSet;

/**
 * Per-band quantities exposed to readers. An implementation may throw
 * UnsupportedOperationException for values it does not compute.
 */
public interface BasinQuantities {

    ElementSet getElementSet();

    double getMaxStorage();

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

    double getCanopyStorage();

    double getCanopyCapacity();

    double getCanopyOutflow();

    double getSurfaceStorage();

    double getSurfaceCapacity();

    double getSurfaceOutflow();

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
        return getMaxStorage();
    }

    default double getArea() {
        return getMaxStorage();
    }
}
