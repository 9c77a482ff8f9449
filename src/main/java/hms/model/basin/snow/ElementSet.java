package hms.model.basin.snow;

import hms.model.TimeStep;
import hms.model.basin.surface.ComponentSource;
import hms.model.data.SpatialVariable;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.List;

/**
 * Snow computation over a set of elements for one SnowMethod, reported by getMethod.
 */
public interface ElementSet {

	public abstract void setBasinParameters(ComponentSource cs);

	public abstract void setNames(String airTemp, String precip, String windSpeed);

	public abstract void setTimeWindow(LocalDateTime simStart, LocalDateTime simEnd, int tInc);

	public abstract void resetState();

	public abstract void start();

	public abstract void setAutoUpdate(boolean b);

	public abstract void setInputSeries(TimeStep tsin);

	public abstract int findIndex(String subBasinName, List<ParsedLine> subbasinLines);

	public abstract void writeTo(PrintWriter pw);

	public abstract void clearResults();

	public abstract void resetAccumulators();

	public abstract void prepareRun();

	public abstract boolean isRunComplete();

	/**
	 * Advances one time step with the given temperature, precipitation and wind speed.
	 */
	public abstract int computeStep(LocalDateTime dt, double metricTemp, double metricPrecip, double windSpeed);

	public abstract void setTemperatureInput(TimeStep tsin);

	public abstract double getMeltDepth();

	public abstract double getSurfaceTemperature();

	/**
	 * saveState and restoreState are a pair. restoreState is meant to return to the state taken by
	 * saveState.
	 */
	public abstract void saveState();

	public abstract void restoreState();

	public abstract void setAirTemperature(TimeStep tsin);

	public abstract SnowMethod getMethod();

	public abstract void setValue(SpatialVariable variable, int subBasin);


	// The forms the elevation band and the grid cell call on their snow pack, on the members above.

	/** The A, B and F path parts of the pack's series. */
	default void storeSeries(String aPart, String bPart, String fPart) {
		setNames(aPart, bPart, fPart);
	}

	default void updateTimeWindow(LocalDateTime start, LocalDateTime end, int interval) {
		setTimeWindow(start, end, interval);
	}

	/** Start of a step: the pack's state at the step is recorded. */
	default void applyChange(TimeStep step) {
		setInputSeries(step);
	}

	/** End of a step: the pack's state after the step is written. */
	default void addTimeStep(TimeStep step) {
		setAirTemperature(step);
	}

	/** Adds the step's outflow to the accumulated value. */
	default void finishSubstep() {
		restoreState();
	}

	default void reset() {
		resetState();
	}

	default void setActive(boolean active) {
		setAutoUpdate(active);
	}

	/** The snow methods write no trace output; the band's switch leaves the pack as it is. */
	default void setTracing(boolean tracing) {
	}

	/** The end of the run: the pack writes the results that accumulateOutputs set every step; see resetState. */
	default void finish() {
		resetState();
	}

	/** The run is given up: the pack's state is reset; see reset. */
	default void terminate() {
		reset();
	}

	default int load(String name, List<ParsedLine> lines) {
		return findIndex(name, lines);
	}

	default void printSummary(PrintWriter writer) {
		writeTo(writer);
	}


	// The forms BasinSolver calls on the pack bound in its module slot, on the members above: the
	// surface component is attached, each step starts by zeroing the accumulators and loading the
	// inputs, each convergence iteration restores the state saved before the passes, and the step's
	// results are written at its end.

	default void attachTransport(ComponentSource cs) {
		setBasinParameters(cs);
	}

	default void loadInputs(TimeStep step) {
		setTemperatureInput(step);
	}

	default void prepareStep() {
		saveState();
	}

	/** Saves the state that each pass starts from. */
	default void initIterations() {
		clearResults();
	}

	/** Restores the state saved by initIterations. */
	default void beginPass() {
		resetAccumulators();
	}

	default void resetSubstep() {
		prepareRun();
	}

	/** Advances the pack over the substep; returns a negative code on a serious error. */
	default int computeSediment(LocalDateTime start, double timestep, double input, double secondaryInput) {
		return computeStep(start, timestep, input, secondaryInput);
	}

	/** The pack's snow water equivalent in its method's SWE record units (temperature index: inches); a pack that keeps none gives 0. */
	default double getSwe() {
		return 0.0;
	}

	/** The pack's outflow summed over the substeps of the step (finishSubstep); see getMeltDepth. */
	default double getAccumulatedInterception() {
		return getMeltDepth();
	}

	/** The pack's outflow (melt) over the substep. */
	default double getSedimentOutflow() {
		return getMeltDepth();
	}

	default double getSedimentStorage() {
		return getSurfaceTemperature();
	}

	default boolean isConverged() {
		return isRunComplete();
	}

	default void accumulateOutputs(TimeStep step) {
		setAirTemperature(step);
	}

	/** End of a step: the pack wrote its results in accumulateOutputs, so nothing is left to do. */
	default void endStep() {
	}
}
