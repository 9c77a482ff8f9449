package hms.model.met.gridded;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.MessageLog;
import hms.ParameterValue;
import hms.model.Parameter;
import hms.model.data.DataSource2;
import hms.model.data.PairedDataType;
import hms.model.optimization.ParameterKind;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.measure.MetricPrefix;

import systems.uom.common.USCustomary;

/**
 * PatternMethod is an abstract base class for storm pattern methods. It holds
 * the settings, the series, the evaluator and the registered listeners.
 * 
 */
public abstract class PatternMethod {

	/**
	 * series and evaluator stay null until set. listeners is never null after construction.
	 */
	private HypotheticalStorm settings;
	private ParameterValue series;
	private DepthAreaMethod evaluator;
	private List<ListenerRegistration> listeners;

	/**
	 * Constructs a PatternMethod with its settings set to the specified
	 * parent.
	 * 
	 */
	public PatternMethod(HypotheticalStorm parent) {
		this.settings = parent;
		this.series = null;
		this.evaluator = null;
		this.listeners = new ArrayList<ListenerRegistration>();
	}

	/**
	 * Constructs a PatternMethod with its settings set to the specified
	 * parent.
	 * 
	 */
	public PatternMethod(PatternMethod other, HypotheticalStorm parent) {
		// Nothing is taken from other. Series, evaluator and listeners start empty, exactly as in
		// the single-argument constructor.
		this.settings = parent;
		this.series = null;
		this.evaluator = null;
		this.listeners = new ArrayList<ListenerRegistration>();
	}

	/**
	 * Clear listeners
	 */
	public void clearListeners() {
		// Unregistering walks a snapshot, so the live list may change during the unregister calls.
		// The unregistered entries are removed from the list afterwards.
		if (listeners != null && listeners.size() > 0) {
			List<ListenerRegistration> list = copyListeners();
			for (ListenerRegistration registration : list)
				registration.unregister();
			synchronized (listeners) {
				listeners.removeAll(list);
			}
		}
	}

	public void addListener(ListenerRegistration listener) {
		// Adding, removing and copying all lock on the list itself.
		synchronized (listeners) {
			listeners.add(listener);
		}
	}

	public void removeListener(ListenerRegistration listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	/**
	 * Gets the associated storm type for <i>this</i> pattern method.
	 * 
	 * @return The storm type for the pattern method as a sub-class specific
	 *         value.
	 */
	public abstract StormType getStormType();

	public abstract ParameterValue getInput();

	/**
	 * Determines if <i>this</i> pattern method is ready for use.
	 * 
	 * @return <b>true</b> if <i>this</i> pattern method is ready.
	 */
	public abstract boolean isReady();

	public abstract boolean isFinished();

	/**
	 * Get the settings
	 * 
	 * @return settings
	 */
	protected HypotheticalStorm getSettings() {
		return settings;
	}

	/**
	 * Gets the series associated with <i>this</i> storm event.
	 * 
	 * @return The series.
	 */
	protected ParameterValue getSeries() {
		return series;
	}

	/**
	 * Sets the series associated with the storm event to a copy of the given
	 * series.
	 * 
	 * @param series
	 *            The series to copy.
	 */
	protected void setSeries(ParameterValue series) {
		// A new ParameterValue is built from the argument rather than keeping the argument itself.
		this.series = new ParameterValue(series);
	}

	/**
	 * Sets the evaluator for <b>this</b> pattern method.
	 * 
	 * @param evaluator
	 *            Evaluator used to transform computed values.
	 */
	protected void setEvaluator(DepthAreaMethod evaluator) {
		this.evaluator = evaluator;
	}

	/**
	 * Gets the evaluator.
	 */
	private DepthAreaMethod getEvaluator() {
		return evaluator;
	}

	public synchronized void handleMessage(String message) {
		// do nothing
	}

	/**
	 * Evaluates a computed value with the evaluator, if one is set, and
	 * reports the result.
	 * 
	 * @param computation
	 *            The computed value.
	 * @return The evaluated value, or the computed value if no evaluator is
	 *         set.
	 */
	protected double evaluate(double computation) {
		// With no evaluator, the value is returned unchanged and nothing is reported.
		DepthAreaMethod evaluator = getEvaluator();
		if (evaluator == null) {
			return computation;
		}

		int nsteps = getStepCount();
		double result = evaluator.computeValue(nsteps, computation);

		// The note 23409 is only for display. Unit system 2 reports the result in millimetres, and
		// unit system 1 converts it to inches, so 25.4 mm shows as 1 in. Any other unit system
		// reports nothing. The returned value is never converted.
		if (getSettings().getUnitSystem() == 2) {
			// If in Metric, always send back to the UI in mm
			ErrorProcessor.notifyError(23409, new Object[] { result, "mm" }, ErrorLevel.NOTE,
					ErrorDestination.DISPLAYLIST);
		} else if (getSettings().getUnitSystem() == 1) {
			// If in English, always send back to the UI in in
			double inches = MetricPrefix.MILLI(USCustomary.METER).getConverterTo(USCustomary.INCH).convert(result);
			ErrorProcessor.notifyError(23409, new Object[] { inches, "in" }, ErrorLevel.NOTE,
					ErrorDestination.DISPLAYLIST);
		}

		return result;
	}

	protected abstract int getStepCount();

	/**
	 * The title is set to <b>title</b>.
	 * 
	 * @param title
	 *            The title.
	 */
	public abstract void setTitle(String title);

	/**
	 * Gets the values for the given number of steps.
	 */
	protected abstract double[] getDurationValues(int steps);

	/**
	 * Writes a summary report for the storm characteristics to a print writer
	 * such as an ASCII file.
	 */
	public void writeSummary(PrintWriter writer) {
		writer.println("     Storm Type: " + getStormType());
	}

	public void attachOutputs(List<ParsedLine> outputs) {
		// do nothing
	}

	public synchronized void setIndex(int index) {
		// Does nothing until a series has been set.
		if (series != null) {
			series.setIndex(index);
		}
	}

	/**
	 * By default this reports no errors. The input check below does the same.
	 */
	public int validate(MessageLog log) {
		return 0;
	}

	// Other names the storm uses for the members above.

	public StormType getType() {
		return getStormType();
	}

	public void dispose() {
		clearListeners();
	}

	public void setDuration(int index) {
		setIndex(index);
	}

	/** The storm duration of the pattern, in minutes. */
	public int getDuration() {
		return getStepCount();
	}

	/**
	 * Sets the storm duration from its text; a pattern whose duration its table fixes keeps that
	 * duration.
	 */
	public void setDurationText(String text) {
	}

	/** The storm duration as the user types it; see setDurationText. */
	public void setInput(String text) {
		setDurationText(text);
	}

	public void setDepthAreaMethod(DepthAreaMethod evaluator) {
		setEvaluator(evaluator);
	}

	public void setDepthParam(ParameterValue series) {
		setSeries(series);
	}

	public double[] computeSteps(int steps) {
		return getDurationValues(steps);
	}

	public void writeTo(PrintWriter writer) {
		writeSummary(writer);
	}

	public void applyParamChange(DataSource2 dataSource) {
		attachDataSource(dataSource);
	}

	public List<Parameter<?>> getParams() {
		return getParameters();
	}

	public void setText(String title) {
		setTitle(title);
	}

	/**
	 * Renames references to the paired data table oldName; the base pattern holds no tables, so
	 * it counts none.
	 */
	public int renameReference(String oldName, String newName, PairedDataType type) {
		return 0;
	}

	/** Reads the pattern's parameter lines. */
	public void loadParameters(List<ParsedLine> lines) {
		attachOutputs(lines);
	}

	/** The pattern's depth, which computeSteps distributes. */
	public ParameterValue getParameterValue() {
		return getSeries();
	}

	public int validateInput(String path, String parameter, ParameterKind kind) {
		return 0;
	}

	public void attachDataSource(DataSource2 dataSource) {
		// do nothing
	}

	public List<Parameter<?>> getParameters() {
		return Collections.emptyList();
	}

	protected List<ListenerRegistration> copyListeners() {
		// Callers get a copy taken under the list lock, so they can iterate without holding it.
		synchronized (listeners) {
			return new ArrayList<ListenerRegistration>(listeners);
		}
	}

	private void refreshSettings() {
		getSettings().refreshModel();
	}
}
