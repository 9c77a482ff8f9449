/*
 * Shows simulation result time series as two tables side by side: a fixed date and time table on
 * the left, and a scrolling value table with one column per series on the right. Display infos
 * arrive by drag and drop or addDisplayInfo. rebuildTable turns each info into series by looking
 * up its result in the DataStore, merges all series times into one sorted row list, and fills both
 * tables from it. Four parallel vectors (series, timeArrays, precisions, headers) share one index
 * per column. unitSystem, set by the first info or the first converted series, decides how every
 * series is converted. Scrolling and selection are kept in step between the two tables, and the
 * Printable methods lay both tables out on pages with a reduced font.
 */
package hms.gui.results;

import hec.heclib.dss.HecDataConversion;
import hec.heclib.util.HecTime;
import hec.heclib.util.HecTimeArray;
import hec.heclib.util.HecTimeComparator;
import hec.io.TimeSeriesContainer;

import hms.Messages;
import hms.ParameterValue;
import hms.cache.SimulationResult;
import hms.gui.Disposable;
import hms.gui.GraphOwner;
import hms.gui.table.editor.AlignedCellRenderer2;
import hms.gui.table.editor.FlaggedTableModel;
import hms.gui.table.editor.MultiLineListRenderer;
import hms.gui.table.editor.ResultsTable;
import hms.model.Project;
import hms.model.data.DataStore;
import hms.model.data.DataUtil;
import hms.model.data.HmsTimeSeries;
import hms.model.data.SeriesFilter;
import hms.model.data.SeriesKind;
import hms.model.data.SeriesType;
import hms.model.data.StatisticType;
import hms.model.project.ComputeBase;
import hms.model.project.ComputeType;
import hms.model.project.ElementType;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * Panel that owns both tables, listens for drops, scroll bar changes and row selection, and prints
 * itself. rebuildTable, addDisplayInfo and the series readers are synchronized on the panel, so a
 * rebuild and an addition do not interleave.
 */
public class TimeSeriesTablePanel extends JPanel implements Disposable, DropTargetListener, AdjustmentListener, Printable, ListSelectionListener
{
	/**
	 * Shared logger for null results caught while reading the unit system and while disposing
	 * handlers.
	 */
	private static final Logger logger;

	static
	{
		logger = Logger.getLogger( TimeSeriesTablePanel.class.getName() );
	}

	/**
	 * Holder that buildTables empties and refills with the two scroll panes on each rebuild; it
	 * stays in the panel's center.
	 */
	protected JPanel tablePanel;
	protected GraphOwner owner;
	/**
	 * Two-column date and time table, created anew on each rebuild, which is why buildTables moves
	 * the selection listener from the old instance to the new one.
	 */
	protected ResultsTable dateTable;
	/**
	 * One column per series, in the same order as the series vector; its vertical scroll bar
	 * drives the date table's position.
	 */
	protected ResultsTable valueTable;
	/**
	 * Visible whenever any display info reported itself expired at the last rebuild.
	 */
	protected JLabel expiredLabel;

	//time series objects to draw
	protected Vector<HmsTimeSeries> series;
	//times for time series
	protected Vector<HecTimeArray> timeArrays;
	//combined times for all time series
	protected ArrayList<HecTime> times;

	/**
	 * Zero until a unit system is known; convertUnits compares each series' unit system with it,
	 * converts when they differ, and treats 1 as English units.
	 */
	protected int unitSystem;
	//for organizing the series times
	protected int indices[];
	/**
	 * sizes[i] is the number of times in timeArrays[i] and indices[i] is the merge cursor into it;
	 * mergeTimes sizes both arrays to the series count.
	 */
	protected int sizes[];

	//used when rebuilding table
	protected Vector<String> headers;
	/**
	 * Decimal places for each column, at the same index as its header and series.
	 */
	protected Vector<Integer> precisions;

	//file references
	protected Project project;

	//what to display
	protected ArrayList<DataDisplayInfo> displayInfos;

	/**
	 * One listener per results store, each built with this panel; dispose releases them one by
	 * one.
	 */
	private RecordListener runHandler, trialHandler, forecastHandler, depthAreaHandler, frequencyHandler;

	//for printing
	protected double yOffset;
	/**
	 * Next table row to print; it carries over from one page to the next and is reset when page 0
	 * is drawn.
	 */
	protected int pageRow;
	/**
	 * Index of the page last requested; starting at -1 makes the first request for page 0 skip
	 * drawing.
	 */
	protected int lastPage = -1;
	/**
	 * Font chosen by layoutForPrint so both tables fit the page width.
	 */
	protected Font printFont;
	/**
	 * Right edge in pixels of each printed column, date columns first; drawColumnHeaders fills it
	 * before drawPage reads it.
	 */
	protected int columnX[];
	/**
	 * Number of pages layoutForPrint counted for the current row count and page height.
	 */
	protected int pageCount;


	/* CONSTRUCTORS */

	public TimeSeriesTablePanel( GraphOwner anOwner, Project aProject )
	{
		owner = anOwner;
		project = aProject;

		timeArrays = new Vector<>( );
		series = new Vector<>( );
		headers = new Vector<>( );
		precisions = new Vector<>( );
		displayInfos = new ArrayList<>( );
		//no unit system yet
		unitSystem = 0;

		// Each results store gets its own listener, and this panel is passed to it twice; the same
		// five listeners are released in dispose.
		runHandler = new RecordListener( this, DataStore.getRunResults( ), this );
		trialHandler = new RecordListener( this, DataStore.getOptimizationResults( ), this );
		forecastHandler = new RecordListener( this, DataStore.getForecastResults( ), this );
		depthAreaHandler = new RecordListener( this, DataStore.getDepthAreaResults( ), this );
		frequencyHandler = new RecordListener( this, DataStore.getFrequencyResults( ), this );

		setLayout( new BorderLayout( ) );

		tablePanel = new JPanel( );
		tablePanel.setLayout( new BorderLayout( ) );
		tablePanel.setBorder( BorderFactory.createEmptyBorder( 10, 10, 10, 10 ) );
		add( tablePanel, BorderLayout.CENTER );

		//message to display if there is expired info
		expiredLabel = new JLabel( Messages.getString( "HmsTable_ExecutionExpired" ) );
		expiredLabel.setBorder( BorderFactory.createEmptyBorder( 10, 11, 0, 0 ) );
		// Stays hidden until rebuildTable finds an expired display info.
		expiredLabel.setVisible( false );
		add( expiredLabel, BorderLayout.NORTH );

		//setup drag and drop
		new DropTarget( this, this );
	}

	@Override
	public void dispose( )
	{
		// Hides the panel first, then releases each handler in its own try, so a null handler does
		// not stop the release of the others.
		setVisible( false );
		try
		{
			runHandler.dispose( );
			runHandler = null;
		}
		catch( NullPointerException npe )
		{
		}

		try
		{
			trialHandler.dispose( );
			trialHandler = null;
		}
		catch( NullPointerException npe )
		{
		}

		try
		{
			forecastHandler.dispose( );
			forecastHandler = null;
		}
		catch( NullPointerException npe )
		{
		}

		try
		{
			depthAreaHandler.dispose( );
			depthAreaHandler = null;
		}
		catch( NullPointerException npe )
		{
		}

		try
		{
			frequencyHandler.dispose( );
			frequencyHandler = null;
		}
		catch( NullPointerException npe )
		{
			logger.log( Level.WARNING, npe, npe::getMessage );
		}

		owner = null;
	}

	/* PUBLIC METHODS */

	public synchronized void addDisplayInfo( DataDisplayInfo info )
	{
		// Adds the info without rebuilding; drop follows its additions with rebuildLater so the
		// tables pick up the new infos.
		registerInfo( info );
	}

	/* PRIVATE METHODS */

	private boolean registerInfo( DataDisplayInfo info )
	{
		// Duplicates are found with equals and ignored, so dropping the same result twice adds no
		// second set of columns; every path returns true.
		if( containsInfo( info ) )
			return true;

		displayInfos.add( info );

		//update unit system
		if( displayInfos.size( ) == 1 )
		{
			// Only the first info sets the unit system, read from the result it names; later infos
			// are converted to that system.
			SimulationResult sRecord = null;

			if( info.getComputeType( ).equals( ComputeType.RUN ) )
				sRecord = DataStore.getRunResults( ).getRunResult( info.getComputeName( ), info.getElementName( ), false );
			else if( info.getComputeType( ).equals( ComputeType.TRIAL ) )
				sRecord = DataStore.getOptimizationResults( ).getTrialResult( info.getComputeName( ), info.getElementName( ), false );
			else if( info.getComputeType( ).equals( ComputeType.FORECAST ) )
				sRecord = DataStore.getForecastResults( ).getForecastResult( info.getComputeName( ), info.getAlternativeName( ), info.getElementName( ), false );
			else if( info.getComputeType( ).equals( ComputeType.DEPTH_AREA ) )
				sRecord = DataStore.getDepthAreaResults( ).getDepthAreaResult( info.getComputeName( ), info.getAnalysisName( ), info.getElementName( ), false );
			else if( info.getComputeType( ).equals( ComputeType.FREQUENCY_ANALYSIS ) )
				sRecord = DataStore.getFrequencyResults( ).getFrequencyResult( info.getComputeName( ), info.getAnalysisName( ), info.getElementName( ), info.getAlternativeName( ), false );
			else if( info.getComputeType( ).equals( ComputeType.MONTE_CARLO ) )
			{
			}
			// For Monte Carlo, ensemble, or a missing result, sRecord stays null. The
			// NullPointerException is logged and unitSystem keeps its value, so convertUnits later
			// takes the system from the first series it reads.
			try
			{
				unitSystem = sRecord.getUnitSystem( );
			}
			catch( NullPointerException npe )
			{
				logger.log( Level.WARNING, npe, npe::getMessage );
			}
		}

		return true;
	}

	/**
	 * Linear scan using equals. This is the same test registerInfo applies, and drop also calls it
	 * before addDisplayInfo.
	 */
	private boolean containsInfo( DataDisplayInfo info )
	{
		boolean doesContainInfo = false;
		for( DataDisplayInfo ddi : displayInfos )
		{
			if( ddi.equals( info ) )
			{
				doesContainInfo = true;
				break;
			}
		}
		return doesContainInfo;
	}

	//Tells whether a display info belongs to the given compute; if it is the
	//first display info, the unit system is read again from its result
	protected boolean refreshForElement( ComputeBase caller )
	{
		DataDisplayInfo ddi;
		boolean doesContainInfoForElement = false;
		// Compute names are compared with the application collator rather than with String.equals.
		Collator c = DataUtil.getCollator( );

		for( int i = 0; i < displayInfos.size( ); i++ )
		{
			ddi = displayInfos.get( i );
			if( !ddi.getComputeType( ).equals( caller.getComputeType( ) ) )
				continue;
			if( !c.equals( ddi.getComputeName( ), caller.getName( ) ) )
				continue;
			doesContainInfoForElement = true;
			// Only a match at index 0 rereads the unit system, because the first info sets it for
			// the whole table. The break after the first match means later infos for the same
			// compute are not examined.
			if( i == 0 )
			{
				SimulationResult sRecord = null;
				if( ddi.getComputeType( ).equals( ComputeType.RUN ) )
					sRecord = DataStore.getRunResults( ).getRunResult( ddi.getComputeName( ), ddi.getElementName( ), false );
				else if( ddi.getComputeType( ).equals( ComputeType.TRIAL ) )
					sRecord = DataStore.getOptimizationResults( ).getTrialResult( ddi.getComputeName( ), ddi.getElementName( ), false );
				else if( ddi.getComputeType( ).equals( ComputeType.FORECAST ) )
					sRecord = DataStore.getForecastResults( ).getForecastResult( ddi.getComputeName( ), ddi.getAlternativeName( ), ddi.getElementName( ), false );
				else if( ddi.getComputeType( ).equals( ComputeType.DEPTH_AREA ) )
					sRecord = DataStore.getDepthAreaResults( ).getDepthAreaResult( ddi.getComputeName( ), ddi.getAnalysisName( ), ddi.getElementName( ), false );
				else if( ddi.getComputeType( ).equals( ComputeType.FREQUENCY_ANALYSIS ) )
					sRecord = DataStore.getFrequencyResults( ).getFrequencyResult( ddi.getComputeName( ), ddi.getAnalysisName( ), ddi.getElementName( ), ddi.getAlternativeName( ), false );
				else if( ddi.getComputeType( ).equals( ComputeType.MONTE_CARLO ) )
				{
				}
				try
				{
					unitSystem = sRecord.getUnitSystem( );
				}
				catch( NullPointerException npe )
				{
					logger.log( Level.WARNING, npe, npe::getMessage );
				}
			}
			break;
		}

		return doesContainInfoForElement;
	}

	protected void rebuildLater( )
	{
		// Queues a RebuildTableTask on the Swing event thread, so the rebuild runs after the
		// current event, such as a drop, has finished.
		SwingUtilities.invokeLater( new RebuildTableTask( this ) );
	}

	public synchronized void rebuildTable( )
	{
		// Clears the four parallel column vectors together so their indices stay matched.
		timeArrays.clear( );
		series.clear( );
		headers.clear( );
		precisions.clear( );

		// With no display infos the method stops here, and the tables buildTables made earlier
		// stay in tablePanel.
		if( displayInfos.isEmpty( ) )
			return;

		expiredLabel.setVisible( hasExpiredInfo( ) );

		//fetch the time series for each display info
		for( DataDisplayInfo ddi : displayInfos )
		{
			addSeries( ddi );
		}

		//merge the times from each of these series and create the tables	  
		mergeTimes( );
		// buildTables reads the times field that mergeTimes has just filled, so the two calls must
		// run in this order.
		buildTables( );
	}

	private boolean hasExpiredInfo( )
	{
		// Returns true as soon as one info is expired; an empty list gives false.
		for( DataDisplayInfo ddi : displayInfos )
		{
			if( ddi.isExpired( ) )
				return true;
		}

		return false;
	}

	/**
	 * Maps the compute type to its results store and key, and each type needs different name
	 * parts. For example, a forecast adds the alternative name, and a frequency analysis adds both
	 * the analysis and the alternative names. Ensemble and Monte Carlo infos get null.
	 */
	private synchronized SimulationResult lookupRecord( DataDisplayInfo info )
	{
		ComputeType ct = info.getComputeType( );
		String cName = info.getComputeName( );
		String eName = info.getElementName( );
		if( ct.equals( ComputeType.RUN ) )
			return DataStore.getRunResults( ).getRunResult( cName, eName, false );
		if( ct.equals( ComputeType.TRIAL ) )
			return DataStore.getOptimizationResults( ).getTrialResult( cName, eName, false );
		if( ct.equals( ComputeType.DEPTH_AREA ) )
			return DataStore.getDepthAreaResults( ).getDepthAreaResult( cName, info.getAnalysisName( ), eName, false );
		if( ct.equals( ComputeType.FORECAST ) )
			return DataStore.getForecastResults( ).getForecastResult( cName, info.getAlternativeName( ), eName, false );
		if( ct.equals( ComputeType.FREQUENCY_ANALYSIS ) )
			return DataStore.getFrequencyResults( ).getFrequencyResult( cName, info.getAnalysisName( ), eName, info.getAlternativeName( ), false );
		return null;
	}

	//Called from rebuildTable( )
	private synchronized void addSeries( DataDisplayInfo aDDI )
	{
		//an ensemble's members, read where its graph reads them
		if( aDDI.getComputeType( ).equals( ComputeType.ENSEMBLE_ANALYSIS ) )
		{
			// A copy of the requested data type with the unmodified statistic selects the raw
			// members rather than a computed statistic.
			SeriesType members = new SeriesType( aDDI.getDataType( ) );
			members.setStatisticType( StatisticType.UNMODIFIED );
			List<HmsTimeSeries> memberSeries = DataStore.getEnsembleCatalog( ).getTypedElement( aDDI.getComputeName( ), aDDI.getElementName( ) ).listSeries( members );
			// Each member is given that series type so precisionFor works from the unmodified
			// type.
			memberSeries.forEach( ts -> ts.setSeriesType( members ) );
			addColumns( aDDI, memberSeries );
			return;
		}

		//find the ResultSet
		final SimulationResult sRecord = lookupRecord( aDDI );
		// No result for this info means no columns, and the rebuild goes on with the other infos.
		if( sRecord == null )
			return;

		//find the Time-Series within
		String elementName;

		// An info tied to a connection filters subbasin series by the connection name instead of
		// the element name.
		if( aDDI.hasConnection( ) )
			elementName = aDDI.getConnectionName( );
		else
			elementName = aDDI.getElementName( );
		List<HmsTimeSeries> pseries = sRecord.getSeries( SeriesFilter.ALL );
		// Keeps only the series whose type text matches the info's variable type, ignoring case.
		List<HmsTimeSeries> pserieswithvariabletype = pseries.stream( )
		                                                     .filter( series -> series.getSeriesType( ).toString( ).equalsIgnoreCase( aDDI.getVariableType( ) ) )
		                                                     .collect( Collectors.toList( ) );
		//for subbasins keep only the series of this element
		if( sRecord.getElementType( ) == ElementType.SUBBASIN )
		{
			// Drops series from a subbasin result whose B part differs from the chosen name,
			// ignoring case.
			pserieswithvariabletype.removeIf( series -> !series.bPart( ).equalsIgnoreCase( elementName ) );
		}

		addColumns( aDDI, pserieswithvariabletype );
	}

	//A column for each of the series that holds values
	private synchronized void addColumns( DataDisplayInfo aDDI, List<HmsTimeSeries> pserieswithvariabletype )
	{
		// Each series is read here to test for values and to learn its converted units. The
		// container is then dropped, and buildTables reads the series again.
		TimeSeriesContainer tsc;

		for( HmsTimeSeries ts: pserieswithvariabletype )
		{
			tsc = new TimeSeriesContainer( );
			ts.read( tsc, false );
			// Series with no values get no column, so there can be fewer columns than infos.
			if( tsc.numberValues <= 0 )
				continue;
			// Converting before the header is built makes the header show the displayed units; for
			// example, a metric M series shown in English units gets FT in its header.
			convertUnits( tsc );
			// The four adds below keep series, timeArrays, precisions and headers at the same
			// index for this column.
			series.add( ts );
			HecTimeArray times = new HecTimeArray( );
			ts.getTimes( times );
			timeArrays.add( times );
			precisions.add( precisionFor( ts.getSeriesType( ) ) );

			//create a header for the column
			String header = buildHeader( aDDI, tsc );
			headers.add( header );
		}
	}

	private synchronized String buildHeader( DataDisplayInfo aDDI, TimeSeriesContainer tsc )
	{
		String header;
		String defaultHeader = "";
		ComputeType ct = aDDI.getComputeType( );
		String pointLocName;
		String gridName;
		String connection;
		String variableType;
		String pathUnits;
		String hElementLabel;
		String hElementName;

		//create a header for the column
		if( ct.equals( ComputeType.RUN ) )
		{
			defaultHeader = Messages.getString( "Table_RunHeader" );
		}
		if( ct.equals( ComputeType.TRIAL ) )
		{
			defaultHeader = Messages.getString( "Table_OptHeader" );
		}
		if( ct.equals( ComputeType.FORECAST ) )
		{
			defaultHeader = Messages.getString( "Table_ForHeader" );
		}
		if( ct.equals( ComputeType.DEPTH_AREA ) )
		{
			defaultHeader = Messages.getString( "Table_DaaHeader" );
		}
		if( ct.equals( ComputeType.FREQUENCY_ANALYSIS ) )
		{
			defaultHeader = Messages.getString( "Table_FreqHeader" );
		}
		if( ct.equals( ComputeType.ENSEMBLE_ANALYSIS ) )
		{
			defaultHeader = Messages.getString( "EnsembleStatTbl_Analysis" );
		}
		// The first line names the compute, for example the run header text, the quoted run name
		// and a line break. A type matched by none of the tests above leaves this line empty.
		header = defaultHeader.isEmpty( ) ? "" : defaultHeader + " \"" + aDDI.getComputeName( ) + "\"\n";

		if( ct.equals( ComputeType.DEPTH_AREA ) )
		{
			// The second line names the point location for depth-area, the grid alternative for
			// frequency, the member's F part for ensembles, or is a single space for the rest.
			defaultHeader = Messages.getString( "Table_DaaPointHeader" );
			pointLocName = aDDI.getAnalysisName( );
			header = header + defaultHeader + " \"" + pointLocName + "\"\n";
		}
		else if( ct.equals( ComputeType.FREQUENCY_ANALYSIS ) )
		{
			defaultHeader = Messages.getString( "Table_AepHeader" );
			gridName = aDDI.getAlternativeName( );
			header = header + defaultHeader + " \"" + gridName + "\"\n";
		}
		else if( ct.equals( ComputeType.ENSEMBLE_ANALYSIS ) )
		{
			// each member's column is named by its series' F part, as the ensemble graph names its curves
			header = header + "\"" + new hec.heclib.dss.DSSPathname( tsc.fullName ).fPart( ) + "\"\n";
		}
		else
		{
			// This blank line keeps run, trial and forecast headers at five lines, like the
			// others.
			header = header + " \n";
		}

		//variable type info
		variableType = aDDI.getVariableType( );
		pathUnits = tsc.units;

		connection = aDDI.getConnectionName( );
		// A connection name replaces the element line with the two-dimensional connection label.
		if( connection != null )
		{
			hElementLabel = Messages.getString( "Table_TwoDConnection" );
			hElementName = connection;
		}
		else
		{
			hElementLabel = Messages.getString( "Table_ElementHeader" );
			hElementName = aDDI.getElementName( );
		}
		// The last three lines hold the element or connection, the variable type, and the units in
		// parentheses, giving five lines in all.
		header = header + hElementLabel + " \"" + hElementName + "\"\n" + variableType + "\n(" + pathUnits + ")";

		return header;
	}

	private int precisionFor( SeriesType seriesType )
	{
		int precision = 3; // Default precision if the series kind is unlisted
		// Each group of kinds takes its decimal places from the matching precision setting; for
		// example, any flow kind uses the flow precision. Kinds in no group keep 3.
		SeriesKind kind = seriesType.getKind( );
		if( kind.equals( SeriesKind.BASEFLOW ) || kind.equals( SeriesKind.BASEFLOW1 ) || kind.equals( SeriesKind.BASEFLOW2 ) || kind.equals( SeriesKind.BASEFLOW3 ) || kind.equals( SeriesKind.CHANNEL_LOSS ) || kind.equals( SeriesKind.COMBINED_INFLOW ) || kind.equals( SeriesKind.DIRECT_RUNOFF ) || kind.equals( SeriesKind.DIVERTED_FLOW ) || kind.equals( SeriesKind.LOCAL_FLOW ) || kind.equals( SeriesKind.OBSERVED_FLOW ) || kind.equals( SeriesKind.OUTFLOW ) || kind.equals( SeriesKind.RESIDUAL_FLOW ) || kind.equals( SeriesKind.SIMULATED_FLOW ) || kind.equals( SeriesKind.SIMULATED_LOCAL_FLOW ) || kind.equals( SeriesKind.AUXILIARY_FLOW ) || kind.equals( SeriesKind.TWO_D_SURFACE_FLOW ) )
		{
			precision = DataStore.getSettings( ).getFlowPrecision( );
		}
		else if( kind.equals( SeriesKind.OBSERVED_STAGE ) || kind.equals( SeriesKind.OBSERVED_RESERVOIR_ELEVATION ) || kind.equals( SeriesKind.RESERVOIR_ELEVATION ) || kind.equals( SeriesKind.RESIDUAL_STAGE ) || kind.equals( SeriesKind.STAGE ) || kind.equals( SeriesKind.STAGE_SIM ) || kind.equals( SeriesKind.TAILWATER_STAGE ) || kind.equals( SeriesKind.AUX_TAILWATER_STAGE ) || kind.equals( SeriesKind.CHANNEL_STAGE ) )
		{
			precision = DataStore.getSettings( ).getStagePrecision( );
		}
		else if( kind.equals( SeriesKind.RESERVOIR_AREA ) )
		{
			precision = DataStore.getSettings( ).getAreaPrecision( );
		}
		else if( kind.equals( SeriesKind.STORAGE ) || kind.equals( SeriesKind.RESERVOIR_EVAPORATION ) || kind.equals( SeriesKind.CUMULATIVE_OUTFLOW ) || kind.equals( SeriesKind.CUMULATIVE_OBSERVED_FLOW ) )
		{
			precision = DataStore.getSettings( ).getVolumePrecision( );
		}
		else if( kind.equals( SeriesKind.TEMPERATURE ) || kind.equals( SeriesKind.AIR_TEMPERATURE ) || kind.equals( SeriesKind.RADIATION_TEMPERATURE ) )
		{
			precision = DataStore.getSettings( ).getTemperaturePrecision( );
		}
		else if( kind.equals( SeriesKind.INCREMENTAL_PRECIP ) || kind.equals( SeriesKind.CUMULATIVE_PRECIP ) || kind.equals( SeriesKind.PRECIP_EXCESS ) || kind.equals( SeriesKind.CUMULATIVE_EXCESS ) || kind.equals( SeriesKind.PRECIP_LOSS ) || kind.equals( SeriesKind.CUMULATIVE_LOSS ) || kind.equals( SeriesKind.LWASS ) || kind.equals( SeriesKind.CUMULATIVE_LWASS ) || kind.equals( SeriesKind.SWE ) || kind.equals( SeriesKind.OBSERVED_SWE ) || kind.equals( SeriesKind.RESIDUAL_SWE ) || kind.equals( SeriesKind.COLD_CONTENT ) || kind.equals( SeriesKind.SNOW_LIQUID_WATER ) || kind.equals( SeriesKind.POTENTIAL_ET ) || kind.equals( SeriesKind.CANOPY_ET ) || kind.equals( SeriesKind.SURFACE_ET ) || kind.equals( SeriesKind.SOIL_ET ) || kind.equals( SeriesKind.CANOPY_EXCESS ) || kind.equals( SeriesKind.CANOPY_STORAGE ) || kind.equals( SeriesKind.SURFACE_STORAGE ) || kind.equals( SeriesKind.INFILTRATION ) || kind.equals( SeriesKind.SOIL_PERCOLATION ) || kind.equals( SeriesKind.SOIL_STORAGE ) || kind.equals( SeriesKind.MOISTURE_DEFICIT ) || kind.equals( SeriesKind.DEFICIT_RECOVERY ) || kind.equals( SeriesKind.GW1_PERCOLATION ) || kind.equals( SeriesKind.GW1_RELEASE ) || kind.equals( SeriesKind.GW1_STORAGE ) || kind.equals( SeriesKind.GW2_PERCOLATION ) || kind.equals( SeriesKind.GW2_RELEASE ) || kind.equals( SeriesKind.GW2_STORAGE ) || kind.equals( SeriesKind.AQUIFER_RECHARGE ) )
		{
			precision = DataStore.getSettings( ).getDepthPrecision( );
		}
		else if( kind.equals( SeriesKind.SEDIMENT_LOAD ) || kind.equals( SeriesKind.BOTTOM_SEDIMENT ) || kind.equals( SeriesKind.COMBINED_SEDIMENT_LOAD ) || kind.equals( SeriesKind.DIVERTED_SEDIMENT ) || kind.equals( SeriesKind.RETAINED_SEDIMENT ) || kind.equals( SeriesKind.AUXILIARY_SEDIMENT ) || kind.equals( SeriesKind.ACTIVE_BED_SEDIMENT ) || kind.equals( SeriesKind.INACTIVE_BED_SEDIMENT ) || kind.equals( SeriesKind.TOTAL_BED_SEDIMENT ) || kind.equals( SeriesKind.SUSPENDED_SEDIMENT ) || kind.equals( SeriesKind.OBSERVED_SEDIMENT ) || kind.equals( SeriesKind.RESIDUAL_SEDIMENT ) )
		{
			precision = DataStore.getSettings( ).getSedimentPrecision( );
		}
		else if( kind.equals( SeriesKind.SEDIMENT_CONCENTRATION ) )
		{
			precision = DataStore.getSettings( ).getConcentrationPrecision( );
		}
		return precision;
	}

	private ArrayList<HecTime> mergeTimes( )
	{
		// With no series the merge empties times and leaves indices and sizes as they were.
		// rebuildTable returns earlier on an empty display list, but a list whose series all have
		// no values still reaches buildTables.
		if( timeArrays == null || timeArrays.size( ) < 1 )
		{
			times = new ArrayList<>( );
			return times;
		}

		// The merge walks one cursor per series. For example, times A = 1, 2, 4 and B = 2, 3 give
		// rows 1, 2, 3, 4, and both cursors move past 2 together, so the shared time makes one
		// row.
		int count = timeArrays.size( );
		indices = new int[count];
		sizes = new int[count];

		//find the sizes
		int i;
		HecTimeArray ht;
		for( i = 0; i < count; i++ )
		{
			ht = timeArrays.get( i );
			sizes[i] = ht.numberElements( );
		}

		//the return value
		times = new ArrayList<>( );
		HecTime nextTime = null, earliestTime = null;
		ArrayList<HecTime> thisTimes = new ArrayList<>( );
		while( hasRemainingTimes( ) )
		{
			thisTimes.clear();

			for( i = 0; i < count; i++ )
			{
				if( indices[i] < sizes[i] )
				{
					// Only series whose cursor has not reached the end offer a candidate, so the
					// list is never empty while hasRemainingTimes is true.
					thisTimes.add( timeArrays.get( i ).element( indices[i] ) );
				}
			}
			//find the earliest time
			Collections.sort( thisTimes, new HecTimeComparator( ) );
			// Sorting the candidates puts the earliest first; a time shared by several series
			// still yields only one row.
			earliestTime = thisTimes.get( 0 );
			times.add( earliestTime );
			//increment the time indices
			for( i = 0; i < count; i++ )
			{
				if( indices[i] >= sizes[i] )
					continue;
				nextTime = timeArrays.get( i ).element( indices[i] );
				// Every series whose current time equals the earliest advances, which removes
				// duplicates across series. A series holding the same time twice keeps the second
				// copy for the next pass. For example, A = 2, 2 and B = 2 give rows 2 and 2.
				if( nextTime.equalTo( earliestTime ) )
					indices[i]++;
			}
		}

		return times;
	}

	private boolean hasRemainingTimes( )
	{
		// True while any cursor is short of its series size.
		boolean hasRemainingTimes = false;
		for( int i = 0; i < indices.length; i++ )
		{
			if( indices[i] < sizes[i] )
			{
				hasRemainingTimes = true;
				break;
			}
		}
		return hasRemainingTimes;
	}

	private JPanel buildTables( )
	{
		// The old tables' selection models are detached before new tables replace them, so the
		// discarded tables no longer call valueChanged.
		if( dateTable != null )
			dateTable.getSelectionModel( ).removeListSelectionListener( this );
		if( valueTable != null )
			valueTable.getSelectionModel( ).removeListSelectionListener( this );

		int tSize = times.size( );
		int sSize = timeArrays.size( );

		//table headers
		String dateHeaders[] = new String[2];
		// Each date header is padded with blank lines to five lines, matching the five-line value
		// headers, so both header rows carry the same number of lines.
		dateHeaders[0] = Messages.getString( "Table_DateHeader" ) + " \n \n \n \n \n";
		dateHeaders[1] = Messages.getString( "Table_TimeHeader" ) + " \n \n \n \n \n";
		//use headers vector
		String vHeaders[] = new String[sSize];
		for( int c = 0; c < sSize; c++ )
		{
			vHeaders[c] = headers.get( c );
		}

		//table row/columns
		Object[][] dateContents = new Object[tSize][2];
		for( int r = 0; r < tSize; r++ )
		{
			dateContents[r][0] = DataUtil.formatDate( times.get( r ) );
			dateContents[r][1] = DataUtil.formatTime( times.get( r ) );
		}

		Object[][] vc = new Object[tSize][sSize];
		ParameterValue pv = new ParameterValue( );
		HmsTimeSeries ts;
		TimeSeriesContainer tsc;
		int pstn, p;

		for( int c = 0; c < sSize; c++ )
		{
			ts = series.get( c );
			tsc = new TimeSeriesContainer( );
			// The series is read and converted again because addColumns kept only the series
			// object, not its converted values.
			ts.read( tsc, false );

			if( tsc.numberValues > 0 )
				convertUnits( tsc );

			p = precisions.get( c );
			// pstn steps through this series' own values as the rows pass. A value goes into a row
			// only when its time equals that row's time; otherwise the cell is empty. For example,
			// series B with times 2 and 3 against rows 1, 2, 3, 4 fills rows 2 and 3 and leaves
			// rows 1 and 4 blank.
			pstn = 0;
			for( int r = 0; r < tSize; r++ )
			{
				if( pstn < tsc.numberValues && times.get( r ).value( ) == tsc.times[pstn] )
				{
					// The single ParameterValue is reused, and toString is taken at once, so each
					// cell keeps its own formatted text at this column's precision.
					pv.setValue( tsc.values[pstn], p );
					vc[r][c] = pv.toString( );
					pstn++;
				}
				else
					vc[r][c] = "";
			}
		}

		//create the table models
		FlaggedTableModel dateModel = new FlaggedTableModel( dateContents, dateHeaders );
		// Both tables are read-only: every column of both models is marked not editable.
		dateModel.setColumnEditable( false, 0 );
		dateModel.setColumnEditable( false, 1 );
		dateTable = new ResultsTable( dateModel );

		FlaggedTableModel valueModel = new FlaggedTableModel( vc, vHeaders );
		for( int c = 0; c < sSize; c++ )
		{
			valueModel.setColumnEditable( false, c );
		}
		valueTable = new ResultsTable( valueModel );

		//setup the table's column headers, renderers, etc
		TableColumnModel tcm = dateTable.getColumnModel( );
		TableColumn dateColumn = tcm.getColumn( 0 );
		AlignedCellRenderer2 acRenderer = new AlignedCellRenderer2( );
		acRenderer.setHorizontalAlignment( SwingConstants.LEADING );
		dateColumn.setCellRenderer( acRenderer );
		dateColumn.setHeaderRenderer( new MultiLineListRenderer( ) );
		// Date and time columns are fixed at 80 and 50 pixels; the 131-pixel date scroll pane
		// width holds both plus one pixel.
		dateColumn.setMinWidth( 80 );
		dateColumn.setPreferredWidth( 80 );
		dateColumn.setMaxWidth( 80 );

		TableColumn timeColumn = tcm.getColumn( 1 );
		AlignedCellRenderer2 bcRenderer = new AlignedCellRenderer2( );
		bcRenderer.setHorizontalAlignment( SwingConstants.LEADING );
		timeColumn.setCellRenderer( bcRenderer );
		timeColumn.setHeaderRenderer( new MultiLineListRenderer( ) );
		timeColumn.setMinWidth( 50 );
		timeColumn.setPreferredWidth( 50 );
		timeColumn.setMaxWidth( 50 );

		TableColumnModel vcm = valueTable.getColumnModel( );
		for( int i = 0; i < sSize; i++ )
		{
			TableColumn valColumn = vcm.getColumn( i );
			AlignedCellRenderer2 acRend = new AlignedCellRenderer2( );
			acRend.setHorizontalAlignment( SwingConstants.CENTER );
			valColumn.setCellRenderer( acRend );
			valColumn.setHeaderRenderer( new MultiLineListRenderer( ) );
			// Value columns start at 75 pixels and can be resized between 35 and 200.
			valColumn.setMinWidth( 35 );
			valColumn.setPreferredWidth( 75 );
			valColumn.setMaxWidth( 200 );
		}

		//the scroll panes - note they are bound together
		int scrollPaneHeight = 100;
		int scrollPaneWidth = 131;

		JScrollPane dateScrollPane = new JScrollPane( dateTable );
		// The date pane shows no scroll bars; its position follows the value pane through
		// adjustmentValueChanged.
		dateScrollPane.setVerticalScrollBarPolicy( JScrollPane.VERTICAL_SCROLLBAR_NEVER );
		dateScrollPane.setHorizontalScrollBarPolicy( JScrollPane.HORIZONTAL_SCROLLBAR_NEVER );
		dateScrollPane.setMinimumSize( new Dimension( scrollPaneWidth, scrollPaneHeight ) );
		dateScrollPane.setMaximumSize( new Dimension( scrollPaneWidth, scrollPaneHeight ) );
		dateScrollPane.setPreferredSize( new Dimension( scrollPaneWidth, scrollPaneHeight ) );
		dateTable.setAutoResizeMode( JTable.AUTO_RESIZE_OFF );
		dateTable.getTableHeader( ).setReorderingAllowed( false );
		dateTable.setPopupEnabled( false );
		dateTable.setPopupEnabled( false );
		dateTable.setPopupEnabled( false );

		JScrollPane valueScrollPane = new JScrollPane( valueTable );
		valueScrollPane.setVerticalScrollBarPolicy( JScrollPane.VERTICAL_SCROLLBAR_ALWAYS );
		valueScrollPane.setHorizontalScrollBarPolicy( JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS );
		valueTable.setAutoResizeMode( JTable.AUTO_RESIZE_OFF );
		valueTable.getTableHeader( ).setReorderingAllowed( true );
		valueTable.setPopupEnabled( false );
		valueTable.setPopupEnabled( false );
		valueTable.setPopupEnabled( false );

		// The old scroll panes are removed before the GridBag layout is set and the new panes are
		// added.
		tablePanel.removeAll( );
		tablePanel.setLayout( new GridBagLayout( ) );
		GridBagConstraints c = new GridBagConstraints( );

		c.anchor = GridBagConstraints.NORTHWEST;
		c.weighty = 1;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.VERTICAL;
		c.insets = new Insets( 0, 0, 19, 0 ); //give room for the value table's horizontal scrollbar
		tablePanel.add( dateScrollPane, c );
		c.gridx = 1;
		c.weightx = 1;
		c.fill = GridBagConstraints.BOTH;
		c.insets = new Insets( 0, 0, 0, 0 );
		tablePanel.add( valueScrollPane, c );
		tablePanel.revalidate( );
		tablePanel.repaint( );
		// Listeners are attached last, once the new tables are in place.
		valueScrollPane.getVerticalScrollBar( ).addAdjustmentListener( this );
		dateTable.getSelectionModel( ).addListSelectionListener( this );
		valueTable.getSelectionModel( ).addListSelectionListener( this );
		return tablePanel;
	}

	//***************************** printing *************************
	@Override
	public int print( Graphics gfx, PageFormat format, int pageIndex ) throws PrinterException
	{
		// A request for page 0 runs the layout that counts pages and picks the print font; later
		// pages reuse that layout.
		if( pageIndex == 0 )
			layoutForPrint( format );

		// Pages at or past pageCount end the job.
		if( pageIndex > pageCount - 1 )
			return NO_SUCH_PAGE;

		Graphics2D g2d = (Graphics2D) gfx;
		Color oldColor = g2d.getColor( );
		Font oldFont = g2d.getFont( );
		Font tableFont = valueTable.getFont( );

		//translate for margins
		double imageX = format.getImageableX( );
		double imageY = format.getImageableY( );
		g2d.translate( imageX, imageY );
		g2d.setColor( Color.BLACK );

		//set the font
		dateTable.setFont( printFont );
		// The tables carry the print font only while this page is drawn, and get their own font
		// back below.
		valueTable.setFont( printFont );

		//draw the column headings and rows only when this page is requested again
		yOffset = 0;
		if( lastPage == pageIndex )
		{
			if( pageIndex == 0 )
				pageRow = 0;

			// Headers are drawn first, and their height moves yOffset down so drawPage starts its
			// rows below them.
			int hHeight = drawColumnHeaders( gfx, format );
			yOffset += hHeight;
			drawPage( gfx, format );
		}

		lastPage = pageIndex;
		g2d.translate( -imageX, -imageY );
		g2d.setColor( oldColor );
		g2d.setFont( oldFont );
		dateTable.setFont( tableFont );
		valueTable.setFont( tableFont );
		return PAGE_EXISTS;

	}

	private void drawPage( Graphics gfx, PageFormat format )
	{
		Graphics2D g2d = (Graphics2D) gfx;
		// Rows are spaced two pixels taller than the table's row height, the same spacing
		// layoutForPrint counted with.
		int rHeight = valueTable.getRowHeight( ) + 2;
		int pWidth = (int) format.getImageableWidth( );
		Font oldFont = gfx.getFont( );
		int size = oldFont.getSize( );
		// Cell text is printed one point smaller than the current font.
		gfx.setFont( new Font( oldFont.getName( ), oldFont.getStyle( ), size - 1 ) );

		TableModel dtm = dateTable.getModel( );
		TableModel vtm = valueTable.getModel( );
		int rCount = valueTable.getRowCount( );
		// The two date columns are counted ahead of the value columns, so a column c above 1 reads
		// value column c - 2.
		int cCount = valueTable.getColumnCount( ) + 2;
		Object value;
		int startX = 0;
		int startY = (int) yOffset;
		// Rows continue from where the previous page stopped; r and pageRow step together.
		for( int r = pageRow; r < rCount; r++ )
		{
			startX = 0;

			for( int c = 0; c < cCount; c++ )
			{
				// Each cell is drawn as a left border and its text, and the next cell starts at
				// the right edge stored in columnX.
				g2d.drawLine( startX, startY, startX, startY + rHeight );
				if( c < 2 )
					value = dtm.getValueAt( pageRow, c );
				else
					value = vtm.getValueAt( pageRow, c - 2 );
				g2d.drawString( value.toString( ), startX + 4, startY + rHeight - 4 );
				startX = columnX[c];
			}

			g2d.drawLine( pWidth, startY, pWidth, startY + rHeight );
			startY += rHeight;
			g2d.drawLine( 0, startY, pWidth, startY );
			pageRow++;
			// A page ends when three more rows would not fit, the same margin layoutForPrint used
			// when counting pages.
			if( startY + rHeight * 3 > format.getImageableHeight( ) )
				break;
		}

		//draw the page number
		if( pageCount > 1 )
		{
			gfx.setFont( oldFont );

			String pageText = "Page " + lastPage;

			Rectangle2D r2d = oldFont.getStringBounds( pageText, g2d.getFontRenderContext( ) );
			int offset = (int) ( format.getImageableWidth( ) - r2d.getWidth( ) ) / 2;
			int y2 = startY + (int) ( rHeight * 1.5 );

			// The page number sits a row and a half below the last row, but moves to 36 pixels
			// above the bottom when that spot is more than 72 pixels above it.
			if( y2 < format.getImageableHeight( ) - 72 )
				y2 = (int) format.getImageableHeight( ) - 36;
			// The printed page number is one-based: lastPage plus one.
			gfx.drawString( "Page " + ( lastPage + 1 ), offset, y2 );
		}
	}

	private int drawColumnHeaders( Graphics gfx, PageFormat format )
	{
		Graphics2D g2d = (Graphics2D) gfx;

		double totalWidth = format.getImageableWidth( );
		int cCount = valueTable.getColumnCount( ) + 2;
		columnX = new int[cCount]; //right edge of each column
		int extraspace = 0;

		int spaceBetween = 4;
		// Leftover page width is shared equally among the columns. For example, width 500, four
		// columns, tables 400 wide and 4-pixel gaps give (500 - 16 - 400) / 4 = 21 extra pixels
		// per column. A negative result narrows every column.
		extraspace = ( (int) totalWidth - spaceBetween * cCount - ( dateTable.getWidth( ) + valueTable.getWidth( ) ) ) / cCount;
		int startX = valueTable.getX( );
		int currentX = startX;
		int thisWidth;

		for( int c = 0; c < cCount; c++ )
		{
			if( c < 2 )
				thisWidth = dateTable.getColumnModel( ).getColumn( c ).getWidth( );
			else
				thisWidth = valueTable.getColumnModel( ).getColumn( c - 2 ).getWidth( );
			thisWidth += extraspace;
			columnX[c] = ( currentX + thisWidth );
			currentX += ( thisWidth + spaceBetween );
		}

		int startY = valueTable.getY( );
		int h = valueTable.getTableHeader( ).getHeight( );
		// The number of header lines is estimated by dividing the header height by the row height
		// and rounding, for example 80 / 16 = 5.
		int lineCount = (int) ( (double) h / valueTable.getRowHeight( ) + .5 );
		// Drawing is shifted down by yOffset here and shifted back before returning.
		g2d.translate( 0, yOffset );

		g2d.drawRect( startX, startY, (int) totalWidth, h + 4 );

		int textX = startX + spaceBetween;
		int textY = startY + h / lineCount;
		int lineIndex;
		String vs;
		Vector<String> lines = new Vector<String>( );
		TableColumnModel dateColumnModel = dateTable.getColumnModel( );
		TableColumnModel valueColumnModel = valueTable.getColumnModel( );

		for( int c = 0; c < cCount; c++ )
		{
			if( c < 2 )
				vs = dateColumnModel.getColumn( c ).getHeaderValue( ).toString( );
			else
				vs = valueColumnModel.getColumn( c - 2 ).getHeaderValue( ).toString( );
			// Each header is split at its line breaks and drawn one line per row height.
			BufferedReader in = new BufferedReader( new StringReader( vs ) );
			lines.clear( );
			try
			{
				while( ( vs = in.readLine( ) ) != null )
				{
					lines.addElement( vs );
				}
			}
			catch( IOException ex )
			{
				ex.printStackTrace( );
			}
			lineIndex = 0;
			vs = null;
			textY = startY + h / lineCount;
			while( lineIndex < lines.size( ) )
			{
				g2d.drawString( lines.get( lineIndex ), textX, textY );
				textY += valueTable.getRowHeight( );
				lineIndex++;
			}
			textX = columnX[c] + spaceBetween;
		}

		//column separators
		for( int c = 0; c < cCount - 1; c++ )
		{
			g2d.drawLine( columnX[c], startY, columnX[c], startY + h + 4 );
		}
		g2d.translate( 0, -yOffset );

		// The returned height includes the four-pixel box margin, as layoutForPrint assumes.
		return h + 4;
	}

	//Examine the pixel width of all panels and fonts to determine the number
	//of pages to print and the font size
	private int layoutForPrint( PageFormat format )
	{
		// The font shrinks one point at a time, and the tables are laid out again, until their
		// joint width fits the page. The loop stops before creating a 3-point font, so the
		// smallest size tried is 4.
		int pWidth = dateTable.getWidth( ) + valueTable.getWidth( );
		Font tableFont = valueTable.getFont( );
		String fontName = tableFont.getName( );
		int fontSize = tableFont.getSize( );
		int style = tableFont.getStyle( );
		Font myFont = new Font( fontName, style, fontSize );

		while( pWidth > format.getImageableWidth( ) )
		{
			fontSize--;
			//cap minimum font size at 3
			if( fontSize == 3 )
				break;

			myFont = new Font( fontName, style, fontSize );
			dateTable.setFont( myFont );
			dateTable.doLayout( );
			valueTable.setFont( myFont );
			valueTable.doLayout( );
			pWidth = dateTable.getWidth( ) + valueTable.getWidth( );
		}

		int vHeaderHeight = valueTable.getTableHeader( ).getHeight( ) + 4;
		int rowHeight = valueTable.getRowHeight( ) + 2;
		yOffset = 0;
		int rcount = valueTable.getRowCount( );
		pageCount = 0;

		pageRow = 0;
		// Pages are counted with the same rule drawPage uses: a header, then rows while three more
		// rows still fit. For example, a 50-pixel header, 18-pixel rows and a 700-pixel page put
		// 34 rows on each page, so 100 rows take three pages.
		while( pageRow < rcount )
		{
			yOffset += vHeaderHeight;
			while( ( pageRow < rcount ) && ( yOffset + rowHeight * 3 < format.getImageableHeight( ) ) )
			{
				yOffset += rowHeight;
				pageRow++;
			}
			pageCount++;
			yOffset = 0;
		}

		//set our font back to the original font
		dateTable.setFont( tableFont );
		valueTable.setFont( tableFont );
		printFont = myFont;

		return pageCount;
	}

	/*
	 * used for syncing scroll bar on the right, that holds values
	 */
	@Override
	public void adjustmentValueChanged( AdjustmentEvent ae )
	{
		//get the view port for value table
		JViewport oViewport = (JViewport) valueTable.getParent( );

		//which rectangle are we in?
		Rectangle r = oViewport.getViewRect( );

		//set pane with date on it
		JViewport dateViewport = (JViewport) ( dateTable.getParent( ) );
		// Copies the value view's vertical offset to the date view, so each date stays level with
		// its values while scrolling.
		dateViewport.setViewPosition( new Point( 0, r.y ) );
	}

	/*
	 * used for syncing selected row in value table with full date
	 */
	@Override
	public void valueChanged( ListSelectionEvent lse )
	{
		//clear the other table's selection without notifying this listener again
		if( lse.getValueIsAdjusting( ) )
		{
			// Adjusting and final events are handled alike: a selection in one table clears the
			// other's, so only one table shows a selection at a time.
			ListSelectionModel lsm = (ListSelectionModel) lse.getSource( );

			if( lsm.equals( dateTable.getSelectionModel( ) ) )
			{
				lsm = valueTable.getSelectionModel( );
				lsm.removeListSelectionListener( this );
				lsm.clearSelection( );
				lsm.addListSelectionListener( this );
			}
			else if( lsm.equals( valueTable.getSelectionModel( ) ) )
			{
				lsm = dateTable.getSelectionModel( );
				lsm.removeListSelectionListener( this );
				lsm.clearSelection( );
				lsm.addListSelectionListener( this );
			}
		}
		else
		{
			ListSelectionModel lsm = (ListSelectionModel) lse.getSource( );

			if( lsm.equals( dateTable.getSelectionModel( ) ) )
			{
				lsm = valueTable.getSelectionModel( );
				lsm.removeListSelectionListener( this );
				lsm.clearSelection( );
				lsm.addListSelectionListener( this );
			}
			else if( lsm.equals( valueTable.getSelectionModel( ) ) )
			{
				lsm = dateTable.getSelectionModel( );
				lsm.removeListSelectionListener( this );
				lsm.clearSelection( );
				lsm.addListSelectionListener( this );
			}
		}
	}

	//convert to the current unit system
	private void convertUnits( TimeSeriesContainer tsc )
	{
		// The unit text is lower-cased so the comparisons below match however the units are
		// stored.
		String units = tsc.units.toLowerCase( );
		int path = HecDataConversion.getUnitSystem( units );

		//test to set initial unit system
		if( unitSystem == 0 )
			unitSystem = path;

		// Series already in the table's unit system are left as they are.
		if( path == unitSystem )
			return;

		//series in English units
		if( path == 1 )
		{
			if( units.compareTo( "acft" ) == 0 )
			{
				// After conversion the values are divided by 1000 to suit the THOU M3 label, which
				// is set here.
				HecDataConversion.convertUnits( tsc, unitSystem );
				for( int i = 0; i < tsc.numberValues; i++ )
				{
					tsc.values[i] /= 1000;
				}
				tsc.units = new String( "THOU M3" );
			}
			else if( units.compareTo( "acre" ) == 0 )
			{
				HecDataConversion.convertUnits( tsc, unitSystem );
				for( int i = 0; i < tsc.numberValues; i++ )
				{
					tsc.values[i] /= 1000;
				}
				tsc.units = new String( "THOU M2" );
			}
			else if( units.compareTo( "ft" ) == 0 )
			{
				HecDataConversion.convertUnits( tsc, unitSystem );
				tsc.units = new String( "M" );
			}
			else if( units.compareTo( "in/in" ) == 0 )
			{
				// A ratio has the same value in both systems, so only the label changes.
				tsc.units = new String( "MM/MM" );
			}
			else if( units.compareTo( "mg/l" ) == 0 )
			{
			}
			else if( units.equalsIgnoreCase( "ton" ) )
			{
				// The label is replaced before conversion, so the library sees TONS instead of the
				// stored spelling.
				tsc.units = "TONS";
				HecDataConversion.convertUnits( tsc, unitSystem );
			}
			else
				HecDataConversion.convertUnits( tsc, unitSystem );
		}
		else
		{
			if( units.compareTo( "m" ) == 0 )
			{
				// Metric series going to English units get their FT, ACRE and ACFT labels set here
				// after conversion.
				HecDataConversion.convertUnits( tsc, unitSystem );
				tsc.units = new String( "FT" );
			}
			else if( units.compareTo( "thou m2" ) == 0 )
			{
				HecDataConversion.convertUnits( tsc, unitSystem );
				tsc.units = new String( "ACRE" );
			}
			else if( units.compareTo( "thou m3" ) == 0 )
			{
				HecDataConversion.convertUnits( tsc, unitSystem );
				tsc.units = new String( "ACFT" );
			}
			else if( units.compareTo( "mm/mm" ) == 0 )
			{
				tsc.units = new String( "IN/IN" );
			}
			else if( units.compareTo( "mg/l" ) == 0 )
			{
			}
			else if( units.equalsIgnoreCase( "tonne" ) )
			{
				// As in the English branch, the label is replaced before the library converts the
				// values.
				tsc.units = "TONNES";
				HecDataConversion.convertUnits( tsc, unitSystem );
			}
			else
				HecDataConversion.convertUnits( tsc, unitSystem );
		}
	}

	private void acceptDropAction( DropTargetDragEvent dtde )
	{
		// Only copy drags are accepted and any other drag is rejected; drop applies the same test
		// again.
		int dropAction = dtde.getDropAction( );
		if( dropAction == DnDConstants.ACTION_COPY )
		{
			dtde.acceptDrag( dropAction );
		}
		else
		{
			dtde.rejectDrag( );
		}
	}

	//implementation of DropTargetListener methods	
	@Override
	public void dragEnter( DropTargetDragEvent dtde )
	{
		acceptDropAction( dtde );
	}

	/**
	 * A drag leaving the panel needs no handling, since nothing changes while dragging.
	 */
	@Override
	public void dragExit( DropTargetEvent dte )
	{
	}

	@Override
	public void dragOver( DropTargetDragEvent dtde )
	{
		acceptDropAction( dtde );
	}

	@Override
	public void dropActionChanged( DropTargetDragEvent dtde )
	{
		acceptDropAction( dtde );
	}

	@Override
	public void drop( DropTargetDropEvent dtde )
	{
		int dropAction = dtde.getDropAction( );
		Transferable t = dtde.getTransferable( );
		if( dropAction == DnDConstants.ACTION_COPY )
		{
			// Only transfers offering the DataDisplayInfo flavor are taken.
			if( t.isDataFlavorSupported( DataDisplayInfo.getDataFlavor( ) ) )
			{
				dtde.acceptDrop( dropAction );
				try
				{
					List ddiList = (List) ( t.getTransferData( DataDisplayInfo.getDataFlavor( ) ) );

					//test whether the objects accepted are DataDisplayInfos
					DataDisplayInfo ddi;
					for( int i = 0; i < ddiList.size( ); i++ )
					{
						try
						{
							// Objects that are not DataDisplayInfo are skipped, and infos already
							// shown are not added again.
							ddi = (DataDisplayInfo) ( ddiList.get( i ) );
							if( !containsInfo( ddi ) )
								addDisplayInfo( ddi );
						}
						catch( ClassCastException cce )
						{
							//the object is invalid, ignore it
						}
					}
					// One rebuild is queued after all infos are added, rather than one per info.
					rebuildLater( );
					dtde.dropComplete( true );
				}
				catch( Exception e )
				{
					// Any exception while reading the transfer data ends in rejectDrop.
					dtde.rejectDrop( );
				}
			}
			else
			{
				dtde.rejectDrop( );
			}
		}
		else
		{
			dtde.rejectDrop( );
		}
	}	
}
