package hms.model.data;

import hec.heclib.dss.DssDataType;

import java.time.LocalDateTime;

/**
 * Simulation time series whose updates are applied only while the series is available.
 */
public class FlowSeries extends SimulationTimeSeries {

    /**
     * 
     * @param type
     * @param kind
     * @param conversion
     */

    public FlowSeries(DssDataType type, int kind, UnitConversion conversion) {
        super(type, kind, conversion);
    }

    @Override
    synchronized void setValueAt(int i, double value) {
        // Writes are silently ignored while the series is unavailable.
        if( isAvailable() ) {
            super.setValueAt(i, value);
        }
    }

    @Override
    public synchronized void setValues(double[] data) {
        if( isAvailable() ) {
            int length = data.length;
            // For example, with 24 values the start index is 23 for instantaneous data and 24
            // otherwise.
            if( isInstantaneous() ) {
                setStepCount(length-1);
            } else {
                setStepCount(length);
            }
            // The buffer is filled before refreshBuffer runs, and that order must be kept.
            getBuffer().writeValues(data);
            refreshBuffer();
        }
    }
    
    @Override
    public void setTimeWindow(LocalDateTime start, LocalDateTime end, int period) {
        if( isAvailable() ) {
            super.setTimeWindow(start, end, period);
        }
    }
    
    /**
     * <p>A flow is available only if it has a non-empty b-part and the
     *   base series is available.
     * 
     * @return
     */
    @Override
    public boolean isAvailable() {
        // The null test comes first so isEmpty is never called on a null b-part.
        return getBPart() != null &&
               !getBPart().isEmpty() &&
               super.isAvailable();
    }

}
