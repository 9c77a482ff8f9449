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

/**
 * Meteorologic element that chooses, on each apply, between a grid-based and a direct
 * (per-station) dew point method, depending on whether the controlled components have usable
 * locations.
 */
public class InterpolatedDewPointElement extends ElementBase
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
			return InterpolatedDewPointElement.this.getDataSource();
		}

		@Override
		public SeriesKind getVariable()
		{
			return getSeriesKind();
		}
	};
	/**
	 * Holds the interpolated dew point grid; InterpolatedDewPointMethod reads its time stamp
	 * through getSeries().
	 */
	private final CropGrid dewPointSeries;
	/**
	 * Null until apply() runs selectMethod; getGridInfo, computeAll and the value getters
	 * dereference it without a check, so they need apply() to have run first.
	 */
	private ElementBase method;
	/**
	 * Set by settings.prepare in apply(); while false, computeAll re-initializes the settings from
	 * the project and isValidFor reports false.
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

	public InterpolatedDewPointElement(MetModel model)
	{
		super(model);
		settings = new InterpolationSettings(GageType.HUMIDITY);
		// The factory is keyed by this element's name, so the name must be set by the superclass
		// constructor before this line.
		DataSourceFactory importer = DataSourceFactory.create(model.getDssFile(), interpolation.getDssPath());
		this.dewPointSeries = createDewPointSeries(importer);
	}

	/**
	 * Copy constructor: the settings are copied, but a fresh dew point grid is built and no method
	 * is carried over, so apply() must run again before values are read.
	 */
	InterpolatedDewPointElement(InterpolationSettings copier, ElementBase original, MetModel model)
	{
		super(original, model);
		settings = new InterpolationSettings(copier);
		DataSourceFactory importer = DataSourceFactory.create(model.getDssFile(), interpolation.getDssPath());
		this.dewPointSeries = createDewPointSeries(importer);
	}

	private static CropGrid createDewPointSeries(DataSourceFactory importer)
	{
		CropGrid series = CropGrid.create("INTERPOLATED_DewPoint", DataType.TEMPERATURE);
		series.setSource(importer);
		return series;
	}

	// -------------------
	// Class Methods
	// -------------------

	@Override
	public void resetElementCounters(List<? extends MetComponent> controlled)
	{
		// get stations, see if locations are usable
		boolean useGrid = MetInterpolation.hasGriddablePoints(controlled);
		dewPointSeries.setWindowFromCode(getModel().getDssFile());
		
		// create a Met Method based on the locations and interpolation method
		selectMethod(useGrid);
		
		// apply method to met.elements
		applyInterpolation(controlled, useGrid);
		
		// tell met.elements where the data is
		this.interpolated = settings.isReady(controlled, getModel(), interpolation.getDssPath(),
							getProject(),
							interpolation.createSource(controlled, p -> (ValueListener) p.getDewPoint()));
		// When preparation fails, the start time falls back to the spec's start value so later
		// steps still have a defined start.
		if(!interpolated)
			this.setModifiedTime(new HecTime(interpolation.getSpec().getLastModified()));
	 	// The superclass apply runs last, after the method is chosen and every component has been
	 	// rebuilt.
	 	super.resetElementCounters(controlled);
	}

	@Override
	public GridInfo getGridInfo()
	{
		// Explicit grid info in the settings takes precedence over the method's own grid info.
		GridInfo result = settings.getGridInfo();
		if( result != null )
			return result;
		// grid info not defined, have the method decide
		return method.getGridInfo();
	}
	
	/**
	 * Rebuilds every controlled component for the chosen mode; any component that is not a
	 * DewPointInterpolator stops the whole apply with an IllegalStateException.
	 */
	private void applyInterpolation(List<? extends MetComponent> controlled,
				boolean gridSelected)
	{
		for(MetComponent node : controlled)
		{
			AbstractGageMet element = node.getDewPoint();
			if(element instanceof DewPointInterpolator)
				((DewPointInterpolator)element)
					.rebuild(gridSelected);
			else
				throw new IllegalStateException("ElementDewPoint in"
					+ " InterpolatedDewPointController type "
					+ element.getClass().getName()
					+ " is not InterpolatedDewPoint");
		}
	}
	
	/**
	 * A grid is used only when the stations have griddable points; otherwise the values are read
	 * directly per station.
	 */
	private void selectMethod(boolean useGrid)
	{
		if(useGrid)
			method = new InterpolatedDewPointMethod(this, getModel());
		else
			method = new DirectDewPointMethod(getModel());
	}

	// -------------------
	// ElementBase Methods
	// -------------------

	@Override
	public DewPointMethodType getDewPointType()
	{
		return DewPointMethodType.INTERPOLATED_DEW_POINT;
	}

	@Override
	public HumidityMeasureType getVariable()
	{
		return HumidityMeasureType.DEW_POINT;
	}

	// -------------------
	// MetElement Methods
	// -------------------

	/**
	 * Create a DewPointInterpolator instance.
	 */
	@Override
	public AbstractGageMet createElementData(MetComponent node)
	{
		// A new component starts at this element's modified time.
		AbstractGageMet result = new DewPointInterpolator(node, getUnitSystem());
		result.setLastModified(getModifiedTime());
		return result;
	}

	@Override
	public AbstractGageMet copyElementData(AbstractGageMet copyee,
						 MetComponent node)
	{
		return new DewPointInterpolator(copyee, node);
	}

	/**
	 * Rebinds the data source to the new one.
	 */
	@Override
	public void loadRecords(DataSource2 source)
	{
		interpolation.addSourceData(source);
	}

	/**
	 * Counts the number of times values will be needed from source.
	 */
	@Override
	public int validateElements(List<? extends MetComponent> controlled)
	{
		// The surplus from validate is added to the base count.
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
		// Always reports unsupported, whatever the settings.
		return false;
	}

	@Override
	public void applyTimeWindow(List<? extends MetComponent> controlled,
		String path, Set<MetComponentType2> nodes)
	{
		// Computation is skipped when the project start lies after the time given by the method's
		// direct count.
		HecTime startTime = this.getProject().getStartTime();
		if( startTime.isDefined() )
			if( startTime.greaterThan( method.getDataTime(controlled) ) )
				return;
		
		// preparation failed earlier, so set up the settings from the project
		if(!interpolated)
			settings.interpolate(getProject());
		
		// The method does not compute while the project is stale.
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
		MetStationData readIn = MetStationData.parse3(input);
		interpolation.addSpec(readIn);
		HecTime start = getModifiedTime();
		readIn.setLastModified(start);
		// Only the first unused "End" key is of interest here; it is marked used so it is not
		// parsed again elsewhere.
		for (ParsedLine pargeement : input)
			if (pargeement.used == false && pargeement.key.equalsIgnoreCase(
				"End"))
				pargeement.used = true;
	}
	
	@Override
	public int writeParameters(PrintWriter writer)
	{
		super.writeParameters(writer);
		int result = interpolation.getSpec().printSettings(writer);
		// The closing "End:" line is what readBlock consumes when reading the block back.
		writer.println("End:");
		return result;
	}

	@Override
	public boolean hasAllRecords(Project2 project,
		List<MetComponent2> controlled) {
		// The element is valid only after a successful settings preparation.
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
	 * Get the source type used (always GageType.TEMPERATURE_GAGE).
	 * 
	 * @return GageType of TEMPERATURE_GAGE
	 */
	public GageType getDataSource()
	{
		// The data source reports the temperature gage type, while the settings were built for
		// GageType.HUMIDITY.
		return GageType.TEMPERATURE_GAGE;
	}

	/**
	 * Get the variable used (should always be DEW_POINT_TEMPERATURE).
	 * 
	 * @return SeriesKind of DEW_POINT_TEMPERATURE.
	 */
	public SeriesKind getSeriesKind()
	{
		return SeriesKind.DEW_POINT_TEMPERATURE;
	}
	
	/**
	 * Gets the generated interpolated data for the element.
	 */
	public TimeStamp getSeries()
	{
		return dewPointSeries.getTimeStamp();
	}

	@Override
	public int countOf(List<BasinElement2> subset)
	{
		// Counts the configured stations, plus the method's samples once a method has been chosen.
		int actual = settings.countSteps(getProject());
		if( method != null )
			actual += method.countOf(subset);
		return actual;
	}

	@Override
	public void setCount(int index)
	{
		// Before apply() there is no method, so the index is dropped.
		if( method != null )
			method.setCount(index);
	}
	
	@Override
	public void dispose() {
		if (settings != null)
			settings.clearValues();
		super.dispose();
	}
}
