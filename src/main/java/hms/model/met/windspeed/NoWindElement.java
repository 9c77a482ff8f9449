package hms.model.met.windspeed;

import hms.model.TimeStep;
import hms.model.basin.BasinQuantities;
import hms.model.data.SimulationTimeSeries;
import hms.model.data.HmsTimeSeries;
import hms.model.data.SeriesType;
import hms.model.data.SimulationTimeSeries;
import hms.model.met.MetComponent;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.Collections;
import java.util.List;

/**
 * A Wind for when wind speed is not applicable.
 *
 */
public class NoWindElement extends WindSpeedControllerBase {

	/**
	 * Instantiate a NoWindElement object.
	 *
	 * @param c The grandparent MetComponent
	 * @param o The order of the object
	 */
	public NoWindElement(final MetComponent c, final int o) {
		super(c, o);
	}

	/**
	 * Instantiates a new element wind null.
	 *
	 * @param b the NoWindElement from which this will be a clone
	 * @param c the c
	 */
	public NoWindElement(final NoWindElement b, final MetComponent c) {
		super(b, c);
	}

	/**
	 * Report Wind type.
	 *
	 */
	@Override
	public WindSpeedMethod getType() {
		return WindSpeedMethod.NO_WIND;
	}

	/**
	 * Does Nothing
	 */
	@Override
	public void reset() { }

	/**
	 * Return Double.NaN, i.e., no wind speed.
	 *
	 * @see hms.model.met.windspeed.WindSpeedControllerBase#getValue()
	 */
	@Override
	public double getDefaultValue() {
		// NaN marks that no wind speed applies; it must not be treated as a zero speed.
		return Double.NaN;
	}

	/**
	 * Return Double.NaN because there is no value to return.
	 *
	 * @see hms.model.met.windspeed.WindSpeedControllerBase#getValue(hms.model.TimeStep)
	 */
	@Override
	public double valueAt(final TimeStep time) {
		return Double.NaN;
	}

	@Override
	public void readProperties(final List<ParsedLine> input) { }

	/**
	 * Writes nothing and reports zero as the result.
	 */
	@Override
	public synchronized int writeSection(final PrintWriter output) { return 0; }

	@Override
	public void setPath(final String name, final String path, final String basinName) { }

	@Override
	public void setTimeWindow(final LocalDateTime start, final LocalDateTime end, final int timeStep) { }

	@Override
	public List<HmsTimeSeries> getTimeSeries(final String path) {
		return Collections.emptyList();
	}

	@Override
	public List<SeriesType> getSeriesKinds() {
		return Collections.emptyList();
	}

	/**
	 * Always null, so getSeriesInfo also returns null; callers that read the pathname must handle
	 * that.
	 */
	public SimulationTimeSeries getSeries() { return null; }

	@Override
	public void setOffset(final int time) { /* N/a */ }

	@Override
	public void createAccumulator() { /* N/a */ }

	@Override
	public void resetAccumulator() { /* N/a */ }

	@Override
	public void addBasin(final BasinQuantities basinQuantities) {/* N/a */ }

	@Override
	public void addWeighted(final BasinQuantities basinQuantities) {/* N/a */ }

	@Override
	public void prepareStep(final TimeStep time) { /* N/a */ }

	@Override
	public void applyWeights(final TimeStep time) { /* N/a */ }

	@Override
	public SimulationTimeSeries getSeriesInfo() { return this.getSeries(); }

}
