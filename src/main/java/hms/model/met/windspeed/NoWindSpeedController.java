package hms.model.met.windspeed;

import hec.heclib.util.HecTime;

import hms.model.Element2;
import hms.model.TimeStep;
import hms.model.basin.Subbasin;
import hms.model.data.DataSource2;
import hms.model.met.MetComponent;
import hms.model.met.MetComponent2;
import hms.model.met.MetComponentType2;
import hms.model.met.MetModel;
import hms.model.project.Project2;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

/**
 * Wind speed controller used when no wind speed method is selected.
 *
 */
@SuppressWarnings("PublicMethodWithoutLogging")
public class NoWindSpeedController extends AbstractWindSpeedController {

	/**
	 * Instantiates a new no wind speed controller.
	 *
	 * @param model the owning met model
	 */
	public NoWindSpeedController(final MetModel model) {
		super(model);
	}

	/**
	 * Instantiates a new no wind speed controller by copying another controller.
	 *
	 * @param controller the controller to copy
	 * @param model the owning met model
	 */
	NoWindSpeedController(final AbstractWindSpeedController controller, final MetModel model) {
		super(controller, model);
	}

	@Override
	public WindSpeedMethod getMethod() { return WindSpeedMethod.NO_WIND; }

	@Override
	public boolean hasValues() { return false; }

	@Override
	public boolean needsRecords() { return false; }

	@Override
	public WindSpeedControllerBase createElement(final MetComponent component) {
		final WindSpeedControllerBase result = new NoWindElement(component, this.getUnitSystem());
		result.setStartTime(this.getStartTime());
		return result;
	}

	@Override
	public WindSpeedControllerBase createElement(final WindSpeedControllerBase element, final MetComponent component) {
		// Throws ClassCastException unless the element being copied is a NoWindElement.
		final WindSpeedControllerBase result = new NoWindElement((NoWindElement) element, component);
		// The copy takes its offset from the new component, not from the element being copied.
		result.setOffset(component.getUnitSystem());
		return result;
	}

	/**
	 * Return 0 because no elements are associated with none wind.
	 */
	@Override
	public int countElements(final List<? extends MetComponent> components) {
		return 0;
	}

	/**
	 * Do nothing because Wind none.
	 */
	@Override
	public void prepareValues(final List<? extends MetComponent> comps,
			final String path, final Set<MetComponentType2> types) { }

	@Override
	public double getValue(final Element2 element, final TimeStep step) {
		return Double.NaN;
	}

	@Override
	public double[] getValues(final Element2[] elements, final TimeStep step) {
		// One NaN for each element, so the array lines up with the input as getValues requires.
		final double[] vals = new double[elements.length];
		Arrays.fill(vals, Double.NaN);
		return vals;
	}

	@Override
	public double getDefaultValue(final Element2 element) {
		return Double.NaN;
	}

	@Override
	public void updateWindSpeed(final DataSource2 element) { /* Nothing to update */ }

	/**
	 * Do nothing because None.
	 *
	 * @param input the parsed input lines
	 */
	@Override
	public void writeInputs(final List<ParsedLine> input) { /* There are no active lines */}

	/**
	 * Writes nothing.
	 *
	 * @return 0
	 */
	@Override
	public synchronized int writeSection(final PrintWriter output) {
		return 0;
	}

	/**
	 * Do nothing because None.
	 *
	 * @param t the new time step
	 */
	@Override
	public void setCount(final int t) { }

	@Override
	public HecTime getStartTime() {
		// A new undefined time on every call, so setting the start time has no effect here.
		return new HecTime(10);
	}

	@Override
	public int assignValues(final List<Subbasin> basins, final TimeStep step) { return 0; }

	@Override
	public boolean hasAllRecords(final Project2 project, final List<MetComponent2> components) {
		// No records are needed, so the check always passes without opening the data file.
		return true;
	}
}
