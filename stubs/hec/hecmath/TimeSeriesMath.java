// Stand-in for hec.hecmath.TimeSeriesMath (outside library, not served): time-series math on a TimeSeriesContainer (times in minutes, missing values -Float.MAX_VALUE): scaling, successive differences and transforms to new times by interpolation ("INT"), period average ("AVE") or accumulation ("ACC").
package hec.hecmath;

import hec.heclib.dss.DSSPathname;
import hec.heclib.dss.HecTimeSeriesBase;
import hec.io.TimeSeriesContainer;

/**
 * Keeps its own clone of the container given to setData and returns each result as a new
 * TimeSeriesMath built from a further clone, with times in minutes and -Float.MAX_VALUE as the
 * missing value. The transforms first fix the target times and then take each value by
 * interpolation at that time (INT) or by integrating over the step that ends there (AVE, ACC).
 */
public class TimeSeriesMath extends HecMath {

    private static final double MISSING = -Float.MAX_VALUE;

    private TimeSeriesContainer data = new TimeSeriesContainer();

    public TimeSeriesMath() {
    }

    public void setData(TimeSeriesContainer tsc) throws HecMathException {
        if (tsc == null) {
            throw new HecMathException("No time series");
        }
        data = tsc.clone();
        if (data.values == null) {
            data.values = new double[0];
        }
        if (data.times == null) {
            data.times = new int[data.values.length];
            for (int i = 0; i < data.times.length; i++) {
                data.times[i] = data.startTime + i * data.interval;
            }
        }
        data.numberValues = Math.min(data.numberValues > 0 ? data.numberValues : data.values.length,
                Math.min(data.values.length, data.times.length));
    }

    @Override
    public Object getData() {
        return data;
    }

    private static boolean ok(double v) {
        return v > -3.0E38 && !Double.isNaN(v);
    }

    private TimeSeriesMath result(int[] times, double[] values, String type, int interval) {
        TimeSeriesMath m = new TimeSeriesMath();
        TimeSeriesContainer c = data.clone();
        c.times = times;
        c.values = values;
        c.numberValues = values.length;
        c.type = type;
        c.interval = interval;
        if (times.length > 0) {
            c.startTime = times[0];
            c.endTime = times[times.length - 1];
        }
        if (c.fullName != null && !c.fullName.isEmpty() && interval != data.interval) {
            DSSPathname p = new DSSPathname(c.fullName);
            p.setEPart(HecTimeSeriesBase.getEPartFromInterval(interval));
            c.fullName = p.pathname();
        }
        m.data = c;
        return m;
    }

    @Override
    public HecMath multiply(double factor) {
        double[] v = new double[data.numberValues];
        for (int i = 0; i < v.length; i++) {
            v[i] = ok(data.values[i]) ? data.values[i] * factor : MISSING;
        }
        return result(java.util.Arrays.copyOf(data.times, v.length), v, data.type, data.interval);
    }

    @Override
    public HecMath successiveDifferences() {
        int n = data.numberValues;
        double[] v = new double[n];
        for (int i = 0; i < n; i++) {
            v[i] = i > 0 && ok(data.values[i]) && ok(data.values[i - 1]) ? data.values[i] - data.values[i - 1] : MISSING;
        }
        String type = "INST-CUM".equalsIgnoreCase(data.type) ? "PER-CUM" : data.type;
        return result(java.util.Arrays.copyOf(data.times, n), v, type, data.interval);
    }

    @Override
    public HecMath transformTimeSeries(String interval, String offset, String method) throws HecMathException {
        int step = HecTimeSeriesBase.getIntervalFromEPart(interval.replace(" ", ""));
        if (step <= 0) {
            throw new HecMathException("Unknown interval " + interval);
        }
        int n = data.numberValues;
        if (n == 0) {
            return result(new int[0], new double[0], data.type, step);
        }
        long first = Math.floorDiv((long) data.times[0] + step - 1, step) * step;
        long last = Math.floorDiv((long) data.times[n - 1], step) * step;
        int count = (int) Math.max(0, (last - first) / step + 1);
        int[] times = new int[count];
        for (int i = 0; i < count; i++) {
            times[i] = (int) (first + (long) i * step);
        }
        return transform(times, step, method);
    }

    @Override
    public HecMath transformTimeSeries(TimeSeriesMath template, String method, boolean flag) throws HecMathException {
        TimeSeriesContainer t = template.data;
        int n = Math.min(t.numberValues, t.times.length);
        int step = t.interval > 0 ? t.interval : n > 1 ? t.times[1] - t.times[0] : data.interval;
        return transform(java.util.Arrays.copyOf(t.times, n), step, method);
    }

    private boolean periodData() {
        String type = data.type == null ? "" : data.type.toUpperCase();
        return type.startsWith("PER-");
    }

    private int sourceStep() {
        if (data.interval > 0) {
            return data.interval;
        }
        return data.numberValues > 1 ? data.times[1] - data.times[0] : 1;
    }

    /** Value at time t: linear between points, or the value of the period holding t for period data. */
    private double at(double t) {
        int n = data.numberValues;
        if (periodData()) {
            for (int i = 0; i < n; i++) {
                double start = i == 0 ? data.times[0] - sourceStep() : data.times[i - 1];
                if (t > start && t <= data.times[i]) {
                    return data.values[i];
                }
            }
            return MISSING;
        }
        for (int i = 0; i < n; i++) {
            if (data.times[i] == t) {
                return data.values[i];
            }
            if (i > 0 && t > data.times[i - 1] && t < data.times[i]) {
                double a = data.values[i - 1];
                double b = data.values[i];
                if (!ok(a) || !ok(b)) {
                    return MISSING;
                }
                return a + (b - a) * (t - data.times[i - 1]) / (data.times[i] - data.times[i - 1]);
            }
        }
        return MISSING;
    }

    /** Integral of the data over (from, to], in value-minutes; missing when any part is missing. */
    private double integral(double from, double to) {
        int n = data.numberValues;
        double sum = 0.0;
        double covered = 0.0;
        for (int i = 0; i < n; i++) {
            double start = i == 0 ? (periodData() ? data.times[0] - sourceStep() : data.times[0]) : data.times[i - 1];
            double end = data.times[i];
            double lo = Math.max(start, from);
            double hi = Math.min(end, to);
            if (hi <= lo) {
                continue;
            }
            if (periodData()) {
                if (!ok(data.values[i])) {
                    return MISSING;
                }
                sum += data.values[i] * (hi - lo);
            } else {
                double a = at(lo);
                double b = at(hi);
                if (!ok(a) || !ok(b)) {
                    return MISSING;
                }
                sum += (a + b) / 2.0 * (hi - lo);
            }
            covered += hi - lo;
        }
        return Math.abs(covered - (to - from)) > 1e-6 ? MISSING : sum;
    }

    private TimeSeriesMath transform(int[] times, int step, String method) throws HecMathException {
        String m = method == null ? "" : method.trim().toUpperCase();
        double[] v = new double[times.length];
        String type;
        for (int i = 0; i < times.length; i++) {
            double t = times[i];
            switch (m) {
                case "INT":
                    v[i] = at(t);
                    break;
                case "AVE": {
                    double s = integral(t - step, t);
                    v[i] = ok(s) ? s / step : MISSING;
                    break;
                }
                case "ACC": {
                    double s = integral(t - step, t);
                    v[i] = ok(s) ? s / sourceStep() : MISSING;
                    break;
                }
                default:
                    // Only INT, AVE and ACC are handled in this stub, and any other method name
                    // throws here. HEC's TimeSeriesMath also accepts other functions, such as MAX
                    // and MIN.
                    throw new HecMathException("Unknown transform " + method);
            }
        }
        switch (m) {
            case "AVE":
                type = "PER-AVER";
                break;
            case "ACC":
                type = "PER-CUM";
                break;
            default:
                type = data.type;
                break;
        }
        return result(times, v, type, step);
    }
}
