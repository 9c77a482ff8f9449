// Stand-in for hec.io.TimeSeriesContainer (outside library, not served): the public-field record of one time series (pathname, int times in minutes, values, units, type, interval, precision) passed to and from the DSS store.
package hec.io;

import hec.heclib.util.HecTime;
import hec.heclib.util.HecTimeArray;

/**
 * Holds one time series in public fields, with times kept as int minutes. getTimes and setTimes
 * convert between that array and a HecTimeArray, and setTimes also resets startTime and endTime.
 * The start and end getters use the times array when it has entries and fall back to the stored
 * start and end fields otherwise.
 */
public class TimeSeriesContainer {

    public String fullName;
    public String fileName;
    public String location;
    public String parameter;
    public String version;
    public String watershed;
    public String units = "";
    public String type = "";
    public int interval;
    public int precision = -1;
    public int numberValues;
    public int[] times;
    public double[] values;
    public int[] quality;
    public int[][] quality7;
    public int startTime;
    public int endTime;
    public HecTime startHecTime;
    public HecTime endHecTime;
    public long lastWriteTimeMillis;
    public boolean storedAsdoubles;
    public int timeGranularitySeconds = 60;

    public TimeSeriesContainer() {
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setName(String name) {
        this.fullName = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUnits() {
        return units;
    }

    public void setUnits(String units) {
        this.units = units;
    }

    public int getTimeInterval() {
        return interval;
    }

    public int getNumberValues() {
        return numberValues;
    }

    public double[] getValues() {
        return values;
    }

    public void setValues(double[] values) {
        this.values = values;
        this.numberValues = values == null ? 0 : values.length;
    }

    public HecTimeArray getTimes() {
        if (times == null) {
            return null;
        }
        HecTimeArray a = new HecTimeArray();
        a.set(times);
        return a;
    }

    public void setTimes(HecTimeArray t) {
        times = t == null ? null : t.getIntArray();
        if (times != null && times.length > 0) {
            startTime = times[0];
            endTime = times[times.length - 1];
        }
    }

    private static HecTime time(int minutes) {
        HecTime t = new HecTime(1);
        t.set(minutes);
        return t;
    }

    public HecTime getStartTime() {
        if (times != null && times.length > 0) {
            return time(times[0]);
        }
        return startHecTime != null ? new HecTime(startHecTime) : time(startTime);
    }

    public HecTime getEndTime() {
        if (times != null && times.length > 0) {
            return time(times[Math.max(0, Math.min(numberValues, times.length) - 1)]);
        }
        return endHecTime != null ? new HecTime(endHecTime) : time(endTime);
    }

    public void setStartTime(HecTime t) {
        startHecTime = t == null ? null : new HecTime(t);
        if (t != null) {
            startTime = t.getMinutes();
        }
    }

    public void setEndTime(HecTime t) {
        endHecTime = t == null ? null : new HecTime(t);
        if (t != null) {
            endTime = t.getMinutes();
        }
    }

    public void setStoreAsDoubles(boolean b) {
        storedAsdoubles = b;
    }

    public boolean getStoreAsDoubles() {
        return storedAsdoubles;
    }

    public void setTimeGranularitySeconds(int seconds) {
        timeGranularitySeconds = seconds;
    }

    /** Largest defined value; the missing marker when there is none. */
    public double maxmimumValue() {
        double max = -Float.MAX_VALUE;
        if (values != null) {
            for (int i = 0; i < Math.min(numberValues, values.length); i++) {
                if (values[i] > -3.0E38 && values[i] > max) {
                    max = values[i];
                }
            }
        }
        return max;
    }

    /** Copies this container's fields into another. */
    public void clone(TimeSeriesContainer to) {
        to.fullName = fullName;
        to.fileName = fileName;
        to.location = location;
        to.parameter = parameter;
        to.version = version;
        to.watershed = watershed;
        to.units = units;
        to.type = type;
        to.interval = interval;
        to.precision = precision;
        to.numberValues = numberValues;
        to.times = times == null ? null : times.clone();
        to.values = values == null ? null : values.clone();
        to.quality = quality == null ? null : quality.clone();
        to.quality7 = quality7;
        to.startTime = startTime;
        to.endTime = endTime;
        to.startHecTime = startHecTime == null ? null : new HecTime(startHecTime);
        to.endHecTime = endHecTime == null ? null : new HecTime(endHecTime);
        to.lastWriteTimeMillis = lastWriteTimeMillis;
        to.storedAsdoubles = storedAsdoubles;
        to.timeGranularitySeconds = timeGranularitySeconds;
    }

    @Override
    public TimeSeriesContainer clone() {
        TimeSeriesContainer c = new TimeSeriesContainer();
        clone(c);
        return c;
    }
}
