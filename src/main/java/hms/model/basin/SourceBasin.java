package hms.model.basin;

import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.model.ModelException2;
import hms.model.Parameter;
import hms.model.ModelParameter;
import hms.model.TimeStep;
import hms.model.basin.flowmethod.AnnualSedimentLoadMethod;
import hms.model.basin.flowmethod.BasinMethod;
import hms.model.basin.flowmethod.ConstantFlowMethod;
import hms.model.basin.flowmethod.FlowGageMethod;
import hms.model.basin.flowmethod.SedimentGageMethod;
import hms.model.basin.flowmethod.ZeroFlowMethod;
import hms.model.basin.flowmethod.ZeroSedimentMethod;
import hms.model.data.PairedDataType;
import hms.model.data.DataSource2;
import hms.model.data.HmsTimeSeries;
import hms.model.data.gage.GageType;
import hms.model.data.summary.SinkResult;
import hms.model.project.ElementType;
import hms.model.project.Project2;
import hms.util.ParsedLine;
import hms.ParameterValue;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A basin element that acts as a source. Its flow is supplied by the selected flow method and, when sediment
 * is enabled, its sediment load by the selected sediment method.
 */
public class SourceBasin extends BasinElement2 {
	private static final Logger LOGGER = Logger.getLogger(BasinElement2.class.getName());

	private hms.model.basin.flowmethod.FlowMethod flowMethod;
	private BasinMethod sedimentMethod;
	// Guards the flow and sediment methods while gage references are attached.
	private final java.util.concurrent.locks.ReentrantLock stateLock = new java.util.concurrent.locks.ReentrantLock();

	/**
	 * This constructor initializes a new instance of SourceBasin with the zero flow method and no sediment method.
	 */
	public SourceBasin(ComponentBuilder builder) {
		super(builder);
		setFlowMethod(FlowMethod.ZERO_FLOW);
		sedimentMethod = null;
	}

	public SourceBasin(BasinModel2 model, SourceBasin source) {
		super(model, source);
		// The copy constructor builds its own method objects from the source's, so the two
		// elements never share a method instance.
		flowMethod = copyFlowMethod(source.flowMethod);
		sedimentMethod = copySedimentMethod(source.sedimentMethod);
	}

	@Override
	public void dispose() {
		if (flowMethod != null) flowMethod.dispose();
		flowMethod = null;
		if (sedimentMethod != null) sedimentMethod.dispose();
		sedimentMethod = null;
		super.dispose();
	}

	/**
	 * This method accepts the reference of the FlowMethod to apply to the SourceBasin type components of the basin model.
	 * @param type the FlowMethod type to set as the current one.
	 */
	private synchronized hms.model.basin.flowmethod.FlowMethod setFlowMethod(FlowMethod type) {
		// Selecting the type already in use returns the existing method untouched, so its settings
		// are kept and no change is announced.
		if (flowMethod != null) {
			if (flowMethod.getType().equals(type)) {
				return flowMethod;
			}
		}
		final hms.model.basin.flowmethod.FlowMethod previous = flowMethod;
		// Switching replaces the method object, so the old one's settings are carried over through
		// copyFrom and only then disposed. Any other type, including UNSPECIFIED when no method
		// existed yet, leaves the field unchanged.
		if (type.equals(FlowMethod.CONSTANT_FLOW)) flowMethod = new ConstantFlowMethod(this);
		else if (type.equals(FlowMethod.GAGE_FLOW)) flowMethod = new FlowGageMethod(this);
		else if (type.equals(FlowMethod.UNSPECIFIED) || type.equals(FlowMethod.ZERO_FLOW)) flowMethod = new ZeroFlowMethod(this);
		if (previous != null) {
			flowMethod.copyFrom(previous);
			previous.dispose();
		}
		notifyFlowMethodChange();
		return flowMethod;
	}

	/**
	 * Creates a deep copy of the specified hms.model.basin.flowmethod.FlowMethod for this source element.
	 * @param source The flow method to copy to this element.
	 * @return The deep copy of the specified source flow method.
	 */
	private synchronized hms.model.basin.flowmethod.FlowMethod copyFlowMethod(hms.model.basin.flowmethod.FlowMethod source) {
		// Any method already held is disposed before the copy is made. A source of type
		// UNSPECIFIED leaves this element with no flow method.
		if (flowMethod != null) {
			flowMethod.dispose();
			flowMethod = null;
		}
		FlowMethod type = source.getType();
		if (type.equals(FlowMethod.CONSTANT_FLOW)) flowMethod = new ConstantFlowMethod((ConstantFlowMethod) source, this);
		else if (type.equals(FlowMethod.GAGE_FLOW)) flowMethod = new FlowGageMethod((FlowGageMethod) source, this);
		else if (type.equals(FlowMethod.ZERO_FLOW)) flowMethod = new ZeroFlowMethod(source, this);
		else flowMethod = null;
		return flowMethod;
	}

	/**
	 * This method accepts the reference of the SedimentMethod to apply to the SourceBasin
	 * type components of the basin model.
	 * @param type the SedimentMethod type to set as the current one.
	 */
	private synchronized BasinMethod setSedimentMethod(SedimentMethod type) {
		if (sedimentMethod != null) {
			if (sedimentMethod.getMethodType().equals(type)) {
				return sedimentMethod;
			}
		}
		final BasinMethod previous = sedimentMethod;
		// As with flow methods, the previous sediment method's settings are copied across before
		// it is disposed.
		if (type.equals(SedimentMethod.ANNUAL_LOAD)) sedimentMethod = new AnnualSedimentLoadMethod(this);
		else if (type.equals(SedimentMethod.GAGE_SEDIMENT)) sedimentMethod = new SedimentGageMethod(this);
		else if (type.equals(SedimentMethod.UNSPECIFIED) || type.equals(SedimentMethod.ZERO)) sedimentMethod = new ZeroSedimentMethod(this);
		if (previous != null) {
			sedimentMethod.copyFrom(previous);
			previous.dispose();
		}
		notifySedimentMethodChange();
		return sedimentMethod;
	}

	/**
	 * Listeners are notified even when no method was held, and they receive UNSPECIFIED.
	 */
	private synchronized void clearSedimentMethod() {
		if (sedimentMethod != null) {
			sedimentMethod.dispose();
			sedimentMethod = null;
		}
		notifySedimentMethodChange();
	}

	/**
	 * Creates a deep copy of the specified BasinMethod for this source element.
	 * @param source The sediment method to copy to this element.
	 * @return The deep copy of the specified source sediment method.
	 */
	private synchronized BasinMethod copySedimentMethod(BasinMethod source) {
		if (sedimentMethod != null) {
			sedimentMethod.dispose();
			sedimentMethod = null;
		}
		// A null source sediment method is allowed and leaves this element with no sediment
		// method.
		if (source != null) {
			SedimentMethod type = source.getMethodType();
			if (type.equals(SedimentMethod.ANNUAL_LOAD)) sedimentMethod = new AnnualSedimentLoadMethod((AnnualSedimentLoadMethod) source, this);
			else if (type.equals(SedimentMethod.GAGE_SEDIMENT)) sedimentMethod = new SedimentGageMethod((SedimentGageMethod) source, this);
			else if (type.equals(SedimentMethod.ZERO)) sedimentMethod = new ZeroSedimentMethod((ZeroSedimentMethod) source, this);
			else sedimentMethod = null;
		}
		return sedimentMethod;
	}

	@Override
	protected void updateSediment() {
		super.updateSediment();
		if (hasSediment()) {
			if (sedimentMethod == null) {
				setSedimentMethod(SedimentMethod.ZERO);
			}
		}
		else {
			clearSedimentMethod();
		}
	}

	public synchronized hms.model.basin.flowmethod.FlowMethod getFlowMethod() {
		return flowMethod;
	}

	public synchronized hms.model.basin.flowmethod.FlowMethod selectFlowMethod(FlowMethod type) {
		setFlowMethod(type);
		return flowMethod;
	}

	public synchronized BasinMethod getSedimentMethod() {
		return sedimentMethod;
	}

	public synchronized BasinMethod selectSedimentMethod(SedimentMethod type) {
		setSedimentMethod(type);
		return sedimentMethod;
	}

	/**
	 * This method forwards the flow rate to the current flow method, if there is one.
	 * @param rate The flow rate to be used for this FlowMethod, if appropriate.
	 */
	public void setFlowRate(double rate) {
		hms.model.basin.flowmethod.FlowMethod method = getFlowMethod();
		if (method != null) method.setFactor(rate);
	}

	public synchronized void setGageFlowFlag(boolean flag) {
		final hms.model.basin.flowmethod.FlowMethod method = getFlowMethod();
		if (method != null && method.getType().equals(FlowMethod.GAGE_FLOW)) {
			((FlowGageMethod) method).setMissingAllowed(flag);
		}
	}

	/** The flow and sediment methods' values are typed in the source's units, so they take its unit system with it. */
	@Override
	public synchronized void setUnitSystem(int unitSystem) {
		hms.model.basin.flowmethod.FlowMethod method = getFlowMethod();
		if (method != null) method.setCount(unitSystem);
		BasinMethod sediment = getSedimentMethod();
		if (sediment != null) sediment.setStep(unitSystem);
		super.setUnitSystem(unitSystem);
	}

	/**
	 * This method returns an enumeration member that represents the element type.
	 */
	@Override
	public ElementType getElementType() {
		return ElementType.SOURCE;
	}

	public synchronized FlowMethod getFlowMethodType() {
		if (flowMethod != null) return flowMethod.getType();
		return FlowMethod.UNSPECIFIED;
	}

	/**
	 * This method is called to validate the element. A flow method other than <i>UNSPECIFIED</i> is required, and when
	 * sediment is enabled a sediment method other than <i>UNSPECIFIED</i> is required as well. Missing methods are reported
	 * as errors; otherwise the validation is passed to the methods. The error count is stored and returned.
	 */
	@Override
	public int validate() {
		int errors = super.validate();
		Object[] args = new Object[1];
		args[0] = getName();
		hms.model.basin.flowmethod.FlowMethod method = getFlowMethod();
		if (method == null || method.getType().equals(FlowMethod.UNSPECIFIED)) {
			reportError(42168, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			++errors;
		}
		else {
			errors += method.validate();
		}
		if (hasSediment()) {
			BasinMethod sediment = getSedimentMethod();
			if (sediment == null || sediment.getMethodType().equals(SedimentMethod.UNSPECIFIED)) {
				reportError(42172, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				++errors;
			}
			else {
				errors += sediment.routeFlow(this);
			}
		}
		errorCount = errors;
		return errors;
	}

	/**
	 * This method is called to initialize each of the model components.
	 */
	@Override
	public void initializeElement() {
		// The stage sink is created before the superclass initializes. initialize assumes a flow
		// method exists and throws if there is none.
		Project2 project = getRun();
		seriesSet = new SinkResult(this, project.getRunStart(), project.getInterval());
		super.initializeElement();
		getFlowMethod().reset();
		if (hasSediment()) {
			// A sediment method is created on demand so that an element with sediment enabled
			// always has one to initialize.
			if (getSedimentMethod() == null) {
				selectSedimentMethod(SedimentMethod.ZERO);
			}
			getSedimentMethod().onStart();
		}
	}

	@Override
	public void onTimeStep(TimeStep step) {}

	@Override
	public void updateParameter(ModelParameter parameter, boolean real) {}

	/**
	 * Computes the flow for a single time step using the flow method and records it in the stage recorder and the
	 * result series.
	 * @return 0 on success, -1 if the wait for the compute semaphore was interrupted.
	 */
	@Override
	public int computeFlow(TimeStep step, boolean withChange) {
		// Holding the semaphore serializes computes of this element, and the finally block
		// releases it even on an early return. If acquire is interrupted, nothing is released.
		boolean acquired = false;
		try {
			computeSemaphore.acquire();
			acquired = true;
			int result = 0;
			if (isInflowComputed()) return result;
			// Repeated computes (count above 1) set the controller flag and narrow the result
			// series to the current time window.
			if (getRun().getRunCount() > 1) {
				getOutflowSeries().setDirty(true);
				getResults().setRegulated(isRegulatedFlag());
			}
			else {
				getOutflowSeries().setDirty(false);
			}
			// The flow is applied before it is computed. The stage recorder receives the value
			// before the flow state is updated.
			applyFlow(step);
			double flow = getFlowMethod().computeFlow(step);
			getOutflowSeries().setValue(step, flow);
			super.invalidate();
			setLastResult(flow);
			setInflowComputed(true);
			// A missing result series is only logged, so the compute still succeeds.
			try {
				getResults().addOutflow(flow, isRegulated());
			} catch (NullPointerException ex) {
				LOGGER.log(Level.WARNING, ex, ex::getMessage);
			}
			if (computeListener != null) computeListener.stepComputed(step);
			return result;
		} catch (InterruptedException ex) {
			LOGGER.log(Level.WARNING, ex, ex::getMessage);
			return -1;
		} finally {
			if (acquired) computeSemaphore.release();
		}
	}

	@Override
	public void setGageReferences(DataSource2 source) {
		stateLock.lock();
		try {
			super.setGageReferences(source);
			hms.model.basin.flowmethod.FlowMethod method = getFlowMethod();
			if (method != null) method.linkDataSet(source);
			BasinMethod sediment = getSedimentMethod();
			if (sediment != null) sediment.applyData(source);
		} finally {
			stateLock.unlock();
		}
	}

	public void applyFlow(TimeStep step) {
		getFlowMethod().applyFlow(step);
	}

	/**
	 * Computes the flow and, when sediment is enabled and the flow did not fail, the sediment for the period.
	 * Nothing is computed if the period has already been computed.
	 */
	@Override
	public BasinDataType compute(TimeStep step) {
		boolean acquired = false;
		try {
			routingSemaphore.acquire();
			acquired = true;
			BasinDataType status = getComputeStatus();
			if (status == BasinDataType.COMPUTED_NO_CHANGE || status == BasinDataType.PERIOD_COMPUTED) {
				return status;
			}
			BasinDataType result = computeInternal(step);
			if (hasSediment() && BasinDataType.FAILED != result) {
				result = computeSource(step);
			}
			return result;
		} catch (InterruptedException ex) {
			LOGGER.log(Level.WARNING, ex, ex::getMessage);
			return BasinDataType.FAILED;
		} finally {
			if (acquired) routingSemaphore.release();
		}
	}

	/**
	 * Computes the flow for the period with the flow method and records the result.
	 */
	@Override
	BasinDataType computeInternal(TimeStep step) {
		hms.model.basin.flowmethod.FlowMethod method = getFlowMethod();
		// The method gives the flow at a step's start time, so the step's own flow (at its end) is
		// the next step's; the run's first step also stores the flow at its start. Each call marks
		// the period as PERIOD_COMPUTED.
		if (isRunStart(step)) {
			getOutflowSeries().setValue(step, method.computeFlow(step));
		}
		double flow = method.computeFlow(step.next());
		getOutflowSeries().setValueAfter(step, flow);
		try {
			// The statistics count from the run start: the first period also adds the flow at its start.
			if (isRunStart(step)) {
				getResults().addOutflow(getOutflowSeries().getValue(step), isRegulated());
			}
			getResults().addOutflow(flow, isRegulated());
		} catch (NullPointerException ex) {
			LOGGER.log(Level.WARNING, ex, ex::getMessage);
		}
		if (computeListener != null) computeListener.periodComputed(step);
		BasinDataType status = BasinDataType.PERIOD_COMPUTED;
		setComputeStatus(status);
		return status;
	}

	public BasinDataType computeSource(TimeStep step) {
		// Sediment is computed only when the previous status shows this period was not yet
		// computed.
		BasinDataType status = getSedimentState();
		if (BasinDataType.COMPUTED_NO_CHANGE == status || BasinDataType.PERIOD_COMPUTED == status) {
			return status;
		}
		return computeSedimentPeriod(step);
	}

	/**
	 * Computes the sediment for the period with the sediment method; throws if the sediment method fails.
	 */
	private BasinDataType computeSedimentPeriod(TimeStep step) {
		// A negative result from the sediment method aborts the compute with a ModelException2
		// rather than returning a status.
		if (getSedimentMethod().routeSediment(step) < 0) {
			throw new ModelException2();
		}
		if (getSedimentSeriesSafe() != null) updateFromRunSediment(step);
		if (getSedimentVolumeSeriesSafe() != null) updateFromRunSedimentVolume(step);
		BasinDataType status = BasinDataType.PERIOD_COMPUTED;
		setSedimentState(status);
		return status;
	}

	/**
	 * Prepares the flow method, the flow controller and, when sediment is enabled, the sediment method before a
	 * compute, then marks the element as used and basin computed.
	 */
	@Override
	protected void runPostProcessing() {
		// The flow method and sediment method are prepared before the superclass prepares, and the
		// element ends in the BASIN_COMPUTED state.
		getFlowMethod().finish();
		getOutflowSeries().refreshBuffer();
		if (hasSediment()) {
			getSedimentMethod().refreshData();
		}
		super.runPostProcessing();
		setComputeFlag(true);
		setComputeStatus(BasinDataType.BASIN_COMPUTED);
	}

	@Override
	public List<HmsTimeSeries> collectTimeSeries() {
		List<HmsTimeSeries> list = super.collectTimeSeries();
		if (hasSediment() && getSedimentMethod() != null) {
			list.addAll(getSedimentMethod().getTimeSeries());
		}
		return list;
	}

	@Override
	public void setPathParts(String key, String value) {
		super.setPathParts(key, value);
		if (hasSediment() && getSedimentMethod() != null) {
			getSedimentMethod().applyText(key, getElementName(), value);
		}
	}

	@Override
	public void updateTimeWindow(LocalDateTime startTime, LocalDateTime endTime, int futureTime) {
		super.updateTimeWindow(startTime, endTime, futureTime);
		if (hasSediment() && getSedimentMethod() != null) {
			getSedimentMethod().setRange(startTime, endTime, futureTime);
		}
	}

	/**
	 * This method is used to assign a source element to this instance. It calls the BasinElement2 assign method,
	 * then copies the FlowMethod and the SedimentMethod with all of their series and properties. Components that
	 * are not sources are ignored.
	 * @param component
	 * @return 0 to indicate no failure.
	 */
	@Override
	public synchronized int copyFrom(BasinElement2 component) {
		// The superclass fields are copied first. The flow and sediment methods then follow the
		// source's: they are created or switched by type and copied, or disposed when the source
		// has none.
		if (component.getType().equals(ElementType.SOURCE)) {
			super.copyFrom(component);
			SourceBasin source = (SourceBasin) component;
			if (source.flowMethod != null) {
				setFlowMethod(source.getFlowMethodType());
				if (flowMethod != null) flowMethod.copyFrom(source.getFlowMethod());
			}
			else if (flowMethod != null) {
				flowMethod.dispose();
				flowMethod = null;
			}
			if (source.sedimentMethod != null) {
				setSedimentMethod(source.getSedimentMethod().getMethodType());
				if (sedimentMethod != null) sedimentMethod.copyFrom(source.getSedimentMethod());
			}
			else if (sedimentMethod != null) {
				sedimentMethod.dispose();
				sedimentMethod = null;
			}
		}
		return 0;
	}

	/**
	 * Reads the source element properties from the parsed lines, marking each handled line as used. This
	 * handles the flow and sediment methods, the constant value, the flow gage, the area and the flow ratio.
	 * @param lines
	 */
	public void parseProperties(List<ParsedLine> lines) {
		ParameterValue value = new ParameterValue();
		// The ratio is held back until every line has been read, because it must be applied to
		// whichever flow method ends up selected.
		String ratio = "";
		for (ParsedLine pl : lines) {
			if (!pl.used) {
				if (pl.key.equalsIgnoreCase("FlowMethod")) {
					pl.used = true;
					// The selected method parses the same line list, so it can mark and consume
					// its own keys before this loop reaches them.
					selectFlowMethod(FlowMethod.valueOf(pl.value)).readProperties(lines);
				}
				else if (pl.key.equalsIgnoreCase("SedimentMethod")) {
					pl.used = true;
					selectSedimentMethod(SedimentMethod.valueOf(pl.value)).readRecords(lines);
				}
				else if (pl.key.equalsIgnoreCase("WaterQuality")) {
					pl.used = true;
				}
				else if (pl.key.compareToIgnoreCase("ConstantValue") == 0) {
					pl.used = true;
					value.setValue(pl.value, 2);
					((ConstantFlowMethod) setFlowMethod(FlowMethod.CONSTANT_FLOW)).setFlowParam(value.getValue());
				}
				else if (pl.key.compareToIgnoreCase("FlowRatio") == 0) {
					ratio = pl.value;
					pl.used = true;
				}
				else if (pl.key.compareToIgnoreCase("FlowGage") == 0) {
					pl.used = true;
					((FlowGageMethod) setFlowMethod(FlowMethod.GAGE_FLOW)).setGageName(pl.value);
				}
				else if (pl.key.compareToIgnoreCase("Area") == 0) {
					value.setValue(pl.value, 2);
					setFlowRate(value.getDouble());
					pl.used = true;
				}
			}
		}
		// Applying a ratio also enables the outputs. This assumes a flow method exists at this
		// point.
		if (ratio.length() > 0) {
			getModel().setFlowRatioEnabled(true);
			value.setValue(ratio, 2);
			getFlowMethod().setRatio(value.getValue());
		}
	}

	@Override
	public synchronized void print(PrintWriter writer) {
		super.print(writer);
		writer.println();
		if (flowMethod != null) flowMethod.writeSummary(writer);
		// A sediment method is written only while sediment is enabled, even if a method is still
		// held.
		if (sedimentMethod != null && hasSediment()) {
			writer.println();
			sedimentMethod.writeSummary(writer);
		}
	}

	@Override
	public int writeHeader(PrintWriter writer) {
		return 0;
	}

	@Override
	public int writeElement(List<ParsedLine> lines) {
		return 0;
	}

	public void invalidate() {
		markStale();
	}

	public void reset() {
		markStale();
	}

	private void notifyFlowMethodChange() {
		markStale();
		List<Object> adapters;
		// Listeners are copied under their lock, so callbacks run without holding it and may
		// change the list safely. This assumes flowMethod is not null.
		synchronized (listeners) {
			adapters = new ArrayList<>(listeners);
		}
		adapters.stream().filter(ComponentEventAdapter.class::isInstance).map(ComponentEventAdapter.class::cast).forEach(adapter -> adapter.flowMethodSelected(flowMethod.getType()));
		adapters.stream().filter(MethodChangeListener.class::isInstance).map(MethodChangeListener.class::cast).forEach(changeListener -> changeListener.onFlowMethodChanged(flowMethod.getType()));
	}

	private void notifySedimentMethodChange() {
		markStale();
		List<Object> adapters;
		synchronized (listeners) {
			adapters = new ArrayList<>(listeners);
		}
		SedimentMethod type = sedimentMethod != null ? sedimentMethod.getMethodType() : SedimentMethod.UNSPECIFIED;
		adapters.stream().filter(ComponentEventAdapter.class::isInstance).map(ComponentEventAdapter.class::cast).forEach(adapter -> adapter.sedimentMethodSelected(type));
		adapters.stream().filter(MethodChangeListener.class::isInstance).map(MethodChangeListener.class::cast).forEach(changeListener -> changeListener.onSedimentMethodChanged(type));
	}

	@Override
	public int renameGage(String key, String name, GageType type) {
		int count = super.renameGage(key, name, type);
		hms.model.basin.flowmethod.FlowMethod method = getFlowMethod();
		if (method != null) count += method.countReferences(key, name, type);
		BasinMethod sedimentMethod = getSedimentMethod();
		if (sedimentMethod != null) count += sedimentMethod.computeValue(key, name, type);
		return count;
	}

	@Override
	public int removeGage(String key, GageType type) {
		int count = super.removeGage(key, type);
		hms.model.basin.flowmethod.FlowMethod method = getFlowMethod();
		if (method != null) count += method.countReferences(key, type);
		BasinMethod sedimentMethod = getSedimentMethod();
		if (sedimentMethod != null) count += sedimentMethod.computeValueFor(key, type);
		return count;
	}

	@Override
	public int renamePairedData(String key, String name, PairedDataType type) {
		int count = super.renamePairedData(key, name, type);
		hms.model.basin.flowmethod.FlowMethod method = getFlowMethod();
		if (method != null) count += method.countReferences(key, name, type);
		BasinMethod sedimentMethod = getSedimentMethod();
		if (sedimentMethod != null) count += sedimentMethod.sumValues(key, name, type);
		return count;
	}

	@Override
	public int removePairedData(String key, PairedDataType type) {
		int count = super.removePairedData(key, type);
		hms.model.basin.flowmethod.FlowMethod method = getFlowMethod();
		if (method != null) count += method.countReferences(key, type);
		BasinMethod sedimentMethod = getSedimentMethod();
		if (sedimentMethod != null) count += sedimentMethod.sumValuesFor(key, type);
		return count;
	}

	@Override
	public int setParameterValue(Parameter<?> param, HecDouble value) {
		return 0;
	}

	@Override
	public ParameterValue getParameterValue(Parameter<?> param) {
		return new ParameterValue();
	}
}
