package hms.model.met.gridded;

import hec.heclib.util.HecTime;

import hec.heclib.dss.DssDataType;
import hec.heclib.dss.HecDataConversion;

import hms.ParameterValue;
import hms.model.TimeStep;
import hms.model.basin.BasinDataType;
import hms.model.basin.BasinQuantities;
import hms.model.basin.Subbasin;
import hms.model.data.DataUtil;
import hms.model.data.FlowSeries;
import hms.model.data.HmsTimeSeries;
import hms.model.data.SeriesKind;
import hms.model.data.SeriesType;
import hms.model.data.SimulationTimeSeries;
import hms.model.data.UnitConversion;
import hms.model.data.gage.DataSource2;
import hms.model.met.MetComponent2;
import hms.model.met.MetComponentType;
import hms.model.met.SubbasinMet;
import hms.model.project.Project2;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The abstract superclass to temporal precipitation data methods.
 */
public abstract class PrecipEvent extends MetComponent2 implements Callable
{

	/** The storm. */
	protected DataSource2 dataSet;

	/** The series. */
	private SimulationTimeSeries incrementalSeries;

	/** The precip cum ts. */
	private SimulationTimeSeries cumulativeSeries;

	/** The proc id. */
	protected int pending;

	/** The latch. */
	protected CountDownLatch completionLatch;

	/** The query. */
	protected AtomicInteger errorCount;

	/** The accumulator. */
	protected BasinPrecipAccumulator accumulator;

	/**
	 * Instantiates a new precip event.
	 * 
	 * @param order the order
	 * @param basinGage the basin gage
	 */
	public PrecipEvent( int order, SubbasinMet basinGage )
	{
		super( basinGage, order );
		dataSet = null;
	}

	/**
	 * Instantiates a new precip event.
	 * 
	 * @param orig the orig
	 * @param basinGage the basin gage
	 */
	public PrecipEvent( PrecipEvent orig, SubbasinMet basinGage )
	{
		super( orig, basinGage );
		// The copy shares the same DataSource2 reference.
		dataSet = orig.dataSet;
	}

	@Override
	public void dispose()
	{
		dataSet = null;
	}

	/**
	 * Gets the type.
	 * 
	 * @return the type
	 */
	public PrecipMethodType getType()
	{
		return PrecipMethodType.UNDEFINED_PRECIP;
	}

	/**
	 * Gets the project.
	 * 
	 * @return the project
	 */
	protected Project2 getProject()
	{
		return getOwner().getProject();
	}

	/**
	 * Sets the storm.
	 * 
	 * @param data the new storm
	 */
	public void setDataSet( DataSource2 data )
	{
		dataSet = data;
	}

	/**
	 * Return the incremental precipitation value for the subbasin
	 * from the time series at the time step specified by the input
	 * parameter.
	 * 
	 * @param t Specifies the time step for retrieving the value
	 * @return The incremental precipitation value
	 */
	public double getValueAt( TimeStep t )
	{
		SimulationTimeSeries incPrecipTS = getIncrementalSeries();
		double val = incPrecipTS.getValueAfter( t );

		// Any unit system other than 2 is scaled by the factor computeTemporalDistribution applies
		// last. The missing marker passes unscaled so it stays recognizable.
		if( incPrecipTS.getUnitSystem() != 2 && val != -3.4028234663852886E38 )
		{
			val *= HecDataConversion.conversionFactor( 201, 101 );
		}

		return val;
	}

	/**
	 * The precipitation of the step: its value in the incremental series.
	 */
	public double getValue( TimeStep step )
	{
		return getIncrementalSeries().getValue( step );
	}

	/** The time the data the event is computed from last changed. */
	public HecTime getTime()
	{
		return getLatestDataTime();
	}

	/**
	 * Gets the incremental series.
	 * 
	 * @return the precip ts
	 */
	public SimulationTimeSeries getIncrementalSeries()
	{
		if( incrementalSeries == null )
		{
			double conversionFactor = UnitConversion.getFactor( 101, 201 );
			incrementalSeries = new SimulationTimeSeries( DssDataType.PER_CUM, 2,
					new UnitConversion( "MM", "IN", conversionFactor ) );
			incrementalSeries.setRecordType( SeriesKind.INCREMENTAL_PRECIP );
		}
		return incrementalSeries;
	}

	/**
	 * Gets the cumulative series.
	 * 
	 * @return the precip cum ts
	 */
	public SimulationTimeSeries getCumulativeSeries()
	{
		if( cumulativeSeries == null )
		{
			double conversionFactor = UnitConversion.getFactor( 101, 201 );
			cumulativeSeries = new FlowSeries( DssDataType.INST_CUM, 2,
					new UnitConversion( "MM", "IN", conversionFactor ) );
			cumulativeSeries.setRecordType( SeriesKind.CUMULATIVE_PRECIP );
		}
		return cumulativeSeries;
	}

	/**
	 * Sets the dss path.
	 * 
	 * @param dssFilePath the new dss path
	 * @param subbasinName the subbasin name
	 * @param suffix the suffix
	 */
	public void setDssPath( String dssFilePath, String subbasinName, String suffix )
	{
		getIncrementalSeries().setLocation( dssFilePath, subbasinName, DataUtil.getPrecipInc(),
				suffix );
		getCumulativeSeries().setLocation( dssFilePath, subbasinName, DataUtil.getPrecipCum(),
				suffix );
	}

	/**
	 * Sets the time window.
	 * 
	 * @param windowStartTime the window start time
	 * @param windowEndTime the window end time
	 * @param hyetoInterval the hyeto interval
	 */
	public void setTimeWindow( LocalDateTime windowStartTime, LocalDateTime windowEndTime,
			int hyetoInterval )
	{
		// Without a project only the time windows are set.
		if( getProject() != null )
		{
			getIncrementalSeries().setResultsManager( getProject().getSpecification().getResultsManager() );
			getCumulativeSeries().setResultsManager( getProject().getSpecification().getResultsManager() );

		}
		getIncrementalSeries().setTimeWindow( windowStartTime, windowEndTime, hyetoInterval );
		getCumulativeSeries().setTimeWindow( windowStartTime, windowEndTime, hyetoInterval );
	}

	@Override
	public MetComponentType getComponentType()
	{
		return MetComponentType.UNKNOWN_PRECIPITATION;
	}

	/**
	 * Gets the transposition.
	 * 
	 * @return the transposition
	 */
	public ParameterValue getTransposition()
	{
		// This returns the owner's settings, not the transposition field kept by
		// TransposedPrecipMethod.
		SubbasinMet basinSource = (SubbasinMet)getOwner();
		return basinSource.getSettings();
	}

	/**
	 * Gets the incremental time series.
	 * 
	 * @return the incremental time series
	 */
	public HmsTimeSeries getIncrementalTimeSeries()
	{
		return getIncrementalSeries().getSeries();
	}

	/**
	 * Gets the incremental and cumulative time series that exist.
	 * 
	 * @return the time series
	 */
	public List<HmsTimeSeries> getTimeSeries()
	{
		List<HmsTimeSeries> seriesList = new ArrayList<>();

		HmsTimeSeries ts = getIncrementalSeries().getSeries();
		if( ts != null )
		{
			ts.setDataState( SeriesType.create( SeriesKind.INCREMENTAL_PRECIP ) );
			seriesList.add( ts );
		}

		ts = getCumulativeSeries().getSeries();
		if( ts != null )
		{
			ts.setDataState( SeriesType.create( SeriesKind.CUMULATIVE_PRECIP ) );
			seriesList.add( ts );
		}
		return seriesList;
	}

	/**
	 * Gets the series types.
	 * 
	 * @return the series types
	 */
	public List<SeriesType> getSeriesTypes()
	{
		List<SeriesType> typeList = new ArrayList<>();
		typeList.add( SeriesType.create( SeriesKind.INCREMENTAL_PRECIP ) );
		typeList.add( SeriesType.create( SeriesKind.CUMULATIVE_PRECIP ) );
		return typeList;
	}

	@Override
	public synchronized void setOrder( int order )
	{
		super.setOrder( order );
	}

	/**
	 * Gets the max count.
	 * 
	 * @return the max count
	 */
	@Override
	public int getMaxCount()
	{
		return 0;
	}

	/**
	 * Compute depths.
	 * 
	 * @param tp the tp
	 * @return the int
	 */
	public abstract int computeDepths( double tp );

	@Override
	public synchronized int writeLastModified( PrintWriter pw )
	{
		return 0;
	}

	/**
	 * Gets the basin.
	 * 
	 * @return the basin
	 */
	protected Subbasin getBasin()
	{
		SubbasinMet basinMet = (SubbasinMet)getOwner();
		return basinMet.getBasin();
	}

	/**
	 * Whether the subbasin of this series is gridded, so its values can be sampled from the grid.
	 *
	 * @return true when the subbasin has grid cells
	 */
	public boolean hasGridData()
	{
		Subbasin basin = getBasin();
		return basin != null && basin.isGridded();
	}

	/**
	 * Sets the output unit system of the series and applies it to them.
	 * 
	 * @param index the unit system
	 */
	public synchronized void setInterval( int index )
	{
		setOrder( index );
		applyInterval();
	}

	/**
	 * Readies the series for a compute: fills them and marks the precipitation computed.
	 * 
	 * @return the status
	 */
	public int runComputation()
	{
		return process();
	}

	/**
	 * Applies the output unit system and results manager to both series.
	 */
	public void applyInterval()
	{
		int hyetoInterval = getOrder();
		getIncrementalSeries().setOutputUnitSystem( hyetoInterval );
		getIncrementalSeries().setResultsManager( getProject().getSpecification().getResultsManager() );

		getCumulativeSeries().setOutputUnitSystem( hyetoInterval );
		getCumulativeSeries().setResultsManager( getProject().getSpecification().getResultsManager() );

	}

	/**
	 * Base method does nothing at all.
	 * 
	 * @param t the new current time step
	 */
	public void onTimeStep( TimeStep t )
	{
	}

	/**
	 * Readies the event for new values: the read-only mark that fillSeries sets once the
	 * incremental series has data is cleared, so the series can be written again.
	 */
	protected void resetState()
	{
		setReadOnly( false );
	}

	/**
	 * Fills the series and marks the basin precipitation as computed.
	 * 
	 * @return the int
	 */
	protected int process()
	{
		int result = 0;

		// The cumulative series is built before listeners are notified and the status is set.
		fillSeries( getOrder() );

		notifyChanged( true );

		getBasin().setCommittedStatus( BasinDataType.PRECIP_COMPUTED );

		// PRECIP_COMPUTED is already set even when this returns -1.
		if( checkEditable() != 0 )
		{
			return -1;
		}

		return result;
	}

	/**
	 * Fills the cumulative series from the incremental series.
	 * 
	 * @param hyetoInterval the new output unit system
	 */
	public void fillSeries( int hyetoInterval )
	{
		int prevInterval = getOrder();

		SimulationTimeSeries series = getIncrementalSeries();
		series.applyOutputUnitSystem( prevInterval );

		if( getCumulativeSeries().isAvailable() )
		{
			LocalDateTime ldt = getProject().getSpecification().getTimeWindow().getStartTime().getLocalDateTime();
			SimulationTimeSeries cumTs = getCumulativeSeries();
			SimulationTimeSeries incPrecipTs = getIncrementalSeries();
			// Copy into Cumulative
			cumTs.setUnitSystem( incPrecipTs.getUnitSystem() );
			cumTs.setOutputUnitSystem( prevInterval );
			cumTs.setResultsManager( getProject().getSpecification().getResultsManager() );
			double cumSum = 0.0;
			// If the cumulative series starts after the run window, the running sum begins at its
			// first stored value. A missing value there starts the sum at zero.
			if( cumTs.getStartTime().isAfter( ldt ) )
			{
				double value = cumTs.getValueAt(
						TimeStep.create( cumTs.getStartTime(), cumTs.getInterval() ) );
				if( value != -3.4028234663852886E38 )
				{
					cumSum = value;
				}
			}

			double[] incPrecipValues = incPrecipTs.getValues();
			// Creating new array for insertion of SUM
			double[] cumPrecipValues = new double[incPrecipValues.length + 1];
			// Entry 0 holds the starting sum, so the result is one longer than the increments.
			cumPrecipValues[0] = cumSum;

			// Populate cumAry with sum of incPrecip TS
			for( int ii = 0; ii < incPrecipValues.length; ii++ )
			{
				// Missing increments add nothing but still take the running sum. For example,
				// increments [1, missing, 2] from 0 give [0, 1, 1, 3].
				if( incPrecipValues[ii] != -3.4028234663852886E38 )
				{
					cumSum += incPrecipValues[ii];
				}
				cumPrecipValues[ii + 1] = cumSum;
			}

			cumTs.setValues( cumPrecipValues );
			cumTs.refreshBuffer();
			cumTs.invalidate();
		}
		getIncrementalSeries().invalidate();

		// The component becomes read-only once the incremental series has data.
		if( getIncrementalSeries().isAvailable() )
		{
			setReadOnly( true );
		}
	}

	/**
	 * Checks for missing values in array.
	 * 
	 * @param array the array
	 * @param skipFirst whether the first value is checked as well
	 * @return true, if successful
	 */
	protected boolean hasMissing( double array[], boolean skipFirst )
	{
		boolean result = false;

		// Index 0 is checked only when skipFirst is true. The loop always starts at 1, so with
		// false the first value is ignored.
		if( skipFirst && array[0] == -3.4028234663852886E38 )
		{
			result = true;
		}

		for( int i = 1; i < array.length; ++i )
		{
			if( array[i] == -3.4028234663852886E38 )
			{
				result = true;
				break;
			}
		}

		return result;
	}

	/**
	 * Execute.
	 * 
	 * @return the integer
	 */
	public Integer execute()
	{
		// While pending is nonzero this returns -1 and leaves the latch and error count untouched.
		if( pending == 0 )
		{
			int result = getMaxCount();

			if( errorCount != null )
			{
				errorCount.addAndGet( result );
			}

			if( completionLatch != null )
			{
				completionLatch.countDown();
				// The latch is cleared after one countDown, so a repeated call cannot count it
				// down twice.
				completionLatch = null;
			}

			return result;
		}

		return -1;
	}

	/**
	 * Notify listeners.
	 */
	protected void notifyBasinListeners()
	{
		notifyModified();

		List safeCopy;

		synchronized( listeners )
		{
			safeCopy = new ArrayList<>( listeners );
		}

		for( Object item : safeCopy )
		{
			try
			{
				// Entries that are not NodeListenerBase are skipped.
				NodeListenerBase badBasinGage = (NodeListenerBase)item;
				badBasinGage.update();
			}
			catch( ClassCastException e )
			{
				// Do nothing.
			}
		}

	}

	/**
	 * Creates the accumulator.
	 */
	public void createAccumulator()
	{
		// The accumulator methods below use this field, so this must run before them.
		accumulator = new BasinPrecipAccumulator( this );
	}

	/**
	 * Reset accumulator.
	 */
	public void resetAccumulator()
	{
		accumulator.reset();
	}

	/**
	 * Adds the basin weight.
	 * 
	 * @param basinContribution the basin contribution
	 */
	public void addBasinWeight( BasinQuantities basinContribution )
	{
		accumulator.addWeight( basinContribution );
	}

	/**
	 * Accumulate time step.
	 * 
	 * @param t the new current time step
	 */
	public void accumulateTimeStep( TimeStep t )
	{
		accumulator.onTimeStep( t );
	}

	/**
	 * Adds the weighted basin.
	 * 
	 * @param basinContribution the basin contribution
	 */
	public void addWeightedBasin( BasinQuantities basinContribution )
	{
		accumulator.addWeightedValue( basinContribution );
	}

	/**
	 * Apply average.
	 * 
	 * @param t the time step
	 */
	public void applyAverage( TimeStep t )
	{
		accumulator.applyAverage( t );
	}

	@Override
	public Object call() throws Exception
	{
		return execute();
	}

}
