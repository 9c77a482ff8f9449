/*
 * Per-component atmospheric pressure method that the gage and grid methods extend. It owns a
 * lazily built air-pressure series and a lapse-rate temperature component that shifts values
 * across elevation. Construction starts with the no-lapse-rate method or copies the original's,
 * and refresh pushes the unit system and results manager into the series, then updates the lapse
 * rate. applyCommands parses saved lines and writeData emits the matching section header;
 * subclasses add their own keys to both. Changing the lapse-rate method replaces the component and
 * notifies any LapseRateListener among the registered listeners.
 */
package hms.model.met.pressure;

import hec.heclib.dss.DssDataType;

import hms.util.FileUtil;
import hms.util.ParsedLine;
import hms.model.TimeStep;
import hms.model.data.DssRecord;
import hms.model.data.DataUtil;
import hms.model.data.HmsTimeSeries;
import hms.model.data.SeriesKind;
import hms.model.data.SeriesType;
import hms.model.data.SimulationTimeSeries;
import hms.model.data.UnitConversion;
import hms.model.met.MetComponent;
import hms.model.met.MetComponent2;
import hms.model.met.MetListener;
import hms.model.met.temperature.FixedLapseRateMethod;
import hms.model.met.temperature.LapseRateMode;
import hms.model.met.temperature.NoLapseRateMethod;
import hms.model.met.temperature.TemperatureComponent;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

public abstract class AtmosphericPressureMethod2 extends MetComponent2 {

    protected AtmosphericPressureMethod2(MetComponent component, int level) {
        super(component, level);

        lapseRate = new NoLapseRateMethod(this);
    }

    /**
     * Copy constructor: the lapse rate is rebuilt for this instance by copyLapseRate, not shared
     * with the original.
     */
    protected AtmosphericPressureMethod2(AtmosphericPressureMethod2 componentList, MetComponent component) {
        super(componentList, component);
        lapseRate = copyLapseRate(componentList.getLapseRate());
    }

    public abstract PressureMethod getType();

    /**
     * Needs the owner attached to a project, since the results manager comes from the owner's
     * project specification.
     */
    public void refresh() {
        getSeries().setOutputUnitSystem(getUnitSystem());
        getSeries().setResultsManager(getOwner().getProject().getSpecification().getResultsManager());
        lapseRate.update();
    }

    public boolean isDisabled() {
        return false;
    }

    /** Flags the series' values as computed for the run (the component's loaded flag). */
    public void setFlag(boolean flag) {
        setLoaded(flag);
    }

    /** Whether the series' values were computed for the run and can be read directly. */
    public boolean isReady() {
        return isLoaded();
    }

    protected String getSeriesName() {
        return getOwner().getName();
    }

    /**
     * Creates the record on the first call, so setSeriesData, setTimeWindow and subclasses all
     * work on one series per method; its unit conversion maps KPA to IN HG.
     */
    public SimulationTimeSeries getSeries() {
        if (series == null) {
            double u = UnitConversion.factor(180, 280);
            series = new DssRecord(
                    DssDataType.PER_AVER,
                    2,
                    new UnitConversion("KPA", "IN HG", u)
            );
            series.setRecordType(SeriesKind.AIR_PRESSURE);
        }
        return series;
    }

    private SimulationTimeSeries series;
    private TemperatureComponent lapseRate;

    public abstract double valueAt(TimeStep timeStep);

    abstract double computeAverage();

    /**
     * Events are suspended while parsing, so replacing the lapse-rate method does not notify
     * listeners mid-read. Lines already marked used are skipped, and the loop stops at the first
     * unused EndAtmosphericPressure line, which it marks used.
     */
    public void applyCommands(List<ParsedLine> lines) {
        setEventsEnabled(false);
        for (ParsedLine line : lines) {
            if (line.used) continue;
            if (line.key.equalsIgnoreCase("LapseRateMethod")) {
                setLapseRateMethod(LapseRateMode.fromInternalName(line.value));
                line.used = true;
                TemperatureComponent temperatureComplist = getLapseRate();
                // The new lapse-rate component reads its own properties from the full line list
                // after the method has been replaced.
                temperatureComplist.readProperties(lines);
            } else if (line.key.equalsIgnoreCase("EndAtmosphericPressure")) {
                line.used = true;
                break;
            }
        }
        setEventsEnabled(true);
    }

    @Override
    public int writeData(PrintWriter pw) {
        pw.println();
        pw.println("     Begin Atmospheric Pressure: " + getType().toString());
        TemperatureComponent temperatureComplist = getLapseRate();
        if (temperatureComplist != null) {
            temperatureComplist.printParameters(pw);
        }
        return 0;
    }

    /**
     * Skipped when isDisabled reports true; the base version returns false, so only an overriding
     * subclass can suppress it.
     */
    public void setSeriesData(String part1, String part2, String part3) {
        if (!isDisabled()) {
            getSeries().setLocation(part1, part2, DataUtil.getAirPressure(), part3);
        }
    }

    public void setTimeWindow(LocalDateTime startTime, LocalDateTime endTime, int time) {
        if (!isDisabled()) {
            getSeries().setTimeWindow(startTime, endTime, time);
        }
    }

    public abstract List<HmsTimeSeries> getTimeSeries(String temp1);

    public abstract List<SeriesType> getSeriesTypes();

    @Override
    public synchronized void setIndex(int n) {
        super.setIndex(n);
        lapseRate.setBandIndex(n);
    }

    public String getGageName() {
        return "";
    }

    public void setGageName(String string) {
    }

    /**
     * Builds a new component bound to this method; any mode other than FIXED or NO_LAPSE_RATE
     * throws IllegalArgumentException.
     */
    private TemperatureComponent createLapseRate(LapseRateMode mode) {
        switch (mode) {
            case FIXED:
                return new FixedLapseRateMethod(this);
            case NO_LAPSE_RATE:
                return new NoLapseRateMethod(this);
            default:
                throw new IllegalArgumentException("Unknown lapse rate method : " + mode);
        }
    }

    /**
     * A null original gives null. A FIXED rate is copied with its settings, NO_LAPSE_RATE is built
     * fresh, and any other mode throws.
     */
    private TemperatureComponent copyLapseRate(TemperatureComponent original) {
        if (original == null)
            return null;

        LapseRateMode method = original.getTemperatureMethod();
        switch (method) {
            case FIXED:
                return new FixedLapseRateMethod((FixedLapseRateMethod) original, this);
            case NO_LAPSE_RATE:
                return new NoLapseRateMethod(this);
        }
        throw new IllegalArgumentException("Unknown lapse rate method : " + method);
    }

    public TemperatureComponent getLapseRate() {
        return lapseRate;
    }

    /**
     * Choosing the mode already in use returns with no notification. Otherwise the old component's
     * entries are cleared before it is dropped, the new one is created, and applyLapseRate signals
     * the change.
     */
    public void setLapseRateMethod(LapseRateMode mode) {
        if (lapseRate != null) {
            if (lapseRate.getTemperatureMethod().equals(mode)) {
                return;
            } else {
                lapseRate.clearEntries();
                lapseRate = null;
            }
        }
        lapseRate = createLapseRate(mode);
        applyLapseRate(lapseRate.getTemperatureMethod());
    }

    /**
     * Gives the current lapse-rate component's value, or NaN when no component is set.
     */
    double getLapseRateValue(TimeStep timeStep) {
        if (lapseRate != null)
            return lapseRate.getValue();
        return Double.NaN;
    }

    // shifts the value by the lapse rate over the elevation difference (per 1000 units)
    double adjustValue(TimeStep timeStep, double value, double elevation, double baseElevation) {
        double temp = value;
        double lapseRateValue = getLapseRateValue(timeStep);
        // The rate and both elevations must each pass FileUtil.isValid, or the value is returned
        // unchanged. Example: value 100, rate 2, elevation 1500, base 500 gives 100 + 2 * 1000 /
        // 1000 = 102.
        if (FileUtil.isValid(lapseRateValue) && FileUtil.isValid(elevation) && FileUtil.isValid(baseElevation))
            temp += lapseRateValue * (elevation - baseElevation) / 1000d;
        return temp;
    }

    /**
     * Matching listeners are copied while holding the listener list's monitor, so the callbacks in
     * applyLapseRate run on this snapshot without that lock.
     */
    private List<LapseRateListener> getLapseRateListeners() {
        List<LapseRateListener> listeners = new ArrayList<>();
        List allListeners = getListeners();

        synchronized (allListeners) {
            for (MetListener listener : (List<MetListener>) allListeners) {
                if (listener instanceof LapseRateListener) {
                    listeners.add((LapseRateListener) listener);
                }
            }
        }

        return listeners;
    }

    /**
     * notifyChanged fires before the lapse-rate listeners are told the new mode.
     */
    private void applyLapseRate(LapseRateMode mode) {
        notifyChanged();
        for (LapseRateListener listener : getLapseRateListeners()) {
            listener.onLapseRateChanged(mode);
        }
    }
}
