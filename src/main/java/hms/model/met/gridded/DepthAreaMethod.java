/*
 * Base for depth-area reduction methods. Subclasses supply compute, the reduction type, parameter
 * reading and writing and an index check. This class keeps the owning precipitation method, its
 * own ParameterValue for the storm area and a list of UnitType listeners, guarded by synchronizing
 * on the list. setState or one of its aliases must run before isValid, which reads the state
 * without a null check. applyState and updateForTimeStep skip a null state, and the alias methods
 * forward to these members.
 */
package hms.model.met.gridded;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.MessageLog;
import hms.ParameterValue;
import hms.model.Parameter;

import hms.model.data.PairedDataType;
import hms.model.data.DataSource2;

import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class DepthAreaMethod {
	private PrecipMethod	context;
	private ParameterValue 	state;

	private List<UnitType> 	listeners;

	public DepthAreaMethod(PrecipMethod context) {
		this.context = context;
		listeners = new ArrayList<>();
	}
	
	/**
	 * Detaches a snapshot, not the live list, because UnitType.detach calls removeListener and
	 * would change the list mid-loop; removeAll then drops whatever the snapshot held.
	 */
	public void clearListeners() {
		if (listeners == null || listeners.size() <= 0) {
			return;
		}
		List<UnitType> notices = copyListeners();
		for (UnitType notice : notices) {
			notice.detach();
		}
		synchronized (listeners) {
			listeners.removeAll(notices);
		}
	}

	public void addListener(UnitType listener) {
		synchronized (listeners) {
			listeners.add(listener);
		}
	}

	public void removeListener(UnitType listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	protected PrecipMethod getContext() {
		return context;
	}

	public abstract DepthAreaMethodType getReduction();

	public abstract void writeOutput(PrintWriter output);

	public abstract void readParams(List<ParsedLine> parameterLines);

	public void applyState(int units) {
		if (state != null) {
			state.setDefaultUnits(units);
		}
	}

	public abstract int getIndex(MessageLog log);

	/**
	 * A valid, undefined state passes at once. Otherwise an undefined state logs warning 23450, a
	 * defined state with a non-zero count logs 23451, and a defined state with count 0 passes.
	 */
	boolean isValid() {
		ParameterValue state = getState();
		if (state.isValid() && !state.isDefined()) {
			return true;
		}

		boolean status = true;
		if (!state.isDefined()) {
			ErrorProcessor.notifyError(23450, null,
				ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
			status = false;
		} else if (state.getCount() != 0) {
			ErrorProcessor.notifyError(23451, null,
				ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
			status = false;
		}
		return status;
	}

	public abstract double[] compute(double[] durations, double[] depths);

	/**
	 * Computes the result for a single duration and depth.
	 * @param duration The duration
	 * @param depth The depth
	 * @return The computed value
	 */
	public double computeValue(double duration, double depth) {
		// Wraps the pair in one-element arrays and keeps only the first result, so subclasses
		// implement only the array form.
		double[] durations = new double[1], depths = new double[1];
		durations[0] = duration;
		depths[0] = depth;
		return compute(durations, depths)[0];
	}
	
	protected void setState(ParameterValue state) {
		// Keeps a new ParameterValue built from the argument, not the caller's object.
		this.state = new ParameterValue(state);
	}
	
	protected ParameterValue getState() {
		return this.state;
	}

	// Other names the storm methods use for the members above.

	public void dispose() {
		clearListeners();
	}

	public DepthAreaMethodType getType() {
		return getReduction();
	}

	/** The storm area the reduction is for. */
	public void setParameter(ParameterValue area) {
		setState(area);
	}

	public void setStormSize(ParameterValue area) {
		setState(area);
	}

	/**
	 * Hands its argument to applyState as units, so it changes only the state's default units.
	 */
	public void setDuration(int units) {
		applyState(units);
	}

	/** Applies the run's time step, in minutes, to the storm area state. */
	public void updateForTimeStep(int minutes) {
		if (state != null) {
			state.updateForTimeStep(minutes);
		}
	}

	public int validate(MessageLog log) {
		return getIndex(log);
	}

	public void writeTo(PrintWriter output) {
		writeOutput(output);
	}

	public void writeParameters(PrintWriter output) {
		writeOutput(output);
	}

	public void loadParameters(List<ParsedLine> parameterLines) {
		readParams(parameterLines);
	}

	public void applyData(DataSource2 source) {
		// Both data hooks end in onEvent, which does nothing unless a subclass overrides it.
		onEvent(source);
	}

	public void applyParamChange(DataSource2 source) {
		onEvent(source);
	}

	public int countIssues(String parts, String startDate, PairedDataType kind) {
		// Routes to prepare, which returns 0 here unless overridden.
		return prepare(parts, startDate, kind);
	}

	public List<Parameter<?>> getParams() {
		return getDependencies();
	}

	public int prepare(String parts, String startDate, PairedDataType kind) {
		return 0;
	}

	public void onEvent(DataSource2 source) {}

	protected List<UnitType> copyListeners() {
		List<UnitType> copy;
		// Copies under the list's lock so callers can iterate the copy without holding it.
		synchronized (listeners) {
			copy = new ArrayList<>(listeners);
		}
		return copy;
	}

	private void resetContext() {
		getContext().reset();
	}

	/** Resets the precipitation method this reduction belongs to. */
	public void reset() {
		resetContext();
	}

	List<Parameter<?>> getDependencies() {
		// Empty unless overridden; getParams returns this list.
		return Collections.emptyList();
	}
}
