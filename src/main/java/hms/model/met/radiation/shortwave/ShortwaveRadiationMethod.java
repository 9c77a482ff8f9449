/*
 * Base for shortwave radiation methods attached to one met component. It lazily creates two
 * DSS-backed series, a period-average shortwave series and a daily maximum series. It also sets
 * their units, DSS path parts and time windows, reads values by time step, and hands basin
 * accumulation to a ShortwaveAccumulator. Subclasses supply the type, simulate, property reading
 * and components. setTimeWindow, setPathParts and setupSeries prepare the series before simulate
 * writes them. createAccumulator must run before any accumulator call.
 */
package hms.model.met.radiation.shortwave;

import hec.heclib.dss.DssDataType;

import hms.model.TimeStep;
import hms.model.basin.BasinBase;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinQuantities;
import hms.model.data.DataUtil;
import hms.model.data.DssRecord;
import hms.model.data.HmsTimeSeries;
import hms.model.data.SeriesKind;
import hms.model.data.SeriesType;
import hms.model.data.SimulationTimeSeries;
import hms.model.data.UnitConversion;
import hms.model.met.MetComponent;
import hms.model.met.MetComponent2;
import hms.model.met.MetGageType;
import hms.model.project.Project2;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * ShortwaveRadiationMethod is the base class for all solar radiation methods.
 */
public abstract class ShortwaveRadiationMethod extends MetComponent2 {

    private DssRecord seriesShortwave;
    private DssRecord seriesMaxShortwave;

    /**
     * Stays 0.0 until a subclass calls the setter.
     */
    private double clearSkyTransmittance;
    private ShortwaveAccumulator accumulator;

    public ShortwaveRadiationMethod (final MetComponent modelInput, final int index) {
        super(modelInput, index);
    }

    public ShortwaveRadiationMethod (final MetComponent2 template, final MetComponent modelInput) {
        super(template, modelInput);
    }

    public abstract ShortwaveType getType ();

    /**
     * Each series takes the method's own unit system as its output units, and then has the
     * project's unit system applied.
     */
    public void setupSeries () {
        final int userIndex = getUnitSystem();
        getShortwaveSeries().setOutputUnitSystem(userIndex);
        getMaxShortwaveSeries().setOutputUnitSystem(userIndex);

        final int systemIndex = getProject().getUnitSystem();
        getShortwaveSeries().applyOutputUnitSystem(systemIndex);
        getMaxShortwaveSeries().applyOutputUnitSystem(systemIndex);
    }

    public void onStep (final TimeStep u) {}

    public abstract void simulate (final Project2 project);

    public void onInitialize () {}

    public void setSeriesIndex (int index) {
        getShortwaveSeries().applyOutputUnitSystem(index);
        getMaxShortwaveSeries().applyOutputUnitSystem(index);
    }

    /**
     * Shortwave is read as the value after the step, while the daily maximum is read by date.
     */
    public double getShortwaveAt (TimeStep u) {return getShortwaveSeries().getValueAfter(u);}

    public double getMaxShortwaveAt(TimeStep u) {return getMaxShortwaveSeries().getDateValue(u);}

    public double getClearSkyTransmittance () {return clearSkyTransmittance;}

    protected void setClearSkyTransmittance (double v) {clearSkyTransmittance = v;}

    protected Project2 getProject() {return getOwner().getMetModel().getProject();}

    protected String getModelName() {return getOwner().getMetModel().getName();}

    protected BasinElement2 getBasin() {return getOwner().getBasin();}

    /**
     * Coordinates always come from the owner's basin, so a basin must be present.
     */
    public double getLatitude() {
        return getBasin().getLatitude().getValue();
    }

    public double getLongitude () {
        return getBasin().getLongitude().getValue();
    }

    public SimulationTimeSeries getShortwaveSeries () {
        // Created on first use; later calls return the same record.
        if (seriesShortwave == null) {
            // The record converts between WATT/M2 and LANG/MIN using the scaling UnitConversion
            // gives for these two unit codes.
            double native_scaling = UnitConversion.conversionFactor(150, 250);
            seriesShortwave = new DssRecord(DssDataType.PER_AVER, 2, new UnitConversion("WATT/M2", "LANG/MIN", native_scaling));
            seriesShortwave.setRecordType (SeriesKind.SHORT_WAVE_RADIATION);
        }
        return seriesShortwave;
    }

    /** The series simulate writes: the shortwave series. */
    protected SimulationTimeSeries getOutputSeries () {return getShortwaveSeries();}

    /** The met component this method belongs to. */
    protected MetComponent getMetComponent () {return getOwner();}

    /**
     * Built like the shortwave series, but tagged as the daily maximum kind.
     */
    SimulationTimeSeries getMaxShortwaveSeries () {
        if (seriesMaxShortwave == null) {
            double native_scaling = UnitConversion.conversionFactor(150, 250);
            seriesMaxShortwave = new DssRecord(DssDataType.PER_AVER, 2, new UnitConversion("WATT/M2", "LANG/MIN", native_scaling));
            seriesMaxShortwave.setRecordType (SeriesKind.DAILY_MAXIMUM_SHORTWAVE_RADIATION);
        }
        return seriesMaxShortwave;
    }

    public abstract void readProperties (List<ParsedLine> lines);

    @Override
    public int writeParameters (PrintWriter writer) {
        writer.println();
        // Opens the block; subclasses append their lines and the closing line.
        writer.println("     Begin Shortwave Radiation: " + getType().toString());
        return 0;
    }

    /** The subbasin's block: the methods write it under either name. */
    @Override
    public int writeProperties (PrintWriter writer) {
        return writeParameters(writer);
    }

    public void setPathParts (final String a, final String b, final String c) {
        // Both series share the a, b and c parts. Only the data-type part differs, taken from
        // DataUtil for shortwave and for shortwave maximum.
        getShortwaveSeries().setLocation(a,b, DataUtil.getRadiationShort(),c);
        getMaxShortwaveSeries().setLocation(a,b, DataUtil.getRadiationShortMaximum(),c);
    }

    /**
     * The shortwave series follows the simulation interval n. The daily maximum series is widened
     * to whole days at 1440 minutes. For example, 10:00 to 15:00 on one day becomes midnight to
     * the next midnight, while an end at midnight stays there.
     */
    public void setTimeWindow (final LocalDateTime start, final LocalDateTime end, final int n) {
        getShortwaveSeries().setTimeWindow(start,end,n);

        final LocalDateTime start_on_midnight = start.toLocalDate().atStartOfDay();
        final LocalDateTime last_on_midnight = end.toLocalDate().atStartOfDay();
        final LocalDateTime end_on_midnight = end.isAfter(last_on_midnight) ? last_on_midnight.plusDays(1L): last_on_midnight;
        getMaxShortwaveSeries().setTimeWindow(start_on_midnight,end_on_midnight,1440);
    }

    /**
     * The scope is not used. Series not yet created are left out, so the list holds zero to two
     * entries.
     */
    public java.util.List<HmsTimeSeries> getTimeSeries (final String scope) {
        final ArrayList<HmsTimeSeries> output = new ArrayList<>();

        final HmsTimeSeries shortwave = getShortwaveSeries().getSeries();
        if (shortwave != null) output.add(shortwave);

        final HmsTimeSeries max_shortwave = getMaxShortwaveSeries().getSeries();
        if (max_shortwave != null) output.add(max_shortwave);

        return output;
    }

    /**
     * Always these two types, in this order.
     */
    public List<SeriesType> getSeriesTypes () {
        final ArrayList<SeriesType> output = new ArrayList<>();
        output.add(SeriesType.of(SeriesKind.SHORT_WAVE_RADIATION));
        output.add(SeriesType.of(SeriesKind.DAILY_MAXIMUM_SHORTWAVE_RADIATION));
        return output;
    }

    protected java.util.List<BasinBase> getSubbasins () {return getOwner().getBasinElements();}

    public boolean isSpatial () {return false;}

    abstract public Collection<? extends MetGageType> getComponents ();

    /**
     * Until this runs, every accumulator call below throws a NullPointerException.
     */
    public void createAccumulator () {accumulator = new ShortwaveAccumulator(this);}

    public void resetAccumulator () {accumulator.reset();}
    public void accumulateBasin (BasinQuantities data) {accumulator.accumulate(data);}

    public void accumulateWeighted (BasinQuantities data) {accumulator.accumulateWeighted(data);}

    /**
     * The accumulator's step hook does nothing.
     */
    public void accumulateStep (TimeStep u) {accumulator.accumulateStep(u);}
    public void applyAverages (TimeStep u) {accumulator.applyAverages(u);}

}
