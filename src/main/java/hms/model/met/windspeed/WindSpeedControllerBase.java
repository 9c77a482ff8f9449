/*
 * Base for an element's wind speed methods. It owns a lazily built wind speed DSS record, used as
 * a period-average series, that subclasses fill and read. Area-weighting calls go to an
 * accumulator that createAccumulator must make first. Subclasses supply the method type, default
 * value, per-step value, property reading and series lists, and the gage name accessors here do
 * nothing.
 */
package hms.model.met.windspeed;

import hec.heclib.dss.DssDataType;
import hec.heclib.util.HecTime;

import hms.model.TimeStep;
import hms.model.basin.BasinQuantities;
import hms.model.data.DataUtil;
import hms.model.data.DssRecord;
import hms.model.data.HmsTimeSeries;
import hms.model.data.SeriesKind;
import hms.model.data.SeriesType;
import hms.model.data.SimulationTimeSeries;
import hms.model.data.UnitConversion;
import hms.model.met.MetComponent2;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.List;

public abstract class WindSpeedControllerBase extends MetComponent2 {
    /**
     * Created on first use by getWindSpeedSeries and kept for the object's life.
     */
    private DssRecord windSpeedSeries;
    /**
     * Null until createAccumulator runs; the five accumulator methods at the end dereference it.
     */
    private WindSpeedAccumulator accumulator;

    public WindSpeedControllerBase(hms.model.met.MetComponent parent, int defaultindex) {
        super(parent, defaultindex);
    }

    public WindSpeedControllerBase(MetComponent2 other, hms.model.met.MetComponent parent) {
        super(other, parent);
    }

    public abstract WindSpeedMethod getType();

    /** Sets the offset of this element within the model data: its order. */
    public void setOffset(int offset) {
        setOrder(offset);
    }

    public abstract double getDefaultValue();

    public abstract double valueAt(TimeStep ts);

    /**
     * Messages are named after the owning component.
     */
    protected String getSourceName() {
        return getOwner().getName();
    }

    /**
     * The record is period-average, typed as wind speed, and carries a KPH-to-MPH unit conversion
     * built from UnitConversion's factor.
     */
    public SimulationTimeSeries getWindSpeedSeries() {
        if (windSpeedSeries == null) {
            double defaultValue = UnitConversion.conversionFactor(190, 290);
            windSpeedSeries = new DssRecord(DssDataType.PER_AVER, 2, new UnitConversion("KPH", "MPH", defaultValue));
            windSpeedSeries.setRecordType(SeriesKind.WIND_SPEED);
        }

        return windSpeedSeries;
    }

    public void applyUnitSystem(int unitSystem) {
        getWindSpeedSeries().applyOutputUnitSystem(unitSystem);
    }

    /**
     * The units label names the unit system of the stored series: the metric label selects 1, the
     * English label 2.
     */
    public void setUnits(String units) {
        SimulationTimeSeries series = getWindSpeedSeries();
        // A null or unmatched label leaves the output unit system as it was.
        if (units != null && units.equalsIgnoreCase(series.getUnitLabel(1))) {
            series.applyOutputUnitSystem(1);
        } else if (units != null && units.equalsIgnoreCase(series.getUnitLabel(2))) {
            series.applyOutputUnitSystem(2);
        }
    }

    public abstract void readProperties(List<ParsedLine> records);

    /**
     * Writes only the opening line and counts nothing; subclasses such as GageWindSpeedController
     * append their lines and the closing line.
     */
    public int writeSection(PrintWriter writer) {
        writer.println();
        writer.println("     Begin Wind Speed: " + getType().toString());
        return 0;
    }

    public abstract List<HmsTimeSeries> getTimeSeries(String filter);

    public abstract List<SeriesType> getSeriesKinds();

    /**
     * Defaults for methods without a gage: the name is empty, and setting one is ignored.
     */
    public String getGageName() {
        return "";
    }

    public void setGageName(String name) {

    }

    public void refreshSeries() {
        getWindSpeedSeries().setName(getName());
    }

    /** The series the element gives its values in. */
    public SimulationTimeSeries getSeriesInfo() {
        return getWindSpeedSeries();
    }

    /** Sets the time that getStartTime reads back (the component's last-modified time). */
    public void setStartTime(HecTime time) {
        setLastModified(time);
    }

    /**
     * The wind speed name from DataUtil goes in as the third of the four path parts.
     */
    public void setPath(String one, String two, String three) {
        getWindSpeedSeries().setPath(one, two, DataUtil.getWindspeed(), three);
    }

    public void setTimeWindow(LocalDateTime start, LocalDateTime end, int interval) {
        getWindSpeedSeries().setTimeWindow(start, end, interval);
        // Written in the unit system the element was built with (its order).
        getWindSpeedSeries().setOutputUnitSystem(getOrder());
    }

    /**
     * Replaces any previous accumulator, discarding its sums.
     */
    public void createAccumulator() {
        accumulator = new WindSpeedAccumulator(this);
    }

    public void resetAccumulator() {
        accumulator.reset();
    }

    public void addBasin(BasinQuantities quantities) {
        accumulator.addBasin(quantities);
    }

    public void addWeighted(BasinQuantities quantities) {
        accumulator.addWeighted(quantities);
    }

    public void prepareStep(TimeStep ts) {
        accumulator.prepareStep(ts);
    }

    public void applyWeights(TimeStep ts) {
        accumulator.applyWeights(ts);
    }
}
