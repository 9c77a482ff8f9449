// Stand-in for hec.gfx2d.TimeSeriesDataSet (outside library, not served): a time-series record to plot, x = times in minutes, y = values.
package hec.gfx2d;

import hec.io.TimeSeriesContainer;

public class TimeSeriesDataSet extends G2dData {
    public TimeSeriesContainer _timeSeries;
    public int[] times;
    public double[] ydata;
    public String yunits;

    public TimeSeriesDataSet(TimeSeriesContainer tsc) {
        _timeSeries = tsc;
        times = tsc.times;
        ydata = tsc.values;
        yunits = tsc.units == null ? "" : tsc.units;
        name = tsc.location == null ? "" : tsc.location + (tsc.parameter == null ? "" : " " + tsc.parameter);
    }

    @Override
    public String getXAxisName() {
        return "Time";
    }

    @Override
    public String getYAxisName() {
        return _timeSeries.parameter == null ? "" : _timeSeries.parameter;
    }

    @Override
    public int getCurveCount() {
        return 1;
    }

    @Override
    public double[] getXValues() {
        double[] x = new double[times == null ? 0 : times.length];
        for (int i = 0; i < x.length; i++) {
            x[i] = times[i];
        }
        return x;
    }

    @Override
    public double[] getYValues(int curve) {
        return ydata == null ? new double[0] : ydata;
    }

    @Override
    public boolean isTimeSeries() {
        return true;
    }
}
