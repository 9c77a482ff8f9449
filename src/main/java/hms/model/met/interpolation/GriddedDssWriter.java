package hms.model.met.interpolation;

import hec.heclib.dss.DssDataType;
import hec.heclib.grid.GridInfo;
import hec.heclib.util.HecTime;

import hms.interpolation.GridPoints;
import hms.interpolation.InterpolationPoints;

/**
 * Writes interpolated grids to a DSS record. open must run before write or getGridInfo, because
 * until then the store is null.
 */
public class GriddedDssWriter implements GriddedSink {
    private GriddedDataStore store = null;
    private final DssDataType dataType;
    private final String dssFileName;
    private final String pathName;

    public GriddedDssWriter(DssDataType dataType, String dssFileName, String pathName) {
        this.dataType = dataType;
        this.dssFileName = dssFileName;
        this.pathName = pathName;
    }

    /**
     * Open the gridded data set for writing.
     *
     * @param grid   Grid to be written.
     * @param units  Data units.
     * @param length Number of values in each source time series.
     */
    @Override
    public void open(InterpolationPoints grid, String units, int length) {
        // Only GridPoints are accepted here; any other InterpolationPoints throws
        // ClassCastException.
        store = new GriddedDataStore(dssFileName, pathName, ((GridPoints)grid).getGrid(), units, dataType);
    }

    /**
     * Save a set of interpolated gridded values at a specific date and time.
     *
     * @param grid     Gridded values.
     * @param index    Time index.
     * @param interval Time interval multiplier.
     * @param time     Date and time corresponding to the values.
     */
    @Override
    public void write(float[] grid, int index, int interval, HecTime time) {
        // Copied so that shifting the start leaves the caller's time, which the interpolation loop
        // keeps advancing, unchanged.
        HecTime startTime = new HecTime(time);
        if(DssDataType.INST_VAL.equals(dataType)) {
            time = null; // instantaneous values have no end time
            startTime.showTimeAsBeginningOfDay(false);
        }
        else {
            // Period data is stored as a window ending at time and starting one interval earlier.
            startTime.subtract(interval);
        }
        store.storeValues(grid, startTime, time);
    }

    /** Clean up after writing. */
    @Override
    public void close() {
        if(store != null) {
            store.close();
        }
    }

    public GridInfo getGridInfo() {
        return store.getGridInfo();
    }
}
