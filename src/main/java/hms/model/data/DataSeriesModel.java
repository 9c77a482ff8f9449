/*
 * Keeps one precipitation gage's index and total-precipitation parameters, its link to a gage data
 * entry, and a cache of series values read from that entry for a run window. Setters compare the
 * new value with the current one before changing anything. On a change they stamp the modified
 * time and hand snapshots to every registered listener that is a DataAdapter. fetchValues and
 * fetchValuesFrom fill the cache, and getValues, getValue, getSum and getTotalPrecip read from it.
 * The units field records which unit system the cached numbers are in, so setCategory and the
 * getters can convert between systems 1 and 2.
 */
package hms.model.data;

import hec.heclib.dss.HecDataConversion;
import hec.heclib.dss.HecTimeSeriesBase;
import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;
import hec.heclib.util.doubleArrayContainer;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ParameterDefinitions;
import hms.ParameterValue;
import hms.geo.CoordinateValue;
import hms.model.Identifiable;
import hms.model.data.gage.DataEntry;
import hms.model.data.gage.GageType;
import hms.model.project.ElementType;
import hms.model.project.Project2;
import hms.util.FileUtil;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Instances sort by name through compareTo, which delegates to compareNames.
 */
public class DataSeriesModel extends Identifiable implements Comparable
{
      /**
       * Null until setDataSet is given an entry; while set, a ForwardingListener binding exists
       * for it and the coordinate getters read from it instead of the inherited fields.
       */
      hms.model.data.gage.DataEntry dataSet;
      private ParameterValue index;
      private ParameterValue totalPrecip;
    
      private HecTime startTime;
      private HecTime endTime;
      /**
       * Cache of the last read; count holds how many entries are valid, and units is 0 until a
       * read or setCategory sets it to 1 or 2.
       */
      protected double[] values;
      protected int count;
      protected int units;
      /**
       * Changed only through setDirty, which stamps the modified time only when the flag really
       * changes.
       */
      protected boolean dirty;
      /**
       * Project interval used by the last fetchValues read; the cache is reused only while the
       * project interval still matches it.
       */
      protected int interval;
      /**
       * Start date of the last fetchValuesFrom call, compared together with count to skip a repeat
       * read.
       */
      LocalDateTime startDate;
      private DataContext owner;
      /**
       * Replaced or released in setDataSet and released in dispose, so at most one binding is live
       * per gage.
       */
      private ForwardingListener binding;

    /**
     * Starts with no data entry, no run window and an empty cache; both parameters use the
     * inherited unitSystem.
     */
    public DataSeriesModel( String name, int type, DataContext owner,
                           double latitude, double longitude,
                           double x, double y )
    {
        super( name, type, latitude, longitude, x, y );
        this.owner = owner;
        this.dataSet = null;
        this.index = new ParameterValue( ParameterDefinitions.GAGE_INDEX, unitSystem );
        this.totalPrecip = new ParameterValue( ParameterDefinitions.TOTAL_PRECIP, unitSystem );
        this.dirty = false;
        this.values = null;
        this.count = 0;
	this.units = 0;
        this.binding = null;
	this.startDate = null;
        this.startTime = null;
        this.endTime = null;
    }

    /**
     * Shares the source's data entry through setDataSet, which builds a new binding and sends the
     * removed and added notices, and copies both parameters, but starts with no cached series or
     * window.
     */
    public DataSeriesModel(DataSeriesModel source, DataContext owner)
    {
        super(source);
        this.owner = owner;
        this.binding = null;
        this.setDataSet(source.dataSet);
        this.index = new ParameterValue(source.index);
        this.totalPrecip = new ParameterValue(source.totalPrecip);
        this.dirty = source.dirty;
        this.values = null;
        this.count = 0;
	this.startDate = null;
        this.startTime = null;
        this.endTime = null;
	this.units = 0;
        this.setTrackingEnabled(true);
    }

    /**
     * Releasing the binding here keeps a disposed gage from still receiving forwarded events.
     */
    @Override
    public void dispose()
    {
        if (this.binding != null)
        {
            this.binding.release();
            this.binding = null;
        }
        return;
    }

    /**
     * Looks first at the gage's own entry, then at the binding's owner. A null binding throws
     * NullPointerException, and when create is true the catch asks the registry for a
     * precipitation-gage entry under this gage's name. A binding whose owner is null yields null
     * with no creation.
     */
    private DataEntry resolveDataSet(boolean create)
    {
        DataEntry resolved = dataSet;
        try
        {
            if (resolved == null)
                resolved = binding.getOwner2();
        }
        catch (NullPointerException exception)
        {
            if (create)
                resolved = ProjectDataRegistry.getGageData().getOrCreateEntry(this.getName(), GageType.PRECIP_GAGE);
        }
        return resolved;
    }

    /**
     * Copies the listener list under its lock so that callbacks may add or remove listeners while
     * the loop runs. A caught ClassCastException skips listeners that are not DataAdapters.
     */
    private void notifyIndexChanged()
    {
        touchModifiedTime();
        List copy = null;
        synchronized (listeners)
        {
            copy = new ArrayList(listeners);
        }
        // All listeners receive one copy of index rather than the field itself.
        ParameterValue copied = new ParameterValue(index);
        Iterator iter = copy.iterator();
        while (iter.hasNext())
        {
            Object obj = iter.next();
            try
            {
                ((DataAdapter)obj).onValueChanged(copied);
            }
            catch (ClassCastException e)
            {
            }
        }
    }

    /**
     * Same snapshot pattern as the index notice; a copy of totalPrecip is delivered through
     * onValueCleared.
     */
    private void notifyTotalChanged()
    {
        touchModifiedTime();
        List copy = null;
        synchronized (listeners)
        {
            copy = new ArrayList(listeners);
        }
        ParameterValue copied = new ParameterValue(totalPrecip);
        Iterator iter = copy.iterator();
        while (iter.hasNext())
        {
            Object obj = iter.next();
            try
            {
                ((DataAdapter)obj).onValueCleared(copied);
            }
            catch (ClassCastException e)
            {
            }
        }
    }

    private void notifyDataSetSet()
    {
        touchModifiedTime();
        List copy = null;
        synchronized (listeners)
        {
            copy = new ArrayList(listeners);
        }
        Iterator iter = copy.iterator();
        while (iter.hasNext())
        {
            Object obj = iter.next();
            try
            {
                ((DataAdapter)obj).onItemAdded(dataSet);
            }
            catch (ClassCastException e)
            {
            }
        }
    }

    /**
     * Reports whatever dataSet holds at call time; setDataSet calls this before reassigning the
     * field, so listeners see the outgoing entry, which may be null.
     */
    private void notifyDataSetCleared()
    {
        touchModifiedTime();
        List copy = null;
        synchronized (listeners)
        {
            copy = new ArrayList(listeners);
        }
        Iterator iter = copy.iterator();
        while (iter.hasNext())
        {
            Object obj = iter.next();
            try
            {
                ((DataAdapter)obj).onItemRemoved(dataSet);
            }
            catch (ClassCastException e)
            {
            }
        }
    }

    /**
     * Unlike the other notices, this also clears the cache, so the next read goes back to the data
     * entry.
     */
    final void notifyChanged()
    {
        touchModifiedTime();
        clearCache();
        List copy = null;
        synchronized (listeners)
        {
            copy = new ArrayList(listeners);
        }
        Iterator iter = copy.iterator();
        while (iter.hasNext())
        {
            Object obj = iter.next();
            try
            {
                ((DataAdapter)obj).onUpdated();
            }
            catch (ClassCastException e)
            {
            }
        }
    }

    /**
     * The order is: removal notice for the old entry, assignment, release of any old binding, a
     * new binding, then the added notice. Passing null sends only the removal notice. Passing the
     * current entry again still produces a removal and an addition.
     */
    synchronized public void setDataSet(DataEntry source)
    {
        notifyDataSetCleared();
        dataSet = source;
        if (dataSet != null)
        {
            if (this.binding != null)
            {
                this.binding.release();
                this.binding = null;
            }
            this.binding = new ForwardingListener( this, dataSet, this );
            notifyDataSetSet();
        }
        else
        {
            if (this.binding != null)
            {
                this.binding.release();
                this.binding = null;
            }
        }
    }

    /**
     * The first call keeps its own HecTime copy; later calls update it in place only when the time
     * differs. Either way the cached values are dropped so the next read uses the new window.
     */
    synchronized public void setStartTime( HecTime time )
    {
        if ( startTime != null )
        {
            if ( !startTime.equalTo( time ) )
            {
                startTime.set( time );
                values = null;
            }
        }
        else
        {
            startTime = new HecTime( time );
            values = null;
        }
    }

    /**
     * Returns the field itself, not a copy.
     */
    synchronized public HecTime getStartTime() { return startTime; }

    synchronized public void setEndTime( HecTime time )
    {
        if ( endTime != null )
        {
            if ( ! endTime.equalTo( time ) )
            {
                endTime.set( time );
                values = null;
            }
        }
        else
        {
            endTime = new HecTime( time );
            values = null;
        }
    }

    /**
     * An equal value returns 0 with no notice; otherwise the result of ParameterValue.setValue is
     * returned after listeners are told.
     */
    synchronized public int setIndex( HecDouble value )
    {
        if (index.getValue().equals( value ))
            return 0;
        int ret_val = index.setValue( value );
        notifyIndexChanged();
        return ret_val;
    }

    /**
     * Parses text into index using the decimal separator from the project settings. A
     * case-insensitive match with the current text, for example "1.5" against "1.5", returns 0 and
     * sends no notice.
     */
    synchronized public int notifyDescriptionChanged( String value )
    {
        if ( index.toString().compareToIgnoreCase( value ) == 0 )
            return 0;
        int separator = ProjectDataRegistry.getSettings().getDecimalSeparator();
        int ret_val = index.setValue( value, separator );
        notifyIndexChanged();
        return ret_val;
    }

    /**
     * Same contract as setIndex, applied to totalPrecip.
     */
    synchronized public int setTotal( HecDouble value )
    {
        if (totalPrecip.getValue().equals( value ))
            return 0;
        int ret_val = totalPrecip.setValue( value );
        notifyTotalChanged();
        return ret_val;
    }

    /**
     * Same contract as notifyDescriptionChanged, applied to totalPrecip.
     */
    synchronized public int setTotalName( String value )
    {
        if ( totalPrecip.toString().compareToIgnoreCase( value ) == 0 )
            return 0;
        int separator = ProjectDataRegistry.getSettings().getDecimalSeparator();
        int ret_val = totalPrecip.setValue( value, separator );
        notifyTotalChanged();
        return ret_val;
    }

    @Override
    public synchronized void setCategory( int val )
    {
        index.setUnitSystem( val );
        totalPrecip.setUnitSystem( val );
        // Cached numbers are converted only when some exist, their system is known and differs
        // from val. Any pair other than 1 to 2 or 2 to 1 leaves units unchanged; with a non-zero
        // count but no array, only units is updated.
        if ( (count > 0) && (units != val) && (units != 0) )
        {
            if ( (units == 1) && (val == 2) )
            {
                if ( values != null )
                    HecDataConversion.convertDoubleUnits( values, count, 201, 101 );
                units = 2;
            }
            else if ( (units == 2) && (val == 1) )
            {
                if ( values != null )
                    HecDataConversion.convertDoubleUnits( values, count, 101, 201 );
                units = 1;
            }
        }
    }

    protected void reportError(int errorCode, Object[] args, ErrorLevel level, ErrorDestination dest)
    {
        getOwner().report(errorCode, args, level, dest );
    }

    protected DataContext getOwner()
    {
        return owner;
    }

    protected Project2 getProject()
    {
        return getOwner().getProject();
    }

    synchronized public DataEntry getDataSet()
    {
        return dataSet;
    }

    public ComputationCategory getKind()
    {
        return ComputationCategory.RECORDING;
    }

    @Override
    public ElementType getProjectSettings()
    {
        return ElementType.GAGE;
    }

    synchronized public ParameterValue getTotal()
    {
        return new ParameterValue(totalPrecip);
    }

    synchronized public ParameterValue getIndex()
    {
        return new ParameterValue(index);
    }

    /**
     * While linked to an entry, the latitude comes from the entry's window start and the longitude
     * from its window end.
     */
    @Override
    public synchronized CoordinateValue getLatitude()
    {
        if (this.dataSet != null)
            return this.dataSet.getWindowStart();
        return this.latitude;
    }

    @Override
    public synchronized CoordinateValue getLongitude()
    {
        if (this.dataSet != null)
            return this.dataSet.getWindowEnd();
        return this.longitude;
    }

    public synchronized double getLatitude2()
    {
        if (this.dataSet != null)
            return this.dataSet.getWindowStart().getRadians();
        return this.latitude.getRadians();
    }

    public synchronized double getLongitude2()
    {
        if (this.dataSet != null)
            return this.dataSet.getWindowEnd().getRadians();
        return this.longitude.getRadians();
    }

    /** Off while a file is read, so loading neither stamps the modified time nor tells listeners. */
    public void setChangeNotification(boolean enabled)
    {
        setTrackingEnabled(enabled);
    }

    /** The unit system the gage's values are in. */
    public synchronized int getUnitSystem()
    {
        return index.getUnitSystem();
    }

    public DataEntry getGageEntry()
    {
        return getDataSet();
    }

    public void setDirty(boolean dirty)
    {
        if (this.dirty == dirty)
            return;
        this.dirty = dirty;
        touchModifiedTime();
    }

    /**
     * Returns the number of errors found; warnings such as a total below 5.0 are reported but not
     * counted. For example, an index with an error code plus a latitude of 95 degrees returns 2.
     * Coordinates are checked on the inherited fields, not through the getters.
     */
    synchronized public int validate()
    {
        int errorCount = 0;
        Object args[] = new Object[1];
        args[0] = getName();

        if (index.hasValue() && (index.getErrorCode() != 0))
        {
            this.reportError( 10300, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST );
            errorCount++;
        }
        if (totalPrecip.hasValue())
        {
            if (totalPrecip.getErrorCode() != 0)
            {
                this.reportError( 10301, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST );
                errorCount++;
            }
            else if ( totalPrecip.getDoubleValue() < 5.0 )
                this.reportError( 10313, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST );
        }

        if ( latitude.isSet() )
        {
            if ( (latitude.getDegrees() < -90.0) || (latitude.getDegrees() > 90.0) )
            {
                this.reportError( 10302, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST );
                errorCount++;
            }
        }
        
        if ( longitude.isSet() )
        {
            if ( (longitude.getDegrees() < -180.0) || (longitude.getDegrees() > 180.0) )
            {
                this.reportError( 10303, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST );
                errorCount++;
            }
        }
        
        // getKind in this class returns RECORDING, so this check runs here. resolveDataSet(true)
        // may create a registry entry for the gage. A positive count from the entry's getIndex is
        // added in full to the total.
        if (this.getKind().equals( ComputationCategory.RECORDING)
            || this.getKind().equals( ComputationCategory.NON_RECORDING))
        {
            DataEntry dataset = resolveDataSet(true);
            if (dataset == null)
            {
                this.reportError( 10310, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST );
                errorCount++;
            }
            else
            {
                int indexErrors = dataset.getIndex();
                if (indexErrors > 0)
                {
                    this.reportError( 10311, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST );
                    errorCount += indexErrors;
                }
            }
        }
        return errorCount;
    }

    /**
     * A null entry is reported and returns null. Otherwise the cache is returned when the project
     * interval still matches and the gage was last modified no later than the project's execution
     * time. A fresh read returns the container's array, while values keeps a copy of its first
     * count entries.
     */
    synchronized private double[] fetchValues( boolean modifyErrorLevel )
    {
        if ( dataSet == null )
        {
            Object[] args = new Object[1];
            args[0] = getName();
            reportError( 10304, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST );
            return null;
        }
        Project2 project = getProject();
        // Reuse the cached values if the interval is unchanged and nothing changed since the last run
        if ( (values != null) && (project.getInterval() == interval ) )
        {
            HecTime execTime = project.getExecutionTime();
            if ( getLastModified().lessThanEqualTo( execTime ) )
                return values;
        }
        // Clearing first means a failed read leaves no cache behind.
        values = null;
        doubleArrayContainer container = new doubleArrayContainer();
        int num = dataSet.getView().readValuesRaw( startTime, endTime, project.getInterval(),
                2, 2,
                container );
        // The interval is recorded even when the read yields nothing.
        interval = project.getInterval();
        if ( num == 0 )
        {
            Object[] args = new Object[1];
            args[0] = getName();
            reportError( 10308, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST );
            return null;
        }
        else
            count = num;
        values = new double[ count ];
        System.arraycopy( container.array, 0, values, 0, count );
        if (modifyErrorLevel)
        {
            // The missing-value tally only matters when the caller asks for it; a positive tally
            // is reported as a warning carrying the gage name and the tally as text.
            int missings = -1;
            for( int index = 0; index < count; index++ )
                if (values[index] == -Float.MAX_VALUE) missings++;
            if ( missings > 0 )
            {
                Object[] args2 = new Object[2];
                args2[0] = getName();
                args2[1] = Integer.toString( missings );
                reportError( 10312, args2, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST );
            }
        }
	// Every successful read leaves the cache marked as system 2.
	units = 2;
        return container.array;
    }

    /**
     * After a fresh read units is already 2, so the conversion happens only when fetchValues
     * reuses a cache that setCategory switched to system 1. In that case the cached array itself
     * is converted back and units returns to 2.
     */
    synchronized public double[] getValues( boolean modifyErrorLevel )
    {
        double[] timeVals = fetchValues( modifyErrorLevel );
        
        if ((timeVals != null) && (timeVals.length > 0))
	{
	    int cnt = timeVals.length;
            if (units == 1)
            {
                HecDataConversion.convertDoubleUnits( timeVals, cnt, 201, 101 );
                units = 2;
            }
	}
        return timeVals;
    }

    /**
     * Bounds-checked read of the cache: for example, with count 24, step 24 or -1, or an empty
     * cache, returns -Float.MAX_VALUE.
     */
    synchronized protected double notifyCategoryChanged( int timeStep )
    {
        if ( (values != null) && (timeStep < count) && (timeStep >= 0) )
            return values[timeStep];
        return -Float.MAX_VALUE;
    }

    /**
     * Converts a copy of the single value when the cache is in system 1, leaving the cache and
     * units unchanged.
     */
    synchronized public double getValue( int timeStep )
    {
        double[] timeVals = new double[1];
        timeVals[0] = notifyCategoryChanged( timeStep );
        if (timeVals[0] == -Float.MAX_VALUE)
            return -Float.MAX_VALUE;
        if (units == 1)
            HecDataConversion.convertDoubleUnits( timeVals, 1, 201, 101 );
        return timeVals[0];
    }
    
    /**
     * Returns 0 without reading when the cache holds the same count and start date, and -1 when no
     * entry is linked.
     */
    synchronized public int fetchValuesFrom(int valueCount, LocalDateTime startDate)
    {
        if (values != null && this.startDate != null && count == valueCount && this.startDate.isEqual(startDate))
            return 0;
        if (dataSet == null)
        {
            Object[] args = new Object[1];
            args[0] = getName();
            reportError( 10304, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST );
            return -1;
        }
        clearCache();
        count = valueCount;
        values = new double[ count ];
	this.startDate = startDate;
	// The read window opens one interval before startDate and spans count intervals. For example,
	// interval 60, count 24 and start 01:00 read from 00:00 to 24:00.
	int epart = getProject().getInterval();
	LocalDateTime newStart = this.startDate.minusMinutes(epart);
	LocalDateTime newEnd = newStart.plusMinutes(epart*count);
	// A project interval finer than the data's own interval only raises a warning; the read still
	// goes ahead.
	if (epart < dataSet.getIntervalMinutes())
	{
	    Object[] args = new Object[3];
	    args[0] = getName();
	    args[1] = HecTimeSeriesBase.getEPartFromInterval(dataSet.getIntervalMinutes());
	    args[2] = HecTimeSeriesBase.getEPartFromInterval(epart);
	    reportError( 10309, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST );
	}
        doubleArrayContainer container = new doubleArrayContainer();
        dataSet.getView().readValuesArray( newStart, newEnd,
                epart,
                2, 2,
                container );
        units = 2;
        // Copying from element 1 drops the value at the window's opening, so values[0] lines up
        // with startDate.
        System.arraycopy( container.array, 1, values, 0, count );
        int missings = FileUtil.countMissingValues( values );
        // The warning names the data entry rather than the gage.
        if ( missings == count )
        {
            Object[] args = new Object[1];
            args[0] = dataSet.getName();
            reportError( 10308, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST );
        }
        return 0;
    }
    
    /**
     * Failed or empty reads give -Float.MAX_VALUE, and element 0 is never added. Missing or
     * negative entries are skipped when modifyErrorLevel is true; otherwise any one of them makes
     * the whole result -Float.MAX_VALUE. For example, [x, 1.0, missing, 2.0] gives 3.0 or the
     * sentinel.
     */
    synchronized private double sumValues( boolean modifyErrorLevel )
    {
        double tot_val = 0;
        double[] vals = fetchValues( modifyErrorLevel );
        int vals_len = 0;
        if (vals == null)
        {
            return -Float.MAX_VALUE;
        }
        vals_len = vals.length;
        if (vals_len == 0)
            return -Float.MAX_VALUE;
	
        for (int i = 1; i < vals_len; i++)
        {
            if ((vals[i] != -Float.MAX_VALUE) && (vals[i] >= 0.))
                tot_val += vals[i];
            else
            {
                if ( ! modifyErrorLevel )
                    return -Float.MAX_VALUE;
            }
        }
        return tot_val;
    }

    /**
     * Converts the sum through a one-element array when the cache is in system 1, passing the
     * sentinel through unchanged.
     */
    synchronized public double getSum( boolean modifyErrorLevel )
    {
        double[] vals = new double[1];
        vals[0] = sumValues( modifyErrorLevel );
        if (vals[0] == -Float.MAX_VALUE)
            return -Float.MAX_VALUE;
        if (units == 1)
            HecDataConversion.convertDoubleUnits( vals, 1, 201, 101 );
        return vals[0];
    }

    synchronized public double getTotalPrecip( boolean modifyErrorLevel )
    {
        // An explicit total always wins over the sum of the series. It is typed in the met
        // model's unit system and, like the sum, given in mm.
        if (totalPrecip.hasValue())
        {
            // Working on a copy keeps the stored parameter in its own unit system while the value
            // is moved to the met model's system for the SI result.
            ParameterValue total = new ParameterValue(totalPrecip);
            total.setUnitSystem(getOwner().getModel().getUnitSystem(), false);
            return total.getSiValue().value();
        }
        return getSum( modifyErrorLevel );
    }

    /**
     * Determines the record type shown for this gage.
     *
     * @return
     * The record type of the gage data if it is a Recording Gage,
     * a single-value type if a total precipitation is set,
     * otherwise an unknown type.
     */
    public GridType getRecordType()
    {
        // Takes the record type from the code the data entry returns from getPosition.
        if ( this.getKind().equals( ComputationCategory.RECORDING ) && dataSet != null )
            return GridType.fromCode( dataSet.getPosition() );

	if ( totalPrecip.hasValue() )
	    return GridType.SINGLE_VALUE;
        return GridType.UNKNOWN;
    }

    /**
     * Uses the collator from DataUtil rather than String.compareTo.
     */
    public int compareNames( DataSeriesModel otherDataSeries )
    {
        String name1 = this.getName();
        String name2 = otherDataSeries.getName();
        
        return DataUtil.getCollator().compare( name1, name2 );
    }
    
    /**
     * Writes a block that opens with the gage name and closes with "End:". The type line appears
     * only for the three known kinds, and each parameter appears only when it has a value,
     * formatted by format(2).
     */
    @Override
    synchronized public void writeDetails( PrintWriter writer )
    {
        writer.println( "Gage: " + getName() );
        if (this.getKind().equals( ComputationCategory.RECORDING ))
            writer.println( "     Type: Recording" );
        else if (this.getKind().equals( ComputationCategory.TOTAL_STORM ))
            writer.println( "     Type: Total Storm" );
        else if (this.getKind().equals( ComputationCategory.NON_RECORDING ))
            writer.println( "     Type: Non Recording" );
        if (index.hasValue())
            writer.println( "     Gage Index: " + index.format( 2 ) );
        if (totalPrecip.hasValue())
            writer.println( "     Total Precipitation: " + totalPrecip.format( 2 ) );
        writer.println( "End:" );
        return;
    }

    /**
     * The source argument is not used; this and the next two methods all drop the cache and stamp
     * the modified time.
     */
    public void invalidateIndex(String source)
    {
        clearCache();
        touchModifiedTime();
    }

    public void invalidateTotal(String source)
    {
        clearCache();
        touchModifiedTime();
    }
    
    public void invalidateAll()
    {
        clearCache();
        touchModifiedTime();
    }

    /**
     * interval and startDate are kept. fetchValues and the shortcut in fetchValuesFrom both need a
     * non-null array, so a cleared cache always forces a new read.
     */
    synchronized public void clearCache()
    {
        if (values != null)
            values = null;
        count = 0;
    }
    
    /**
     * Any argument that is not a DataSeriesModel raises ClassCastException from the cast.
     */
    @Override
    public int compareTo( Object other )
    {
        return compareNames( (DataSeriesModel)other );
    }

}
