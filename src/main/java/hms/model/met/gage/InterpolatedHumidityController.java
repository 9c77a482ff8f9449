/*
 * Controls relative humidity obtained by interpolating humidity gages onto the met components.
 * resetElementCounters checks whether the stations allow a grid. It then picks either a grid
 * method that reads this controller's interpolated series or a direct method that loads each
 * component's delegate, rebuilds every component's InterpolatedHumidityElement to match, and
 * records whether the interpolation settings are ready. Later applyTimeWindow, getGridInfo and
 * compute calls go to that chosen method, so resetElementCounters must run before them.
 */
package hms.model.met.gage;

import hec.heclib.grid.GridInfo;
import hec.heclib.util.HecTime;

import hms.model.Element2;
import hms.model.TimeStep;
import hms.model.basin.BasinElement2;
import hms.model.data.DataSource2;
import hms.model.data.SeriesKind;
import hms.model.data.gage.GageType;
import hms.model.data.grid.CropGrid;
import hms.model.data.grid.DataType;
import hms.model.data.grid.TimeStamp;
import hms.model.data.entry.DataSourceFactory;
import hms.model.met.HumidityMeasureType;
import hms.model.met.MetComponent;
import hms.model.met.MetComponent2;
import hms.model.met.MetComponentType2;
import hms.model.met.MetModel;
import hms.model.met.interpolation.ValueListener;
import hms.model.met.interpolation.InterpolationSettings;
import hms.model.met.interpolation.MetInterpolation;
import hms.model.met.interpolation.MetStationData;
import hms.model.project.Project2;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.List;
import java.util.Set;

public class InterpolatedHumidityController extends ElementBase
{
	// -------------------
	// Member Variables
	// -------------------

	private final InterpolationSettings	settings;
	/**
	 * The interpolation view of this element: its settings, gage type and series kind. Held apart
	 * because the interpolation's getVariable (a series kind) and the dew point method's
	 * getVariable (a humidity measure) cannot stand on one class.
	 */
	private final MetInterpolation interpolation = new MetInterpolation()
	{
		@Override
		public InterpolationSettings getSource()
		{
			return settings;
		}

		@Override
		public GageType getDataSource()
		{
			return InterpolatedHumidityController.this.getDataSource();
		}

		@Override
		public SeriesKind getVariable()
		{
			return getSeriesKind();
		}
	};
	/**
	 * Grid holding the interpolated humidity, bound to the DSS path from the interpolation view;
	 * getSeries hands its time stamp to the grid method.
	 */
	private final CropGrid humiditySeries;
	/**
	 * Null until resetElementCounters first runs; countOf and setCount check for null, while the
	 * other forwarding methods need it set.
	 */
	private ElementBase method;
	/**
	 * Result of the last settings.isReady check; false makes applyTimeWindow rebuild the settings
	 * from the project and makes hasAllRecords report false.
	 */
	private boolean interpolated = false;
	
	// -------------------
	// Constructors
	// -------------------

	/** The interpolation view, which the met model's interpolation tab edits. */
	public MetInterpolation getInterpolation()
	{
		return interpolation;
	}

	public InterpolatedHumidityController(MetModel model)
	{
		super(model);
		// Settings are assigned before the importer is built, so anything reaching them through
		// the interpolation view's getSource sees this object rather than null.
		settings = new InterpolationSettings(GageType.HUMIDITY);
		DataSourceFactory importer = DataSourceFactory.create(getModel().getDssFile(), interpolation.getDssPath());
		this.humiditySeries = createHumiditySeries(importer);
	}

	InterpolatedHumidityController(InterpolationSettings copier,
								   ElementBase original,
								   MetModel model)
	{
		super(original, model);
		// Fresh settings are built from the given ones, and the series grid is created anew rather
		// than taken from the original.
		settings = new InterpolationSettings(copier);
		DataSourceFactory importer = DataSourceFactory.create(getModel().getDssFile(), interpolation.getDssPath());
		this.humiditySeries = createHumiditySeries(importer);
	}
	
	private static CropGrid createHumiditySeries(DataSourceFactory importer)
	{
		CropGrid series = CropGrid.create("INTERPOLATED_Humidity", DataType.HUMIDITY);
		series.setSource(importer);
		return series;
	}

	// -------------------
	// Class Methods
	// -------------------

	@Override
	public void resetElementCounters(List<? extends MetComponent> controlled)
	{
		// see if the station locations allow a grid
		boolean useGrid = MetInterpolation.hasGriddablePoints(controlled);
		humiditySeries.setWindowFromCode(getModel().getDssFile());
		// The method is chosen before the components are rebuilt, and both use the same useGrid
		// flag, so the controller and each component's delegate agree on grid or direct handling.
		selectMethod(useGrid);
		applyInterpolation(controlled, useGrid);
	 	
	 	// configure whatever data set was selected
		this.interpolated = settings.isReady(controlled, getModel(), interpolation.getDssPath(),
							getProject(),
							this.interpolation.createSource(controlled, p -> (ValueListener) p.getDewPoint()));
		// When the settings are not ready, the modified time falls back to the spec's
		// last-modified time.
		if(!interpolated)
			this.setModifiedTime(new HecTime(interpolation.getSpec().getLastModified()));
	 	super.resetElementCounters(controlled);
	}

	@Override
	public GridInfo getGridInfo()
	{
		// Grid info set in the settings wins; only when it is null is the method asked, which
		// needs resetElementCounters to have chosen one.
		GridInfo result = settings.getGridInfo();
		if( result != null )
			return result;
		// grid info not defined, have the method decide
		return method.getGridInfo();
	}
	
	private void applyInterpolation(List<? extends MetComponent> controlled,
			boolean gridSelected)
	{
		for(MetComponent node : controlled)
		{
			AbstractGageMet element = node.getDewPoint();
			// Every component must already hold an InterpolatedHumidityElement; any other type
			// stops the loop with IllegalStateException, leaving earlier components already
			// rebuilt.
			if(element instanceof InterpolatedHumidityElement)
				((InterpolatedHumidityElement)element)
					.applyInterpolation(gridSelected);
			else
				throw new IllegalStateException("ElementDewPoint in"
					+ " InterpolatedHumidityController type "
					+ element.getClass().getName()
					+ " is not InterpolatedHumidity");
		}
	}
	
	private void selectMethod(boolean useGrid)
	{
		// The grid case reads this controller's interpolated series through
		// InterpolatedHumidityMethod; otherwise DirectHumidityMethod loads each component's own
		// delegate.
		if(useGrid)
			method = new InterpolatedHumidityMethod(this, getModel());
		else
			method = new DirectHumidityMethod(getModel());
	}

	// -------------------
	// ElementBase Methods
	// -------------------

	@Override
	public DewPointMethodType getDewPointType() {
		return DewPointMethodType.INTERPOLATED_HUMIDITY;
	}

	@Override
	public HumidityMeasureType getVariable()
	{
		return HumidityMeasureType.RELATIVE_HUMIDITY;
	}

	// -------------------
	// MetElement Methods
	// -------------------

	@Override
	public AbstractGageMet createElementData(MetComponent node)
	{
		// A new component starts at the controller's modified time.
		AbstractGageMet result = new InterpolatedHumidityElement(node, getUnitSystem());
		result.setLastModified(getModifiedTime());
		return result;
	}

	@Override
	public AbstractGageMet copyElementData(AbstractGageMet copyee,
		MetComponent node)
	{
		return new InterpolatedHumidityElement(copyee, node);
	}

	/**
	 * Rebinds the data source to the new one.
	 */
	@Override
	public void loadRecords(DataSource2 source)
	{
		// Only registers the source with the interpolation; unlike collectRecords, it does not
		// call the superclass.
		interpolation.addSourceData(source);
	}

	/**
	 * Counts the number of times values will be needed from source.
	 */
	@Override
	public int validateElements(List<? extends MetComponent> controlled)
	{
		// The total is the superclass count plus what the interpolation adds for the same
		// components.
		int base = super.validateElements(controlled);
		int surplus = interpolation.validate(getModel(), controlled);
		return base + surplus;
	}
	
	@Override
	public void collectRecords(DataSource2 source)
	{
		interpolation.addSourceData(source);
		super.collectRecords(source);
	}

	@Override
	public boolean isStormBased()
	{
		return false;
	}

	@Override
	public void applyTimeWindow(List<? extends MetComponent> controlled,
		String path, Set<MetComponentType2> nodes)
	{
		HecTime startTime = this.getProject().getStartTime();
		// If the project starts after the latest data the chosen method can supply, nothing is
		// interpolated or loaded.
		if( startTime.isDefined() )
			if( startTime.greaterThan(method.getDataTime(controlled)) )
				return;
	 	
		// preparation failed earlier, so set up the settings from the project
		if(!interpolated)
			settings.interpolate(getProject());
		
		// When consumeNotePending returns true, the method's time window is not applied on this
		// call.
		if(!this.getProject().consumeNotePending())
			method.applyTimeWindow(controlled, path, nodes);
	}

	@Override
	public double computeHumidity(Element2 station, TimeStep time)
	{
		return method.computeHumidity(station, time);
	}

	@Override
	public double[] computeHumidities(Element2[] stations, TimeStep time)
	{
		return method.computeHumidities(stations, time);
	}

	@Override
	public double computeRate(Element2 point, TimeStep time)
	{
		return method.computeRate(point, time);
	}

	@Override
	public double[] computeRates(Element2[] points, TimeStep time)
	{
		return method.computeRates(points, time);
	}
	
	@Override
	public void readParameters(List<ParsedLine> input)
	{
		readLastModifiedProperties(input);
		// Station data is parsed from the same lines, registered as the interpolation spec and
		// stamped with the modified time just read, so readLastModifiedProperties must run first.
		MetStationData readIn = MetStationData.parse3(input);
		interpolation.addSpec(readIn);
		HecTime start = getModifiedTime();
		readIn.setLastModified(start);
		// Every still-unused line whose key is End, in any letter case, is marked used.
		for (ParsedLine pargeement : input)
			if (pargeement.used == false && pargeement.key.equalsIgnoreCase(
				"End"))
				pargeement.used = true;
	}
	
	@Override
	public int writeParameters(PrintWriter writer)
	{
		// The superclass writes first and the End: line comes last; only the count from
		// printSettings is returned.
		super.writeParameters(writer);
		int result = interpolation.getSpec().printSettings(writer);
		writer.println("End:");
		return result;
	}

	@Override
	public boolean hasAllRecords(Project2 project,
		List<MetComponent2> controlled) {
		// Records count as complete only if the superclass agrees and the last isReady check
		// passed.
		return super.hasAllRecords(project, controlled)
			   && this.interpolated;
	}

	// -------------------
	// MetAdjustable Methods
	// -------------------

	/**
	 * Get the settings being used by this element.
	 * 
	 * @return InterpolationSettings being used.
	 */
	public InterpolationSettings getSource()
	{
		return settings;
	}

	/**
	 * Get the source type used (should always be GageType.HUMIDITY).
	 * 
	 * @return GageType of HUMIDITY
	 */
	public GageType getDataSource()
	{
		return GageType.HUMIDITY;
	}

	/**
	 * Get the variable used (should always be HUMIDITY).
	 * 
	 * @return SeriesKind of HUMIDITY.
	 */
	public SeriesKind getSeriesKind()
	{
		return SeriesKind.HUMIDITY;
	}
	
	/**
	 * Gets the generated interpolated data for the element.
	 */
	public TimeStamp getSeries()
	{
		return humiditySeries.getTimeStamp();
	}

	@Override
	public int countOf(List<BasinElement2> subset)
	{
		// The settings' step count, plus the method's own count once a method has been chosen.
		int actual = settings.countSteps(getProject());
		if( method != null )
			actual += method.countOf(subset);
		return actual;
	}
	
	@Override
	public void setCount(int index)
	{
		if( method != null )
			method.setCount(index);
	}

	@Override
	public void dispose() {
		if (settings != null) {
			settings.clearValues();
		}
		super.dispose();
	}
}
