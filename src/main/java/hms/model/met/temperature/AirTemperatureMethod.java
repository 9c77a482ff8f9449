package hms.model.met.temperature;

import hec.heclib.dss.DSSPathname;
import hec.heclib.dss.HecDataManager;
import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.model.Element2;
import hms.model.TimeStep;
import hms.model.basin.BasinBase;
import hms.model.basin.Subbasin;
import hms.model.basin.BasinElement2;
import hms.model.data.DataSource2;
import hms.model.data.DssPathnameBuilder;
import hms.model.data.SimulationTimeSeries;
import hms.model.met.MetComponent2;
import hms.model.met.MetComponentInterface;
import hms.model.met.MetComponentType2;
import hms.model.met.MetModel;
import hms.model.met.SubbasinMet;
import hms.model.met.MetComponent;
import hms.model.met.interpolation.InterpolationSettings;
import hms.model.project.Project2;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The {@code AirTemperatureMethod} represents a method to represent the Temperature across a
 * subbasin.
 *
 * <p>The available implementations are:</p>
 *
 * <ol>
 *     <li>{@link GriddedTemperatureComponent}</li>
 *     <li>{@link AirTemperatureModel}</li>
 *     <li>{@link MetSimTemperature2}</li>
 *     <li>{@link InterpolatedAirTemperatureController}</li>
 *     <li>{@link NoTemperatureMethod}</li>
 * </ol>
 *
 * <p>Implementations are created by {@link #create(AirTemperatureType, MetModel)} and copied by
 * {@link #copy(AirTemperatureMethod, MetModel)}.</p>
 */
public abstract class AirTemperatureMethod extends AbstractMetMethod implements MetComponentInterface {

	private static final Logger logger = Logger.getLogger(AirTemperatureMethod.class.getName());

	AirTemperatureMethod(MetModel model) {
		super(model);
	}

	/**
	 * The grid name is not passed on here: the one subclass that keeps it (the gridded method) copies
	 * it in its own constructor, once its name lock exists.
	 */
	AirTemperatureMethod(AirTemperatureMethod copy, MetModel model) {
		super(model);
	}

	/**
	 * Create a new {@code AirTemperatureMethod}.
	 *
	 * <p>Based on the value of the enum, a specific {@code AirTemperatureMethod} is returned:</p>
	 *
	 * <ol>
	 *     <li>{@link AirTemperatureType#GRID_TEMPERATURE} → {@link GriddedTemperatureComponent}</li>
	 *     <li>{@link AirTemperatureType#GAGE_TEMPERATURE} → {@link AirTemperatureModel}</li>
	 *     <li>{@link AirTemperatureType#METSIM_TEMPERATURE} → {@link MetSimTemperature2}</li>
	 *     <li>{@link AirTemperatureType#INTERPOLATED_TEMPERATURE} → {@link InterpolatedAirTemperatureController}</li>
	 *     <li>{@link AirTemperatureType#NO_TEMPERATURE} → {@link NoTemperatureMethod}</li>
	 * </ol>
	 *
	 * <p>Any other type yields a {@link NoTemperatureMethod} and reports an error.</p>
	 *
	 * @param airTemperatureType	the specific type of {@code AirTemperatureMethod} to create
	 * @param model					the owning meteorologic model
	 * @return a newly instantiated instance of {@code AirTemperatureMethod}
	 */
	public static AirTemperatureMethod create(AirTemperatureType airTemperatureType, MetModel model) {
		AirTemperatureMethod airTemperatureMethod;
		switch (airTemperatureType) {
			case GRID_TEMPERATURE:
				airTemperatureMethod = new GriddedTemperatureComponent(model);
				break;
			case GAGE_TEMPERATURE:
				airTemperatureMethod = new AirTemperatureModel(model);
				break;
			case METSIM_TEMPERATURE:
				airTemperatureMethod = new MetSimTemperature2(model);
				break;
			case INTERPOLATED_TEMPERATURE:
				airTemperatureMethod = new InterpolatedAirTemperatureController(model);
				break;
			case NO_TEMPERATURE:
				airTemperatureMethod = new NoTemperatureMethod(model);
				break;
			// An unmatched type, such as UNDEFINED_TEMPERATURE, still yields a usable
			// NoTemperatureMethod, and error 20390 is reported to the display list.
			default:
				airTemperatureMethod = new NoTemperatureMethod(model);
				ErrorProcessor.notifyError(20390, new Object[]{airTemperatureType.toString()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				break;
		}
		return airTemperatureMethod;
	}

	public static AirTemperatureMethod copy(AirTemperatureMethod original, MetModel model) {
		// The copy is chosen by the reported type, so each cast below holds only while
		// getTemperatureType matches the runtime class, and a mismatch throws ClassCastException.
		AirTemperatureType airTemperatureType = original.getTemperatureType();
		AirTemperatureMethod copy;
		switch (airTemperatureType) {
			case GRID_TEMPERATURE:
				copy = new GriddedTemperatureComponent((GriddedTemperatureComponent) original, model);
				break;
			case GAGE_TEMPERATURE:
				copy = new AirTemperatureModel((AirTemperatureModel) original, model);
				break;
			case METSIM_TEMPERATURE:
				copy = new MetSimTemperature2((MetSimTemperature2) original, model);
				break;
			case INTERPOLATED_TEMPERATURE:
				// The interpolated copy is built from the original's interpolation settings as
				// well as the original itself.
				InterpolatedAirTemperatureController temperatureMethod = (InterpolatedAirTemperatureController) original;
				InterpolationSettings settings = temperatureMethod.getSource();
				copy = new InterpolatedAirTemperatureController(settings, original, model);
				break;
			case NO_TEMPERATURE:
				copy = new NoTemperatureMethod((NoTemperatureMethod) original, model);
				break;
			// Unlike create, copy throws for an unknown type instead of falling back to no
			// temperature.
			default:
				throw new IllegalArgumentException("Unknown air temperature method" + airTemperatureType);
		}
		return copy;
	}

	@Override
	public final MetComponentType2 getMetType() {
		return MetComponentType2.AIR_TEMPERATURE;
	}

	@Override
	public boolean isDefined2() {
		return false;
	}

	@Override
	public boolean isActive() {
		// The base class reports not defined, so isActive returns true unless a subclass overrides
		// isDefined2.
		return !isDefined2();
	}

	@Override
	public final Set<MetComponentType2> getMetTypes() {
		return Collections.emptySet();
	}

	/**
	 * Return the {@link AirTemperatureType} enum that represents this implementation of one of the
	 * derived classes.
	 *
	 * @return the type of this {@code AirTemperatureMethod}
	 */
	public abstract AirTemperatureType getTemperatureType();

	/**
	 * Create a temperature time series method for this type.
	 *
	 * @param child the parent component
	 * @return the generated child time series method
	 */
	public abstract TemperatureTimeSeriesMethod createMet(MetComponent child);

	/**
	 * Copy a temperature time series method for this type.
	 *
	 * @param copy  the original temperature time series method
	 * @param child the parent component
	 * @return the generated child time series method
	 */
	public abstract TemperatureTimeSeriesMethod copyMet(TemperatureTimeSeriesMethod copy, MetComponent child);

	public abstract void applyValues(List<? extends MetComponent> components, String recordString, Set<MetComponentType2> updated);

	/**
	 * Get the value of the entity at the provided {@link TimeStep}.
	 *
	 * @param e the element to query
	 * @param t the current time
	 * @return the value of the entity
	 * @see #applyToBasins(List, TimeStep)
	 */
	public abstract double getValue(Element2 e, TimeStep t);

	/**
	 * The air temperature at the element at the provided {@link TimeStep}: its value.
	 *
	 * @param e the element to query
	 * @param t the current time
	 * @return the air temperature
	 */
	public double getAirTemperature(Element2 e, TimeStep t) {
		return getValue(e, t);
	}

	/**
	 * Get the values for the provided {@code Element2} array.
	 *
	 * <p>The returned array is in the same order as the provided array of {@code Element2}.</p>
	 *
	 * @param elements the elements to query
	 * @param t        the current time
	 * @return an array of values
	 * @see #applyToBasins(List, TimeStep)
	 */
	public abstract double[] getValues(Element2[] elements, TimeStep t);

	/**
	 * Get the minimum value of the entity at the provided {@link TimeStep}.
	 *
	 * @param e the element to query
	 * @param t the current time
	 * @return the minimum value of the entity
	 * @see #applyToBasins(List, TimeStep)
	 */
	public abstract double getMinimum(Element2 e, TimeStep t);

	/**
	 * Get the minimum values of the entities at the provided {@link TimeStep}.
	 *
	 * @param e the elements to query
	 * @param t the current time
	 * @return the minimum values of the entities
	 * @see #applyToBasins(List, TimeStep)
	 */
	public abstract double[] getMinimums(Element2[] e, TimeStep t);

	/**
	 * Get the maximum value of the entity at the provided {@link TimeStep}.
	 *
	 * @param e the element to query
	 * @param t the current time
	 * @return the maximum value of the entity
	 * @see #applyToBasins(List, TimeStep)
	 */
	public abstract double getMaximum(Element2 e, TimeStep t);

	/**
	 * Get the maximum values of the entities at the provided {@link TimeStep}.
	 *
	 * @param e the elements to query
	 * @param t the current time
	 * @return the maximum values of the entities
	 * @see #applyToBasins(List, TimeStep)
	 */
	public abstract double[] getMaximums(Element2[] e, TimeStep t);

	/**
	 * Get the period-average value of the entity at the provided {@link TimeStep}.
	 *
	 * @param e the element to query
	 * @param t the current time
	 * @return the period-average value of the entity
	 */
	public abstract double getAverage(Element2 e, TimeStep t);

	/**
	 * Get the period-average values of the entities.
	 *
	 * @param e the elements to query
	 * @param t the current time
	 * @return the period-average values of the entities
	 * @see #applyToBasins(List, TimeStep)
	 */
	public abstract double[] getAverages(Element2[] e, TimeStep t);

	/**
	 * Adds the value counts of every component's temperature series; an empty list gives 0.
	 */
	public int sumCounts(List<? extends MetComponent> components) {
		int count = 0;
		for (MetComponent component : components) {
			count += component.getTemperatureSeriesMethod().getMaxCount();
		}
		return count;
	}

	@Override
	public int countOf(List<BasinElement2> basinElements) {
		return 0;
	}

	public void resetCounts(List<? extends MetComponent> components) {
		for (MetComponent component : components) {
			component.getTemperatureSeriesMethod().update();
		}
	}

	@Override
	public void setDataSource(DataSource2 dssFileName) {
		for (MetComponent2 station : getModel().getComponents(MetComponentType2.AIR_TEMPERATURE)) {
			station.setDataSource(dssFileName);
		}
	}

	@Override
	public HecTime getDataTime(List<?> gages) {
		// The HecTime is built undefined, so the first defined start or end found is taken as is
		// and later times only push it forward.
		HecTime stop = new HecTime(10);
		// Both the data start and end of each gage are considered, and the latest of all of them
		// is returned.
		for (Object gage : gages) {
			try {
				TemperatureTimeSeriesMethod temperatureTimeSeriesMethod =
						((SubbasinMet) gage).getTemperatureSeriesMethod();
				if (temperatureTimeSeriesMethod.getDataStart().isDefined()) {
					if (!stop.isDefined()) {
						stop.set(temperatureTimeSeriesMethod.getDataStart());
					} else if (stop.lessThan(temperatureTimeSeriesMethod.getDataStart())) {
						stop.set(temperatureTimeSeriesMethod.getDataStart());
					}
				}
				if (temperatureTimeSeriesMethod.getDataEnd().isDefined()) {
					if (!stop.isDefined()) {
						stop.set(temperatureTimeSeriesMethod.getDataEnd());
					} else if (stop.lessThan(temperatureTimeSeriesMethod.getDataEnd())) {
						stop.set(temperatureTimeSeriesMethod.getDataEnd());
					}
				}
			} catch (NullPointerException | ClassCastException ex) {
				logger.log(Level.WARNING, ex, ex::getMessage);
			}
		}
		// When no gage has a defined time, the result stays undefined.
		return stop;
	}

	@Override
	public boolean hasAllRecords(Project2 project, List<MetComponent2> components) {
		int interval = project.getTimeInterval();
		// The expected records begin one interval after the project start, for example 60 minutes
		// after a start of 00:00, giving 01:00.
		HecTime startTime = new HecTime(project.getStartTime());
		startTime.addMinutes(interval);
		HecTime endTime = new HecTime(project.getEndTime());

		String dssFilename = getModel().getDssFilename();
		HecDataManager dssFile = new HecDataManager(dssFilename);
		DssPathnameBuilder pathnameBuilder = new DssPathnameBuilder(dssFile.getDssFileVersion());
		// Despite the name, true means all records were found; it turns false at the first missing
		// record, and that stops both loops.
		boolean missing = true;

		for (MetComponent2 station : components) {
			// Each component passed in must be a TemperatureTimeSeriesMethod, or the cast throws.
			TemperatureTimeSeriesMethod met = (TemperatureTimeSeriesMethod) station;
			SimulationTimeSeries simulationTimeSeries = met.getAirTemperatureSeries();
			String path = simulationTimeSeries.getPathname();
			DSSPathname pathname = new DSSPathname(path);
			// The D and E parts are omitted here because the builder generates one pathname per
			// block between start and end at the given interval.
			pathnameBuilder.setAPart(pathname.aPart());
			pathnameBuilder.setBPart(pathname.bPart());
			pathnameBuilder.setCPart(pathname.cPart());
			pathnameBuilder.setFPart(pathname.fPart());
			pathnameBuilder.setIntervalMinutes(interval);
			for (String eachPath : pathnameBuilder.buildPathnames(startTime, endTime)) {
				if (!dssFile.recordExists(eachPath)) {
					missing = false;
					break;
				}
			}
			if (!missing)
				break;
		}
		// An empty component list returns true.
		dssFile.done();
		return missing;
	}

	/**
	 * Find the temperature time series method of the component with the given name.
	 *
	 * @param name the name of the component to search for
	 * @return the matching {@code TemperatureTimeSeriesMethod}, or {@code null} if no component
	 *     is found
	 */
	TemperatureTimeSeriesMethod findMethod(String name) {
		MetComponent foundComponent = getModel().findComponent(name);
		if (foundComponent != null) {
			return foundComponent.getTemperatureSeriesMethod();
		}
		return null;
	}

	/**
	 * Apply commands to the current method based on the input parsed lines.
	 *
	 * @param lines the input lines to apply
	 */
	public abstract void applyCommands(List<ParsedLine> lines);

	/**
	 * Print the method parameters to the {@code PrintWriter}.
	 *
	 * @param out the {@code PrintWriter} to print parameters
	 * @return always 0
	 */
	public int printParameters(PrintWriter out) {
		out.println();
		out.println("Air Temperature Method Parameters: " + getTemperatureType().toString());
		super.printComponentParameters(out);
		return 0;
	}

	public String getParameterString() {
		return "";
	}

	public void setLapseName(String lapseName) {
		// do nothing
	}

	/** The name of the grid or gage the method reads: the same as getParameterString. */
	public String getGridName() {
		return getParameterString();
	}

	public void setGridName(String name) {
		setLapseName(name);
	}

	protected List<MetComponent2> getStations() {
		return getModel().getComponents(getMetType());
	}

	@Override
	public void invalidateData() {
		// Disabled methods keep their data and their stations' data untouched.
		if (isEnabled()) {
			super.invalidateData();
			getStations().forEach(MetComponent2::invalidate);
		}
	}

	/**
	 * Only subbasins with sub-elements are filled, and count is never incremented, so the return
	 * value is always 0.
	 */
	public int applyToBasins(List<Subbasin> elements, TimeStep t) {
		int count = 0;
		for (Subbasin subbasin : elements) {
			if (subbasin.getGridCells() != null) {
				List<? extends BasinBase> temperatureElement2 = subbasin.getSubbasinList();
				// Elements are queried as one array, so the four result arrays line up by index
				// with the element list.
				Element2[] eGage = temperatureElement2.stream().map(BasinBase::getElement).toArray(Element2[]::new);
				double[] temperatureValue = getValues(eGage, t);
				double[] temperatureValueMin = getMinimums(eGage, t);
				double[] temperatureValueMax = getMaximums(eGage, t);
				double[] temperatureValueAve = getAverages(eGage, t);
				for (int eIndex = 0; eIndex < temperatureElement2.size(); eIndex++) {
					BasinBase temperatureBasinElement = (BasinBase) temperatureElement2.get(eIndex);
					temperatureBasinElement.setAirTemperature(temperatureValue[eIndex]);
					temperatureBasinElement.setTemperatureMin(temperatureValueMin[eIndex]);
					temperatureBasinElement.setTemperatureMax(temperatureValueMax[eIndex]);
					temperatureBasinElement.setAverageTemperature(temperatureValueAve[eIndex]);
				}
			}
		}
		return count;
	}

	/**
	 * Carries settings that a file saved by version 4.9 held on the method over to the subbasins
	 * (the loader calls it for those files); nothing to do by default.
	 */
	public void upgradeTemperatureData() {
	}
}
