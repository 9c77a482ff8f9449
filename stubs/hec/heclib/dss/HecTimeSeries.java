// Stand-in for hec.heclib.dss.HecTimeSeries (outside library, not served): reads and writes the time series of one pathname in a DSS file (DssStore) over a time window, with times in minutes, the interval taken from the E part, and the missing-value marker -Float.MAX_VALUE for gaps.
package hec.heclib.dss;

import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;
import hec.heclib.util.HecTimeArray;
import hec.heclib.util.doubleArrayContainer;
import hec.heclib.util.intContainer;
import hec.heclib.util.stringContainer;
import hec.io.TimeSeriesContainer;

public class HecTimeSeries extends HecDataManager {

    protected int _defaultInterval;

    private HecTime startTime = new HecTime();
    private HecTime endTime = new HecTime();
    private int interval;
    private String units = "";
    private String type = "";
    private int precision = -1;
    private int localUnitSystem;
    private boolean storeDoubles = true;
    private DssStore.Series data;

    public HecTimeSeries() {
    }

    public HecTimeSeries(String dssFileName) {
        super(dssFileName);
    }

    public static String getEPartFromInterval(int minutes) {
        return HecTimeSeriesBase.getEPartFromInterval(minutes);
    }

    // ---- settings ----

    public void setTimeWindow(HecTime start, HecTime end) {
        setStartTime(start);
        setEndTime(end);
    }

    public void setStartTime(HecTime t) {
        startTime = t == null ? new HecTime() : new HecTime(t);
        data = null;
    }

    public void setEndTime(HecTime t) {
        endTime = t == null ? new HecTime() : new HecTime(t);
        data = null;
    }

    public HecTime startTime() {
        return startTime;
    }

    public HecTime endTime() {
        return endTime;
    }

    /** Interval in minutes: the one set, else the E part's, else the default. */
    public int interval() {
        if (interval > 0) {
            return interval;
        }
        int e = Intervals.minutes(ePart());
        return e > 0 ? e : _defaultInterval;
    }

    public void setInterval(int minutes) {
        interval = minutes;
        if (minutes > 0 && (ePart().isEmpty() || Intervals.minutes(ePart()) != minutes)) {
            _dssPathname.setEPart(Intervals.ePart(minutes));
        }
    }

    @Override
    public int setPathname(String pathname) {
        data = null;
        return super.setPathname(pathname);
    }

    public String units() {
        return units;
    }

    public void setUnits(String units) {
        this.units = units == null ? "" : units;
    }

    public String type() {
        return type;
    }

    public void setType(String type) {
        this.type = type == null ? "" : type;
    }

    public int precision() {
        return precision;
    }

    public void setPrecision(int precision) {
        this.precision = precision;
    }

    public int localUnitSystem() {
        return localUnitSystem;
    }

    /** The unit system (1 English, 2 SI) values are converted to when read; 0 reads them as stored. */
    public void setLocalUnitSystem(int system) {
        localUnitSystem = system;
        data = null;
    }

    public void setStoreDoubles(boolean b) {
        storeDoubles = b;
    }

    public void setDssDataType(DssDataType type) {
        setType(type == null ? "" : type.toString());
    }

    /** The pathname, "/A/B/C/D/E/F/". */
    public String getDssPath() {
        return pathname();
    }

    /** Forgets the values read. */
    public void clear() {
        data = null;
    }

    /** Forgets the values read, so the next access reads the record again. */
    public void reset() {
        data = null;
    }

    /** Forgets the values and times read, so the next access reads them for the current window. */
    public void resetArrayTime() {
        data = null;
    }

    // ---- reading ----

    private Long minutes(HecTime t) {
        return t != null && t.isDefined() ? (long) t.getMinutes() : null;
    }

    private DssStore.Series load(String pathname) {
        return load(pathname, startTime, endTime);
    }

    private DssStore.Series load(String pathname, HecTime start, HecTime end) {
        DssStore.Series s = DssStore.readSeries(file(), pathname, minutes(start), minutes(end));
        if (s == null) {
            setError("No data for " + pathname + " in " + file());
        } else {
            _dssPathname.setDirty(false);
            int stored = HecDataConversion.getUnitSystem(s.units);
            if ((localUnitSystem == 1 || localUnitSystem == 2) && stored != 0 && stored != localUnitSystem) {
                stringContainer label = new stringContainer(s.units);
                if (HecDataConversion.convertUnits(s.values, s.values.length, stored, localUnitSystem, label) == 0) {
                    s.units = label.string;
                }
            }
            units = s.units;
            if (type.isEmpty()) {
                type = s.type;
            }
            if (precision < 0) {
                precision = s.precision;
            }
        }
        return s;
    }

    /** Reads the values of the current pathname in the time window; returns 0, or -1 when there is no record. */
    public int read() {
        data = load(pathname());
        return data == null ? -1 : 0;
    }

    private DssStore.Series data() {
        if (data == null) {
            read();
        }
        return data;
    }

    /**
     * Fills the container with the record of its fullName (or else of the current pathname) in the
     * container's time window when it has one (else this series' window); returns 0, or -1 with no values
     * when there is no record.
     */
    public int read(TimeSeriesContainer tsc, boolean trim) {
        String path = tsc.fullName != null && !tsc.fullName.trim().isEmpty() ? tsc.fullName : pathname();
        boolean ownWindow = tsc.startHecTime != null && tsc.startHecTime.isDefined() && tsc.endHecTime != null
                && tsc.endHecTime.isDefined();
        DssStore.Series s = ownWindow ? load(path, tsc.startHecTime, tsc.endHecTime) : load(path);
        if (s == null) {
            return -1;
        }
        DSSPathname p = new DSSPathname(path);
        tsc.fullName = p.pathname();
        tsc.fileName = file();
        tsc.watershed = p.aPart();
        tsc.location = p.bPart();
        tsc.parameter = p.cPart();
        tsc.version = p.fPart();
        tsc.units = s.units;
        tsc.type = s.type;
        tsc.precision = s.precision;
        tsc.interval = s.interval;
        tsc.times = s.times;
        tsc.values = s.values;
        tsc.numberValues = s.values.length;
        tsc.lastWriteTimeMillis = s.written;
        tsc.storedAsdoubles = true;
        if (s.times.length > 0) {
            tsc.startTime = s.times[0];
            tsc.endTime = s.times[s.times.length - 1];
        } else {
            tsc.startTime = startTime.isDefined() ? startTime.getMinutes() : 0;
            tsc.endTime = endTime.isDefined() ? endTime.getMinutes() : 0;
        }
        HecTime st = new HecTime(1);
        st.set(tsc.startTime);
        HecTime et = new HecTime(1);
        et.set(tsc.endTime);
        tsc.startHecTime = st;
        tsc.endHecTime = et;
        return 0;
    }

    /** The values read; returns their number, or -1 when there is no record. */
    public int getData(doubleArrayContainer values) {
        DssStore.Series s = data();
        if (s == null) {
            values.array = null;
            values.length = 0;
            return -1;
        }
        values.array = s.values.clone();
        values.length = s.values.length;
        return values.length;
    }

    /** The times read; returns their number, or -1 when there is no record. */
    public int getTimes(HecTimeArray times) {
        DssStore.Series s = data();
        if (s == null) {
            times.setSize(0);
            return -1;
        }
        times.set(s.times);
        return s.times.length;
    }

    /** The value at a time (undefined when there is none); returns 0, or -1. */
    public int getValue(HecTime time, HecDouble value) {
        DssStore.Series s = data();
        value.setUndefined();
        if (s == null || time == null || !time.isDefined()) {
            return -1;
        }
        int t = time.getMinutes();
        for (int i = 0; i < s.times.length; i++) {
            if (s.times[i] == t) {
                value.set(s.values[i]);
                value.setPrecision(s.precision);
                return 0;
            }
        }
        return -1;
    }

    /** The value at a time, the missing marker when there is none; status gets 0 or -1. */
    public double value(HecTime time, intContainer status) {
        HecDouble v = new HecDouble();
        int code = getValue(time, v);
        if (status != null) {
            status.value = code;
        }
        return v.value();
    }

    // ---- writing ----

    /** Writes the container to its fullName (or else the current pathname); returns 0, or -1 when it has nothing to write. */
    public int write(TimeSeriesContainer tsc) {
        String path = tsc.fullName != null && !tsc.fullName.trim().isEmpty() ? tsc.fullName : pathname();
        if (tsc.values == null || path.replace("/", "").trim().isEmpty()) {
            setError("Nothing to write to " + path);
            return -1;
        }
        int n = tsc.numberValues > 0 ? Math.min(tsc.numberValues, tsc.values.length) : tsc.values.length;
        int step = tsc.interval > 0 ? tsc.interval : Math.max(Intervals.minutes(new DSSPathname(path).ePart()), 0);
        int[] times = tsc.times;
        if (times == null || times.length < n) {
            if (step <= 0) {
                setError("No times to write to " + path);
                return -1;
            }
            times = new int[n];
            long t = tsc.startTime;
            for (int i = 0; i < n; i++) {
                times[i] = (int) t;
                t = Intervals.next(t, step);
            }
        }
        DssStore.writeSeries(file(), path, times, tsc.values, n, tsc.units, tsc.type, tsc.precision, step);
        data = null;
        return 0;
    }

    /** Writes length values from the start time at the series interval to the current pathname; returns 0, or -1. */
    public int write(double[] values, int length, boolean computeFlag) {
        int step = interval();
        if (values == null || step <= 0 || !startTime.isDefined()) {
            setError("Cannot write " + pathname() + ": no values, interval or start time");
            return -1;
        }
        TimeSeriesContainer tsc = new TimeSeriesContainer();
        tsc.fullName = pathname();
        tsc.values = values;
        tsc.numberValues = Math.min(length, values.length);
        tsc.interval = step;
        tsc.startTime = (int) Intervals.align(startTime.getMinutes(), step);
        tsc.units = units;
        tsc.type = type;
        tsc.precision = precision;
        return write(tsc);
    }
}
