package hms.model.basin.sediment;

import hec.heclib.dss.DssDataType;

import hms.model.TimeStep;
import hms.model.data.SeriesKind;
import hms.model.data.SeriesType;
import hms.model.data.SimulationTimeSeries;
import hms.model.data.UnitConversion;

import java.time.LocalDateTime;

/**
 * Holds one total sediment-load series plus one sub-series per grain class of the grade scale.
 * Each series is built on first request and then reused.
 */
public class DivertedSedimentSeries extends SedimentInflowBase
{
    public DivertedSedimentSeries(GradeScale2 inScale, SeriesType outType, DssDataType inType)
    {
        super(inScale, outType, inType);
    }


    /**
     * The TimeSeries object that holds the data for the Total Load value.
     */
    @Override
    public SimulationTimeSeries getSeries()
    {
        // return without locking once the series has been built
        if ( series != null )
        {
            return series;
        }
        // The second null test under the lock keeps two threads that arrive together from each
        // building a series.
        synchronized(this)
        {
            if ( series == null )
            {
                // The total series and every sub-series use this same tonnes-to-tons conversion,
                // so class values and the total are stated in the same units.
                double factor = UnitConversion.getConversionFactor(171, 271);
                series = new SimulationTimeSeries(this.getDataType(), 2,
                                                   new UnitConversion("TONNES", "TONS", factor));
                series.setRecordType(SeriesKind.SEDIMENT_LOAD);
            }
        }
        return series;
    }

    /**
     * The TimeSeries object that holds the data for the class grades.
     */
    private SimulationTimeSeries[] getSubSeriesArray()
    {
        // return without locking once the series array has been built
        if ( subSeries != null )
        {
            return subSeries;
        }
        synchronized(this)
        {
            if ( subSeries == null )
            {
                double factor = UnitConversion.getConversionFactor(171, 271);
                // build the group of subseries objects on the first call
                int classCount = getElementCount();
                SimulationTimeSeries[] built = new SimulationTimeSeries[classCount];
                for (int i = 0; i < classCount; i++)
                {
                    built[i] = new SimulationTimeSeries(this.getDataType(), 2,
                                                                  new UnitConversion("TONNES", "TONS", factor));
                    SeriesType parts = new SeriesType(this.getDataPath());
                    String grainName = element.getGrain(i).getDisplayName();
                    // The label is the data path text, " - " and the grain display name.
                    // getTimeSeries builds the same label, and getSeriesByPath looks series up by
                    // it.
                    parts.setText(parts.getText() + " - " + grainName);
                    built[i].getSeries().setDataState(parts);
                }
                subSeries = built;
            }
        }
        return subSeries;
    }

    /**
     * The TimeSeries object that holds the data for a
     * specific class grade.
     * @param index at which the series is located in the parent collection
     */
    @Override
    public SimulationTimeSeries getSubSeries(int index)
    {
        // The index must be in 0..getElementCount()-1; any other value throws
        // ArrayIndexOutOfBoundsException.
        return getSubSeriesArray()[index];
    }

    /**
     * Return the interval code of these series.
     * @return interval of the total series
     */
    public int getInterval()
    {
        // Interval, start and end come from the total series only. setTimeWindow gives the
        // sub-series the same window, so they agree.
        return getSeries().getInterval();
    }

    /**
     * Start time of the contained values (all component series)
     */
    public LocalDateTime getStartTime()
    {
        return getSeries().getStartTime();
    }

    /**
     * End time of the contained values
     */
    public LocalDateTime getEndTime()
    {
        return getSeries().getEndTime();
    }


    /**
     * Set a new array of time series values for this series.
     * @param inValues assign direct value array to this series.
     */
    @Override
    public void setValues(double[] inValues)
    {
        getSeries().setValues(inValues);
    }

    /**
     * Copy a new set of accumulated sediment values and class fractions
     * into this series.
     * @param step simulation time point of update
     * @param array array of sediment values for this time step
     */
    @Override
    public void accumulate(TimeStep step, ValueArray array)
    {
        // accumulate writes at the step with setValue, and readAccumulated reads it back with
        // getValueAt. assign and readAssigned pair setValueAfter with getValueAfter in the same
        // way.
        this.getSeries().setValue(step, array.getTotalMass());
        double[] values = array.getClassMasses();
        int classcount = getElementCount();
        for ( int i = 0; i < classcount; i++ )
        {
            // The class mass array must hold at least getElementCount entries.
            this.getSubSeries(i).setValue(step, values[i]);
        }
    }

    /**
     * Copy a new set of instantaneous sediment values and class fractions
     * into this series.
     * @param step simulation time point of update
     * @param array array of sediment values for this time step
     */
    @Override
    public void assign(TimeStep step, ValueArray array)
    {
        this.getSeries().setValueAfter(step, array.getTotalMass());
        double[] values = array.getClassMasses();
        int classcount = getElementCount();
        for ( int i = 0; i < classcount; i++ )
        {
            this.getSubSeries(i).setValueAfter(step, values[i]);
        }
    }

    /**
     * Build an array of values out of the series at the given time step
     * as if they were accumulated sediment values.
     * @param step target time point of fetch
     * @return array holding the values found at this time point
     */
    public ValueArray readAccumulated(TimeStep step)
    {
        ValueArray array = new ValueArray(element);
        int classcount = getElementCount();
        double[] values = new double[classcount];
        for ( int i = 0; i < classcount; i++ )
        {
            values[i] = this.getSubSeries(i).getValueAt(step);
        }
        array.setAll(getSeries().getValueAt(step), values);
        return array;
    }

    /**
     * Build an array of values out of the series at the given time step
     * as if they were instantaneous sediment values.
     * @param step target time point of fetch
     * @return array holding the values found at this time point
     */
    public ValueArray readAssigned(TimeStep step)
    {
        ValueArray array = new ValueArray(element);
        int classcount = getElementCount();
        double[] values = new double[classcount];
        for ( int i = 0; i < classcount; i++ )
        {
            values[i] = this.getSubSeries(i).getValueAfter(step);
        }
        array.setAll(getSeries().getValueAfter(step), values);
        return array;
    }

    /** The diverted sediment of the given step, as the junction reads it; see readAssigned. */
    public ValueArray computeValues(TimeStep step)
    {
        return readAssigned(step);
    }

    /** The sediment values of the given step, as the reservoir reads them; see readAssigned. */
    public ValueArray getValues(TimeStep step)
    {
        return readAssigned(step);
    }

    /** Stores the sediment values of the given step, as the reservoir writes them; see assign. */
    public void setValues(TimeStep step, ValueArray array)
    {
        assign(step, array);
    }

    /** Stores a set of accumulated sediment values at the given step; see accumulate. */
    public void addValues(TimeStep step, ValueArray array)
    {
        accumulate(step, array);
    }

    /** Number of grain size classes held; see getElementCount. */
    public int getSizeClassCount()
    {
        return getElementCount();
    }

    private SeriesType getDataPath()
    {
        return dataPath;
    }

    private DssDataType getDataType()
    {
        return dataType;
    }

}
