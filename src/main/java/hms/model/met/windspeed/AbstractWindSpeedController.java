package hms.model.met.windspeed;

import hec.heclib.dss.DSSPathname;
import hec.heclib.dss.HecDataManager;
import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.model.Element2;
import hms.model.TimeStep;
import hms.model.basin.BasinBase;
import hms.model.basin.BasinElement2;
import hms.model.basin.Subbasin;
import hms.model.data.DataSource2;
import hms.model.data.DssPathnameBuilder;
import hms.model.met.MetComponent;
import hms.model.met.MetComponent2;
import hms.model.met.MetComponentBase;
import hms.model.met.MetComponentInterface;
import hms.model.met.MetComponentType2;
import hms.model.met.MetModel;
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
 * Component of the Met Model for generating wind speed time series. This object
 * contains the start time and duration for the component's run
 */
@SuppressWarnings({"abstract", "PackageVisibleInnerClass", "PublicMethodWithoutLogging"})
public abstract class AbstractWindSpeedController extends MetComponentBase
		implements MetComponentInterface {
	private static final Logger logger = Logger.getLogger(AbstractWindSpeedController.class.getName());

	/** The time the controller's data start from. */
	private HecTime startTime = new HecTime(10);

	/**
	 * Instantiate a new AbstractWindSpeedController.
	 *
	 * @param model the owning met model
	 */
	AbstractWindSpeedController(final MetModel model) {
		super(model);
	}

	/**
	 * Instantiates a new AbstractWindSpeedController by copying another controller.
	 *
	 * @param controller the controller to copy
	 * @param model the owning met model
	 */
	AbstractWindSpeedController(final AbstractWindSpeedController controller, final MetModel model) {
		super(model);
		// Only the start time is carried over from the controller being copied.
		this.setStartTime(controller.getStartTime());
	}

	public HecTime getStartTime() {
		return startTime;
	}

	public void setStartTime(final HecTime startTime) {
		this.startTime = new HecTime(startTime);
	}

	/**
	 * Creates a controller for the specified WindSpeedMethod
	 * @param method the wind speed method
	 * @param model the owning met model
	 * @return a new controller
	 */
	public static AbstractWindSpeedController createController(final WindSpeedMethod method, final MetModel model) {
		final AbstractWindSpeedController controller;
		// A method with no case here, such as UNDEFINED_WIND, falls back to no wind and reports an
		// error instead of throwing.
		switch (method) {
			case NO_WIND:
				controller = new NoWindSpeedController(model);
				break;
			case GAGE_WIND:
				controller = new GageWindSeries(model);
				break;
			case GRID_WIND:
				controller = new GridWindSource(model);
				break;
			case INTERPOLATED_WIND:
				controller = new InterpolatedWindSpeedController(model);
				break;
			default:
				controller = new NoWindSpeedController(model);
				ErrorProcessor.notifyError(20391, new Object[] {method.toString()},
						ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
		};
		return controller;
	}

	/**
	 * Create a new controller that copies another controller.
	 *
	 * @param other The controller to copy.
	 * @param model the owning met model
	 * @return The controller to use for the element's wind speed.
	 */
	public static AbstractWindSpeedController createController(final AbstractWindSpeedController other, final MetModel model) {
		final WindSpeedMethod wind = other.getMethod();
		final AbstractWindSpeedController result;
		// Unlike the method-based factory, an unknown method here throws.
		switch (wind) {
			case NO_WIND:
				result = new NoWindSpeedController(other, model);
				break;
			case GAGE_WIND:
				result = new GageWindSeries(other, model);
				break;
			case GRID_WIND:
				// The grid copy needs other to really be a GridWindSpeedController, or the cast
				// throws.
				result = new GridWindSource((GridWindSource) other, model);
				break;
			case INTERPOLATED_WIND:
				final InterpolationSettings element = ((InterpolatedWindSpeedController) other).getSource();
				result = new InterpolatedWindSpeedController(element, other, model);
				break;
			default:
				throw new IllegalArgumentException("Unknown wind speed method" + wind);
		}
		return result;
	}

	@Override
	public final MetComponentType2 getMetType() { return MetComponentType2.WIND_SPEED; }

	/**
	 * Wind speed components are never disabled.
	 *
	 * @return false
	 */
	@Override
	public boolean isDisabled() {
		return false;
	}

	@Override
	public boolean needsRecords() {
		return !isDisabled();
	}

	@Override
	public final Set<MetComponentType2> getMetTypes() { return Collections.emptySet(); }

	/** Does the controller give values of its own (as the base's hasData)? */
	public boolean hasValues() {
		return super.hasData();
	}

	@Override
	public boolean hasData() {
		return hasValues();
	}

	/** The wind speed data changed: hands the data source to the model's wind speed components. */
	public void updateWindSpeed(final DataSource2 source) {
		setDataSource(source);
	}

	@Override
	public void onDataUpdate(final DataSource2 source) {
		updateWindSpeed(source);
	}

	/**
	 * Overridden by subclasses to identify follow-on controller behavior.
	 *
	 * @return the associated wind speed type.
	 */
	public abstract WindSpeedMethod getMethod();

	/**
	 * Create a new element for a wind speed.
	 *
	 * @param component The component for which the element is to be created.
	 * @return The new element.
	 */
	public abstract WindSpeedControllerBase createElement(final MetComponent component);

	/**
	 * Create a new element that is a copy of the parameter <code>element</code>.
	 *
	 * @param element The element to be copied.
	 * @param component The component for which the element is to be associated.
	 * @return The new element.
	 */
	public abstract WindSpeedControllerBase createElement(final WindSpeedControllerBase element,
			final MetComponent component);

	/**
	 * Count the total records (each record for each element)
	 *
	 * @param components The list of components for this controller.
	 */
	public int countElements(final List<? extends MetComponent> components) {
		int res = 0;
		for (final MetComponent comp : components) {
			// Sums the record count of each component's element; an empty list gives 0.
			res += comp.getWindSpeed().getMaxCount();
		}
		return res;
	}

	@Override
	public int countOf(final List<BasinElement2> elements) {
		return elements.size();
	}

	public void computeInterpolation(final List<? extends MetComponent> components) {
		for (final MetComponent comp : components) {
			// Resets every component's element; subclasses that override this must call it last.
			comp.getWindSpeed().reset();
		}
	}

	/**
	 * Prepares the wind speed values.
	 */
	public abstract void prepareValues(List<? extends MetComponent> components,
			String projectName, Set<MetComponentType2> types);

	/**
	 * Return the wind speed value of the given element at the given time step.
	 *
	 * @param element is the Element2 for which the wind speed value is requested
	 * @param timeStep is the TimeStep for which the value is requested
	 * @return the wind speed value
	 */
	public abstract double getValue(final Element2 element, final TimeStep timeStep);

	/**
	 * Get the values of a list of elements.
	 *
	 * @param elements the locations in thte basin model
	 * @param step the calculation time step
	 * @return an array of values aligned with the input array of elements
	 */
	public abstract double[] getValues(Element2[] elements, TimeStep step);

	/**
	 * Looks up the wind speed element of the named component.
	 *
	 * @param name the component name
	 * @return the component's element, or null if no component has that name
	 */
	WindSpeedControllerBase findElement(final String name) {
		final MetComponent component = this.getModel().getComponent(name);
		if (component != null) {
			return component.getWindSpeed();
		}
		return null;
	}

	/**
	 * Default wind speed value for an element.
	 */
	public double getDefaultValue(final Element2 element) {
		// Subclasses that return no values override this; NoWindSpeedController returns NaN.
		return 10;
	}

	/**
	 * Applies the data source to the wind speed components of the model.
	 *
	 */
	@Override
	public void applyTimeSeries(final DataSource2 element) {
		for (final MetComponent2 c : this.getModel().getComponents(MetComponentType2.WIND_SPEED)) {
			c.setDataSource(element);
		}
	}

	/**
	 * Gets the latest first or last time of the elements of the components in the list.
	 *
	 * @param elements list of components
	 * @return the latest defined time, or an undefined time if none is defined
	 */
	@Override
	public HecTime getDataTime(final List<?> elements) {
		// Starts undefined and is returned that way if no element has a defined time.
		final HecTime latest = new HecTime(10);
		for (final Object o : elements) {
			// Errors in one entry are logged and skipped so the other entries are still checked.
			try {
				final MetComponent component = (MetComponent) o;
				final WindSpeedControllerBase element = component.getWindSpeed();
				if (element.getFirstTime().isDefined()) {
					if (!latest.isDefined()) {
						latest.set(element.getFirstTime());
					} else if (latest.lessThan(element.getFirstTime())) {
						latest.set(element.getFirstTime());
					}
				}
				if (element.getLastTime().isDefined()) {
					if (!latest.isDefined()) {
						latest.set(element.getLastTime());
					} else if (latest.lessThan(element.getLastTime())) {
						latest.set(element.getLastTime());
					}
				}
			} catch (final NullPointerException | ClassCastException ex) {
				logger.log(Level.WARNING, ex, ex::getMessage);
			}
		}
		return latest;
	}

	/**
	 * Verifies that DSS records exist for all the controller's elements.
	 *
	 * @return whether records are complete or not
	 */
	@Override
	public boolean hasAllRecords(final Project2 project, final List<MetComponent2> components) {
		final int step = project.getTimeStep();
		final HecTime start = new HecTime(project.getStartDate());
		// Checking starts one time step after the project start; for example, a start of 00:00
		// with a 60-minute step first checks 01:00.
		start.addMinutes(step);
		final HecTime end = new HecTime(project.getEndDate());

		final String dssName = this.getModel().getDataPath();
		final HecDataManager manager = new HecDataManager(dssName);
		final DssPathnameBuilder builder = new DssPathnameBuilder(
				manager.getDssFileVersion());
		boolean haveRecord = true;
		for (final MetComponent2 component : components) {
			// Each component must itself be an WindSpeedControllerBase, or the cast throws.
			final WindSpeedControllerBase e = (WindSpeedControllerBase) component;
			final String pathname = e.getWindSpeedSeries().getPathname();
			final DSSPathname dssPath = new DSSPathname(pathname);
			builder.setAPart(dssPath.aPart());
			builder.setBPart(dssPath.bPart());
			builder.setCPart(dssPath.cPart());
			builder.setFPart(dssPath.fPart());
			// Part D of the pathname is built from the time window, and part E from the step.
			builder.setIntervalMinutes(step);

			// check whether the records exist
			final List<String> pathnames = builder.buildPathnames(start, end);
			for (final String path : pathnames) {
				boolean foundRecord = manager.recordExists(path);
				// Stops at the first missing record; later components are not checked.
				if (!foundRecord) {
					haveRecord = false;
					break;
				}
			}
			if (!haveRecord) {
				break;
			}
		}
		manager.done();
		return haveRecord;
	}

	/**
	 * Reads this method's parameters from the parsed input lines.
	 *
	 * @param input the parsed input lines
	 */
	public abstract void writeInputs(List<ParsedLine> input);

	/**
	 * Writes the wind speed method header and base data.
	 *
	 * @param output the writer
	 * @return 0
	 */
	public int writeSection(final PrintWriter output) {
		output.println();
		output.println("Wind Speed Method Parameters: " + this.getMethod().toString());
		super.writeLastModified(output);
		return 0;
	}

	/**
	 * Set wind speed values for the elements of each subbasin that has
	 * quantities, using the values of this controller.
	 *
	 * @param subbasins the subbasins to assign values to
	 * @return 0
	 */
	public int assignValues(final List<Subbasin> subbasins, final TimeStep step) {
		// Never incremented, so the result is always 0.
		int assigned = 0;
		for (final Subbasin sub : subbasins) {
			// Subbasins without quantities are skipped and their elements keep their old values.
			if (sub.getGridCells() != null) {
				final List<BasinBase> children = sub.getSubbasinList();
				final double[] values = getValues(
						children.stream().map(BasinBase::getElement).toArray(Element2[]::new), step);
				for (int i = 0; i < children.size(); i++) {
					// Relies on getValues returning one value for each element, in the same order.
					children.get(i).setWindSpeed(values[i]);
				}
			}
		}
		return assigned;
	}

	/**
	 * The wind speed controller has no label.
	 */
	public String getLabel() {
		return "";
	}

	/**
	 * Does nothing for wind speed controller.
	 */
	public void setLabel(final String label) { /* label is not used */}

	/** The name of the grid the controller reads: its label. */
	public String getGridName() {
		return getLabel();
	}

	public void setGridName(String name) {
		setLabel(name);
	}

	/**
	 * Finds the wind speed met components of the model.
	 *
	 * @return List<MetComponent2>
	 */
	private List<MetComponent2> getWindSpeedComponents() {
		final MetModel model = this.getModel();
		return model.getComponents(getMetType());
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * When active, also releases the wind speed components of the model.
	 */
	@Override
	public void update() {
		// Inactive controllers neither update nor release their components.
		if (this.isActive()) {
			super.update();
			getWindSpeedComponents().forEach(MetComponent2::releaseData);
		}
	}
}
