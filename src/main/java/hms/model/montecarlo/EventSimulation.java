/*
 * Runs one simulation of a Monte Carlo analysis and moves its results into the owner's DSS file.
 * doCompute opens a per-run log writer and message file, then sets up the time window and step
 * totals through prepare. It then computes, saves, copies selected records from this run's own DSS
 * file into the file the ComputeRunner currently names, and points the runner at this run's file.
 * Failures end in a report and fireComputeFinished(false), and the finally block releases the
 * writer, message file and DSS file in every case. prepare attaches a ProjectChangeListener that
 * sets finished when the runner reports the end.
 */
package hms.model.montecarlo;

import hec.heclib.dss.DSSPathname;
import hec.heclib.dss.HecDSSFileAccess;
import hec.heclib.dss.HecDSSUtilities;
import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.HmsModelData;
import hms.model.ModelException2;
import hms.model.Project;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinModel2;
import hms.model.data.DataSource2;
import hms.model.data.DataSource3;
import hms.model.data.DataUtil;
import hms.model.data.DataVariant;
import hms.model.data.GageReference;
import hms.model.data.HmsTimeSeries;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.SeriesFilter;
import hms.model.data.SeriesType;
import hms.model.data.entry.DataSourceFactory;
import hms.model.data.gage.DataEntry;
import hms.model.data.grid.CropGrid;
import hms.model.project.AnalysisRunner;
import hms.model.project.ComputeSpecification;
import hms.model.project.SimulationVariant;
import hms.model.project.TimeWindow;
import hms.util.FileUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class EventSimulation extends AbstractElementLoader
{
	/**
	 * Empty until getOutputDssPath first builds it; after that the cached path is reused even if
	 * the name or run directory changes.
	 */
	private String dssPath;
	/**
	 * Holds only the file name, not its directory; openLogWriter joins it with the run directory
	 * each time.
	 */
	private String logFileName;
	/**
	 * Elements whose series copyRecords moves to the registered DSS file; while null, no records
	 * are copied.
	 */
	private List<Element2> records;
	private final ComputeRunner owner;
	/** Set once the observed run reports it has finished; see ProjectChangeListener. */
	final java.util.concurrent.atomic.AtomicBoolean finished = new java.util.concurrent.atomic.AtomicBoolean( false );
	public EventSimulation( Project project, ComputeRunner owner, boolean parseDataLinks )
	{
		super( project, owner, parseDataLinks );
		this.owner = owner;
		this.dssPath = "";
		this.logFileName = "";
	}
	@Override 
	public void report( int errorCode, Object[] extra, ErrorLevel severity, ErrorDestination destination )
	{
		super.report( errorCode, extra, severity, destination );
	}
	private ComputeRunner getOwner()
	{
		return this.owner;
	}
	@Override
	public String getName()
	{
		return getOwner().getComputeName();
	}
	private String getRunNumberText()
	{
		return Integer.toString( getOwner().getSettings().getRunCount() );
	}
	@Override 
	public String getOutputDssPath()
	{
		// Built on the first call from the run directory and a safe file name made from getName
		// plus the .dss extension.
		if( this.dssPath.length() == 0 )
		{
			String fullFileName = FileUtil.joinPath( getOutputDirectory(), 
			                           FileUtil.buildSafeFileName( getName(), ".dss" ) );
			this.dssPath = fullFileName;
		}
		return this.dssPath;
	}
	@Override 
	protected void prepare()
	{
		// The runner is the owner's model properties object; the listener created next watches it
		// and sets finished when it reports the end.
		AnalysisRunner project = this.createComputation();
		new ProjectChangeListener( this, project );
		final TimeWindow timeSettings = getSpecification().getTimeSettings();
		List<BasinElement2> elements = getBasinElements();
		prepareTimeWindow( timeSettings.getStartTime(), timeSettings.getEndTime() );
		int time = getMetModel().prepareElements( elements );
		BasinModel2 basinModel = getBasinModel();
		processTimeWindow( timeSettings.getStartTime(), timeSettings.getEndTime() );
		time +=  basinModel.countComputeSteps( elements );
		// The first total is the met model's step count plus the basin's, so 40 and 60 give 100,
		// and it is set before prepareProject runs.
		project.setFirstTotal( time );
		prepareProject( project );
	}
	@Override 
	public AnalysisRunner createComputation()
	{
		return this.getOwner().getModelProperties();
	}
	/**
	 * Runs the simulation.
	 */ 
	@Override 
	protected boolean doCompute()
	{
		// May be null if the log file can't be opened; the finally block checks for that before
		// closing.
		PrintWriter printWriter = openLogWriter();
		HmsModelData modelData = getModelData();
		modelData.setWriter( printWriter );
		// Calling getOutputDssPath here also fills dssPath, which the finally block closes by
		// field value.
		DataUtil.openMessageFile( getOutputDssPath() );
        HecTime time = new HecTime( 0 );
		boolean result = false;
		try
		{
			time.setCurrent();
			// The same argument array serves the completion message, with only the timestamp slot
			// replaced.
			Object[] formatArgs = new Object[]{ getRunNumberText(), getName(), DataUtil.formatDateTime( time, true ) };
			report( 15901, formatArgs, 
			          ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST );
			initializeCompute();
			int progressCounter = 1;
			setProgress( progressCounter );
			validateTimeWindow();
			BasinModel2 basin = getBasinModel();
			List<BasinElement2> elements = getBasinElements();
			initializeBasinElements();
			prepare();
			this.createComputation().resetFirstCount();
			prepareCompute();
			ComputeSpecification spec = getSpecification();
			TimeWindow span = spec.getTimeSettings();
			HecTime startTime = new HecTime( span.getStartTime() );
			SimulationVariant settings = spec.toRunConfig();
			basin.initializeElementStates( elements, isComputeRequired(), startTime, 
			                                                        false, settings );
			processTimeWindow( startTime, span.getEndTime() );
			completeCompute();
			saveResults();
			// The copy runs while the owner still names its previous DSS file as the destination;
			// only afterwards is the owner switched to this run's output file.
			copyRecords( this.getOutputDssPath(), this.getOwner().getDssFileName() );
			getOwner().setDssFileName( getOutputDssPath() );
			refreshReferences();
			result = true;
			// Completion is marked true only after results are saved and copied; any exception
			// before this leaves result false.
			createComputation().setComplete( true );
			time.setCurrent();
			formatArgs[2] = DataUtil.formatDateTime( time, true );
			report( 15902, formatArgs, 
			          ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST );
			fireComputeFinished( result );
		}
		catch( ModelException2 m )
		{
			// A model failure marks the runner incomplete and reports a warning with the run name
			// and stop time but not the run number; the stack trace is printed only when
			// ProjectDataRegistry reports being loaded.
			createComputation().setComplete( false );
	    	HecTime stopTime = new HecTime( 0 );
	    	stopTime.setCurrent();
	    	Object[] formatArgs = new Object[]{ getName(), DataUtil.formatDateTime( stopTime, true ) };
			report( 15903, formatArgs, 
			          ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST );
			fireComputeFinished( result );
			if( ProjectDataRegistry.isLoaded() )
    		{
    			m.printStackTrace();
    		}
		}
	    catch( Throwable t2 )
	    {
	    	// Any other throwable follows the same path, except that OutOfMemoryError gets message
	    	// 100 with no arguments instead of the timed warning.
	    	createComputation().setComplete( false );
	    	if( t2 instanceof OutOfMemoryError )
	    	{
	    		report( 100, null, 
	  			          ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST );
	    	}
	    	else
	    	{
		    	HecTime stopTime = new HecTime( 0 );
		    	stopTime.setCurrent();
		    	Object[] formatArgs = new Object[]{ getName(), DataUtil.formatDateTime( stopTime, true ) };
				report( 15903, formatArgs, 
				          ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST );
	    	}
			fireComputeFinished( result );
    		if( ProjectDataRegistry.isLoaded() )
    		{
    			t2.printStackTrace();
    		}        	    		
	    }
	    finally
	    {
			// Runs on success and failure alike: the writer is detached from the model data before
			// it is closed, then the message file is reset and the DSS file closed.
			modelData.setWriter( ( PrintWriter )null );
			if( printWriter != null )
			{
				printWriter.close();
			}
			DataUtil.initMessageFile( false );
			HecDSSFileAccess.close( this.dssPath, false );
	    }
		return result;
	}
	@Override 
	public void setRunState( boolean success )
	{}
	/** Closes this simulation's DSS file so that it can be copied or removed. */
	void releaseDssFile()
	{
		HecDSSFileAccess.close( getOutputDssPath(), false );
	}
	protected void setRecords( List<Element2> records )
	{
		this.records = records;
	}
	private List<Element2> getRecords()
	{
		return this.records;
	}
	private String getOutputDirectory()
	{
		return this.getOwner().getRunDirectory();
	}
	private String ensureLogFile()
	{
		// The name is settled and checked only on the first call. It is stored even when creating
		// the file fails (15904) or the file is not readable and writable (15905), so later calls
		// return it without checking again.
		if( this.logFileName.length() == 0 )
		{
			String dtOutputFilename = FileUtil.buildSafeFileName( getName(), ".log" );
			String safePath = FileUtil.joinPath( getOutputDirectory(), dtOutputFilename );
			File file = new File( safePath );
			if ( !file.exists() )
			{
				try
				{
					file.createNewFile();
				}
				catch( IOException ex )
				{
					Object[] formatArgs = new Object[]{ dtOutputFilename };
					report( 15904,
					          formatArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST );
				}
			}
			if( !file.canWrite() || !file.canRead() )
			{
				Object[] formatArgs = new Object[]{ dtOutputFilename };
				report( 15905,
				          formatArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST );
			}
			this.logFileName = dtOutputFilename;
		}
		return this.logFileName;
	}
	@Override
	public PrintWriter openLogWriter()
	{
		String logFileName = ensureLogFile();
		String safePath = FileUtil.joinPath( getOutputDirectory(), logFileName );
		PrintWriter pw = null;
		File file = new File( safePath );
		try
		{
			// FileWriter without append mode truncates an existing log, so each opening starts an
			// empty file; an IOException prints to standard output and leaves pw null.
			pw = new PrintWriter( new FileWriter( file ) );
		}
		catch( IOException ex )
		{
			System.out.println( "FraEventSimulation.getLogFile: Exception creating PrintWriter for " + logFileName );
			System.out.println( ex.getMessage() );
		}	
		return pw;
	}
	/**
	 * For each listed element, copies the DSS records of its SeriesFilter.HYDRO series whose data
	 * state matches one of the element's series types. If either file fails to open, the files
	 * opened so far are closed, 15860 is reported and ModelException2 is thrown, which doCompute
	 * turns into a failed run.
	 */
	private void copyRecords( String sourcePath, String registeredDssFile )
	{
		List<Element2> list = getRecords();
		if( list == null )
		{
			return;
		}
		HecDSSUtilities sourceFile = new HecDSSUtilities();
 		int dssResult = sourceFile.setDSSFileName( sourcePath, true );
 		if( dssResult != 0 )
 		{
 			sourceFile.close();
 			Object[] args = new Object[1];
 			args[ 0 ] = sourcePath;
 			report( 15860,
 			          args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST );
 			throw new ModelException2( HmsModelData.getMessage( 15860, args ) );
 		}
 		HecDSSUtilities dest = new HecDSSUtilities();
 		dssResult = dest.setDSSFileName( registeredDssFile, false );
 		if( dssResult != 0 )
 		{
 			dest.close();
 			sourceFile.close();   // Close the source file if can't open the destination one
 			Object[] args = new Object[1];
 			args[ 0 ] = registeredDssFile;
 			report( 15860,
 			          args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST );
 			throw new ModelException2( HmsModelData.getMessage( 15860, args ) );
 		}
		for( Element2 element : list )
		{
			Vector<String> catalog = new Vector();
			String elementName = element.getElementName();
			BasinElement2 basinElement = getBasinModel().findElementByName( elementName );
			List<HmsTimeSeries> outputTimeSeries = basinElement.getSeriesByFilter( SeriesFilter.HYDRO );
			for( SeriesType classification : element.getSeriesTypes() )
			{
				for( HmsTimeSeries series : outputTimeSeries )
				{
					if( classification.equals( series.getDataState() ) )
					{
						DSSPathname dp = new DSSPathname( series.pathname() );
						// A D part of * and an E part with * appended turn the series pathname
						// into a catalog pattern matching every block date and any E part
						// beginning with the original, so 1HOUR becomes 1HOUR*.
						dp.setDPart( "*" );
						dp.setEPart( dp.getEPart().concat( "*" ) );
						catalog.addAll( List.of( sourceFile.getCatalog( false , dp.toString() ) ) );
					}
				}
			}
			// Elements with no matching catalog entries are skipped without error.
			if( catalog.isEmpty() )
			{
				continue;
			}
 			int nRecs = sourceFile.copyRecordsFrom( dest, catalog );
 			// Copying zero records for an element that did have catalog entries counts as failure:
 			// both files are closed, 15861 names source and destination, and ModelException2 stops
 			// the remaining elements.
 			if( nRecs < 1 )
 			{
 				sourceFile.close();
 				dest.close();
 				Object[] args = new Object[]{ sourcePath, registeredDssFile };
 				report( 15861,
 				          args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST );
 				throw new ModelException2( HmsModelData.getMessage( 15861, args ) );
 			}
		}
		sourceFile.close();
		dest.close();
	}
	/**
	 * Sets each element's gage references from the meteorology's data summary, then clears data
	 * held by each gage reference. Only entries or series are cleared when the default
	 * specification's data variant exists, has a data source with the same name and type, and the
	 * gage's factory source type is DSS; otherwise the data is fully reset. Data type 2 is handled
	 * through its CropGrid, 0 through its DataEntry, and other types are left untouched.
	 */
	@Override 
	protected void applyDataSets( List<BasinElement2> elements, ComputeSpecification defaultSpec )
	{
		DataSource2 basinLookup = getMeteorology().getDataSummary();
		for( BasinElement2 elem : elements )
		{
			elem.setGageReferences( basinLookup );
		}
		// A null variant sends every gage down the full-reset branch.
		DataVariant dataVariant = ProjectDataRegistry.findElementByKey(defaultSpec.getDataVariantName());
		for (Iterator iterator = basinLookup.iterator(); iterator.hasNext();)
        {
            final GageReference gage = (GageReference)iterator.next();
            if (gage.getType().getDataType() == 2)
            {
                final CropGrid grid = gage.getTableData();
                if (grid != null)
                {
                    final DataSourceFactory factory = grid.getWindow();
                    if (dataVariant != null)
                    {
                        final DataSource3 altSource = dataVariant.findDataSource(grid.getName(), grid.getType());
                        if (factory.getSourceType().isDss() && altSource != null)
                        {
                            grid.clearEntries();
                        }
                        else
                        {
                            grid.clearAll();
                        }
                    }
                    else
                    {
                        grid.clearAll();
                    }
                }
            }
            else if (gage.getType().getDataType() == 0)
            {
                final DataEntry timeSeries = gage.getLookupData();
                if (timeSeries != null)
                {
                    final DataSourceFactory factory2 = timeSeries.getPathname();
                    if (dataVariant != null)
                    {
                        final DataSource3 altSource2 = dataVariant.findDataSource(timeSeries.getName(), timeSeries.getGageType());
                        if (factory2.getSourceType().isDss() && altSource2 != null)
                        {
                            timeSeries.clearSeries();
                        }
                        else
                        {
                            timeSeries.resetSeries();
                        }
                    }
                    else
                    {
                        timeSeries.resetSeries();
                    }
                }
            }
        }
	}
	@Override 
	int getSampleCount()
	{
		return this.getOwner().getSettings().getRunCount();
	}
}
