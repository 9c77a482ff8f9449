package hms.model.met.windspeed;

import hec.heclib.grid.GridInfo;
import hec.heclib.util.HecTime;

import hms.model.TimeStep;
import hms.model.Element2;
import hms.model.basin.BasinElement2;
import hms.model.data.DataSource2;
import hms.model.data.SeriesKind;
import hms.model.data.grid.CropGrid;
import hms.model.data.grid.DataType;
import hms.model.data.grid.TimeStamp;
import hms.model.data.entry.DataSourceFactory;
import hms.model.data.gage.GageType;
import hms.model.met.MetComponent;
import hms.model.met.MetComponent2;
import hms.model.met.MetComponentType2;
import hms.model.met.MetModel;
import hms.model.met.interpolation.InterpolationSettings;
import hms.model.met.interpolation.MetInterpolation;
import hms.model.met.interpolation.MetStationData;
import hms.model.met.interpolation.ValueListener;
import hms.model.project.Project2;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

/**
 * Wind speed controller that interpolates wind speed for its elements
 * from station data and writes its settings to file.
 */
@SuppressWarnings("PublicMethodWithoutLogging")
public class InterpolatedWindSpeedController extends AbstractWindSpeedController
		implements MetInterpolation {
	/**
	 * Interpolation settings for wind speed gages; copied, not shared, when the controller is
	 * built from another one.
	 */
	private final InterpolationSettings element;
	/**
	 * Grid that holds the interpolated wind speed series; the grid delegate reads its time stamp
	 * through getSeries().
	 */
	private final CropGrid cropGrid;

	/**
	 * The {@link AbstractWindSpeedController} that supplies wind speed
	 * values at runtime, chosen by the kind of interpolation.
	 */
	private AbstractWindSpeedController delegate;
	/**
	 * Flag to indicate whether the interpolation for this controller
	 * has been performed.
	 */
	private boolean interpolated = false;

	public InterpolatedWindSpeedController(final MetModel model) {
		super(model);
		element = new InterpolationSettings(GageType.WINDSPEED);
		cropGrid = createCropGrid(DataSourceFactory.create(model.getDataPath(), this.getDssPath()));
	}

	private static CropGrid createCropGrid(final DataSourceFactory factory) {
		final CropGrid grid = CropGrid.create("INTERPOLATED_WindSpeed", DataType.WIND_SPEED);
		grid.setWindow(factory);
		return grid;
	}

	/**
	 * Instantiate a new InterpolatedWind.
	 *
	 * @param source The settings and station data that drives the wind speed
	 *        interpolation.
	 * @param other Another controller to be used as a prototype for this one.
	 * @param model the owning met model
	 */
	InterpolatedWindSpeedController(final InterpolationSettings source,
			final AbstractWindSpeedController other, final MetModel model) {
		super(other, model);
		this.element = new InterpolationSettings(source);
		cropGrid = createCropGrid(DataSourceFactory.create(model.getDataPath(), this.getDssPath()));
	}

	/**
	 * Passes the time step to the delegate, if any.
	 *
	 * @param timeStep the time step
	 */
	@SuppressWarnings("MethodDoesntCallSuperMethod")
	@Override
	public void setCount(final int timeStep) {
		// The delegate does not exist before computeInterpolation, so an earlier time step is
		// dropped rather than stored.
		if (delegate != null) {
			delegate.setCount(timeStep);
		}
	}

	@Override
	public void updateWindSpeed(final DataSource2 element) {
		this.addSourceData(element);
	}

	/**
	 * Records the source for interpolation first, then lets the base class pass it to every wind
	 * speed component.
	 */
	@Override
	public void applyTimeSeries(final DataSource2 source) {
		this.addSourceData(source);
		super.applyTimeSeries(source);
	}

	@Override
	public int countElements(final List<? extends MetComponent> components) {
		// Adds the count from validate to the records of the elements themselves.
		return super.countElements(components) + validate(this.getModel(), components);
	}

	/**
	 * Values come from the delegate, never from this controller.
	 */
	@Override
	public boolean hasValues() { return false; }

	/**
	 * @return the interpolation settings for this wind
	 */
	@Override
	public InterpolationSettings getSource() { return this.element; }

	@Override
	public GageType getDataSource() { return GageType.WINDSPEED; }

	@Override
	public SeriesKind getVariable() { return SeriesKind.WIND_SPEED; }

	@Override
	public WindSpeedMethod getMethod() { return WindSpeedMethod.INTERPOLATED_WIND; }

	/**
	 * Create a new element to be associated with this wind.
	 *
	 * @param component The component for which the element is being created.
	 * @return ElementWind The new element
	 */
	@Override
	public WindSpeedControllerBase createElement(final MetComponent component) {
		final WindSpeedControllerBase result = new InterpolatedWindSeries(component, this.getUnitSystem());
		result.setStartTime(this.getStartTime());
		return result;
	}

	/**
	 * Create a new element that is a copy of {@code element}.
	 *
	 * @param element The element being copied.
	 * @return The new element.
	 */
	@Override
	public WindSpeedControllerBase createElement(final WindSpeedControllerBase element, final MetComponent component) {
		return new InterpolatedWindSeries(element, component);
	}

	/**
	 * Determines the interpolated winds and sets it in each Element
	 */
	@Override
	public void prepareValues(final List<? extends MetComponent> components,
			final String projectName, final Set<MetComponentType2> types) {
		final HecTime time = this.getProject().getTimeLimit();
		// Skip when the time limit is past the components' reference time.
		if (time.isDefined() && time.greaterThan(this.getDataTime(components))) {
			return;
		}
		//
		// Prepare the interpolation settings unless already interpolated.
		//
		if (!interpolated) {
			// Settings are prepared only while no successful interpolation has been recorded by
			// computeInterpolation.
			this.element.interpolate(this.getProject());
		}
		//
		// Let the delegate prepare the values when the run is not enabled.
		//
		if (!this.getProject().consumeNotePending()) {
			// Needs computeInterpolation to have run first; otherwise the delegate is null.
			delegate.prepareValues(components, projectName, types);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public double getValue(final Element2 element, final TimeStep timeStep) {
		// Needs computeInterpolation to have run first so that the delegate is set.
		return this.delegate.getValue(element, timeStep);
	}

	@Override
	public double[] getValues(final Element2[] elements, final TimeStep step) {
		return delegate.getValues(elements, step);
	}

	/**
	 * Reads this controller's section from the parsed input lines.
	 *
	 * @param inputLines lines parsed from file
	 */
	@Override
	public void writeInputs(final List<ParsedLine> inputLines) {
		// The base inputs are read before station data is built, so the start time handed to the
		// station data is the one just read.
		this.readBaseProperties(inputLines);
		//
		// Parse this controller's section from the file.
		//
		final MetStationData data = MetStationData.parse3(inputLines);
		this.addSpec(data);
		data.setLastModified(this.getStartTime());
		//
		// Mark the end line of this controller's section as used
		//
		for (final ParsedLine line : inputLines) {
			if (!line.used && line.key.equalsIgnoreCase("End")) {
				line.used = true;
			}
		}
	}

	/**
	 * Write to project file
	 *
	 * @return the result of writing the station data
	 */
	@Override
	public int writeSection(final PrintWriter output) {
		// The base header comes first, then the method keywords, then the closing "End:" line.
		super.writeSection(output);
		// Write keywords associated with wind speed method.
		int writeSection = this.getSpec().printSettings(output);
		// End of Interpolated Wind speed data
		output.println("End:");
		return writeSection;
	}

	@Override
	public boolean hasAllRecords(final Project2 project, final List<MetComponent2> components) {
		// Records count as complete only after a successful interpolation, even when every record
		// file exists.
		return super.hasAllRecords(project, components) && interpolated;
	}

	@Override
	public int countOf(final List<BasinElement2> elements) {
		// Adds the delegate's records to those of the settings; before a delegate exists only the
		// settings are counted.
		int result = this.element.countSteps(this.getProject());
		if (this.delegate != null) {
			result += this.delegate.countOf(elements);
		}
		return result;
	}

	@Override
	public void computeInterpolation(final List<? extends MetComponent> components) {
		// Grid points decide which delegate to use, so the delegate is swapped on every call.
		final boolean interpolate = MetInterpolation.hasGriddablePoints(components);
		this.cropGrid.setWindowFromCode(this.getModel().getDataPath());
		this.selectController(interpolate);
		// Throws if any component's element is not an InterpolatedWindSeries.
		this.setInterpolated(components, interpolate);
		// The cast in the lambda has the same requirement: each element must also be an
		// ValueListener.
		this.interpolated = this.element.isReady(components, this.getModel(), this.getDssPath(),
				this.getProject(), this.createSource(components,
						(Function<MetComponent, ValueListener>) component -> (ValueListener) component.getWindSpeed()));
		if (!this.interpolated) {
			// A failed validation falls back to the start time of the spec.
			this.setStartTime(new HecTime(this.getSpec().getLastModified()));
		}
		// The base call resets each element, so it has to come after the flags are set above.
		super.computeInterpolation(components);
	}

	/**
	 * Passes the kind of interpolation on to each element.
	 *
	 * @param components The components whose elements are updated.
	 * @param done Whether the elements are interpolated from grid data.
	 */
	private void setInterpolated(final List<? extends MetComponent> components, final boolean done) {
		for (final MetComponent component : components) {
			final WindSpeedControllerBase e = component.getWindSpeed();
			if (e instanceof InterpolatedWindSeries) {
				((InterpolatedWindSeries) e).rebuild(done);
			} else {
				throw new IllegalStateException(
						"WindSpeedControllerBase in InterpolatedWindSpeedController type "
								+ e.getClass().getName() + " is not InterpolatedWindSeries");
			}
		}
	}

	@Override
	public GridInfo getGridInfo() {
		// Prefers the grid of the settings; falls back to the delegate's grid, which also needs
		// the delegate to be set.
		GridInfo result = element.getGridInfo();
		if (result == null) {
			result = delegate.getGridInfo();
		}
		return result;
	}

	/**
	 * Select the delegate that will provide basin values at runtime.
	 *
	 * @param interpolate Indicates which type of interpolation will
	 *        provide data, grid (true) or gage (false).
	 */
	private void selectController(final boolean interpolate) {
		if (interpolate) {
			// The grid delegate keeps this controller as its owner so it can read the crop grid's
			// time stamp.
			this.delegate = new InterpolatedGridWindController(this, this.getModel());
		} else {
			this.delegate = new InterpolatedGageWindController(this.getModel());
		}
	}

	public TimeStamp getSeries() {
		return this.cropGrid.getTimeStamp();
	}

	@Override
	public void dispose() {
		// Only the settings are reset; the delegate and the interpolated flag stay as they are.
		if (this.element != null) {
			this.element.clearValues();
		}
		super.dispose();
	}
}
