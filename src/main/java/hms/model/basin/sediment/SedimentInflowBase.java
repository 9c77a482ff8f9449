package hms.model.basin.sediment;

import hec.heclib.dss.DssDataType;
import hec.heclib.util.HecTime;

import hms.model.TimeStep;
import hms.model.data.HmsTimeSeries;
import hms.model.data.SeriesType;
import hms.model.data.SimulationTimeSeries;
import hms.results.TimeSeriesResultsManager;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

/**
 * Base class holding details common to the sediment yield and aggregation
 * series sets. This set holds one total yield series and sub-series for each
 * grade class yield.
 * <p>
 * Common names, data types, and fetch/update methods are implemented here.
 */
public abstract class SedimentInflowBase
{
    GradeScale2 element;
    SeriesType dataPath;
    DssDataType dataType;

    /**
     * Built on first request by the subclass getters. They stay null until then and become null
     * again when the grade scale changes.
     */
    SimulationTimeSeries series;
    SimulationTimeSeries[] subSeries;
    int precision;
    private String label = "";

    /**
     * Holds a grade scale reference, given as argument.
     *
     * @param inElement grade scale of the series
     * @param inType file data path common to root and subseries members
     * @param inStore data type of the stored series
     */
    SedimentInflowBase(GradeScale2 inElement, SeriesType inType, DssDataType inStore)
    {
        setElement(inElement);
        dataPath = inType;
        dataType = inStore;
        precision = 2;
    }

    /**
     * Minimal initialization for use during reading.
     *
     * @param inType
     *            Series tag as read from project etc
     */
    SedimentInflowBase(SeriesType inType)
    {
        // element stays null here, so setElement must run before getElementCount or any per-class
        // method.
        dataPath = inType;
        precision = 2;
    }

    /**
     * Allow setting of or change of the grade scale for this object.
     * Any change of the scale resets the contained time series objects.
     *
     * @param inScale
     */
    void setElement(GradeScale2 inScale)
    {
        // A null scale clears the element but keeps any series already built.
        if ( inScale == null )
        {
            element = null;
            return;
        } // else (if we have a scale)
        // Same grading scale: keep the existing series and their data. A different scale drops
        // both, so they are rebuilt with the new class count.
        if ( element != null && element.getGradingScale().equals(inScale.getGradingScale()) )
        {
            return;
        }
        element = inScale;
        series = null;
        subSeries = null;
    }


    public int getValuePrecision()
    {
        return precision;
    }

    /**
     * Convert the collection of time series as requested.
     * @param unitSystem hec.util.UnitsConstants value
     */
    public void setPrecision(int unitSystem)
    {
        // Sub-series not yet built are skipped, and they do not receive this setting when they are
        // built later.
        this.getSeries().setOutputUnitSystem(unitSystem);
        if ( subSeries != null )
        {
            for (SimulationTimeSeries ts : subSeries)
            {
                ts.setOutputUnitSystem(unitSystem);
            }
        }
    }

    /**
     * Set the data category of the total series and the sub-series already built.
     */
    public void setCategory(int category)
    {
        this.getSeries().setCategory(category);
        if ( subSeries != null )
        {
            for (SimulationTimeSeries ts : subSeries)
            {
                ts.setCategory(category);
            }
        }
    }

    /**
     * Name the output file of the total series and the sub-series already built.
     */
    public void setOutputFile(String fileName)
    {
        this.getSeries().setOutputFile(fileName);
        if ( subSeries != null )
        {
            for (SimulationTimeSeries ts : subSeries)
            {
                ts.setOutputFile(fileName);
            }
        }
    }

    /**
     * Hand the results manager to the total series and the sub-series.
     *
     * @param manager target manager for the series
     */
    public void setUnits(TimeSeriesResultsManager<?> manager)
    {
        this.getSeries().setResultsManager(manager);
        // As in setPrecision, only sub-series already built receive the manager.
        if ( subSeries != null )
        {
            for (SimulationTimeSeries ts : subSeries)
            {
                ts.setResultsManager(manager);
            }
        }
    }

    /**
     * Return the interval state of these series.
     *
     * @return true if stored as instantaneous time values
     */
    private boolean isInstantaneous()
    {
        // Only the DSS types INST-VAL and INST-CUM count as instantaneous; every other type is
        // handled as period data.
        String test = dataType.toString();
        return test.equals("INST-VAL") || test.equals("INST-CUM");
    }

    /**
     * How many grade values are stored in this object
     */
    public int getElementCount()
    {
        // A series with no grade scale (the bulk flow) holds no grade values.
        return element == null ? 0 : element.getGrainCount();
    }


    /**
     * Provide for sub-classes to look up their grade scale.
     */
    public GradeScale2 getElement()
    {
        return element;
    }

    /**
     * The TimeSeries object that holds the data for the Yield value.
     */
    public abstract SimulationTimeSeries getSeries();

    /**
     * The TimeSeries object that holds the data for a given series. Look for
     * matching F-part names and match against the associated series.
     *
     * @param inPath
     *            series F-part value of series requested
     * @returns simulation series satisfying the path, or null if not found.
     */
    public SimulationTimeSeries getSeriesByPath(SeriesType inPath)
    {
        String path = inPath.getText();
        // try for standard ones first
        switch (path)
        {
        // These names select the total series. Any other name is compared with each sub-series
        // label, which is the data path text, " - " and the grain display name.
        case "Sediment Load":
        case "Sediment Volume":
        case "Bulk Flow":
        case "Combined Sediment Load":
        case "Combined Sediment Volume":
        case "Combined Bulk Flow":
            return getSeries();
        default:
            break;
        }
        // not the combined ones, look through the individual ones
        int total = getElementCount();
        for ( int i = 0; i < total; i++ )
        {
            // Asking for a sub-series builds the whole array if it was not built yet.
            SimulationTimeSeries test = getSubSeries(i);
            if ( test.getSeries().getDataState().getText().equals(path) )
            {
                return test;
            }
        }
        // never found a match.
        return null;
    }


    /**
     * Split the given values into values for each class using the
     * gradation percentages.
     */
    public void setFractionalValues(double[] inValues, GradationCurve inPercents)
    {
        // the values of the series' window only: the erosion methods' arrays hold one slot more
        inValues = java.util.Arrays.copyOf(inValues, Math.min(inValues.length, getSeries().getValueCount()));
        //
        // Use the value array object as a reference and get the number of class
        // grades from there.
        //
        ValueArray array = new ValueArray(element);
        // With no classes or no named curve, the values go unsplit into the total series only.
        int count = array.getClassCount();
        if ( count == 0 || !inPercents.hasCurveName() )
        {
            // no details to work with, just direct fill the archive series
            setValues(inValues);
            return;
        }

        double[] local = new double[count];
        //
        // Copy the line of values into individual series objects keyed by
        // class. Instantaneous ordinates differ from Averages and Volumes
        // in how they are assigned to the data buffer arrays.
        //
        double[] percents = inPercents.getFractions();
        int valCount = inValues.length;
        int start = 0; // index of first ordinate in the inValues
        // Starts at the total series' start time, so setTimeWindow must run first.
        TimeStep step = TimeStep.create(this.getSeries().getStartTime(), this.getSeries().getInterval());
        // For instantaneous data, value 0 is written at the start step with accumulate. The loop
        // then starts at index 1 without advancing the step. For [10, 20, 30]: 10 goes at t0, 20
        // after t0 and 30 after t1. Period data gives 10 after t0, 20 after t1 and 30 after t2.
        if ( isInstantaneous() )
        {
            // assign only the first value
            for (int inny = 0; inny < count; inny++)
            {
                // Percent entries are divided by 100: a value of 8.0 with 25 percent gives 2.0 for
                // that class.
                local[inny] = (inValues[0] * percents[inny]) / 100.0;
            }
            array.setMasses(local);
            this.accumulate(step, array);
            // we've used the first value, skip it next
            start++;
        }
        //
        // Start with the initial value and store all values from the array.
        //
        for (int jvalue = start; jvalue < valCount; jvalue++)
        {
            for (int inny = 0; inny < count; inny++)
            {
                local[inny] = (inValues[jvalue] * percents[inny]) / 100.0;
            }
            array.setMasses(local);
            this.assign(step, array);
            step = step.next();
        }
    }


    /**
     * Writes values directly into the storage buffer.
     *
     * @param inValues
     */
    public abstract void setValues(double[] inValues);


    /**
     * Set the series and data type headers. All the subseries have a common A,
     * B, and F part that is used with specialized parts of the C part to keep
     * them connected.
     *
     * @param inCategory
     *            Sediment category
     * @param inOption
     *            Set by the output module
     */
    public void setPathParts(String type, String inLocation, String inCategory, String inOption)
    {
        this.getSeries().setLocation(type, inLocation, inCategory, inOption);

        int count = getElementCount();
        for ( int i = 0; i < count; i++ )
        {
            // The path part uses the grain's getName, while the data-state labels use
            // getDisplayName.
            String outPart = inCategory + "-" + element.getGrain(i).getName();
            this.getSubSeries(i).setLocation(type, inLocation, outPart, inOption);
        }
    }

    /**
     * Initialize all the array templates with a storage buffer.
     *
     * @param inStart
     *            Run's start time
     * @param inEnd
     *            Run's ending time
     * @param inInterval
     *            Simulation's time interval code
     */
    public void setTimeWindow(LocalDateTime inStart, LocalDateTime inEnd, int inInterval)
    {
        this.getSeries().setTimeWindow(inStart, inEnd, inInterval);
        int count = getElementCount();
        for ( int i = 0; i < count; i++ )
        {
            this.getSubSeries(i).setTimeWindow(inStart, inEnd, inInterval);
        }
    }

    /**
     * Return a list of time series components for results archiving.
     *
     * @return list holding series attached to this object
     */
    public List<HmsTimeSeries> getTimeSeries()
    {
        List<HmsTimeSeries> results = new ArrayList<>();
        // add the top level
        HmsTimeSeries series = getSeries().getSeries();
        // The total series' data state is reset to the data path on every call.
        series.setDataState(dataPath);
        results.add(series);
        // add the array by building the data state object
        int count = getElementCount();
        for ( int i = 0; i < count; i++ )
        {
            GrainSize grade = element.getGrain(i);
            series = getSubSeries(i).getSeries();
            SeriesType putHere = new SeriesType(dataPath);
            String objectName = grade.getDisplayName();
            putHere.setText(putHere.getText() + " - " + objectName);
            series.setDataState(putHere);
            results.add(series);
        }
        // return this
        return results;
    }

    /**
     * Publish the units choice to the time series outputs.
     *
     * @param inChoice - or clause result of the time series unit choices.
     */
    public void setTimeInterval(int inChoice)
    {
        // Reads the fields directly, so getSeries and every getSubSeries must have run first; a
        // null field throws NullPointerException.
        series.setOutputUnitSystem(inChoice);
        series.refreshBuffer();
        int total = getElementCount();
        for ( int i = 0; i < total; i++ )
        {
            subSeries[i].setOutputUnitSystem(inChoice);
            subSeries[i].refreshBuffer();
        }
    }

    /**
     * Publishes the unit system to the series and refreshes their buffers, as setTimeInterval does.
     *
     * @param unitSystem output unit system of the series
     */
    public void setInterval(int unitSystem)
    {
        setTimeInterval(unitSystem);
    }

    /**
     * Number of values held by the total series.
     */
    public int getCount()
    {
        return getSeries().getValueCount();
    }

    /**
     * Resets the total series and any built sub-series.
     */
    public void release()
    {
        // The series are reset but kept, so the same objects serve the next run.
        if ( series != null )
        {
            series.reset();
        }
        if ( subSeries != null )
        {
            // The bound comes from the current scale. setElement drops the array on any scale
            // change, so the length matches.
            int count = getElementCount();
            for ( int i = 0; i < count; i++ )
            {
                if ( subSeries[i] != null )
                {
                    subSeries[i].reset();
                }
            }
        }
    }

    /**
     * Frees memory for space for run results.
     */
    public void dispose()
    {
        this.release();
    }

// / BEGIN Data I/O

    public int getPrecision()
    {
        return precision;
    }


    /**
     * The TimeSeries object that holds the data for a specific class grade.
     *
     * @param index index of grade class keyed off ordering on scale
     */
    public abstract SimulationTimeSeries getSubSeries(int index);

    /**
     * Direct entry for objects working in TimeStep format.
     *
     * @param step
     *            simulation time point
     * @param array
     *            container for the mass entries to store
     */
    protected abstract void accumulate(TimeStep step, ValueArray array);

    /**
     * Direct entry for objects working in TimeStep format.
     *
     * @param step
     *            simulation time point
     * @param array
     *            container for the mass entries to store
     */
    public abstract void assign(TimeStep step, ValueArray array);

    /**
     * Build an array of values out of the series at the given time step
     * as if they were instantaneous sediment values, as assign stores them.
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

    /*
     * The forms the basin elements use.
     */

    public SimulationTimeSeries findSeries(SeriesType inPath)
    {
        return getSeriesByPath(inPath);
    }

    public List<HmsTimeSeries> toTimeSeriesList()
    {
        return getTimeSeries();
    }

    /** Clears the series for a new run and sets the unit system of their values. */
    public void reset(int unitSystem)
    {
        release();
        setPrecision(unitSystem);
    }

    /** Publishes the output unit system and refreshes the buffers, as setTimeInterval does. */
    public void applyOutputUnitSystem(int unitSystem)
    {
        setTimeInterval(unitSystem);
    }

    /**
     * Finishes the run: the output unit system is published and the buffers refreshed (through
     * setInterval, so the bulk flow is built from its volume set first).
     */
    public void finish(int unitSystem)
    {
        setInterval(unitSystem);
    }

    /** Sets the DSS path of the total and class series; see setPathParts. */
    public void setLocation(String type, String inLocation, String inCategory, String inOption)
    {
        setPathParts(type, inLocation, inCategory, inOption);
    }

    /** Names the DSS records the series are written to; see setPathParts. */
    public void writeDss(String type, String inLocation, String inCategory, String inOption)
    {
        setPathParts(type, inLocation, inCategory, inOption);
    }

    /** Moves the start of the total series and of each built class series. */
    public void setStartTime(HecTime time)
    {
        this.getSeries().setStartTime(time);
        int count = getElementCount();
        for ( int i = 0; i < count; i++ )
        {
            this.getSubSeries(i).setStartTime(time);
        }
    }

    /** Rereads the buffers of the total series and each class series after new results. */
    public void refresh()
    {
        this.getSeries().refreshBuffer();
        this.getSeries().clearCache();
        int count = getElementCount();
        for ( int i = 0; i < count; i++ )
        {
            this.getSubSeries(i).refreshBuffer();
            this.getSubSeries(i).clearCache();
        }
    }
}
