// Stand-in for hec.hecmath.HecMath (outside library, not served): math on a data set held in a container; for time series see TimeSeriesMath.
package hec.hecmath;

import hec.io.TimeSeriesContainer;

public abstract class HecMath {

    public static HecMath createInstance(TimeSeriesContainer tsc) throws HecMathException {
        if (tsc == null) {
            throw new HecMathException("No data set");
        }
        TimeSeriesMath m = new TimeSeriesMath();
        m.setData(tsc);
        return m;
    }

    /** The data set (a TimeSeriesContainer for time series). */
    public abstract Object getData();

    public abstract HecMath multiply(double factor) throws HecMathException;

    public abstract HecMath successiveDifferences() throws HecMathException;

    public abstract HecMath transformTimeSeries(String interval, String offset, String method) throws HecMathException;

    public abstract HecMath transformTimeSeries(TimeSeriesMath template, String method, boolean flag)
            throws HecMathException;
}
