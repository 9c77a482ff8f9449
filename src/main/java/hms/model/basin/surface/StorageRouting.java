package hms.model.basin.surface;

import hms.model.basin.Subbasin;
import hms.model.basin.loss.BasinSimulation;

import java.time.LocalDateTime;

/**
 * Surface storage step that draws on available storage to meet a deficit before routing the
 * remaining water.
 */
public class StorageRouting extends StorageBase {

    private double fraction;

    public StorageRouting(Subbasin basin) {
        super(basin);
    }

    public StorageRouting(StorageBase original, Subbasin newBasin) {
        super(original, newBasin);
    }

    public void setFraction(double fraction) {
        this.fraction = fraction;
    }

    @Override
    public int step(LocalDateTime dateTime, double timeInterval, double flowRate, double deficitRate) {
        BasinSimulation simulation = getSimulation();
        int err = 0;
        double lagInflow;
        double smoothing = simulation.getSmoothing();
        outflow = 0.0;
        storageDrawn = 0.0;
        double storageAvailable = getStorageAvailable();
        // With storage present and no bypass, the whole deficit is held as storage and nothing is
        // drawn.
        if (hasStorage() && !bypass) {
            storage = deficitRate;
        } else if (deficitRate > 0.0) {
            // The draw is capped at what is available; for example 3 available against a deficit
            // of 5 draws 3 and leaves 2 as storage.
            if (storageAvailable > deficitRate) {
                storageDrawn = deficitRate;
                storageAvailable -= storageDrawn;
                storage = 0.0;
            } else {
                storageDrawn = storageAvailable;
                storageAvailable = 0.0;
                storage = deficitRate - storageDrawn;
            }
        } else
            storage = 0.0;
        // now route the inflow
        double inflow;
        // Routed inflow is leftover storage plus incoming flow plus the fraction scaled by the
        // time interval.
        inflow = storageAvailable + flowRate + fraction * timeInterval;
        err = simulation.route(dateTime, timeInterval, inflow);
        // A negative routing result is returned at once, before the outflow is changed.
        if (err < 0)
            return err;
        // Only inflow above the outflow capacity is passed on as lagged inflow.
        double excessFlow = inflow - simulation.getOutflowCapacity();
        if (excessFlow > 0.0) {
            outflow = 0.0;
            lagInflow = excessFlow;
        } else {
            lagInflow = 0.0;
        }
        // apply outflow smoothing
        if (smoothing > 0.0) {
            // Blends the current flow rate into outflow; a smoothing of 1 uses the flow rate
            // alone.
            outflow = smoothing * flowRate + (1.0 - smoothing) * outflow;
        }

        applyOutflow(lagInflow);
        return 0;
    }

}
