package hms.model.met.interpolation;

import hec.heclib.util.HecTime;

import hms.interpolation.InterpolationPoints;

/**
 * Receives interpolated grids one time step at a time. open must come before any write. close is
 * called after the last write, and also when interpolation stops early or fails.
 */
public interface GriddedSink {
    /**
     * Open the gridded data set for writing.
     *
     * @param grid   Grid to be written.
     * @param units  Data units.
     * @param length Number of values in each source time series.
     */
    void open(InterpolationPoints grid, String units, int length);

    /**
     * Save a set of interpolated gridded values at a specific date and time.
     *
     * @param grid     Gridded values.
     * @param index    Time index.
     * @param interval Time interval multiplier.
     * @param time     Date and time corresponding to the values.
     */
    void write(float[] grid, int index, int interval, HecTime time);

    /**
     * Clean up after writing.
     */
    void close();
}
