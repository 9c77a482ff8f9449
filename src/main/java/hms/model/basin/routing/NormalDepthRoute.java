/*
 * Routes a reach's inflow through a chain of equal subreaches using storage-indication tables
 * built from the channel element's tabulated properties. finishRoute must run first: it sizes the
 * subreach count, fills the depth-indexed tables and builds the linear interpolants. routeFlow
 * then seeds the per-subreach outflow and loss arrays from saved block values, a specified outflow
 * or the inflow. computeStorageAt completes a start that was deferred to the first inflow.
 * prepareModel then advances those arrays one time step at a time, from upstream to downstream.
 * parseBlock fills the saved-state arrays that routeFlow reads, and resetState writes the tables
 * built by finishRoute to the project DSS file.
 */
package hms.model.basin.routing;

import hec.heclib.dss.DSSPathname;
import hec.heclib.dss.DssDataType;
import hec.heclib.dss.HecDataConversion;
import hec.heclib.dss.HecPairedData;
import hec.heclib.util.HecDouble;
import hec.io.PairedDataContainer;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ParameterValue;
import hms.UnitDimension;
import hms.model.ModelException2;
import hms.model.ModelParameter;
import hms.model.Parameter;
import hms.model.ParameterOwner;
import hms.model.TimeStep;
import hms.model.basin.BasinModel;
import hms.model.basin.RouteMethod;
import hms.model.basin.channelloss.BasinFlag;
import hms.model.basin.channelloss.ReachFlowEvent;
import hms.model.data.DataSource2;
import hms.model.data.FlowSeries;
import hms.model.data.HmsTimeSeries;
import hms.model.data.SeriesKind;
import hms.model.data.SeriesType;
import hms.model.data.SimulationTimeSeries;
import hms.model.data.UnitConversion;
import hms.model.data.DataUtil;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.math3.analysis.UnivariateFunction;
import org.apache.commons.math3.analysis.interpolation.LinearInterpolator;
import org.apache.commons.math3.analysis.interpolation.UnivariateInterpolator;
import org.apache.commons.math3.analysis.polynomials.PolynomialSplineFunction;
import org.apache.commons.math3.analysis.solvers.BrentSolver;
import org.apache.commons.math3.exception.NoBracketingException;
import org.apache.commons.math3.exception.NumberIsTooLargeException;
import org.apache.commons.math3.exception.OutOfRangeException;

public class NormalDepthRoute extends Route {
	/** 
	 * Logger. 
	 */
	private static final Logger logger = Logger.getLogger(NormalDepthRoute.class.getName());
	/**
	 * Default limits for the invert elevation, 0 to 20000, in metres or feet; the constructor and
	 * createParameter make per-route copies of it.
	 */
	private static final ModelParameter invertElevDefault =
			new ModelParameter(ParamKind.INVERT_ELEV, new ParameterValue(0d, 20000d, 4,
					UnitDimension.LENGTH_MEDIUM, "M", "FT"));
	/**
	 * Default limits for the index flow.
	 */
	private static final ModelParameter indexFlowDefault =
			new ModelParameter(ParamKind.INDEX_FLOW, new ParameterValue(0.0d, 200000.0d, 4,
					UnitDimension.VOLUME_SMALL, "M3/S", "CFS"));
	/**
	 * Default limits for the initial outflow.
	 */
	private static final ModelParameter initialOutflowDefault =
			new ModelParameter(ParamKind.INITIAL_OUTFLOW, new ParameterValue(0.0d, 200000.0d, 4,
					UnitDimension.VOLUME_SMALL, "M3/S", "CFS"));
	/**
	 * Templates that createParameter searches by type name, in the order index flow, invert
	 * elevation, initial outflow.
	 */
	private static final List<Parameter<?> > parameters = new ArrayList<>();
	static {
		parameters.add(indexFlowDefault);
		parameters.add(invertElevDefault);
		parameters.add(initialOutflowDefault);
	}
	private final ModelParameter invertElev;
	private final ModelParameter indexFlow;

	/**
	 * Bounds of 2 to 20, set to 20 by the constructor; notifyChannelTypeChanged returns this live
	 * object, which the copy constructor wraps in a new ParameterValue.
	 */
	private final ParameterValue ratioRange;
	/**
	 * Rows in each depth-indexed table built by finishRoute; fixed at 50 for every instance.
	 */
	private final int ordinateCount;
	/**
	 * Set by finishRoute from the travel time at the index flow; getIterationCount reports one
	 * more than this.
	 */
	private int subreachCount;
	/**
	 * Depth ordinates, which are the shared x values of the three interpolants; the outflows table
	 * holds reach storage per row, not flow.
	 */
	private double[] depths;
	private double[] adjustedFlows;
	private double[] outflows;
	private UnivariateFunction outflowFunction;
	private UnivariateFunction flowFunction;
	private UnivariateFunction storageFunction;
	/**
	 * Per-subreach state of length subreachCount: the outflow and loss of each subreach at the
	 * current time step, updated in place by prepareModel.
	 */
	private double[] subreachOutflows;
	private double[] subreachLosses;
	/**
	 * Saved state read by parseBlock; parseBlock allocates both arrays together with the same
	 * length, and routeFlow copies them only when that length equals subreachCount.
	 */
	private double[] loadedOutflows;
	private double[] loadedLosses;
	/**
	 * False means computeStorageAt must still route the first inflow to fill subreachOutflows
	 * before the first time step.
	 */
	private boolean initialized;
	/**
	 * Set by validate only when the loss method is percolation, from the invert elevation's SI
	 * value; computeOutflow subtracts it from the interpolated flow.
	 */
	private double percolationLoss;
	private SimulationTimeSeries stageSeries;
	private SimulationTimeSeries velocitySeries;
	/**
	 * Creates a new normal depth route.
	 */
	public NormalDepthRoute(BasinModel owner, SimulationTimeSeries stageSeries, SimulationTimeSeries velocitySeries) {
		super(owner, stageSeries, velocitySeries);
		int d = owner.getUnitSystem();
		// element holds the initial outflow, which is set per unit system like the other two
		// parameters.
		element = new ModelParameter(initialOutflowDefault, d);
		indexFlow = new ModelParameter(indexFlowDefault, d);
		invertElev = new ModelParameter(invertElevDefault, d);
		ordinateCount = 50;
		subreachOutflows = null;
		loadedOutflows = null;
		ratioRange = new ParameterValue(2.0d, 20.0d, 0, UnitDimension.NON_DIMENSIONAL, "", "");
		ratioRange.setValue(20.0d, 0);
	}

	/**
	 * Copies another normal depth route.
	 */
	public NormalDepthRoute(NormalDepthRoute source, BasinModel owner, SimulationTimeSeries stageSeries,
							SimulationTimeSeries velocitySeries) {
		super(source, owner, stageSeries, velocitySeries);
		// The outflow arrays are copied element by element so the two routes never share state;
		// losses, tables and subreachCount stay unset until finishRoute or parseBlock runs.
		element = new ModelParameter(source.getElement());
		indexFlow = new ModelParameter(source.getIndexFlow());
		invertElev = new ModelParameter(source.getInvertElev());
		ordinateCount = source.ordinateCount;
		if (source.subreachOutflows != null) {
			subreachOutflows = new double[source.subreachOutflows.length];
			System.arraycopy(source.subreachOutflows, 0, subreachOutflows, 0, source.subreachOutflows.length);
		} else {
			subreachOutflows = null;
		}
		if (source.loadedOutflows != null) {
			loadedOutflows = new double[source.loadedOutflows.length];
			System.arraycopy(source.loadedOutflows, 0, loadedOutflows, 0, source.loadedOutflows.length);
		} else {
			loadedOutflows = null;
		}
		ratioRange = new ParameterValue(source.notifyChannelTypeChanged());
	}

	@Override
	public synchronized void dispose() {
		super.dispose();
	}
	public int findInvertElevIndex(String s) {
		return applyString(getInvertElev(), s);
	}
	public int setInvertElevValue(HecDouble hecDouble) {
		return applyDouble(getInvertElev(), hecDouble);
	}
	public int findIndexFlowIndex(String s) {
		return applyString(getIndexFlow(), s);
	}
	public int setIndexFlowValue(HecDouble hecDouble) {
		return applyDouble(getIndexFlow(), hecDouble);
	}
	/**
	 * Returns the stored object itself, not a copy, so a caller's changes affect this route.
	 */
	public ParameterValue notifyChannelTypeChanged() {
		return ratioRange;
	}
	@Override
	public synchronized void setTimeInterval(int minutes) {
		// Both local parameters get the interval before the base class handles its own.
		getIndexFlow().setTimeInterval(minutes);
		getInvertElev().setTimeInterval(minutes);
		super.setTimeInterval(minutes);
	}

	/** The invert and the index flow are typed in the reach's units too. */
	@Override
	public void setUnitSystem(int unitSystem) {
		super.setUnitSystem(unitSystem);
		invertElev.setUnitSystem(unitSystem);
		indexFlow.setUnitSystem(unitSystem);
	}

	private ModelParameter getInvertElev() {
		return invertElev;
	}
	private ModelParameter getIndexFlow() {
		return indexFlow;
	}
	public ParameterValue getIndexFlowValue() {
		lock.lock();
		// The copy is made under the lock, so callers get a snapshot that later edits cannot
		// change.
		try {
			return new ParameterValue(getIndexFlow().getParameterValue());
		} finally {
			lock.unlock();
		}
	}

	public ParameterValue getInvertElevValue() {
		lock.lock();
		try {
			return new ParameterValue(getInvertElev().getParameterValue());
		} finally {
			lock.unlock();
		}
	}

	@Override
	public RouteMethod getMethod() {
		return RouteMethod.NORMAL_DEPTH;
	}

	public static boolean isSupportedMethod(BasinFlag type) {
		// Accepted loss modes are the none mode, CONSTANT and PERCOLATION; rejectsLoss refuses
		// every other mode.
		boolean supported = Route.isNoneMode(type);
		if (!supported) {
			if (type.equals(BasinFlag.CONSTANT)) {
				supported = true;
			} else if (type.equals(BasinFlag.PERCOLATION))
				supported = true;
		}
		return supported;
	}

	@Override
	public boolean rejectsLoss(BasinFlag type) {
		return (!isSupportedMethod(type));
	}
	@Override
	public int validate() {
		// Adds its own checks to the base count; each failed check reports one message and adds
		// one to the returned total.
		int errorCount = super.validate();
		Object[] p = new Object[1];
		p[0] = getBasin().getName();
		BasinElement be = getChannel();
		// The null test comes first, so getShape is never called on a missing channel.
		if (be == null || be.getShape().equals(ChannelShape.UNKNOWN)) {
				reportError(45800, p, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				errorCount++;			
		}
		ParameterValue pv = getIndexFlow().getParameterValue();
		// An undefined index flow and a defined one that carries an error code are reported with
		// different messages.
		if (!pv.isDefined()) {
				reportError(45801, p, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				errorCount++;
		} else if (pv.getErrorCode() != 0){
			reportError(45802, p, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			errorCount++;
		}
		ReachFlowEvent rfe = getBasin().getReachFlowEvent();
		// The invert elevation is checked only under percolation loss; when it is valid,
		// percolationLoss is also set as a side effect.
		if( rfe.getLossMethod().equals(BasinFlag.PERCOLATION) ) {
			pv = getInvertElev().getParameterValue();
			if (!pv.isDefined()) {
				reportError(45803, p, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				errorCount++;
			} else if (pv.getErrorCode() != 0){
				reportError(45804, p, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				errorCount++;
			} else
				percolationLoss = pv.getSiValue().value();
		}
		return errorCount;
	}
	
	@Override
	public void finishRoute() {
		super.finishRoute();
		getStageSeries().setOutputUnitSystem(getUnitSystem());
		getStageSeries().setResultsManager(getProject().getResultsManager());
		getVelocitySeries().setOutputUnitSystem(getUnitSystem());
		getVelocitySeries().setResultsManager(getProject().getResultsManager());

		BasinElement ce = getChannel();
		double length = ce.getLength().getSiValue().value();
		double maxFlow = getIndexFlowValue().getSiValue().value();
		// Depth step spanning 1.5 times the index flow over the rows; for example, an index flow
		// of 98 gives 98*1.5/49 = 3, so depths run 0, 3, ..., 147.
		double deltaDepth = maxFlow * 1.5 / (ordinateCount - 1);
		// Interval length in seconds, used with a celerity in metres per second.
		double time = getProject().getIntervalMinutes() * 60;
		// Number of subreaches from the travel time at the index flow
		subreachCount = (int)  Math.ceil(length / (ce.getCelerity(ce.getDepthFromStorage(maxFlow)) * time));
		// Worked case: a length of 10000, a celerity of 2 and a 60-minute interval give
		// ceil(10000/7200) = 2 subreaches.
		subreachOutflows = new double[subreachCount];
		subreachLosses = new double[subreachCount];
		depths = new double[ordinateCount];
		double[] flows = new double[ordinateCount];
		outflows = new double[ordinateCount];
		// Tabulate reach storage and channel values from the channel properties
		for (int i = 0; i < ordinateCount; i++) {
			double area;
			double flow;
			// Row i holds a depth, a value from the channel's getDepthFromStorage at that depth,
			// and that value's flow area times reach length as reach storage.
			double depth = deltaDepth * i;
			flow = ce.getDepthFromStorage(depth);
			area = ce.getFlowArea(flow) * length;
			depths[i] = depth;
			flows[i] = flow;
			outflows[i] = area;	// reach storage
		}
		ParameterValue pv = getInvertElevValue();
		// Offset the values by the invert elevation when it is defined.
		if (pv.isDefined()) {
			// Adds the invert's SI value to every row when it is defined; otherwise the rows are
			// copied unchanged, so adjustedFlows never aliases flows.
			adjustedFlows = Arrays.stream(flows)
					.map(x -> x + pv.getSiValue().value())
					.toArray();
		} else {
			adjustedFlows = new double[flows.length];
			System.arraycopy(flows, 0, adjustedFlows, 0, flows.length);
		}
		// LinearInterpolator needs strictly increasing x values, and the depths rise by deltaDepth
		// only while the index flow is positive.
		UnivariateInterpolator ui = new LinearInterpolator();
			outflowFunction = ui.interpolate(depths, outflows);
			flowFunction = ui.interpolate(depths, adjustedFlows);
			// Reciprocal of the interval in seconds; for example, 15 minutes gives 1/900.
			double secsPerIteration = 1d/(3600*(getProject().getIntervalMinutes()/60d));
			
			// Storage-indication table: storage / segments / dt + 0.5 * flow + 0.5 * loss
			ReachFlowEvent rfe = this.basin.getReachFlowEvent();
			// The subreach count is passed to the loss event before the computeLoss calls below;
			// computeStorageAt sets it again before routing.
			rfe.setTimeStepFactor(subreachCount);
			double[] reachStorage = new double[ordinateCount];
			for (int i = 0; i < ordinateCount; i++) {
				double st = rfe.computeLoss(depths[i]);
				double A = (outflows[i] / subreachCount) * secsPerIteration;
				double tt = 0.5 * depths[i];
				// Worked row: storage 1800, 2 subreaches and a 15-minute interval give 1800/2/900
				// = 1; a depth of 4 adds 2 and a loss of 0.2 adds 0.1, for 3.1.
				reachStorage[i] = A + tt + (0.5 * st);
			}
            // LinearInterpolator returns a PolynomialSplineFunction, which solveStorageDepth
            // depends on when it reads the last knot.
            storageFunction = ui.interpolate(depths, reachStorage);
	}

	@Override
	public int getIterationCount() {
		return subreachCount + 1;
	}

	@Override
	public void setElementEnabled(ModelParameter dp, boolean v) {
		// Only the initial outflow parameter toggles whether the route is enabled; other kinds are
		// ignored.
		if (dp.getKind() instanceof ParamKind) {
			ParamKind pt = ParamKind.class.cast(dp.getKind());
			switch (pt) {
			case INITIAL_OUTFLOW:
				setEnabled(v);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void routeFlow(TimeStep timeStep, boolean flowStarted) {
		// A saved block of another route type cannot seed this method, so the run falls back to a
		// cold start with a warning.
		if (flowStarted && !getRouteType().equals(getMethod())) {
			Object[] p = new Object[2];
			p[0] = getRouteType().getDisplayName();
			p[1] = getBasin().getName();
			reportError(45807, p, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
			flowStarted = false;
		}
		int reaches = this.subreachCount;
		// A warm start also needs saved outflows for exactly subreachCount subreaches; otherwise
		// it falls back to a cold start with a different warning.
		if (flowStarted && getEnabled()) {
			if (loadedOutflows == null) {
				flowStarted = false;
			} else {
				if (loadedOutflows.length != reaches) flowStarted = false;
			}
			if (!flowStarted) {
				Object[] p = new Object[1];
				p[0] = getBasin().getName();
				reportError(45809, p, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
			}
		}
		if (flowStarted && getEnabled()) {
			// parseBlock allocates saved arrays only for a positive count, and that length matched
			// subreachCount above, so reaches - 1 is a valid index here.
			if (loadedOutflows != null) {
				double value;
				if (reaches >= 0) System.arraycopy(loadedOutflows, 0, subreachOutflows, 0, reaches);
				initialized = true;
				value = subreachOutflows[reaches - 1];
				getOutflow().setValue(timeStep, value);
			}
			if (loadedLosses != null) {
				if (reaches >= 0) System.arraycopy(loadedLosses, 0, subreachLosses, 0, reaches);
				initialized = true;
			}
		} else {
			// Cold start: losses begin at zero whichever initial variable is chosen.
			Arrays.fill(subreachLosses, 0.0);
			double in = getInflow().getValue(timeStep);
			switch (getInitialVariable()) {
			// Every subreach starts at the specified flow, which is also the first reach outflow,
			// so no routing is deferred.
			case SPECIFIED_OUTFLOW:
				double initialFlow = getElementValues().getSiValue().value();
				for (int i = 0; i < reaches; i++) {
					subreachOutflows[i] = initialFlow;
				}
				Arrays.fill(subreachLosses, 0.0);
				getOutflow().setValue(timeStep, initialFlow);
				initialized = true;
				break;
			case COMBINED_INFLOW:
				// The outflow equals the inflow for now; initialized stays false so that
				// computeStorageAt routes this inflow into the subreaches.
				initialized = false;
				getOutflow().setValue(timeStep, in);
				break;
			default:
				throw new IllegalArgumentException("Unknown initial variable = "+getInitialVariable().toString());
			}
		}
    }

	@Override
	public double computeStorageAt(TimeStep timeStep) {
		double reachOutflow;
		// Relies on finishRoute having allocated subreachOutflows; the last entry is the reach
		// outflow returned below.
		int reaches = subreachOutflows.length;
		if (!initialized) {
			double inflow = getInflow().getValue(timeStep);
			// Holds the inflow at index 0 followed by one outflow per subreach, which is why the
			// copy below starts at index 1.
			double[] routeOutflow = new double[reaches + 1];
			this.basin.getReachFlowEvent().setTimeStepFactor(reaches);
			computeRoute(timeStep, inflow, routeOutflow, subreachLosses);
			System.arraycopy(routeOutflow, 1, subreachOutflows, 0, reaches);  // routeOutflow[0] is the inflow
			initialized = true;
		}
		ChannelData channelSeries = getChannelData();
		if (channelSeries != null) {
			// The channel profile is built the same way: inflow first, then each subreach outflow
			// in downstream order.
			double[] x = new double[reaches + 1];
			x[0] = getInflow().getValue(timeStep);
			System.arraycopy(subreachOutflows, 0, x, 1, reaches);
			channelSeries.reset(x);
		}
		reachOutflow = subreachOutflows[reaches - 1];
		return reachOutflow;
	}
	private SimulationTimeSeries getStageSeries() {
		// Created on first call, so code should use this getter rather than the field, which may
		// still be null.
		if (stageSeries == null) {
		  	double mult = UnitConversion.getFactor(100, 200);
			stageSeries = new SimulationTimeSeries(DssDataType.INST_VAL, 2,
					new UnitConversion("M", "FT", mult));
			stageSeries.setKind(SeriesKind.STAGE_SIM);
		}
		return stageSeries;
	}
	protected  SimulationTimeSeries getVelocitySeries() {
		// Lazily created like the stage series, but as a FlowSeries.
		if (velocitySeries == null) {
			double mult = UnitConversion.getFactor(100, 200);
			velocitySeries = new FlowSeries(DssDataType.INST_VAL, 2,
					new UnitConversion("M/S", "FT/S", mult));
			velocitySeries.setKind(SeriesKind.FLOW_VELOCITY);
		}
		return velocitySeries;
	}

	@Override
	public void onTextUpdate(String project, String basin, String desc) {
		super.onTextUpdate(project, basin, desc);
		getStageSeries().setPathParts(project, basin, DataUtil.getStageSim(), desc);
		getVelocitySeries().setPathParts(project, basin, DataUtil.getFlowVelocity(), desc);
		// The velocity series (a flow series) takes a window only once named: the stage series' here.
		if (getStageSeries().getStartTime() != null) {
			getVelocitySeries().setTimeWindow(getStageSeries().getStartTime(), getStageSeries().getEndTime(), getStageSeries().getInterval());
		}
	}
	@Override
	public void onTimeWindowUpdate(LocalDateTime startTime, LocalDateTime endTime, int interval) {
		super.onTimeWindowUpdate(startTime, endTime, interval);
		// Both derived series always share the route's time window.
		getStageSeries().setTimeWindow(startTime, endTime, interval);
		getVelocitySeries().setTimeWindow(startTime, endTime, interval);
	}


	@Override
	public List<HmsTimeSeries> getTimeSeries() {
		List<HmsTimeSeries> values = super.getTimeSeries();
		ModelParameter dp = getInvertElev();
		// Stage is exported only when the invert elevation is defined, which matches prepareModel
		// writing stage values only in that case; velocity is always exported.
		if (dp.getParameterValue().isDefined()) {
			HmsTimeSeries s1 = getStageSeries().toTimeSeries();
			s1.setDataState(SeriesType.fromKind(SeriesKind.STAGE_SIM));
			values.add(s1);
		}
		HmsTimeSeries s2 = getVelocitySeries().toTimeSeries();
		s2.setDataState(SeriesType.fromKind(SeriesKind.FLOW_VELOCITY));
		values.add(s2);
		return values;
	}
	@Override
	public void  applyDataSource(DataSource2 data) {
		super.applyDataSource(data);
	}

	/**
	 * Routes the time step through each subreach and records the outflow,
	 * stage and velocity.
	 *
	 * @param timeStep time step
	 */
	@Override
	public void prepareModel(TimeStep timeStep) {
		ChannelData channelData = getChannelData();
		if (channelData != null) {
			channelData.trimToLast();
		}
		double inflow;
		double outflow;
		double nextInflow;
		double nextOutflow = 0.0;
		double iterativeOutflow = 0.0;
		double residual;
		double reachVolume;
		double interEstimate;
		double area;
		int its;
		ReachFlowEvent rfe = getStorageModel();
		// The loss total for this step is stored as 0.0 first, and the loop then adds each
		// subreach's loss to it through accumulate.
		rfe.storeAverage(timeStep, 0.0);
		interEstimate = 0.0001;	// convergence tolerance of the loss iteration
		// The first subreach reads the element's inflow at the start and end of the step; later
		// subreaches are fed from the one above.
		int segments = subreachOutflows.length;
		inflow = getInflow().getValue(timeStep);
		nextInflow = getInflow().getValueAfter(timeStep);
		for (int j = 0; j < segments; j++) {
			if (j > 0) {
				// nextOutflow still holds the upstream subreach's outflow from the previous step,
				// and subreachOutflows[j - 1] now holds its new value, so these form the start and
				// end inflows.
				inflow = nextOutflow;
				nextInflow = subreachOutflows[j - 1];
			}
			nextOutflow = subreachOutflows[j];
			residual = subreachLosses[j];
			try {
				// Throws OutOfRangeException when outflow plus loss exceeds the largest depth
				// ordinate (1.5 times the index flow); that case is reported and stops the run.
				reachVolume = storageFunction.value(nextOutflow + residual);
			} catch (OutOfRangeException e) {
				Object[] op = new Object[1];
				op[0] = this.basin.getName();
				reportError(45808, op, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				throw new ModelException2();
			}
			// Inverse table lookup for current outflow
			double y = reachVolume - nextOutflow - residual + (0.5 * (inflow + nextInflow));
			// Negative indication values are clipped to zero before the inverse lookup.
			if (y < 0.0) y = 0.0;
			try {
				// Finds the depth whose storage-indication value equals y, starting the search
				// from the previous outflow.
				outflow = solveStorageDepth(y, nextOutflow);
			} catch (NoBracketingException noBracketingException) {
				Object[] op = new Object[1];
				op[0] = this.basin.getName();
				reportError(45808, op, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				throw new ModelException2();
			}
			// Loss iteration: the step loss is the mean of the loss at the new inflow and at the
			// current estimate, which is subtracted from the outflow, for up to 25 passes or until
			// the change is at most 0.0001.
			if (outflow < 0.0) outflow = 0.0;
			double z = rfe.computeLoss(nextInflow);
			iterativeOutflow = outflow;
			its = 0;
			double r;
			double storage;
			do {
				its++;
				r = iterativeOutflow;
				storage = 0.5 * (z + rfe.computeLoss(iterativeOutflow));
				iterativeOutflow = Math.max(0.0, (outflow) - storage);
			} while (Math.abs(iterativeOutflow - r) > interEstimate && its < 25);
			// The final loss is accumulated for the step and becomes this subreach's residual on
			// the next step.
			rfe.accumulate(timeStep, storage);
			subreachLosses[j] = storage;
			subreachOutflows[j] = iterativeOutflow;
			// Yields and checks for cancellation once per subreach, so a long reach can be stopped
			// partway through a step.
			Thread.yield();
			if (this.basin.isCanceled()) throw new ModelException2();
		}
		// The last subreach's outflow is the reach outflow at the end of the step; with no
		// subreaches this stays 0.0.
		getOutflow().setValueAfter(timeStep, iterativeOutflow);
		if (getInvertElevValue().isDefined()) {
			// Stage comes from the depth-to-adjusted-value table evaluated at the outflow.
			double x = interpolateFlow(iterativeOutflow);
			getStageSeries().setValueAfter(timeStep, x);
		}
		// Reconstruct velocity  for export to series
		area = getChannel().getCelerity(getChannel().getDepthFromStorage(iterativeOutflow));
		getVelocitySeries().setValueAfter(timeStep, area);
		if (channelData != null) {
			// The profile time is in seconds (60 times the step minutes), with the end-of-step
			// inflow first and then each subreach.
			double[] channelInflows = new double[segments + 1];
			channelInflows[0] = getInflow().getValueAfter(timeStep);
			System.arraycopy(subreachOutflows, 0, channelInflows, 1, segments);
			channelData.addProfile(60 * timeStep.getMinutes(), channelInflows);
		}
	}

	@Override
	public void resetState() {
		super.resetState();
		// Writes both tables built by finishRoute, so it must not run before finishRoute has
		// filled depths, outflows and adjustedFlows.
		getStageSeries().refreshBuffer();
		getVelocitySeries().refreshBuffer();
		writeOutflowTable();
		writeFlowTable();
	}

	@Override
	public double computeOutflow(double storage) {
		double flow;
		double area = 0.0;
		// Worked case: with a storage-table value of 5000 and a net flow of 2.5, the result is
		// 5000/(2.5*1000) = 2; a net flow of zero or less returns 0.
		flow = interpolateFlow(storage) - percolationLoss;
		double depth = outflowFunction.value(storage);
		if (flow > 0.0) {
			area = depth / (flow * 1000);
		}
		return area;
	}

	protected double interpolateFlow(double storage) {
		// Evaluating outside the tabulated depths throws OutOfRangeException.
		return flowFunction.value(storage);

	}
	/**
	 * Copy routing method parameters values from another Route object.
	 *
	 * @param source
	 *            A <code>Route</code> object
	 */
	@Override
	public synchronized void applyDataSource(Route source) {
		// Sources of another method are ignored entirely, including the base-class copy; otherwise
		// the three local parameters are copied before the base values.
		if (source.getMethod().equals(RouteMethod.NORMAL_DEPTH)) {
			final NormalDepthRoute r = (NormalDepthRoute)source;
			setInitialVariable(r.getInitialVariable());
			HecDouble f = r.getElement().getParameterValue().toHecDouble();
			updateValue(f);
			f = r.getIndexFlowValue().toHecDouble();
			setIndexFlowValue(f);
			f = r.getInvertElevValue().toHecDouble();
			setInvertElevValue(f);
			super.applyDataSource(source);
		}
	}

	@Override
	public synchronized void printDetails(PrintWriter sp) {
		super.printDetails(sp);
		getIndexFlow().print(sp);
		getInvertElev().print(sp);
	}

	/**
	 * Method printSummary
	 * 				Writes the number of subreaches and their outflows and losses.
	 * @param sp	Print Writer
	 * @return		error code of the base class, otherwise 0
	 */
	@Override
	public int printSummary(PrintWriter sp) {
		// A base-class error code ends the summary early and is returned unchanged.
		int errorCode = super.printSummary(sp);
		if (errorCode != 0)
			return errorCode;
		int reaches = this.subreachCount;
		if (subreachOutflows != null) {
			// Reaches
			sp.println("    Number Reaches: " + reaches);
			for (int i = 0; i < reaches; i++) {
				sp.println("    Subreach Outflow: " + subreachOutflows[i]);
			}
			for (int i = 0; i < reaches; i++) {
				sp.println("    Subreach Loss: " + subreachLosses[i]);
			}
		} else {
			sp.println("  Number Reaches: 0");
		}
		sp.println("  End Route:");
		return 0;
	}

	/**
	 * Method applyCommands
	 * @param data parsed lines
	 */
	@Override
	public void applyCommands(List<ParsedLine> data) {
		super.applyCommands(data);
		ParameterValue pv = new ParameterValue();
		String name;
		for (ParsedLine parsedLine : data) {
			// Lines the base class already consumed are skipped; each line handled here is marked
			// used.
			if (parsedLine.used)
				continue;
			ParamKind pt = ParamKind.parse(parsedLine.key);
			switch (pt) {
			case INITIAL_OUTFLOW:
				parsedLine.used = true;
				// The same ParameterValue is reused for each initial-outflow line and parsed
				// afresh each time.
				pv.parseValue(parsedLine.value, 2);
				updateValue(pv.toHecDouble());
				break;
			case INVERT_ELEV:
				setInvertElevValue(ModelParameter.parseHecDouble(parsedLine.value));
				parsedLine.used = true;
				break;
			case INDEX_FLOW:
				setIndexFlowValue(ModelParameter.parseHecDouble(parsedLine.value));
				parsedLine.used = true;
				break;
			default:
				break;
			}
			if (parsedLine.used)
				continue;
			name = parsedLine.key;
			// Keys that do not parse as a parameter kind are checked next: InitialFlow sets a
			// specified outflow and its value, and InitialOutflowEqualsInflow chooses combined
			// inflow when its value contains "yes" in any case.
			if (name.equalsIgnoreCase("InitialFlow")) {
				parsedLine.used = true;
				setInitialVariable(VariableType.SPECIFIED_OUTFLOW);
				updateValue(ModelParameter.parseHecDouble(parsedLine.value));
			} else if (name.compareToIgnoreCase("InitialOutflowEqualsInflow") == 0) {
				parsedLine.used = true;
				if (parsedLine.value.toLowerCase().contains("yes")) {
					setInitialVariable(VariableType.COMBINED_INFLOW);
				} else {
					setInitialVariable(VariableType.SPECIFIED_OUTFLOW);
				}
			}
		}
	}

	/**
	 * Parses the saved subreach outflows and losses of the route block.
	 * @param variableName name of variable
	 * @param data parsed lines
	 */
	@Override
	public int parseBlock(String variableName, List<ParsedLine> data) {
		// The route type is always set from the block name; subreach values are read only when it
		// names this method.
		setRouteType(RouteMethod.fromInternalName(variableName));
		if( getRouteType().equals(getMethod())) {
			int reach = 0;
			int i = 0;
			int j = 0;
			for (ParsedLine parsedLine : data) {
				if (parsedLine.used)
					continue;
				if (parsedLine.key.compareToIgnoreCase("NumberReaches") == 0) {
					// Resets both counters; a count of zero or less allocates nothing and leaves
					// reach at that value, so no later value is accepted.
					reach = Integer.parseInt(parsedLine.value);
					if (reach > 0) {
						loadedOutflows = new double[reach];
						loadedLosses = new double[reach];
						i = 0;
						j = i;
					}
					parsedLine.used = true;
				} else if (parsedLine.key.compareToIgnoreCase("SubreachOutflow") == 0) {
					// Values beyond the declared count stay unused; for example, NumberReaches 3
					// followed by four SubreachOutflow lines keeps only the first three, and any
					// that come before NumberReaches are skipped.
					if (i < reach) {
						loadedOutflows[i] = Double.parseDouble(parsedLine.value);
						i++;
						parsedLine.used = true;
					}
				} else if (parsedLine.key.compareToIgnoreCase("SubreachLoss") == 0) {
					if (j < reach) {
						loadedLosses[j] = Double.parseDouble(parsedLine.value);
						j++;
						parsedLine.used = true;
					}
				} else if (parsedLine.key.compareToIgnoreCase("EndRoute") == 0) {
					parsedLine.used = true;
					// Reading stops at EndRoute; lines after it are left for the caller.
					break;
				}
			}
			setModified(true);
			return 0;
		}
		processEndRoute(data);
		return 0;
	}

	@Override
	protected void commitChange(Parameter<?> p) {
		// Iterates over a copy of the listener list, so listeners may register or unregister while
		// being notified.
		super.applyChange(p);
		List<RouteObserver> listeners = copyListeners();
		// The descriptor is cast without a type test, so this handler only works for this route's
		// own parameter kinds.
		ParamKind type = ParamKind.class.cast(p.getDescriptor());
		ParameterValue pv = new ParameterValue(ParameterValue.class.cast(p.getValue()));
		for (RouteObserver l : listeners) {
			// Elevation visitors hear about all three parameters, other observers only about the
			// initial outflow, and all of them receive the same copied value.
			if (l instanceof ElevationVisitor) {
				switch (type) {
				case INITIAL_OUTFLOW:
					ElevationVisitor.class.cast(l).initialOutflowChanged(pv);
					break;
				case INVERT_ELEV:
					ElevationVisitor.class.cast(l).invertElevChanged(pv);
					break;
				case INDEX_FLOW:
					ElevationVisitor.class.cast(l).indexFlowChanged(pv);
					break;
				}
			} else {
				switch (type) {
				case INITIAL_OUTFLOW:
					l.onUpdate(pv);
					break;
				}
			}
		}
	}

	/**
	 *
	 * @param p parameter
	 * @param hecDouble hecDouble
	 * @return Returns number of parameters changed.
	 */
	@Override
	public int setValueFromDouble(Parameter<?> p, HecDouble hecDouble) {
		int changes = 0;
		// Returns 1 for each of the three kinds and 0 when the descriptor is not a ParamKind; any
		// other ParamKind throws.
		if (p.getDescriptor() instanceof ParamKind) {
			ParamKind type = ParamKind.class.cast(p.getDescriptor());
			switch (type) {
			case INITIAL_OUTFLOW:
				updateValue(hecDouble);
				changes++;
				break;
			case INVERT_ELEV:
				setInvertElevValue(hecDouble);
				changes++;
				break;
			case INDEX_FLOW:
				setIndexFlowValue(hecDouble);
				changes++;
				break;
			default:
				throw new IllegalArgumentException("parameter type = "+type);
			}
		}
		return changes;
	}

	@Override
	public ParameterValue getComputedValue(Parameter<?> p) {
		// Returns an empty ParameterValue when the descriptor is not a ParamKind.
		ParameterValue pv = new ParameterValue();
		if (p.getDescriptor() instanceof ParamKind) {
			ParamKind pt = ParamKind.class.cast(p.getDescriptor());
			switch (pt) {
			case INITIAL_OUTFLOW:
				pv = getElementValues();
				break;
			case INVERT_ELEV:
				pv = getInvertElevValue();
				break;
			case INDEX_FLOW:
				pv = getIndexFlowValue();
				break;
			default:
				throw new IllegalArgumentException("parameter type = "+pt);
			}
		}
		return pv;
	}
	@Override
	public ParameterOwner attachTo(ModelParameter p) {
		NormalDepthRoute route = null;
		// Claims every ParamKind parameter; any other parameter gets null.
		if( p.getKind() instanceof ParamKind)
			route = this;
		return route;
	}
	@Override
	public List<ModelParameter> getInputElements() {
		List<ModelParameter> values = new ArrayList<>();
		// The initial outflow is listed only for a specified-outflow start, followed by the
		// channel's output parameters when a channel is set.
		if (getInitialVariable().equals(VariableType.SPECIFIED_OUTFLOW)) values.add(getElement());
		BasinElement target = getChannel();
		if (target != null)
			values.addAll(target.getOutputParameters());
		return values;
	}
	@Override
	public List<ModelParameter> getOutputElements() {
		List<ModelParameter> values = new ArrayList<>();
		if (getInitialVariable().equals(VariableType.SPECIFIED_OUTFLOW)) values.add(getElement());
		BasinElement target = getChannel();
		if (target != null)
			values.addAll(target.getOutputParameters());
		return values;
	}
	@Override
	public List<Parameter<?>> getTargets() {
		List<Parameter<?>> values = new ArrayList();
		// Same shape as the other lists, but it appends the channel's full parameter list.
		if (getInitialVariable().equals(VariableType.SPECIFIED_OUTFLOW)) values.add(getElement());
		BasinElement target = getChannel();
		if (target != null)
			values.addAll(target.getParameterList());
		return values;
	}
	@Override
	public List<ModelParameter> getElements() {
		List<ModelParameter> values = new ArrayList<>();
		// Same shape again, but it appends the channel's default parameters.
		if (getInitialVariable().equals(VariableType.SPECIFIED_OUTFLOW)) values.add(getElement());
		BasinElement target = getChannel();
		if (target != null)
			values.addAll(target.getDefaultParameters());
		return values;
	}

	/**
	 * Method createParameter.
	 *
	 * @param name
	 * @param p
	 * @return Parameter
	 */
	public static Parameter<?> createParameter(String name, int p) {
		// Matches template type names ignoring case and returns a copy set to unit system p; an
		// unknown name throws IllegalArgumentException.
		for (Parameter<?> defaultParameter : parameters) {
			if (defaultParameter.getTypeName().equalsIgnoreCase(name)) {
				if (defaultParameter instanceof ModelParameter)
					return new ModelParameter((ModelParameter) defaultParameter, p);
			}
		}
		throw new IllegalArgumentException(name + " is not a valid NormalDepth parameter");
	}
	/**
	 * Method writeOutflowTable.
	 * Writes the storage table as paired data to the project DSS file.
	 */
	private void writeOutflowTable() {
		// Works on copies so that the unit conversion below never alters the stored tables.
		double[] yOrdinates = new double[outflows.length];
		System.arraycopy(outflows, 0, yOrdinates, 0, outflows.length);
		double[] xOrdinates = new double[this.depths.length];
		System.arraycopy(this.depths, 0, xOrdinates, 0, depths.length);
			if (getUnitSystem() == 2)
				HecDataConversion.convertDoubleUnits(yOrdinates, ordinateCount, 120, 122);
			if (getUnitSystem() == 1) {
				HecDataConversion.convertDoubleUnits(yOrdinates, ordinateCount, 120, 222);
				HecDataConversion.convertDoubleUnits(xOrdinates, ordinateCount, 120, 220);
			}
		PairedDataContainer pd = new PairedDataContainer();
		DSSPathname pn = new DSSPathname();
		pn.setBPart(getBasin().getNameKey());
		pn.setCPart(DataUtil.getStorageOutflowParameter());
		pn.setFPart(getProject().getName());
		pd.fullName = pn.toString();
		pd.numberOrdinates = ordinateCount;
		// Storage values go in as the container's x ordinates and depths as its single curve, the
		// reverse of what the local names suggest.
		pd.xOrdinates = yOrdinates;
		pd.yOrdinates = new double[1][];
		pd.yOrdinates[0] = xOrdinates;
		pd.numberCurves = 1;
		if( getUnitSystem() == 2) {
			pd.xunits = "THOU M3";
			pd.yunits = "M3/S";
		} else {
			pd.xunits = "ACRE-FT";
			pd.yunits = "CFS";
		}
		HecPairedData pairedData = new HecPairedData();
		// Each call writes the record to the project's DSS file at a pathname built from the basin
		// key and project name.
		pairedData.setDSSFileName(getProject().getDssFileName());
		pairedData.setPathname(pn.toString());
		pairedData.setStoreDoubles(true);
		pairedData.write(pd);
	}
	private void writeFlowTable() {
		double[] yOrdinates = new double[adjustedFlows.length];
		System.arraycopy(adjustedFlows, 0, yOrdinates, 0, adjustedFlows.length);
		double[] xOrdinates = new double[this.depths.length];
		System.arraycopy(this.depths, 0, xOrdinates, 0, depths.length);
		// Only unit system 1 converts here; the adjusted values and depths are otherwise stored as
		// computed.
		if (getUnitSystem() == 1) {
			HecDataConversion.convertDoubleUnits(yOrdinates, ordinateCount, 100, 200);
			HecDataConversion.convertDoubleUnits(xOrdinates, ordinateCount, 120, 220);
		}
		PairedDataContainer pd = new PairedDataContainer();
		DSSPathname pn = new DSSPathname();
		pn.setBPart(getBasin().getNameKey());
		pn.setCPart(DataUtil.getElevationFlow());
		pn.setFPart(getProject().getName());
		pd.fullName = pn.toString();
		pd.numberOrdinates = ordinateCount;
		// As in the storage table, the container's x ordinates are the adjusted values and its
		// curve holds the depths.
		pd.xOrdinates = yOrdinates;
		pd.yOrdinates = new double[1][];
		pd.yOrdinates[0] = xOrdinates;
		pd.numberCurves = 1;
		if( getUnitSystem() == 2) {
			pd.xunits = "M";
			pd.yunits = "M3/S";
		} else {
			pd.xunits = "FT";
			pd.yunits = "CFS";
		}
		HecPairedData pairedData = new HecPairedData();
		pairedData.setDSSFileName(getProject().getDssFileName());
		pairedData.setPathname(pn.toString());
		pairedData.setStoreDoubles(true);
		pairedData.write(pd);
	}
	private double solveStorageDepth(double reachOutflow, double guess) {
		double absoluteAccuracy = 1.0e-10;
		double minY = 0.0;
		final BrentSolver solver = new BrentSolver(absoluteAccuracy);
		// Searches from zero to the last knot, the largest tabulated depth.
		double maxDepth = ((PolynomialSplineFunction) storageFunction).getKnots()[((PolynomialSplineFunction) storageFunction).getKnots().length-1];
		double x;
		final double y = reachOutflow;
		double val;
		// BrentSolver needs the start strictly inside the interval, so a zero guess is nudged to
		// 1e-5.
		if(guess > 0.0) {
			val = guess;
		} else val = guess + 1e-5;
		try {
			UnivariateFunction f = point -> storageFunction.value(point) - y;
			// NoBracketingException passes to prepareModel, which reports it; an out-of-order
			// start value is logged and yields a depth of 0.
			x = solver.solve(100, f, minY, maxDepth, val);
		} catch (NumberIsTooLargeException e) {
			logger.log(Level.WARNING, e, e::getMessage);
			x = 0.0;
		}
		return x;
	}

	/**
	 * @return a copy of the initial discharge of the reach.
	 */
	public ParameterValue getInitialDischarge() {
		// Delegates to the base class for the initial outflow.
		return getInitialOutflow();
	}

	/**
	 * @return a copy of the named parameter set to the unit system.
	 */
	public static Parameter<?> getParameter(String name, int unitSystem) {
		// Same as createParameter, including the exception for unknown names.
		return createParameter(name, unitSystem);
	}
}
