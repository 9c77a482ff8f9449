package hms.model.basin.canopy;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.model.basin.loss.BasinSimulation;
import hms.model.basin.loss.LossMethod;

/**
 * Simple plant uptake for a canopy: evapotranspiration is drawn from the water
 * stored in the canopy.
 */
public class SimpleCanopy2 extends PlantUptake {

    public SimpleCanopy2(Canopy parent) {
        super(parent);
    }

    /**
     * Copy constructor takes nothing from other; this uptake keeps no per-instance state.
     */
    public SimpleCanopy2(SimpleCanopy2 other, Canopy parent) {
        super(parent);
    }

    /**
     * Returns the UptakeMethod type
     */
    @Override
    public UptakeMethod getUptakeMethod() {
        return UptakeMethod.SIMPLE;
    }

    /**
     * Verification of input data
     */
    @Override
    public int validate() {
        // Only warnings are reported here, so the count returned is always 0.
        int num = 0;
        LossMethod method = getElement().getSubbasin().getLossMethod();

        // The listed loss methods pass silently. LOSS_RATE_NONE and every other method raise a
        // warning naming the subbasin.
        switch(method) {
        case DEFICIT_CONSTANT:
        case GRIDDED_DEFICIT_CONSTANT:
        case LINEAR_DEFICIT_CONSTANT:
        case SOIL_MOISTURE_ACCOUNT:
        case GRIDDED_SOIL_MOISTURE_ACCOUNT:
        case LAYERED_GREEN_AMPT:
            break;
        case LOSS_RATE_NONE:
            {
                Object[] fields = {getElement().getSubbasin().getName()};
                reportMessage(45232, fields, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            }
            break;
        default:
            {
                Object []fields = {method.getDisplayName(), getElement().getSubbasin().getName()};
                reportMessage(45231, fields, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);                }
            break;
        }

        return num;
    }

    /**
     * Should be a dummy method for CanopyMethod.
     * Canopy method has no concept of reset.
     *
     */
    @Override
    protected void reset() {
    }


    /**
     * Computes uptake for a particular canopy cell
     *
     * @param et non area-averaged ET for a time step
     * @param interception
     *
     * @return area-normalized uptake
     */
    @Override
    protected double computeUptake(double et, double interception) {
        // Falls back to et unchanged unless storage exceeds 0.0254 and interception is positive.
        double value = et;
        BasinSimulation data = getData();
        double cellStorage = data.getAvailableStorage();

        // If this canopy cell has water in storage and if its
        // interception is greater than zero
        if (cellStorage > 0.0254 && interception > 0.0) {
            // Storage 0.1 with interception 0.5 gives 0.2.
            value = cellStorage / interception;
        }

        return value;
    }

    /**
     * Computes canopy evapotranspiration directly from canopy volume
     *
     * @param value maximum non area-averaged evapotranspiration for this time step
     *
     * @return non area-averaged canopy evapotranspiration
     */
    @Override
    protected double computeRate(double value) {
        Canopy parent = getElement();
        BasinSimulation data = getData();
        double evapo = 0.0;

        // With no remaining rate nothing is removed and 0 is returned.
        if (data.getRemainingRate() > 0.0) {
            double cellStorage = data.getAvailableStorage();
            // The override flag only matters together with the simultaneous setting; with no
            // override, ET always draws from storage.
            if (parent.getOverrideSet() && !parent.getAllowSimultaneousPrecipEt()) {
                // No canopy evapotranspiration when simultaneous precipitation and ET is not allowed.
                evapo = 0.0;
            } else {
                // Compute the amount to be removed per sim
                double toBeRemoved = cellStorage;
                // evapo is the smaller of storage and value: storage 3 and value 2 remove 2,
                // storage 1 and value 2 remove 1.
                if (toBeRemoved > value) {
                    evapo = value;
                    toBeRemoved = cellStorage - evapo;
                    double excess = 0.0;
                } else {
                    evapo = toBeRemoved;
                    toBeRemoved = cellStorage - evapo;
                    double excess = value - evapo;
                }

                // Only the amount actually removed is passed on, never more than the stored water.
                data.setInitialValue(evapo);
            }
        }

        return evapo;
    }

    /**
     * @see hms.model.basin.canopy.PlantUptake#copyStateFrom(hms.model.basin.canopy.PlantUptake)
     */
    @Override
    public void copyStateFrom(PlantUptake original) {
    }

}
