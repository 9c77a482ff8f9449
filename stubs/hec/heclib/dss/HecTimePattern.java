// Stand-in for hec.heclib.dss.HecTimePattern (outside library, not served): a DSS time series used as a pattern of values without calendar meaning (see HecTimeSeries), read into a value array.
package hec.heclib.dss;

import hec.heclib.util.HecDoubleArray;
import hec.io.TimeSeriesContainer;

public class HecTimePattern extends HecTimeSeries {

    public HecTimePattern() {
    }

    /** Reads all values of the pattern; returns 0, or -1 when there is no record. */
    public int read(HecDoubleArray values) {
        TimeSeriesContainer tsc = new TimeSeriesContainer();
        int status = read(tsc, false);
        if (status != 0) {
            values.setSize(0);
            return status;
        }
        values.set(tsc.values);
        values.setPrecision(tsc.precision);
        return 0;
    }
}
