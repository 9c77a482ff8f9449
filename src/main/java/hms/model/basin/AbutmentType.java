package hms.model.basin;

import hec.heclib.util.doubleArrayContainer;

import hms.model.Project;
import hms.model.TimeStep;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.SimulationTimeSeries;
import hms.model.data.gage.DataEntry;
import hms.model.data.gage.DataSource2;
import hms.model.data.gage.GageTimeSeriesSource;
import hms.model.data.gage.GageType;
import hms.model.project.Project2;
import hms.results.TimeSeriesResultsManager;

import java.util.logging.Level;
import java.util.logging.Logger;
import rma.util.RMAConst;

/**
 * Base of the gage components of a basin element: holds the gage name, reads the observed series
 * from the gage data and computes the residual against a computed series.
 */
public abstract class AbutmentType
{
    private static Logger logger = Logger.getLogger(AbutmentType.class.getName());

    protected BasinElement2 owner;
    //  Name of the gage; empty when no gage is selected.
    protected String gageName;
    //  True once the observed series has been read for the current time window.
    protected boolean loaded;

    public AbutmentType(BasinElement2 owner)
    {
        this.owner = owner;
        gageName = "";
        loaded = false;
    }

    /**
     * Supports clone() from Basin element types; the series are built again on first use.
     */
    public AbutmentType(AbutmentType source, BasinElement2 owner)
    {
        this(owner);
        gageName = source.gageName;
    }

    public abstract GageType getGageType();

    //  The series have two sets of names; each subclass overrides one set, the other delegates.
    public SimulationTimeSeries getObservedSeries()
    {
        return getReferenceFlow();
    }

    public SimulationTimeSeries getResidualSeries()
    {
        return getResidualReferenceFlow();
    }

    public SimulationTimeSeries getCumulativeSeries()
    {
        return getCumulativeReferenceFlow();
    }

    public SimulationTimeSeries getReferenceFlow()
    {
        throw new UnsupportedOperationException();
    }

    public SimulationTimeSeries getResidualReferenceFlow()
    {
        throw new UnsupportedOperationException();
    }

    public SimulationTimeSeries getCumulativeReferenceFlow()
    {
        throw new UnsupportedOperationException();
    }

    public SimulationTimeSeries getObservedData()
    {
        return getObservedSeries();
    }

    public SimulationTimeSeries getLoadData()
    {
        return getObservedSeries();
    }

    public SimulationTimeSeries getResidualData()
    {
        return getResidualSeries();
    }

    public SimulationTimeSeries getCumulativeData()
    {
        return getCumulativeSeries();
    }

    /**
     * Accumulates the loaded observed flow into the cumulative series over the run's steps, as the
     * element accumulates its outflow (each step's trapezoid, in 1000 M3); a later part of the
     * compute continues from the volume stored at its start. A step missing at either end stays
     * missing. Gages of other series than flow do not support it.
     */
    public void setCumulativeSource(Project2 run)
    {
        if (!loaded)
        {
            return;
        }
        double[] observed = getObservedSeries().getValues();
        SimulationTimeSeries cumulative = getCumulativeSeries();
        double total = 0;
        if (cumulative.getStartTime().isAfter(run.getSpecification().getTimeSettings().getStartTime().getLocalDateTime()))
        {
            total = cumulative.getValueAt(TimeStep.first(run));
            total = RMAConst.isUndefinedValue(total) ? 0 : total;
        }
        double[] volume = new double[observed.length];
        for (int i = 0; i < volume.length; i++)
        {
            if (i > 0 && (RMAConst.isUndefinedValue(observed[i - 1]) || RMAConst.isUndefinedValue(observed[i])))
            {
                volume[i] = RMAConst.isUndefinedValue(observed[i]) ? observed[i] : observed[i - 1];
                continue;
            }
            if (i > 0)
            {
                total += (observed[i - 1] + observed[i]) / 2.0 * 60.0 * getObservedSeries().getInterval() / 1000.0;
            }
            volume[i] = total;
        }
        cumulative.setValues(volume);
    }

    public void applySeries(SimulationTimeSeries simulationSeries)
    {
        updateSummary(simulationSeries);
    }

    public void updateSummary(SimulationTimeSeries series)
    {
    }

    public void configure(TimeSeriesResultsManager manager)
    {
        setResultsManager(manager);
    }

    public void setResultsManager(TimeSeriesResultsManager resultsManager)
    {
    }

    protected String getObservedKey()
    {
        return getReferenceFlowLabel();
    }

    protected String getResidualKey()
    {
        return getResidualReferenceFlowLabel();
    }

    protected String getReferenceFlowLabel()
    {
        return "";
    }

    protected String getResidualReferenceFlowLabel()
    {
        return "";
    }

    protected BasinElement2 getOwner()
    {
        return owner;
    }

    protected BasinElement2 getComponentOwner()
    {
        return owner;
    }

    public String getGageName()
    {
        return gageName;
    }

    /**
     * @return true only when the name changed
     */
    public boolean setGageName(String value)
    {
        String name = value == null ? "" : value;
        if (name.equals(gageName))
        {
            return false;
        }
        gageName = name;
        loaded = false;
        return true;
    }

    public boolean hasGage()
    {
        return gageName != null && gageName.length() > 0;
    }

    /**
     * @return true when the gage names an entry of the project gage data
     */
    public boolean isDefined()
    {
        return getDataEntry() != null;
    }

    public DataEntry getDataEntry()
    {
        if (!hasGage())
        {
            return null;
        }
        DataSource2 source = ProjectDataRegistry.getGageManager();
        return source == null ? null : source.getSeries(gageName, getGageType());
    }

    public void setLoaded(boolean loaded)
    {
        this.loaded = loaded;
    }

    public void setDirty(boolean loaded)
    {
        setLoaded(loaded);
    }

    public void reloadSeries(boolean loaded)
    {
        setLoaded(loaded);
    }

    public void release()
    {
        loaded = false;
    }

    /**
     * Reads the gage values over the observed series' time window.
     * @return 0 on success, -1 when there is no gage data
     */
    public int load(Project project)
    {
        if (loaded)
        {
            return 0;
        }
        DataSource2 source = ProjectDataRegistry.getGageManager();
        GageTimeSeriesSource data = (source == null || !hasGage()) ? null : source.getSeriesData(gageName, getGageType());
        if (data == null)
        {
            return -1;
        }
        SimulationTimeSeries observed = getObservedSeries();
        doubleArrayContainer values = new doubleArrayContainer();
        // Read in SI, as the element computes (the residual takes the computed series from it),
        // interpolated at the series' times (transform 0); the read gives the number of values it
        // filled.
        int count = data.readValuesArray(observed.getStartTime(), observed.getEndTime(), observed.getInterval(),
                2, 0, values);
        if (count < 1)
        {
            logger.log(Level.WARNING, "Gage {0} could not be read", gageName);
            return -1;
        }
        observed.setValues(values.array);
        loaded = true;
        return 0;
    }

    /**
     * Loads the observed series and sets the residual to observed minus computed; a step missing
     * in either series stays missing.
     * @return 0 on success, else the load status
     */
    public int compare(Project project, SimulationTimeSeries computed)
    {
        int status = load(project);
        if (status != 0 || computed == null)
        {
            return status;
        }
        double[] observed = getObservedSeries().getValues();
        double[] simulated = computed.getValues();
        int n = Math.min(observed.length, simulated.length);
        double[] residual = new double[n];
        for (int i = 0; i < n; i++)
        {
            residual[i] = RMAConst.isUndefinedValue(simulated[i]) ? simulated[i]
                    : RMAConst.isUndefinedValue(observed[i]) ? observed[i] : observed[i] - simulated[i];
        }
        getResidualSeries().setValues(residual);
        return 0;
    }

    /**
     * Hands the loaded observed series to the owner's results.
     */
    public void computeStatistics(Project project)
    {
        if (load(project) == 0)
        {
            applySeries(getObservedSeries());
        }
    }
}
