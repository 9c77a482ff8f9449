package hms.model.met.radiation.longwave;

import hec.heclib.dss.DssDataType;

import hms.model.TimeStep;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinQuantities;
import hms.model.data.DssRecord;
import hms.model.data.DataUtil;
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
 * The abstract class for Longwave Radiation Methods.
 */
public abstract class AbstractLongwaveMethod extends MetComponent2
{
    /**
     * Built lazily by getDataSeries(); never read this field directly, or a method called before
     * the first getDataSeries() will see null.
     */
    private DssRecord dataSeries;
    private double longwaveValue;
    /**
     * Cleared by initialize() so each run starts without prepared data.
     */
    private boolean dataReady;

    /**
     * Null until createAccumulator() runs; the accumulate and finish methods below dereference it
     * without a check.
     */
    protected RadiationAccumulator accumulator;

    /**
     * Constructor for creating a Longwave Method from an existing Subbasin
     * @param model      The subbasin
     * @param timeSteps  The number of timeSteps in the computation interval.
     */
    public AbstractLongwaveMethod(MetComponent model, int timeSteps)
    {
        super(model, timeSteps);
    }

    /**
     * Constructor for creating a clone of a Longwave Method
     * @param source     The Longwave Method to clone
     * @param model      The Subbasin that will own the cloned method
     */
    public AbstractLongwaveMethod(MetComponent2 source, MetComponent model)
    {
        super(source, model);
    }

    /**
     * Returns the type of the Longwave Method
     * @return           The type of the method
     */
    public abstract LongwaveMethod getType();

    /**
     * Initializes the Longwave method for a new run.
     */
    public void initialize()
    {
        // The series is first set to the basin's unit system and then converted to the project's
        // unit system, so the project setting is the one that holds after initialization.
        this.dataReady = false;
        int unitSystem = getBasinData().getUnitSystem();
        getDataSeries().setOutputUnitSystem(unitSystem);
        getDataSeries().applyOutputUnitSystem(getProject().getUnitSystem());
    }

    /**
     * Called when the simulation enters a new Timestep.  Not needed by this component.
     * @param step       The particular timeStep.
     */
    public void onStep(TimeStep step)
    {
    }

    /**
     * Prepares the Longwave method for the project.  This method fills the internal time series
     * with data, if needed.
     * @param project    The HMS project.
     */
    public abstract void prepareRun(Project2 project);

    /**
     * Called when the simulation ends.  Not needed by this component.
     */
    public void onEnd()
    {
    }

    /**
     * Applies the specified unit system to the data series.
     * @param unitSystem The system of units to use.
     */
    public void setTimeStep(int unitSystem)
    {
        // Despite its name, this only converts the data series to the given unit system and does
        // nothing with time steps.
        getDataSeries().applyOutputUnitSystem(unitSystem);
    }

    /**
     * Returns the Longwave Radiation that applies to the specified Timestep.
     * @return           The radiation
     */
    public double getRadiation(TimeStep step)
    {
        // Reads the value stored after the step's time, which is the slot prepareRun and the
        // accumulator write with setValueAfter.
        return getDataSeries().getValueAfter(step);
    }

    /**
     * Returns the current value that applies for the Longwave Method.
     * @return           The current value.
     */
    public double getLongwaveValue()
    {
        return longwaveValue;
    }

    protected void setLongwaveValue(double longwaveValue)
    {
        this.longwaveValue = longwaveValue;
    }

    protected Project2 getProject()
    {
        return getOwner().getMetModel().getProject();
    }

    public String getName()
    {
        return getOwner().getName();
    }

    protected BasinElement2 getBasinData()
    {
        return getOwner().getBasin();
    }

    /**
     * Returns the longitude of the basin element.
     * @return           The basin longitude.
     */
    public double getBasinValue()
    {
        // Returns the basin longitude, not any computed radiation value.
        return getBasinData().getLongitude().getDegrees();
    }

    public SimulationTimeSeries getDataSeries()
    {
        if (dataSeries == null)
        {
            // The series is created once with a two-decimal period-average layout and a watt per
            // square metre to langley per minute conversion; later calls return the same instance.
            double value = UnitConversion.conversionFactor(150, 250);
            this.dataSeries = new DssRecord(DssDataType.PER_AVER, 2, new UnitConversion("WATT/M2", "LANG/MIN", value));
            this.dataSeries.setRecordType(SeriesKind.LONG_WAVE_RADIATION);
        }
        return dataSeries;
    }

    /**
     * Reads the properties for this Longwave Method.
     * @param properties The list of properties for this method
     */
    public abstract void readProperties(List<ParsedLine> properties);

    @Override
    public int writeSummary(PrintWriter out)
    {
        out.println();
        out.println("     Begin Longwave Radiation: " + getType().toString());
        return 0;
    }

    /**
     * The default part from DataUtil fills the location slot that lies between the path and the F
     * part.
     */
    public void addRecord(String mapping, String path, String fPart)
    {
        String defaultPart = DataUtil.getRadiationLong();
        getDataSeries().setLocation(mapping, path, defaultPart, fPart);
    }

    public void setTimeWindow(LocalDateTime startTime, LocalDateTime endTime, int intervalMinutes)
    {
        getDataSeries().setTimeWindow(startTime, endTime, intervalMinutes);
    }

    public List<HmsTimeSeries> getTimeSeries(String units)
    {
        List<HmsTimeSeries> list = new ArrayList<>();
        HmsTimeSeries series = getDataSeries().getSeries();
        // A series that is not loaded yet is left out, so the list may be empty but never holds
        // null.
        if (series != null)
            list.add(series);
        return list;
    }

    public List<SeriesType> getDataTypes()
    {
        List<SeriesType> types = new ArrayList<>();
        types.add(SeriesType.forKind(SeriesKind.LONG_WAVE_RADIATION));
        return types;
    }

    public boolean isEnabled()
    {
        // Always false for every longwave method shown here.
        return false;
    }

    public abstract Collection<? extends MetGageType> getDependencies();

    /**
     * Create the RadiationAccumulator to be used by this component.
     */
    public void createAccumulator()
    {
        // Must run before resetAccumulator and the accumulate methods below, which use the
        // accumulator without a null check.
        this.accumulator = new RadiationAccumulator(this);
    }

    /** Resets accumulated values to restart accumulation. */
    public void resetAccumulator()
    {
        accumulator.reset();
    }

    /** Adds weight for the specified BasinQuantities `quantities`. */
    public void accumulateBasin(BasinQuantities quantities)
    {
        // Adds weight only, with no value, so the average for the step is lowered;
        // accumulateWeighted already adds its own weight.
        accumulator.addWeight(quantities);
    }

    /** Adds the weighted `quantities` contribution for the current area. */
    public void accumulateWeighted(BasinQuantities quantities)
    {
        accumulator.accumulate(quantities);
    }

    /** Adds the current step to the weight accumulation. */
    public void accumulateStep(TimeStep step)
    {
        accumulator.addStepWeight(step);
    }

    /** Save the average weighted value for the current step. */
    public void finishStep(TimeStep step)
    {
        accumulator.storeAverage(step);
    }

}
