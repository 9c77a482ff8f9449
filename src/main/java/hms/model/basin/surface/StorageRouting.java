/*
 * Updates surface storage each time step. A positive deficit is first met from stored water unless
 * the storage is ready and not pending. What remains, plus the inflow and a per-time bypass
 * fraction, is passed to the infiltration simulation. Flow above its outflow capacity becomes the
 * next storage.
 */
package hms.model.basin.surface;

import hms.model.basin.Subbasin;
import hms.model.basin.loss.BasinSimulation;

import java.time.LocalDateTime;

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

    /** The bypass rate that Basin2 hands in is the fraction added to the routed inflow per unit of time. */
    public void setBypassRate(double rate) {
        setFraction(rate);
    }

    @Override
    public int step(LocalDateTime dateTime, double timeInterval, double flowRate, double deficitRate) {
        BasinSimulation simulation = getInfiltration();
        int err = 0;
        double lagInflow;
        double smoothing = simulation.getFraction();
        _excess = 0.0;
        _accumulatedExcess = 0.0;
        double storageAvailable = getStoredValue();
        if (isReady() && !_pending) {
            _rate = deficitRate;
        } else if (deficitRate > 0.0) {
            // Example: storage 5 and deficit 3 give 3 drawn, 2 left and rate 0. Storage 2 and
            // deficit 3 give 2 drawn, 0 left and rate 1.
            if (storageAvailable > deficitRate) {
                _accumulatedExcess = deficitRate;
                storageAvailable -= _accumulatedExcess;
                _rate = 0.0;
            } else {
                _accumulatedExcess = storageAvailable;
                storageAvailable = 0.0;
                _rate = deficitRate - _accumulatedExcess;
            }
        } else
            _rate = 0.0;
        // now route the inflow
        double inflow;
        // Example: 2 stored, flow 4, fraction 0.5 and interval 2 give an inflow of 7.
        inflow = storageAvailable + flowRate + fraction * timeInterval;
        err = simulation.step(dateTime, timeInterval, inflow);
        // A negative simulation code is passed back unchanged, and storage is not updated.
        if (err < 0)
            return err;
        double excessFlow = inflow - simulation.getOutflowCapacity();
        if (excessFlow > 0.0) {
            _excess = 0.0;
            lagInflow = excessFlow;
        } else {
            lagInflow = 0.0;
        }
        // apply outflow smoothing
        if (smoothing > 0.0) {
            // Since _excess is zeroed above, this equals smoothing times flowRate; for example
            // 0.25 times 8 is 2.
            _excess = smoothing * flowRate + (1.0 - smoothing) * _excess;
        }

        setStorage(lagInflow);
        return 0;
    }

}
