package hms.model.basin;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonUnwrapped;

import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ParameterBounds;
import hms.ParameterValue;
import hms.model.BasinEditorBase;
import hms.model.MethodCategory;
import hms.model.ModelMethod;
import hms.model.ModelParameter;
import hms.model.Parameter;
import hms.model.ParameterOwner;
import hms.model.TimeStep;
import hms.model.basin.channelloss.BasinFlag;
import hms.model.basin.channelloss.ConstantChannelLoss;
import hms.model.basin.channelloss.NoneChannelLoss;
import hms.model.basin.channelloss.PercolationChannelLoss;
import hms.model.basin.channelloss.ReachFlowEvent;
import hms.model.basin.routing.BasinElement;
import hms.model.basin.routing.ChannelData;
import hms.model.basin.routing.ChannelShape;
import hms.model.basin.routing.EndRoute;
import hms.model.basin.routing.KWaveOwner;
import hms.model.basin.routing.LagAndKRoute;
import hms.model.basin.routing.LagRoute;
import hms.model.basin.routing.ModifiedPulsReach;
import hms.model.basin.routing.MuskingumCungeRoute;
import hms.model.basin.routing.MuskingumRoute;
import hms.model.basin.routing.NormalDepthRoute;
import hms.model.basin.routing.Route;
import hms.model.basin.routing.SectionedContinuityRoute;
import hms.model.basin.routing.StraddleStaggerRoute;
import hms.model.basin.routing.SubreachCalculator;
import hms.model.basin.sediment.SedimentInflowSeries;
import hms.model.basin.sediment.DepositionContext;
import hms.model.basin.sediment.ValueArray;
import hms.model.basin.sediment.DivertedSedimentSeries;
import hms.model.basin.sediment.SedimentMethod;
import hms.model.basin.sediment.SedimentRouter;
import hms.model.data.DataSource2;
import hms.model.data.PairedDataType;
import hms.model.data.HmsTimeSeries;
import hms.model.data.SeriesKind;
import hms.model.data.SeriesType;
import hms.model.data.SimulationTimeSeries;
import hms.model.data.gage.GageType;
import hms.model.data.summary.ChannelLossResult;
import hms.model.project.ElementType;
import hms.model.project.Project2;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Computes the outflow from a river reach.
 * 
 */

public class BasinModel extends ComputedBasin {
	private static final Logger LOG = Logger.getLogger(BasinModel.class.getName());

	/** The routing sub model for the element */
	private Route route = null;
	@JsonUnwrapped
	private ReachFlowEvent loss;
	private boolean sedimentEnabled;
	private DepositionContext sediment;

	/**
	 * Create a reach element.
	 * 
	 */

	public BasinModel(ComponentBuilder builder) {
		super(builder);
		// A new reach takes the program's default routing method, as a new subbasin takes its methods.
		setRouteMethod(builder.dataSet.getDefaultRouteMethod());
		setIndex(builder.dataSet.getDefaultInterval());
		// A new reach always starts with the NONE loss model, so getLoss() is not null after
		// construction.
		createLoss(BasinFlag.NONE);
		sedimentEnabled = false;
		if (hasSediment()) {
			ensureSediment();
		} else {
			sediment = null;
		}

	}

	public BasinModel(BasinModel2 model, BasinModel other) {
		super(model, other);
		// Route and loss are rebuilt as copies bound to this element and its own series. The
		// sediment context is copied with this element as its owner.
		replaceRoute(other.route);
		replaceLoss(other.loss);
		sedimentEnabled = other.sedimentEnabled;
		if (other.sediment == null) {
			sediment = null;
		} else {
			sediment = new DepositionContext(other.sediment, this);
		}
	}

	/**
	 * Release any dynamic resources.
	 */

	@Override
	public void reset() {
		// Each sub model is disposed and cleared before the parent reset, so none of them outlives
		// the series the parent releases.
		if (route != null) {
			route.dispose();
			route = null;
		}

		if (loss != null) {
			loss.dispose();
			loss = null;
		}

		if (sediment != null) {
			sediment.dispose();
			sediment = null;
		}

		super.reset();
	}

	/**
	 * Test if routing computations available.
	 * 
	 * @return True if computed flows are available.
	 */

	@Override
	public boolean isReady() {
		return super.isReady();
	}

	/**
	 * Configure the channel routing model.
	 * 
	 * @param method
	 *            The routing method for computing flow.
	 * 
	 * @return The new route value.
	 */

	/** The same as setRouteMethod, in the form the file importers use. */
	public synchronized Route createRoute(RouteMethod method) {
		return setRouteMethod(method);
	}

	public synchronized Route setRouteMethod(RouteMethod method) {

		// Check for type current - just return if current
		if (route != null && route.getMethod().equals(method)) {
			return route;
		}

		// Release existing route
		if (route != null) {
			route.dispose();
			route = null;
		}

		SimulationTimeSeries inflowSeries = getActiveInflowSeries();
		SimulationTimeSeries outflowSeries = getDataSet();

		switch (method) {

		case KINEMATIC_WAVE_ROUTE:
			route = new KWaveOwner(this,inflowSeries,outflowSeries);
			break;

		case MUSKINGUM:
			route = new MuskingumRoute(this,inflowSeries,outflowSeries);
			break;

		case LAG:
			route = new LagRoute(this,inflowSeries,outflowSeries);
			break;

		case LAG_AND_K:
			route = new LagAndKRoute(this,inflowSeries,outflowSeries);
			break;

		case MODIFIED_PULS:
			route = new ModifiedPulsReach(this,inflowSeries,outflowSeries);
			break;

		case MUSKINGUM_CUNGE:
		// Both Muskingum-Cunge variants share one class. The 8-point variant differs only in its
		// channel shape.
		case MUSK_CUNGE_STD:
			route = new MuskingumCungeRoute(this,inflowSeries,outflowSeries);
			break;

		case MUSK_CUNGE_8PT:
			route = new MuskingumCungeRoute(this,inflowSeries,outflowSeries);
			route.setChannelType(ChannelShape.EIGHT_POINT);
			break;

		case NORMAL_DEPTH:
			route = new NormalDepthRoute(this,inflowSeries,outflowSeries);
			break;

		case SECTIONED_CONTINUITY:
			route = new SectionedContinuityRoute(this,inflowSeries,outflowSeries);
			break;

		case STRADDLE_STAGGER:
			route = new StraddleStaggerRoute(this,inflowSeries,outflowSeries);
			break;

		case ROUTE_NONE:
		// No route and an unspecified route both become EndRoute, so this method never leaves
		// route null.
		case UNSPECIFIED_ROUTE:
			route = new EndRoute(this,inflowSeries,outflowSeries);
			break;

		default:
			throw new IllegalArgumentException("Route Method: " + method);

		}

		if (getModel() != null) {
			route.setUnitSystem(getUnitSystem());
		}
		notifyRouteType();
		return route;
	}

	/** The route's values are typed in the reach's units, as its area is, so they take its unit system with it. */
	@Override
	public void setUnitSystem(int unitSystem) {
		super.setUnitSystem(unitSystem);
		if (route != null) {
			route.setUnitSystem(unitSystem);
		}
		if (loss != null) {
			loss.setUnitSystem(unitSystem);
		}
	}

	/**
	 * Configure a channel loss/gain model.
	 * 
	 * @param lossFlag
	 *            The loss method to compute.
	 *
	 * @return The updated loss type.
	 */

	public synchronized ReachFlowEvent createLoss(BasinFlag lossFlag) {

		// Check for current type - return if current
		if (loss != null && loss.getLossMethod().equals(lossFlag)) {
			return loss;
		}

		// Delete current
		if (loss != null) {
			loss.dispose();
			loss = null;
		}

		// UNSPECIFIED and NONE both map to NoneChannelLoss.
		if (lossFlag.equals(BasinFlag.CONSTANT)) {
			loss = new ConstantChannelLoss(this);
		} else if (lossFlag.equals(BasinFlag.PERCOLATION)) {
			loss = new PercolationChannelLoss(this);
		} else if (lossFlag.equals(BasinFlag.UNSPECIFIED) || lossFlag.equals(BasinFlag.NONE)) {
			loss = new NoneChannelLoss(this);
		}
		if (loss != null && getModel() != null) {
			loss.setUnitSystem(getUnitSystem());
		}

		notifyLossType();

		return loss;
	}

	public synchronized SedimentRouter createSediment(SedimentMethod sedimentMethod) {

		// Check for current type - return if current
		if (sediment != null && sediment.getSelectedMethod().getMethod().equals(sedimentMethod)) {
			return sediment.getSelectedMethod();
		}

		// Delete current
		if (sediment != null) {
			sediment.dispose();
			sediment = null;
		}

		if (sedimentMethod.equals(SedimentMethod.FISCHER)) {
			sediment = new DepositionContext(this);
			sediment.setMethod(SedimentMethod.FISCHER);
			sedimentEnabled = true;
		} else if (sedimentMethod.equals(SedimentMethod.LINEAR_RESERVOIR)) {
			sediment = new DepositionContext(this);
			sediment.setMethod(SedimentMethod.LINEAR_RESERVOIR);
			sedimentEnabled = true;
		} else if (sedimentMethod.equals(SedimentMethod.MUSKINGUM)) {
			sediment = new DepositionContext(this);
			sediment.setMethod(SedimentMethod.MUSKINGUM);
			sedimentEnabled = true;
		} else if (sedimentMethod.equals(SedimentMethod.SWAT)) {
			sediment = new DepositionContext(this);
			sediment.setMethod(SedimentMethod.SWAT);
			sedimentEnabled = true;
		} else if (sedimentMethod.equals(SedimentMethod.NONE)) {
			sediment = new DepositionContext(this);
			sediment.setMethod(SedimentMethod.NONE);
			sedimentEnabled = true;
		} else {
			// Any method not listed falls back to UNSPECIFIED. Every branch, NONE included, sets
			// sedimentEnabled to true.
			sediment = new DepositionContext(this);
			sediment.setMethod(SedimentMethod.UNSPECIFIED);
			sedimentEnabled = true;
		}
		notifySedimentEnabled();
		notifySedimentType();
		return sediment.getSelectedMethod();
	}

	public void setSedimentEnabled(boolean enabled) {
		// Setting the current value again sends no notification.
		if (sedimentEnabled == enabled) {
			return;
		}

		sedimentEnabled = enabled;

		if (sedimentEnabled) {
			ensureSediment();
		} else {
			// The type notification follows removal, so listeners receive
			// SedimentMethod.UNSPECIFIED.
			removeSediment();
			notifySedimentType();
		}

		notifySedimentEnabled();
	}

	/**
	 * @return Flag for enabling the sediment model in the basin element.
	 */
	@JsonIgnore
	public boolean isSedimentEnabled() {
		return sedimentEnabled;
	}

	private void ensureSediment() {
		if (sediment == null) {
			sediment = new DepositionContext(this);
			notifySedimentAdded();
		}
	}

	private void removeSediment() {
		if (sediment != null) {
			// Removal is announced before dispose, while the context is still reachable through
			// getSedimentContext().
			notifySedimentRemoved();
			sediment.dispose();
			sediment = null;
		}
	}

	public DepositionContext getSedimentContext() {
		return sediment;
	}

	/** The same as getSedimentContext, in the form the editors use. */
	public DepositionContext getDepositionContext() {
		return sediment;
	}

	/** @return true is the element has the ability to compute sediment. */
	@Override
	public boolean hasSediment() {
		// Both must hold: the parent can compute sediment, and routing of sediment is enabled on
		// this reach.
		return super.hasSediment() && isSedimentEnabled();
	}

	/**
	 * Change field name on all time series.
	 * 
	 * @param name
	 *            The new field name.
	 */
	@Override
	public void setName(String name) {
		super.setName(name);
		if (route != null) {
			route.onLabelUpdate(name);
		}
	}

	/**
	 * Update interval on all time series.
	 * 
	 * @param index
	 *            The new computation interval.
	 */
	@Override
	public synchronized void setIndex(int index) {
		// The parent interval is set first, then each existing sub model. Only sub models that
		// exist raise change events.
		super.setIndex(index);

		if (route != null) {
			route.setTimeInterval(index);
			notifyRouteChanged();
		}

		if (loss != null) {
			loss.setIntervalMultiplier(index);
			notifyLossChanged();
		}

		if (sediment != null) {
			sediment.setTimeInterval(index);
			notifySedimentChanged();
		}
	}

	/**
	 * Overridden to update units on routed data.
	 * 
	 * @param path
	 *            The DSS pathname for the time series to update.
	 * @param unit
	 *            The new unit for the series.
	 */
	@Override
	public void setSeriesUnits(String path, String unit) {
		super.setSeriesUnits(path, unit);

		if (route != null) {
			route.onTextUpdate(path, getNameKey(), unit);
		}

		if (loss != null) {
			loss.setSeriesData(path, getNameKey(), unit);
		}

		if (sediment != null) {
			sediment.setSeriesUnits(path, getNameKey(), unit);
		}
	}

	/**
	 * Changes all time series window parameters.
	 * 
	 * @param start
	 *            The new time window start.
	 * @param end
	 *            The new time window end.
	 * @param interval
	 *            The new interval for the data.
	 */
	@Override
	public void updateTimeWindow(LocalDateTime start, LocalDateTime end, int interval) {
		super.updateTimeWindow(start, end, interval);
		if (route != null) {
			route.onTimeWindowUpdate(start, end, interval);
		}
		if (loss != null) {
			loss.setSeriesRange(start, end, interval);
		}

		if (sediment != null) {
			sediment.setTimeWindow(start, end, interval);
		}
	}

	@JsonGetter("route")
	public synchronized Route getRoute() {
		return route;
	}

	public synchronized RouteMethod getRouteMethod() {
		if (route != null) {
			return route.getMethod();
		}
		// With no route configured, this reports UNSPECIFIED_ROUTE rather than null.
		return RouteMethod.UNSPECIFIED_ROUTE;
	}

	public synchronized ReachFlowEvent getLoss() {
		return loss;
	}

	// The route, loss and sediment models when they are of the given method, otherwise null.
	public synchronized Route getRoute(RouteMethod method) {
		return getRouteMethod().equals(method) ? route : null;
	}

	public synchronized ReachFlowEvent getChannelLoss(BasinFlag method) {
		return getLossType().equals(method) ? loss : null;
	}

	public synchronized DepositionContext getSediment(SedimentMethod method) {
		return getSedimentType().equals(method) ? sediment : null;
	}

	// Other call forms of the route and loss accessors above.
	public Route selectRouting(RouteMethod method) {
		return setRouteMethod(method);
	}

	@JsonIgnore
	public Route getRouting() {
		return getRoute();
	}

	@JsonIgnore
	public RouteMethod getRoutingMethod() {
		return getRouteMethod();
	}

	@JsonIgnore
	public ReachFlowEvent getReachFlowEvent() {
		return getLoss();
	}

	@JsonIgnore
	public ReachFlowEvent getReachFlow() {
		return getLoss();
	}

	@JsonIgnore
	public BasinFlag getLossMethod() {
		return getLossType();
	}

	@JsonIgnore
	public BasinFlag getChannelLossMethod() {
		return getLossType();
	}

	public synchronized BasinFlag getLossType() {
		if (loss != null) {
			return loss.getLossMethod();
		}
		// With no loss model, this reports UNSPECIFIED rather than null.
		return BasinFlag.UNSPECIFIED;
	}

	public synchronized DepositionContext getSediment() {
		return sediment;
	}

	public synchronized SedimentMethod getSedimentType() {
		if (sediment != null) {
			return sediment.getSelectedMethod().getMethod();
		}
		// With no sediment context, this reports UNSPECIFIED rather than null.
		return SedimentMethod.UNSPECIFIED;
	}

	/**
	 * Get inflow and route time series
	 * 
	 * @return List of combined inflow, route and loss time series.
	 */

	@Override
	public List<HmsTimeSeries> collectTimeSeries() {

		List<HmsTimeSeries> list = super.collectTimeSeries();

		// Upstream Inflow time series
		if (!getLinks().isEmpty()) {
			HmsTimeSeries inflow = getInflowTimeSeries();
			if (inflow != null) {
				inflow.setDataState(SeriesType.create(SeriesKind.COMBINED_INFLOW));
				list.add(inflow);
			}

			if (isRegulated()) {
				HmsTimeSeries unregulated = getUnregulatedInflowSeries().toTimeSeries();
				if (unregulated != null) {
					unregulated.setDataState(SeriesType.create(SeriesKind.COMBINED_UNREGULATED_INFLOW));
					list.add(unregulated);
				}
			}
		}

		// Route time series
		if (route != null) {
			list.addAll(route.getTimeSeries());
		}

		if (loss != null) {
			list.addAll(loss.getSeriesList());
		}

		return list;
	}

	@Override
	public List<SeriesType> collectSeriesTypes() {
		List<SeriesType> list = super.collectSeriesTypes();
		// Combined inflow is always listed as a data type, even when no upstream link exists.
		list.add(SeriesType.create(SeriesKind.COMBINED_INFLOW));
		if (isRegulated()) {
			list.add(SeriesType.create(SeriesKind.COMBINED_UNREGULATED_INFLOW));
		}

		if (route != null) {
			list.addAll(route.getRecords());
		}

		if (loss != null) {
			list.addAll(loss.getDataTypes());
		}

		return list;
	}

	/**
	 * @return Time series records for computed sediment.
	 */
	@Override
	public List<HmsTimeSeries> collectSedimentSeries() {
		List<HmsTimeSeries> list = super.collectSedimentSeries();
		if (sediment != null) {
			if (ensureSedimentLoadSeries() != null) {
				list.addAll(ensureSedimentLoadSeries().getTimeSeries());
			}

			if (ensureSedimentVolumeSeries() != null) {
				list.addAll(ensureSedimentVolumeSeries().getTimeSeries());
			}

			if (ensureBulkFlowSeries() != null) {
				list.addAll(ensureBulkFlowSeries().getTimeSeries());
			}

			list.addAll(sediment.getTimeSeries());
		}
		return list;
	}

	@Override
	public void setGageReferences(DataSource2 dataSource) {
		// The lock is held while the parent and every sub model apply the source. It is released
		// in finally even if one of them throws.
		gageLock.lock();
		try {
			super.setGageReferences(dataSource);

			if (route != null) {
				route.applyDataSource(dataSource);
			}

			if (loss != null) {
				loss.onNotify(dataSource);
			}

			if (sediment != null) {
				sediment.applyData(dataSource);
			}
		} finally {
			gageLock.unlock();
		}
	}

	@Override
	public ElementType getComponentType() {
		return ElementType.REACH;
	}

	/**
	 * Report any errors about the loading of the routing model.
	 * 
	 * @return The total number if validation errors found.
	 */
	@Override
	public int validate() {
		int count = super.validate();

		// Route must be set
		if (getRoute() != null) {
			count += getRoute().validate();
		} else {
			// A missing route counts as exactly one error.
			report(41420, new Object[] { getName() }, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			++count;
		}

		// Loss must be set
		if (getLoss() != null) {
			if (getRoute().rejectsLoss(getLossType())) {
				report(41422, new Object[] { getLossType().getDisplayName(),
						getRouteMethod().getDisplayName(), getName() }, ErrorLevel.ERROR,
						ErrorDestination.DISPLAYLIST);
				++count;
			} else {
				count += getLoss().validate();
			}
		} else {
			report(41421, new Object[] { getName() }, ErrorLevel.ERROR,
					ErrorDestination.DISPLAYLIST);
			++count;
		}

		if (hasSediment()) {
			// If the sediment model is enabled and the route method is
			// not None, then channel geometry must be specified.
			if (!getRoute().getMethod().equals(RouteMethod.ROUTE_NONE)
					&& getRoute().getChannel() == null) {
				report(41423, new Object[] { getName() }, ErrorLevel.ERROR,
						ErrorDestination.DISPLAYLIST);
				++count;
			}

			assert (getSedimentContext() != null);
			count += getSedimentContext().validate(this);
		}
		return count;
	}

	/**
	 * Create a summary data sinks based on the current input.
	 */
	@Override
	public void prepareRun() {
		Project2 project = getRun();
		// The summary sink is created before the parent prepares, using the project's run window
		// and interval.
		seriesSet = new ChannelLossResult(this, project.getStartTime(), project.getInterval());
		super.prepareRun();

		// Channel data is only needed when sediment is computed
		ChannelData data = null;
		if (hasSediment()) {
			// One ChannelData instance is shared by the route and the sediment context. It stays
			// null when sediment is off.
			data = new ChannelData();
		}

		// Complete route preparation.
		getRoute().setChannelData(data);
		getRoute().finishRoute();

		// Prepare result elements.
		getLoss().refreshSeries();

		// Prepare sediment context.
		if (hasSediment()) {
			DepositionContext sed = getSedimentContext();
			sed.setChannelData(data);

			BasinElement channel = route.getChannel();
			// The subreach calculator is built from the route's channel, so the route has to be
			// prepared before sediment is initialized.
			sed.setSubreachCalculator(new SubreachCalculator(channel));

			sed.initialize();
		}
	}

	@Override
	void prepareRoute() {
		super.prepareRoute();
		Route currentRoute = getRoute();
		// Inflow and outflow are bound again on every run before onStart, because the active
		// inflow series can change between runs.
		currentRoute.setInflow(getActiveInflowSeries());
		currentRoute.setOutflow(getDataSet());
		currentRoute.onStart();
	}

	@Override
	public void onTimeStep(TimeStep step) {
		getRoute().onModelUpdate(step);
		getLoss().onRun(step);
	}

	@Override
	public int computeInflow(TimeStep timeStep, boolean dryPeriod) {
		boolean acquired = false;
		try {
			// Serializes inflow computation for this element, so concurrent callers for the same
			// step wait rather than summing and routing twice.
			computeSemaphore.acquire();
			acquired = true;

			// A step that has already been computed returns 0 without summing, routing or updating
			// regulation again.
			if (isInflowComputed()) {
				return 0;
			}

			// Look for the first run
			if (getRun().getRunCount() > 1) {
				getOutflowSeries().setDirty(true);

				// Indicate any time series regulation.
				getResults().setRegulated(isRegulatedFlag());
			} else {
				getOutflowSeries().setDirty(false);
			}

			// Sum upstream inflow.
			int result = super.computeInflow(timeStep, dryPeriod);
			// A negative result from the upstream sum is passed straight back, and nothing is
			// routed or marked as computed.
			if (result < 0) {
				return result;
			}

			beforeCompute(timeStep);

			// Call the parent compute method.
			super.invalidate();

			// Call any routing routines
			if (route != null) {
				// A route that cannot handle dry periods is run as a normal period, with a
				// warning, instead of being skipped.
				if (dryPeriod && !routeRejectsLoss()) {
					report(41424, new Object[] { getName() }, ErrorLevel.WARNING,
							ErrorDestination.DISPLAYLIST);
					dryPeriod = false;
				}

				route.routeFlow(timeStep, dryPeriod);
				// The compute result comes from the route's storage at this step, so it is left
				// unchanged when no route is configured.
				setLastResult(route.computeStorageAt(timeStep));
			}

			setInflowComputed(true);

			// Update regulation series.
			try {
				// A null inside the regulation update is logged as a warning and does not stop the
				// step from returning its inflow result.
				getResults().addOutflow(getOutflowSeries().getValue(timeStep), isRegulatedFlag());
			} catch (NullPointerException e) {
				LOG.log(Level.WARNING, e, e::getMessage);
			}

			if (computeListener != null) {
				computeListener.stepComputed(timeStep);
			}

			return result;
		} catch (InterruptedException e) {
			LOG.log(Level.WARNING, e, e::getMessage);
			return -1;
		} finally {
			if (acquired) {
				computeSemaphore.release();
			}
		}
	}

	@Override
	public BasinDataType computeStep(TimeStep timeStep) {
		boolean acquired = false;
		try {
			routingSemaphore.acquire();
			acquired = true;

			BasinDataType state = getComputeStatus();

			// Already-computed states are returned as they are, so a second call for the same step
			// does no downstream or period work.
			if (BasinDataType.COMPUTED_NO_CHANGE == state || BasinDataType.PERIOD_COMPUTED == state) {
				return state;
			}

			super.computeDownstream(timeStep);

			state = computeInternal(timeStep);

			// if successful, then continue to compute sediment
			if (hasSediment() && BasinDataType.FAILED != state) {
				state = computeSediment(timeStep);
			}

			return state;
		} catch (InterruptedException e) {
			LOG.log(Level.WARNING, e, e::getMessage);
			return BasinDataType.FAILED;
		} finally {
			if (acquired) {
				routingSemaphore.release();
			}
		}

	}

	@Override
	BasinDataType computeInternal(TimeStep timeStep) {
		// The run's first period starts from the route's initial conditions: its state and the
		// outflow at the period's start, as computeFlow sets them.
		if (isRunStart(timeStep)) {
			route.routeFlow(timeStep, false);
			setLastResult(route.computeStorageAt(timeStep));
		}
		route.prepareModel(timeStep);

		try {
			// Update regulation series. The statistics count from the run start: the first period
			// also adds the outflow at its start.
			if (isRunStart(timeStep)) {
				getResults().addOutflow(getOutflowSeries().getValue(timeStep), isRegulatedFlag());
			}
			getResults().addOutflow(getOutflowSeries().getValueAfter(timeStep), isRegulatedFlag());
		} catch (NullPointerException e) {
			LOG.log(Level.WARNING, e, e::getMessage);
		}

		if (computeListener != null) {
			computeListener.periodComputed(timeStep);
		}

		BasinDataType state = BasinDataType.PERIOD_COMPUTED;
		setComputeStatus(state);
		return state;
	}

	/**
	 * Routes the accumulated sediment load computed from above (drainflow)
	 * 
	 * @param step
	 *            The {@link TimeStep} used to compute the sediment mass
	 *            movement.
	 */
	public BasinDataType computeSediment(TimeStep step) {

		// If the sediment is up to date, then return state.
		BasinDataType state = getSedimentState();
		// A sediment state that is already current is returned without summing the contributing
		// load again.
		if (BasinDataType.COMPUTED_NO_CHANGE == state || BasinDataType.PERIOD_COMPUTED == state) {
			return state;
		}

		// Sum contributing drainage
		super.computeSedimentLoad(step);

		// Route the contributing upstream drainage
		return computeRoutedSediment(step);
	}

	private BasinDataType computeRoutedSediment(TimeStep step) {

		// Sum contributing drainage
		DivertedSedimentSeries drainageLoad = ensureSedimentLoadSeries();
		DivertedSedimentSeries inflowLoad = getSedimentSeriesSafe();
		SedimentInflowSeries bulkFlow = getBulkFlowSeries();

		// Only compute when an inflow load series exists.
		if (inflowLoad != null) {

			// If the selected channel is set to none, then the sediment
			// load is copied forward.
			if (route.getMethod().equals(RouteMethod.ROUTE_NONE)) {

				ValueArray data = drainageLoad.readAssigned(step);
				inflowLoad.assign(step, data);

				// Also copy to the bulk flow
				if (bulkFlow != null) {
					bulkFlow.assign(step, data);
				}
			} else {
				getSedimentContext().routeSediment(step);
			}

			// Accumulation runs before the outflow update, so the outflow for this step sees the
			// load just routed or copied.
			updateFromRunSediment(step);
			updateFromRunSedimentVolume(step);
		}

		// Set status to indicate that this element has been computed.
		BasinDataType state = BasinDataType.PERIOD_COMPUTED;
		setComputeStatus(state);
		return state;
	}

	@Override
	protected void reportDeficits() {
		super.reportDeficits();
		// At the end of a run, route state is cleared and the sediment run is closed. The element
		// is then marked BASIN_COMPUTED with current results.
		route.resetState();
		if (hasSediment()) {
			getSedimentContext().completeRun();
		}
		setComputeFlag(true);
		setComputeStatus(BasinDataType.BASIN_COMPUTED);
	}

	public void updateGeometry() {

		// Get the upstream basin
		List<Basin> downstream = new ArrayList<>();
		List<BasinElementType> upstream = new ArrayList<>(getLinks());
		if (upstream != null && upstream.size() > 0) {
			for (BasinElementType element : upstream) {
				downstream.add(element.getUpstream());
				distanceTo(element.getUpstream());
			}
		}

		// Get the downstream basins
		Basin basin = null;
		BasinElementType link = getUpstreamLink();
		if (link != null) {
			basin = link.getDownstream();
			distanceTo(basin);
		}

		// Swap start and end points
		double x = getRoutingSettings().getCanvasX();
		double y = getRoutingSettings().getCanvasY();
		double x2 = getRoutingSettings().getFromCanvasX();
		double y2 = getRoutingSettings().getFromCanvasY();
		getRoutingSettings().setPositions(x2, y2, x, y);

		// Only one connection is allowed
		if (basin != null && downstream.size() == 0) {
			linkTo(basin, false);
		} else if (basin == null && downstream.size() == 1) {
			connectTo(downstream.get(0), false);
		} else if (basin != null && downstream.size() == 1) {
			linkTo(basin, false);
			connectTo(downstream.get(0), false);
		}
	}

	@Override
	protected void updateSediment() {

		super.updateSediment();

		if (hasSediment()) {
			// hasSediment() already requires the enabled flag, so this can only switch sediment
			// off, for example when the parent no longer supports it. It never turns sediment on.
			setSedimentEnabled(true);
		} else {
			setSedimentEnabled(false);
		}
	}

	@Override
	public synchronized int copyFrom(BasinElement2 b) {

		// Elements that are not reaches are ignored. The return value is always 0.
		if (b.getComponentType().equals(ElementType.REACH)) {
			BasinModel model = (BasinModel) b;

			// Call parent to copy shared structures
			super.copyFrom(b);

			// Copy channel method
			if (model.route != null) {
				// Configure new route model
				setRouteMethod(model.getRouteMethod());

				// Copy config data
				if (route != null) {
					route.copyFrom(model.route);
				}
			} else {
				if (route != null) {
					route.dispose();
					route = null;
				}
			}

			if (model.loss != null) {

				// Configure new loss model
				createLoss(model.getLossType());

				// Copy loss model
				if (loss != null) {
					loss.copyParametersFrom(model.loss);
				}
			} else {
				if (loss != null) {
					loss.dispose();
					loss = null;
				}
			}

			// Copy the sediment routing, as the copy constructor does.
			if (sediment != null) {
				sediment.dispose();
			}
			sedimentEnabled = model.sedimentEnabled;
			sediment = model.sediment == null ? null : new DepositionContext(model.sediment, this);
		}

		return 0;
	}

	public void applyRecords(List<ParsedLine> list) {
		int size = list.size();

		for (int i = 0; i < size; i++) {

			ParsedLine line = list.get(i);
			// Lines consumed by an earlier pass are skipped, and each key handled here is marked
			// used.
			if (line.used) {
				continue;
			}

			if (line.key.compareToIgnoreCase("Route") == 0) {
				line.used = true;
				Route route = setRouteMethod(RouteMethod.fromInternalName(line.value));
				if (route != null) {
					route.applyCommands(list);
				}
			} else if (line.key.equalsIgnoreCase("ChannelLoss")) {
				line.used = true;
				ReachFlowEvent loss = createLoss(BasinFlag.fromInternalName(line.value));
				if (loss != null) {
					loss.applyRecords(list);
				}
			} else if (line.key.equalsIgnoreCase("RouteSediment")) {
				line.used = true;
				// Only "Yes", in any case, enables sediment. Any other value disables it.
				setSedimentEnabled(line.value.equalsIgnoreCase("Yes"));
			} else if (line.key.equalsIgnoreCase("RouteQuality")) {
				// Water quality keys are consumed so no other reader sees them. They change
				// nothing.
				line.used = true;
			} else if (line.key.equalsIgnoreCase("WaterQuality")) {
				line.used = true;
			}
		}

		// Load sediment parameters
		if (getSedimentContext() != null) {
			getSedimentContext().applyRecords(list);
		}
	}

	@Override
	public synchronized void writeTo(PrintWriter out) {
		super.write(out);

		route.printDetails(out);
		if (loss != null) {
			loss.writeSummary(out);
		}

		// Reach Sediment Routing
		if (hasSediment()) {

			out.println();
			out.println("     Route Sediment: Yes");

			if (sediment != null) {
				sediment.write(out);
			}
		}

		out.println("End:");
		// Flag config data is now written.
		setChanged(false);

	}

	/**
	 * Parses a parsed block of commands to configure a basin model
	 * 
	 * @param list
	 *            The list of commands to parse.
	 * @return 0 on success or negative value on parse error.
	 */
	@Override
	public int writeElement(List<ParsedLine> list) {

		int error = 0;
		int size = list.size();
		for (int i = 0; i < size; i++) {
			ParsedLine line = list.get(i);
			if (line.used) {
				continue;
			}

			if (line.key.compareToIgnoreCase("Route") == 0) {

				// The Route value must name the current method. Otherwise parsing stops with -1.
				if (line.value.compareToIgnoreCase(getRouteMethod().toString()) != 0) {
					error = -1;
					break;
				}

				// Record the return value.
				line.used = true;
				error = route.parseBlock(line.value, list);

			} else

			if (line.key.compareToIgnoreCase("End") == 0) {
				line.used = true;
				break;
			}
		}

		return error;
	}

	@Override
	public int write(PrintWriter out) {
		int err = super.write(out);

		if (err != 0) {
			return err;
		}

		// Writing stops at the first nonzero error. The "End:" line is written only when both
		// parts succeed.
		err = route.printSummary(out);
		if (err != 0) {
			return err;
		}

		out.println("End:");

		return err;
	}

	@Override
	public void updateParameter(ModelParameter parameter, boolean clear) {
		route.setElementEnabled(parameter, clear);
	}

	// Listener interface processing

	public void notifyRouteChanged() {
		touchModifiedTime();

		List<BasinEditorBase> list;
		// Listeners are copied under the lock so callbacks run without holding it. A listener can
		// then add or remove listeners while being notified.
		synchronized (listeners) {
			list = new ArrayList<>(listeners);
		}

		list.stream().filter(BasinListenerAdapter.class::isInstance).map(BasinListenerAdapter.class::cast)
				.forEach(t -> t.onRoute(route));
	}

	public void notifyLossChanged() {
		touchModifiedTime();

		List<BasinEditorBase> list;
		synchronized (listeners) {
			list = new ArrayList<>(listeners);
		}

		list.stream().filter(BasinListenerAdapter.class::isInstance).map(BasinListenerAdapter.class::cast)
				.forEach(t -> t.onReachFlow(loss));
	}

	/**
	 * Whether the reach's tables must carry a wetted perimeter: the sediment computation of the
	 * reach needs the hydraulic radius (a percolation loss is checked by the route itself).
	 */
	public boolean needsWettedPerimeter() {
		return isSedimentEnabled();
	}

	/**
	 * Whether the route rejects the reach's channel loss method: the only capability a route reports
	 * is the channel loss methods it rejects (see rejectsLoss).
	 */
	private boolean routeRejectsLoss() {
		return route.rejectsLoss(getLossType());
	}

	@Override
	public void onChanged() {
		notifySedimentChanged();
	}

	public void notifySedimentChanged() {
		touchModifiedTime();

		List<BasinEditorBase> list;
		synchronized (listeners) {
			list = new ArrayList<>(listeners);
		}

		list.stream().filter(BasinListenerAdapter.class::isInstance).map(BasinListenerAdapter.class::cast)
				.forEach(t -> t.onDepositionUpdate(sediment));
	}

	public void notifySedimentType() {
		touchModifiedTime();
		List<BasinEditorBase> list;
		synchronized (listeners) {
			list = new ArrayList<>(listeners);
		}

		DepositionContext data = getSedimentContext();
		SedimentMethod sedimentMethod;
		if (data != null) {
			sedimentMethod = data.getSelectedMethod().getMethod();
		} else {
			sedimentMethod = SedimentMethod.UNSPECIFIED;
		}

		list.stream().filter(ComponentEventAdapter.class::isInstance).map(ComponentEventAdapter.class::cast)
				.forEach(t -> t.onSedimentMethod(sedimentMethod));
	}

	private void notifyLossType() {
		touchModifiedTime();
		List<BasinEditorBase> list;
		synchronized (listeners) {
			list = new ArrayList<>(listeners);
		}

		list.stream().filter(ComponentEventAdapter.class::isInstance).map(ComponentEventAdapter.class::cast)
				.forEach(t -> t.onBasinFlag(loss.getLossMethod()));
	}

	private void notifyRouteType() {
		touchModifiedTime();
		List<BasinEditorBase> list;
		synchronized (listeners) {
			list = new ArrayList<>(listeners);
		}

		list.stream().filter(ComponentEventAdapter.class::isInstance).map(ComponentEventAdapter.class::cast)
				.forEach(t -> t.onRouteMethod(route.getMethod()));
	}

	private void notifySedimentAdded() {
		touchModifiedTime();

		List<BasinEditorBase> list;
		synchronized (listeners) {
			list = new ArrayList<>(listeners);
		}

		list.stream().filter(BasinListenerAdapter.class::isInstance).map(BasinListenerAdapter.class::cast)
				.forEach(t -> t.onDepositionStart(getSedimentContext()));
	}

	private void notifySedimentRemoved() {

		touchModifiedTime();

		List<BasinEditorBase> list;
		synchronized (listeners) {
			list = new ArrayList<>(listeners);
		}

		list.stream().filter(BasinListenerAdapter.class::isInstance).map(BasinListenerAdapter.class::cast)
				.forEach(t -> t.onDepositionEnd(getSedimentContext()));
	}

	private void notifySedimentEnabled() {
		touchModifiedTime();
		List<BasinEditorBase> list;
		synchronized (listeners) {
			list = new ArrayList<>(listeners);
		}

		list.stream().filter(BasinListenerAdapter.class::isInstance).map(BasinListenerAdapter.class::cast)
				.forEach(t -> t.onFlagChanged(isSedimentEnabled()));
	}

	/**
	 * Replace the route with a copy of the given route.
	 * 
	 * @param route
	 *            The new route value.
	 */

	public synchronized Route replaceRoute(Route route) {

		if (this.route != null) {
			this.route.dispose();
			this.route = null;
		}

		SimulationTimeSeries inflow = getInflowSeries();
		SimulationTimeSeries ouflow = getOutflowSeries();

		// Create a copy of the new channel type.
		switch (route.getMethod()) {

		case KINEMATIC_WAVE_ROUTE:
			this.route = new KWaveOwner((KWaveOwner) route, this, inflow, ouflow);
			break;

		case MUSKINGUM:
			this.route = new MuskingumRoute((MuskingumRoute) route, this, inflow, ouflow);
			break;

		case LAG:
			this.route = new LagRoute((LagRoute) route, this, inflow, ouflow);
			break;

		case LAG_AND_K:
			this.route = new LagAndKRoute((LagAndKRoute) route, this, inflow, ouflow);
			break;

		case MODIFIED_PULS:
			this.route = new ModifiedPulsReach((ModifiedPulsReach) route, this, inflow	, ouflow);
			break;

		case MUSKINGUM_CUNGE:
			this.route = new MuskingumCungeRoute((MuskingumCungeRoute) route, this, inflow, ouflow);
			break;

		case NORMAL_DEPTH:
			this.route = new NormalDepthRoute((NormalDepthRoute) route, this, inflow, ouflow);
			break;

		case STRADDLE_STAGGER:
			this.route = new StraddleStaggerRoute((StraddleStaggerRoute) route, this, inflow, ouflow);
			break;

		case SECTIONED_CONTINUITY:
			this.route = new SectionedContinuityRoute((SectionedContinuityRoute) route,this, inflow, ouflow);
			break;

		case ROUTE_NONE:
			this.route = new EndRoute((EndRoute) route, this, inflow, ouflow);
			break;

		default:
			throw new IllegalArgumentException("Route Method: " + route.getMethod());
		}

		return this.route;
	}

	/**
	 * Replace the loss model with a copy of the given loss model.
	 * 
	 * @param loss
	 *            The new loss model to copy.
	 */

	public synchronized ReachFlowEvent replaceLoss(ReachFlowEvent loss) {

		if (this.loss != null) {
			this.loss.dispose();
			this.loss = null;
		}

		BasinFlag lossFlag = loss.getLossMethod();

		if (lossFlag.equals(BasinFlag.CONSTANT)) {
			this.loss = new ConstantChannelLoss((ConstantChannelLoss) loss, this);
		} else if (lossFlag.equals(BasinFlag.NONE)) {
			this.loss = new NoneChannelLoss((NoneChannelLoss) loss, this);
		} else if (lossFlag.equals(BasinFlag.PERCOLATION)) {
			this.loss = new PercolationChannelLoss((PercolationChannelLoss) loss, this);
		} else {
			// Loss methods other than the three listed leave this element with no loss model.
			this.loss = null;
		}

		return this.loss;
	}

	@Override
	public int renameGage(String path, String type, GageType category) {

		int err = super.renameGage(path, type, category);
		if (sediment != null) {
			err += sediment.countIssues(path, type, category);
		}
		return err;
	}

	@Override
	public int removeGage(String source, GageType category) {

		int sum = super.removeGage(source, category);
		if (sediment != null) {
			sum += sediment.countIssuesBySource(source, category);
		}
		return sum;
	}

	@Override
	public int renamePairedData(String path, String type, PairedDataType category) {

		int err = super.renamePairedData(path, type, category);

		if (route != null) {
			err += route.countValidationErrors(path, type, category);
		}

		if (sediment != null) {
			err += sediment.sumValues(path, type, category);
		}

		return err;
	}

	@Override
	public int removePairedData(String source, PairedDataType category) {

		int sum = super.removePairedData(source, category);

		if (route != null) {
			sum += route.countValidationErrors(source, category);
		}

		if (sediment != null) {
			sum += sediment.sumValuesBySource(source, category);
		}
		return sum;
	}

	@Override
	public int setParameterValue(Parameter<?> input, HecDouble value) {

		int err = 0;
		MethodCategory category = input.getType().getCategory();
		switch (category) {
		case CHANNEL_ROUTE:
			err += getRoute().setValueFromDouble(input, value);
			break;

		case CHANNEL_LOSS_GAIN:
			err += getLoss().applyHecValueOverride(input, value);

		default:

		}

		return err;
	}

	@Override
	public ParameterValue getParameterValue(Parameter<?> input) {

		ParameterValue output;
		MethodCategory category = input.getType().getCategory();

		switch (category) {
		case CHANNEL_ROUTE:
			output = getRoute().getComputedValue(input);
			break;

		case CHANNEL_LOSS_GAIN:
			output = getLoss().getParameterValue(input);
			break;

		default:
			output = new ParameterValue();
		}

		return output;
	}

	@Override
	public ParameterBounds getBounds(ModelParameter parameter) {

		MethodCategory category = parameter.getMethod().getCategory();
		ParameterBounds value;

		switch (category) {
		case CHANNEL_ROUTE:
			value = getRoute().toLocalValue(parameter);
			break;

		case CHANNEL_LOSS_GAIN:
			value = getLoss().createValue(parameter);
			break;

		default:
			// Other categories get bounds that carry only the parameter name.
			value = new ParameterBounds(parameter.getName());
		}

		return value;
	}

	@Override
	public ParameterOwner getParameterOwner(ModelParameter parameter) {
		return getRoute().attachTo(parameter);
	}

	@Override
	public boolean hasRoute() {
		return true;
	}

	@Override
	public List<ModelParameter> getModelParameters() {

		List<ModelParameter> list = super.getModelParameters();

		Route route = getRoute();
		if (route != null) {
			list.addAll(route.getInputElements());
		}

		ReachFlowEvent loss = getLoss();
		if (loss != null) {
			list.addAll(loss.getParameters());
		}

		return list;
	}

	@Override
	public List<Parameter<?>> getParameters() {

		List<Parameter<?>> list = super.getParameters();

		Route route = getRoute();
		if (route != null) {
			list.addAll(route.getTargets());
		}

		ReachFlowEvent loss = getLoss();
		if (loss != null) {
			list.addAll(loss.getAllParameters());
		}

		return list;
	}

	@Override
	public List<ModelParameter> getForecastParameters() {
		List<ModelParameter> list = super.getForecastParameters();

		Route route = getRoute();
		if (route != null) {
			list.addAll(route.getElements());
		}

		ReachFlowEvent loss = getLoss();
		if (loss != null) {
			list.addAll(loss.getEditableParameters());
		}

		return list;
	}

	@Override
	public List<ModelParameter> getMethodParameters(ModelMethod method) {

		List<ModelParameter> list = super.getMethodParameters(method);

		switch (method.getCategory()) {
		case CHANNEL_ROUTE:
			list.addAll(getRoute().getElementsForType(method));
			break;

		case CHANNEL_LOSS_GAIN:
			list.addAll(getLoss().getParametersFor(method));
			break;

		default:
			
		}
		return list;
	}
}
