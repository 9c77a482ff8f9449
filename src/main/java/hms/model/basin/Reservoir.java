package hms.model.basin;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnore;

import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParameterValue;
import hms.model.ModelParameter;
import hms.model.Parameter;
import hms.model.ParameterOwner;
import hms.model.TimeStep;
import hms.model.basin.hydraulics.BasinElement;
import hms.model.basin.reservoir.BasinMethod;
import hms.model.basin.reservoir.BruneTrapSediment;
import hms.model.basin.reservoir.ChenVariableTrap;
import hms.model.basin.reservoir.ControlledOutflowRoute;
import hms.model.basin.reservoir.EndRouteMethod;
import hms.model.basin.reservoir.EndSediment;
import hms.model.basin.reservoir.PulReservoirRoute;
import hms.model.basin.reservoir.ReservoirEvent;
import hms.model.basin.reservoir.RouteMethod;
import hms.model.basin.reservoir.RuleBasedRelease;
import hms.model.basin.reservoir.SedimentMethod;
import hms.model.basin.reservoir.SedimentMethod2;
import hms.model.basin.reservoir.SedimentRouting;
import hms.model.basin.reservoir.SpecifiedOutflowRoute;
import hms.model.basin.reservoir.SpecifiedReleaseSediment;
import hms.model.data.DataSource2;
import hms.model.data.PairedDataType;
import hms.model.data.HmsTimeSeries;
import hms.model.data.SeriesKind;
import hms.model.data.SeriesType;
import hms.model.data.SimulationTimeSeries;
import hms.model.data.gage.GageType;
import hms.model.data.summary.StorageResult;
import hms.model.project.ElementType;
import hms.model.project.Project2;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Reservoir elements route an inflow hydrograph through a reservoir using
 * a route method.  Optionally, sediment calculations may be requested.
 */
public class Reservoir extends hms.model.basin.ComputedBasin {
	private final static Logger LOG = Logger.getLogger(Reservoir.class.getName());
	/** Lock on the route element */
	private final ReentrantLock routeLock = new ReentrantLock();
	private final ReentrantLock elementLock = new ReentrantLock();	// Lock on the element while gages are attached
	/** The class that handles the route calculations for the reservoir. */
	protected ReservoirEvent routeElement = null;
	private List<HmsTimeSeries> savedSeries;		// Time series saved on disabling route
	private final ReentrantLock sedimentLock;		// Lock on the sediment method object
	private SedimentMethod2 	sedimentTrap;	// Method for sedimentation calculations
	private boolean computed; // Set once the basin computation has finished
	private DiversionLink auxiliaryFlow;	// Sends outflow to external element.	
	
	
	/** Construct a new reservoir element.
	 * @param builder Source of the element settings.
	 */
	public Reservoir(ComponentBuilder builder) {
		super(builder);
		// The default routing element for a reservoir with inflow is to route using the modified puls method.
		this.setRouteMethod(RouteMethod.MODIFIED_PULS);
		auxiliaryFlow = null;
		sedimentLock = new ReentrantLock();
		sedimentTrap = null;
		// A sediment trap exists only while sediment is enabled; resetTimeComponents keeps that
		// rule after settings change.
		if (this.isSedimentEnabled()) {
			this.ensureSedimentTrap();
		}
	}

	/** Construct a reservoir element from a copy of another reservoir. 
	 * @param model The basin model that holds the new element.
	 * @param original Reservoir element to use as an template.
	 */
	public Reservoir(BasinModel2 model, Reservoir original) {
		super(model, original);
		// The copy constructor takes over the original's route method and settings, not the
		// default MODIFIED_PULS; the original must have a route element, or rv.getMethod() fails.
		this.copyRouteElement(original.routeElement);
		sedimentLock = new ReentrantLock();
		sedimentTrap = null;
		if (this.isSedimentEnabled()) {
			this.copySedimentTrap(original.sedimentTrap);
		}
	}
	/** Reset this element and its components. */
	@Override
	public void reset() {
		// The route element and sediment trap are disposed before the superclass reset, while this
		// element's state is still intact.
		if (this.routeElement != null) {
			routeElement.releaseTables();
			routeElement = null;
		}
		if (sedimentTrap != null) {
			sedimentTrap.dispose();
			sedimentTrap = null;
		}
		super.reset();
	}
	/**
	 * Reset time-related component instances. These instances include
	 * the sediment method.
	 */
	@Override
	public void updateSediment() {
		super.updateSediment();
		if (this.isSedimentEnabled()) {
			ensureSedimentTrap();
		} else {
			clearSedimentTrap();
		}
	}
	
	/**
	 * Maintain a non-null SedimentTrap element.
	 * If a SedimentMethod has not yet been selected and one is needed,
	 * choose the PASS_THROUGH option.
	 *  @return A sediment trap instance to be used in calculations.
	 */
	private SedimentMethod2 ensureSedimentTrap() {
		this.sedimentLock.lock();
		try {
			// When a trap already exists, its method is kept; PASS_THROUGH is only a default for a
			// missing trap.
			if (sedimentTrap == null) {
				this.setSedimentMethod(SedimentMethod.PASS_THROUGH);
			}
			return sedimentTrap;
		} finally {
			this.sedimentLock.unlock();
		}
	}
	/**
	 * Set the Sediment Trap back to null.
	 */
	private void clearSedimentTrap() {
		this.sedimentLock.lock();
		try {
			if (sedimentTrap != null) {
				sedimentTrap.dispose();
			}
			sedimentTrap = null;
		} finally {
			this.sedimentLock.unlock();
		}
	}
	
	/** Enable or disable the outflow calculations.
	 * @param enable <code>true</code> calculate outflow.
	 */
	public void setOutflowEnabled(boolean enable) {
		getRouteElement().setOutflowEnabled(enable);
	}
	/** Indicate if this basin can provide meaningful data.
	 * @return <code>true</code> if this element can compute flows.
	 */
	@Override
	@JsonIgnore
	public boolean isReady() {
		return super.isReady();
	}
	
	/** Assign a new instance of a reservoir routing method and replace
	 * the one currently in effect.  
	 * @param method A method for reservoir routing.  
	 * @return Reference to the new routing method.
	 * @pre A method constant is specified.
	 * @post Returns a method.
	 */
	public ReservoirEvent setRouteMethod(RouteMethod method) {
		boolean updated = false;
		SimulationTimeSeries inflow;
		this.routeLock.lock();
		try {
			if (routeElement != null) {
				// Asking again for the method already in use keeps the existing element and its
				// settings, and no notice is sent.
				if (routeElement.getRouteMode().equals(method)) {
					return routeElement;
				}
				// A method change first drops any diversion, because the new route element starts
				// without diversion outflow.
				if (this.getAuxiliaryFlow() != null) {
					removeAuxiliaryFlow();
				}
				routeElement.releaseTables();
				routeElement = null;
			}
			inflow = getInflowSeries();
			SimulationTimeSeries demand = getOutflowSeries(); 
			switch (method) {
			case MODIFIED_PULS:
				routeElement = new PulReservoirRoute(this, inflow, demand);
				break;
			case CONTROLLED_OUTFLOW:
				routeElement = new ControlledOutflowRoute(this, inflow, demand);
				break;
			case RULE_BASED:
				routeElement = new RuleBasedRelease(this, inflow, demand);
				break;
			case SPECIFIED_OUTFLOW:
				routeElement = new SpecifiedOutflowRoute(this, inflow, demand);
				break;
			case NONE:
				routeElement = new EndRouteMethod(this, inflow, demand);
				break;
			default:
				throw new IllegalArgumentException("Unknown route method in createRouteElement: "+method);
			}
			updated = true;
			return routeElement;
			
		} finally {
			this.routeLock.unlock();
			// Listeners are notified only after the route lock is released, so a listener that
			// calls back into getRouteElement does not run while the lock is held. No notice is
			// sent when the method was unchanged or construction threw.
			if (updated) {
				this.notifyRouteSet();
			}
		}
	}
	
	/** The route's structures, evaporation and tailwater and the sediment's water temperature are typed
	 * in the reservoir's units, as its area is, so they take its unit system with it.
	 * @param unitSystem The basin's new unit system.
	 */
	@Override
	public synchronized void setUnitSystem(int unitSystem) {
		super.setUnitSystem(unitSystem);
		this.routeLock.lock();
		try {
			if (routeElement != null) {
				routeElement.setTimeStep(unitSystem);
			}
		} finally {
			this.routeLock.unlock();
		}
		this.sedimentLock.lock();
		try {
			if (sedimentTrap != null) {
				sedimentTrap.setMode(unitSystem);
			}
		} finally {
			this.sedimentLock.unlock();
		}
	}
	/** 
	 * Update the component time series units.
	 * @param dunits The new units of the data series.
	 * @param aunits The new units of the accumulated series.
	 */
	@Override
	public void setSeriesUnits(String dunits, String aunits) {
		super.setSeriesUnits(dunits, aunits);
		String apart = getNameKey();
		this.routeLock.lock();
		try {
			if (this.routeElement != null) {
				routeElement.setSeriesUnits(dunits, apart, aunits);
			}
		} finally { 
			this.routeLock.unlock();
		}
		this.sedimentLock.lock();
		try {
			if ((this.isSedimentEnabled())&&(this.sedimentTrap != null)) {
				this.sedimentTrap.writeDss(dunits, apart, aunits);
			}
		} finally { 
			this.sedimentLock.unlock();
		}
	}
	/**
	 * Loads the storage time-series with a given time interval. The 
	 * series is extended according to the start and end dates.
	 * @param tsStart - Starting date for the new series. 
	 * @param tsEnd - Ending date for the new series.
	 * @param interval - Size of the time step in minutes.
	 */
	@Override
	public void updateTimeWindow(LocalDateTime tsStart, 
								 LocalDateTime tsEnd, 
								 int interval) {
		super.updateTimeWindow(tsStart, tsEnd, interval);	
		this.routeLock.lock();
		try {
			if (this.routeElement != null) {
				this.routeElement.updateSeriesTimes(tsStart, tsEnd, interval);
			}
		} finally {
			this.routeLock.unlock();
		}
		this.sedimentLock.lock();
		try {
			if ((this.isSedimentEnabled())&&(this.sedimentTrap != null)) {
				this.sedimentTrap.fillSeries(tsStart, tsEnd, interval);
			}
		} finally {
			this.sedimentLock.unlock();
		}
	}

	/**
	 * Writes out the result values buffered so far (the route calls it every 30 simulated days
	 * of a long run): inflow, outflow, storage and elevation.
	 */
	public void flushResults() {
		getInflowSeries().flush();
		getOutflowSeries().flush();
		ReservoirEvent route = getRouteElement();
		if (route != null) {
			route.getStorageSeriesOut().flush();
			route.getElevationSeriesOut().flush();
		}
	}

	/** Get the reference the reservoir routing method
	 * @return Run-time reservoir routing method.
	 */
	public ReservoirEvent getRouteElement() {
		this.routeLock.lock();
		try {
			return routeElement;
		} finally {
			this.routeLock.unlock();
		}
	}
	/** Reports the reservoir routing method
	 * @return Run-time reservoir routing method
	 */
	@JsonGetter("method") 
	public RouteMethod getRouteMethod() {
		this.routeLock.lock(); 
		try {
			if (routeElement != null) {
				return routeElement.getRouteMode();
			}
		return RouteMethod.UNSPECIFIED;
		} finally {this.routeLock.unlock();}
	}
	
	/** 
	 * Retrieve the current on/off status of the route element.
	 * @return <code>true</code> if routing is enabled
	 */
	@JsonIgnore
	public boolean isRoutingEnabled() {
		return this.getRouteElement().isRoutingEnabled();
	}
	
	/**
	 * Retrieve a time-series based on a DSS pathname C-part
	 * @param ctype The DSS pathname C-part.
	 * @return The associated time series or <code>null</code>.
	 */
	@Override
	public HmsTimeSeries findSeries(SeriesType ctype) {
		HmsTimeSeries result = super.findSeries(ctype);
		if (result != null) return result;
		this.routeLock.lock(); 
		try {
			if (routeElement != null) result = routeElement.findSeries(ctype);
		} finally {this.routeLock.unlock();}
		return result;
	}
	/**
	 * Collect the time series associated with the reservoir.
	 * @return The list of active time series.
	 */
	@Override
	@JsonIgnore
	public List<HmsTimeSeries> collectTimeSeries() {
		List<HmsTimeSeries> result = super.collectTimeSeries();
		HmsTimeSeries base;
		if (!getLinks().isEmpty()) {
			base = getInflowTimeSeries();
			if (base != null) {
				base.setSeriesType(SeriesType.of(SeriesKind.COMBINED_INFLOW));
				result.add(base);
			}
			if (this.hasUnregulatedInflow()) {
				base = getUnregulatedInflowSeries().getTimeSeries();
				if (base != null) {
					base.setSeriesType(SeriesType.of(SeriesKind.COMBINED_UNREGULATED_INFLOW));
					result.add(base);
				}
			}
		}
		this.routeLock.lock(); 
		try {
			// routeElement is read without a null check; the constructor's default method keeps it
			// set.
			result.addAll(this.routeElement.getTimeSeries());
			if (this.isRegulated()) {
				List<HmsTimeSeries> tmp = this.getSavedSeries();
				if (tmp != null) {
					result.addAll(tmp);
				}
			}
		} finally {this.routeLock.unlock();}
		return result;
	}
	/**
	 * Collect the keys to the time series associated with the reservoir.
	 * @return The list of key names.
	 */
	@Override
	@JsonIgnore
	public List<SeriesType>collectSeriesTypes() {
		List<SeriesType> result = super.collectSeriesTypes();
		result.add(SeriesType.of(SeriesKind.COMBINED_INFLOW));
		// The keys list COMBINED_INFLOW even when there are no upstream links, while
		// collectTimeSeries adds that series only when links exist.
		if (this.hasUnregulatedInflow())
			result.add(SeriesType.of(SeriesKind.COMBINED_UNREGULATED_INFLOW));
		this.routeLock.lock(); 
		try {
			result.addAll(this.routeElement.getSeriesKeys());
		} finally {this.routeLock.unlock();}
		return result;
	}
	/**
	 * Collect the result time series associated with the reservoir.
	 * @return The list of result time series.
	 */
	@JsonIgnore
	@Override
	public List<HmsTimeSeries> collectSedimentSeries() {
		List<HmsTimeSeries> result = super.collectSedimentSeries();
		if (isSedimentEnabled()) {
			result.addAll(getSedimentTrap().getTimeSeries());
		}
		return result;
	}
	/**
	 * Test for changes in regulated status.
	 * @return Unless the route method is <code>NONE</code>, the status
	 * is always <code>REGULATED</code>.
	 */
	@Override
	public RegulationState getRegulationState() {
		// Only a reservoir with no routing can report a non-regulated state; every other method
		// regulates the flow.
		if (this.getRouteMethod().equals(RouteMethod.NONE)) {
			return super.getRegulationState();
		}
		return RegulationState.REGULATED;
	}
	/**
	 * Retrieve the auxiliary series of the route element.
	 * @return A reference to a time series, not a copy! 
	 */
	public SimulationTimeSeries getRouteInflow() {
		routeLock.lock();
		try {
			return routeElement.getAuxiliaryOutflow();
		} finally {
			routeLock.unlock();
		}
	}
	/** The auxiliary outflow series of the route element; the same series as getRouteInflow. */
	public SimulationTimeSeries getAuxiliaryOutflowSeries() {
		return getRouteInflow();
	}

	/** True when an auxiliary flow link leads from this reservoir. */
	public boolean hasAuxiliaryOutflow() {
		return getAuxiliaryFlow() != null;
	}

	/** The storage method of the reservoir: its route element. */
	public ReservoirEvent getStorageMethod() {
		return getRouteElement();
	}

	/** The reservoir has a stage only while its route element routes. */
	public boolean hasStage() {
		ReservoirEvent route = getRouteElement();
		return route != null && route.isRoutingEnabled();
	}

	/** The grade scale of the reservoir's sediment. */
	public hms.model.basin.sediment.GradeScale2 getGrid() {
		return getGradeScale();
	}

	/**
	 * Initialize time series and link to external time-series data.
	 * @param dataSource Central repository for time-series data.
	 */
	@Override
	public void setGageReferences(DataSource2 dataSource){
		elementLock.lock();
		try {
			super.setGageReferences(dataSource);
			routeLock.lock(); 
			try {
				if (this.routeElement != null) {
					this.routeElement.attachGages(dataSource);
				}
			} finally {this.routeLock.unlock();}
			sedimentLock.lock(); 
			try {
				if (this.sedimentTrap != null) {
					this.sedimentTrap.onEvent(dataSource);
				}
			} finally {this.sedimentLock.unlock();}
		} finally {elementLock.unlock();}
	}
	/** 
	 * Retrieve the enumerated key for this model element.
	 * @return an enumerated value for this type of element.
	 */
	@Override
	public ElementType getElementType() {
		return ElementType.RESERVOIR;
	}
	public RatingTableHolder getRatingTableHolder() { return this.getRatingTable();}
	/**
	 * Check structure-specific values for possible errors.
	 * At this stage, test that an outflow method exists.
	 * @return the count of processing errors
	 */
	@Override 
	public int validate() {
		int result = super.validate();
		if (this.getRouteElement() != null) {
			result += this.getRouteElement().validate();
			if ((this.getAuxiliaryBasin() != null)
			&&(this.getRouteElement().getRouteMode().equals(RouteMethod.CONTROLLED_OUTFLOW))) {
				// A controlled-outflow reservoir with an auxiliary target must define at least one
				// diversion, or the target would receive nothing.
				if (((ControlledOutflowRoute)routeElement).countActiveComponents() < 1) {
					this.reportError(
											41505,
											new Object[] {this.getName()}, 
											ErrorLevel.ERROR, 
											ErrorDestination.DISPLAYLIST);
					++result;
				}
			}
		} else {
			this.reportError(
									41500,
									new Object[] {this.getName()}, 
									ErrorLevel.ERROR, 
									ErrorDestination.DISPLAYLIST);
			++result;		
		}
		if (isSedimentEnabled()) {
			if (this.getSedimentTrap() == null) {
				this.reportError(
						41504,
						new Object[] {this.getName()}, 
						ErrorLevel.ERROR, 
						ErrorDestination.DISPLAYLIST);
				++result;				
			} else {
				result += this.getSedimentTrap().validate(this);
			}
		}
		// The count is stored so other code can read the validation outcome without running
		// validate again.
		this.errorCount = result;
		return result;
	}
	/**
	 * Do singleton processing as a precursor to computations.
	 * Call the <code>prepareRun</code> method on the route element.
	 */
	@Override
	public void prepareRun() {
		Project2 proj = this.getRun();
		this.seriesSet = new StorageResult(this, proj.getStartTime(), proj.getInterval());
		super.prepareRun();
		this.getRouteElement().prepareRun();
		if (isSedimentEnabled()) {
			// Both sediment series are sized to the run's step count before the trap starts
			// writing into them.
			int len = getStepCount();
			this.ensureSedimentLoadSeries().setTimeWindow(getRun().getStartTime().getLocalDateTime(),
					getRun().getEndTime().getLocalDateTime(), getRun().getInterval());
			this.ensureSedimentVolumeSeries().setTimeWindow(getRun().getStartTime().getLocalDateTime(),
					getRun().getEndTime().getLocalDateTime(), getRun().getInterval());
			this.getSedimentTrap().fillSeries(getRun().getStartTime().getLocalDateTime(),
					getRun().getEndTime().getLocalDateTime(), getRun().getInterval());
			this.getSedimentTrap().prepareRun();
		}
	}
	/** The run's route element, whatever its method, takes the active inflow and the outflow. */
	@Override
	void prepareRoute() {
		super.prepareRoute();
		getRouteElement().setPrimarySeries(getActiveInflowSeries());
		getRouteElement().setSecondarySeries(this.getOutflowSeries());
		// In the run's unregulated pass the reservoir passes its inflow on.
		if (isRegulatedFlag()) {
			configure();
		}
	}

	/**
	 * Look up the external data. Set the inflow and outflow time series: the pass-through of the
	 * run's unregulated pass, which writes the unregulated outflow.
	 */
	void configure() {
		// configure always leaves a pass-through NONE route element that copies the active inflow
		// into the unregulated outflow series.
		if (this.getRouteMethod().equals(RouteMethod.NONE)) {
			getRouteElement().setPrimarySeries(getActiveInflowSeries());
			getRouteElement().setSecondarySeries(this.getDataSet());
		} else {
			// The outflow still must be set because a series needs
			// to exist to load data into.
			this.setSavedSeries(getRouteElement().getTimeSeries());
			// Swapping to NONE disposes the active route element, so its series are copied into
			// savedSeries first; collectTimeSeries reports them later when the element is
			// regulated.
			ReservoirEvent pass = setRouteMethod(RouteMethod.NONE);
			pass.setPrimarySeries(getActiveInflowSeries());
			pass.setSecondarySeries(this.getDataSet());
			// The run's time window was given to the route element being replaced.
			pass.updateSeriesTimes(getRun().getStartTime().getLocalDateTime(),
					getRun().getEndTime().getLocalDateTime(), getRun().getInterval());
			// Route attributes are applied again because setRouteMethod just built a fresh
			// pass-through element without the project's route flags.
			this.updateParameter(this.getProject().getRouteFlags(), this.getProject().isChangeEnabled()); 
			pass.prepareRun();
		}
	}
	
	/**
	 * Save the routing time-series for the the period when the route
	 * method is not active.
	 * @param routeSeries List of series that is related to the 
	 *        current route method.
	 */
	private void setSavedSeries(List<HmsTimeSeries> routeSeries) {
		savedSeries = new ArrayList<HmsTimeSeries>(routeSeries);
	}
	/**
	 * Retrieve the currently-saved list of routing time series.
	 * This list is available for record-keeping if no route 
	 * method is active.
	 * @return List of non-active routing time series.
	 */
	private List<HmsTimeSeries> getSavedSeries() {
		return savedSeries;
	}
	@Override
	public void onTimeStep(TimeStep ct) {
		getRouteElement().setContext(ct);
	}
	
	/** 	
	 * Computes total inflow to the reservoir.
	 * @param ct Time step for current calculations.
	 * @param doWarn  <code>true</code> if user wants to track missing values.
	 * @return 0=successful, -1=error
	 */
	@Override
	public int computeInflow(TimeStep ct, boolean doWarn) {
		boolean acquired = false;
		try {
			inflowSemaphore.acquire();
			acquired = true;
			// Several downstream elements can ask for inflow at the same step; the semaphore plus
			// this flag make sure the inflow is added only once per step.
			if (isInflowComputed()) { // Already computed
				return 0;
			}
			// If simulating more than one series,
			// EVERY interior structure must reset.  
			if (getRun().getRunCount() > 1) {
				getOutflowSeries().setDirty(true);
				if (this.getAuxiliaryFlow() != null) {
					this.getRouteInflow().setDirty(true);
				}
				this.getResults().setRegulated(this.isRegulated());		
			} else {
				getOutflowSeries().setDirty(false);
				if (this.getAuxiliaryFlow() != null) {
					this.getRouteInflow().setDirty(false);
				}
			}
			int code = super.computeInflow(ct, doWarn);
			if (code < 0) return code;
			// finishRun acts only when sediment is enabled; it closes the route element's step
			// before new inflow is added.
			finishRun(ct);
			super.invalidate();
			if (this.routeElement == null) {
				ErrorProcessor.notifyError(
						41500, 
						new Object[] {this.getName()}, 
						ErrorLevel.ERROR, 
						ErrorDestination.DISPLAYLIST);
				return -1;
 			}
			if (doWarn && !this.hasPrecipitation()) { // Missing precipitation
				this.reportError(
						41506, 
						new Object[] {this.getName()}, 
						ErrorLevel.WARNING, 
						ErrorDestination.DISPLAYLIST);
				// Cleared so that later calls below in this same step do not report missing values
				// again.
				doWarn = false; // Don't add this error more than once per run.
			}
			
			this.routeElement.addInflow(ct, doWarn);
			if (this.sedimentTrap != null) {
				code = this.sedimentTrap.applyDeposition(ct, doWarn);
				if (code != 0) {
					return code;
				}
			}
			
			this.setComputeStatus(this.routeElement.stateAt(ct));
			this.setInflowComputed(true);
			// Storage bookkeeping is optional; a missing storage result is logged and the step
			// still counts as computed.
			try {
				this.getResults().addInflow(getInflowSeries().getValue(ct), this.isRegulated());
			} catch (NullPointerException e) {
				LOG.log(Level.WARNING, e, e::getMessage);
			}
			if (this.computeListener != null) this.computeListener.stepComputed(ct);
			return code;
		} catch (InterruptedException e) {
			LOG.log(Level.WARNING, e, e::getMessage);
			return -1;
		} finally {if (acquired) inflowSemaphore.release();}
	}
/** 
 * Computes the outflow at a specified downstream element.
 * @param downstream The element at the target end of a link.
 * @param ct Time step object for current calculations.
 * @param doWarn <code>true</code> if user wants to track missing values.
 * @return Outflow to the <code>downstream</code> element.
 */
	@Override
	public double computeOutflowAt(BasinElement2 downstream, TimeStep ct, boolean doWarn) {
		// Outflow needs this step's inflow, so it is computed on demand when no upstream call has
		// done it.
		if (!isInflowComputed()) computeInflow(ct, doWarn);
		// -3.4028234663852886E38 is the negative of Float.MAX_VALUE; here it flags an outflow with
		// no value, returned when downstream is neither the main nor the auxiliary target.
		double result = -3.4028234663852886E38;
		if (getUpstreamElement().equals(downstream)) {
			result = super.computeOutflowAt(downstream, ct, doWarn);
		} else if (getAuxiliaryBasin().equals(downstream)) {
			result = routeElement.auxiliaryOutflowAt(ct);
		}
		return result;
	}
	/**
	 * Return reservoir routing value for the given time step.
	 * @param ct Time Step for requested data value
	 * @return Routing value or -3.4028234663852886E38 if the routing
	 * element has been disabled.
	 */
	public double getRouteValue(TimeStep ct) {
		double result = -3.4028234663852886E38;
		if (isRoutingEnabled()) {
			ReservoirEvent rm = getRouteElement();
			// Once this step's inflow is computed, the stored stage value is used; before that,
			// the route element's current stage is returned.
			if (this.isInflowComputed()) {
				result = rm.getElevationSeriesOut().getValueAt(ct);
			} else {
				result = rm.getCurrentStage();
			}
		}
		return result;
	}
	/** 
	 * Prepare to recalculate the upstream elements.
	 */
	public void recalculate() {
		markStale();
	}
	/**
	 * Clear the flag that marks the basin computation as finished.
	 */
	protected void clearComputed() {
		computed = false;
	}
	
	private void markComputed() {
		computed = true;
	}

	@Override
	protected void resetComputeStatus() {
		super.resetComputeStatus();
		clearComputed();
	}

	/** Computes a reservoir outflow.
	 * @param ct Time step for current calculations in reservoir.
	 * @return The basin state that was achieved.
	 */
	@Override
	public BasinDataType computeStep(TimeStep ct) {
		boolean acquired = false;
		try {
			computeSemaphore.acquire();
			acquired = true;
			BasinDataType result = getComputeStatus();
			// Both states mean the step is already done, so the step is not routed a second time.
			if ((result == BasinDataType.COMPUTED_NO_CHANGE) 
					||(result == BasinDataType.PERIOD_COMPUTED)) {
				return result;
			}
			super.computeDownstream(ct);
			result = computeInternal(ct);
			// Sediment is solved after routing because it depends on the routed flows; a failed
			// route skips it.
			if (isSedimentEnabled() && (BasinDataType.FAILED != result)) {
				result = this.computeWithSediment(ct);
			}
			return result;
		} catch (InterruptedException e) {
			LOG.log(Level.WARNING, e, e::getMessage); 
			return BasinDataType.FAILED;
		} finally {if (acquired) computeSemaphore.release();}
	}
	/** 
	 * Call the routing algorithm and store the results of the time step.
	 * @param ct Time step for current calculations in reservoir.
	 * @return The basin state that was achieved.
	 * 
	 */
	@Override
	BasinDataType computeInternal(TimeStep ct) {
		// The run's first period starts from the run's start state, when it has one, or else from
		// the routing's initial conditions: the storage and outflow at its start.
		if (isRunStart(ct)) {
			routeElement.applyRouting(ct, getRun().getSpecification().getOptions().usesStartSnapshot());
			StorageResult sink = (StorageResult) this.seriesSet;
			// Initial storage is always recorded; initial stage only while routing is on, to match
			// computeReservoirFlow.
			sink.setStorage(this.routeElement.getStorageSeriesOut().initialValue());
			if (this.routeElement.isRoutingEnabled() && this.routeElement.hasElevationTable()) {
				sink.setStage(this.routeElement.getElevationSeriesOut().initialValue());
			}
		}
		// route(ct) fills the storage and stage series read just below, so it must run first.
		routeElement.updateRouting(ct);
		try {
			// The period's results are those at its end; the first period also adds the outflow
			// at its start (the storage and stage at the start are set above).
			StorageResult sink = (StorageResult) getResults();
			if (isRunStart(ct)) {
				sink.addOutflow(getDataSet().getValue(ct), isRegulated());
			}
			sink.addOutflow(getDataSet().getValueAfter(ct), isRegulated());
			sink.setStorage(routeElement.getStorageSeriesOut().getValueAfter(ct));
			// The stage series is read only while routing is on and the route has an elevation
			// table; with NONE, or on a storage-outflow curve alone, the stage has no meaning.
			if (routeElement.isRoutingEnabled() && routeElement.hasElevationTable()) {
				sink.setStage(routeElement.getElevationSeriesOut().getValueAfter(ct));
			}
		} catch (NullPointerException e) {
			LOG.log(Level.WARNING, e, e::getMessage); 
		}
		if (computeListener != null) computeListener.periodComputed(ct);
		BasinDataType result = BasinDataType.PERIOD_COMPUTED;
		setComputeStatus(result);
		return result;
	}

	/** 
	 * Computes deposition of sediment unless the sediment state is
	 * already computed.
	 * @param ct Time step for current calculations in reservoir.
	 * @return The basin state that was achieved.
	 */
	public BasinDataType computeWithSediment(TimeStep ct) {
		BasinDataType result = getSedimentState();
		if ((result == BasinDataType.COMPUTED_NO_CHANGE) 
				||(result == BasinDataType.PERIOD_COMPUTED)) {
			return result;
		}
		super.computeSedimentLoad(ct);
		// The trap's start of the run, which computeInflow gives it and the run's computeStep does not reach.
		if (isRunStart(ct)) {
			sedimentTrap.applyDeposition(ct, true);
		}
		result = computeSediment(ct);
		return result;
	}

	/** Solve the sediment method for one time step.
	 * @param ct Time step for current calculations in reservoir.
	 * @return The basin state that was achieved.
	 */
	private BasinDataType computeSediment(TimeStep ct) {
		sedimentTrap.solveForStep(ct);
		if (getSedimentLoadSeries() != null) {
			updateFromRunSediment(ct);
		}
		if (getSedimentVolumeSeries() != null) {
			updateFromRunSedimentVolume(ct);
		}
		BasinDataType result = BasinDataType.PERIOD_COMPUTED;
		setSedimentState(result);
		return result;
	}

	/**
	 * Return the value accessible to a downstream element.
	 * @param who An element separated from the current element 
	 * by a Reach.
	 * @param ct Time step requested.
	 * @return Value of the outflow or auxiliary series.
	 */
	@Override
	public double getElementValue(Basin who, TimeStep ct) {
		double result = -3.4028234663852886E38;
		if (who != null) {
			if (who.equals(getUpstreamBasin())) {	
				result = getOutflowSeries().getValueAt(ct);
			} else if (who.equals(getAuxiliaryTarget())) {
				result = this.getRouteInflow().getValueAt(ct);
			}
		}
		return result;
	}
	
	/**
	 * Return the flow rate accessible to a downstream element.
	 * @param who An element separated from the current element 
	 * by a Reach.
	 * @param ct Time step requested.
	 * 
	 */
	@Override
	public double getElementRate(Basin who, TimeStep ct) {
		double result = -3.4028234663852886E38;
		if (who != null) {
			if (who.equals(getUpstreamBasin())) {	
				result = getOutflowSeries().getValueAt(ct);
			} else if (who.equals(getAuxiliaryTarget())) {
				result = this.getRouteInflow().getValueAt(ct);
			}
		}		
		return result;
	}
	/** 
	 * Check all components for pending time-series data.
	 * @param nSteps Number of additional time steps to calculate.
	 * @return <code>true</code> if an update is needed.
	 */
	@Override
	public boolean checkUpdate(int nSteps) {
		boolean more = super.checkUpdate(nSteps);
		if (more) return more;
		// The superclass gets the first say; the route element is asked only when the superclass
		// needs no update.
		more = routeElement.needsUpdate();
		if(more) {
			// Pending route data make this element and everything downstream compute again.
			this.invalidate();	// Reset
			this.propagateRun();
		}
		return more;
	}
	/**
	 * Whether the inflow of the step reached the reservoir: an upstream element with a missing
	 * value leaves the step's inflow missing (see ReservoirEvent.hasStepInflow).
	 */
	private boolean hasPrecipitation() {
		return this.routeElement.hasStepInflow();
	}

	/**
	 * Let the route element finish the time step when sediment is enabled.
	 */
	public void finishRun(TimeStep ct){
		if (isSedimentEnabled()) {
			this.getRouteElement().finishRun(ct);
		}
	}
	
	/**
	 * Report on deficits in origin elements and recurse through the model.
	 */
	@Override
	protected void reportDeficits() {
		// Reporting order: route element, sediment, then superclass; after that the element is
		// marked finished and computed.
		routeElement.reportDeficits();
		if (isSedimentEnabled() && this.sedimentTrap != null) {
			sedimentTrap.computeAndReport();
		}
		super.reportDeficits();
		// Pending route messages are written out only when there is at least one character to
		// write.
		if (routeElement.getPendingMessage() != null
		&&routeElement.getPendingMessage().length() > 0) {
			this.routeElement.flushMessages();
		}
		setComputeFlag(true);
		setComputeStatus(BasinDataType.BASIN_COMPUTED);
		markComputed();
	}
	
	/**
	 * Perform post-processing on internal data.
	 * @see hms.model.basin.ComputedBasin#postProcess()
	 */
	@Override
	protected void runPostProcessing() {
		super.runPostProcessing();
		// The observed pool elevation is compared with the computed one and reaches the summary.
		this.routeElement.loadObservedValues();
		if (this.routeElement.needsPostProcess()) {
			this.routeElement.postProcess();
		}
	}

	/** 
	 * The pool's surface area at an elevation, from the route element's area
	 * (divided by 1000) scaled back by 1000.
	 * @param test Pool elevation.
	 * @return The area, or the flag value unchanged.
	 */
	public double convertUnits(double test) {
		double result = getRouteElement().lookupStorage(test);
		// The flag value is passed through unscaled so callers can still detect it. For example,
		// an internal value of 2.5 gives 2500.0.
		if (result != -3.4028234663852886E38) result *= 1000.;
		return result;
	}
	
	/**
	 * Make a deep copy of another element.
	 * @param source Basin element to duplicate.
	 */
	@Override
	public synchronized int copyFrom(BasinElement2 source) {
		// A source of another element type is ignored, and 0 is still returned.
		if (source.getElementType().equals(ElementType.RESERVOIR)) {
			super.copyFrom(source);
			Reservoir sink = (Reservoir) source;
			routeLock.lock(); 
			try {
				if (sink.routeElement != null) {
					// setRouteMethod keeps the current element when the method matches, so
					// copyFrom then writes into it in place.
					this.setRouteMethod(sink.getRouteMethod());
					if (this.routeElement != null) {
						this.routeElement.copyFrom(sink.routeElement);
					}
				} else if (this.routeElement != null) {
					this.routeElement.releaseTables();
					this.routeElement = null;
				}
			} finally {this.routeLock.unlock();}
			
			this.sedimentLock.lock(); 
			try {
				if (sink.sedimentTrap != null) {
					this.createSedimentTrap(sink.getSedimentTrap().getMethod());
					if (this.sedimentTrap != null) {
						this.sedimentTrap.copyFrom(sink.getSedimentTrap());
					}
				} else if (this.sedimentTrap != null) {
					this.sedimentTrap.dispose();
					this.sedimentTrap = null;
				}
			} finally {this.sedimentLock.unlock();}

		}	
		return 0;
	}
	
	/**
	 * Retrieve attributes of a reservoir.
	 * The marked properties are used to construct a reservoir element from a  stand-alone simulation file.
	 * @param ptable List of element properties read from stand-alone file.
	 */
	public void readProperties(List<ParsedLine> ptable) {
		RouteMethod method = RouteMethod.UNSPECIFIED;
		ReservoirEvent rme;
		int size = ptable.size();

		for (int i = 0; i < size; ++i) {
			ParsedLine pair = ptable.get(i);
			if (pair.used) continue;
			if (pair.key.equalsIgnoreCase("ObservedPoolElevationGage")) {
				this.getRouteElement().setObservedGage(pair.value);
				pair.used = true; 
			} else if (pair.key.equalsIgnoreCase("Route")) {
				pair.used = true;
				method = RouteMethod.fromName(pair.value);
				rme = this.setRouteMethod(method);
				if (rme != null) {
					rme.parseRoutingProperties(ptable);
				}
			} else if (pair.key.equalsIgnoreCase("SedimentMethod")) {
				pair.used = true;
				SedimentMethod type = SedimentMethod.fromString(pair.value);
				// The old steady-state name, whether read as the enum value or only as the text,
				// is mapped to CHEN_VARIABLE_TRAP.
				if (type.equals(SedimentMethod.STEADY_STATE_VARIABLE_TRAP)) {
					type = SedimentMethod.CHEN_VARIABLE_TRAP;
				} else if (type.equals(SedimentMethod.UNSPECIFIED) && 
						   pair.value.equalsIgnoreCase("Steady-State Variable-Trap")) {
					type = SedimentMethod.CHEN_VARIABLE_TRAP;					
				}
				SedimentMethod2 rseq = this.setSedimentMethod(type);
				if (rseq != null) {
					rseq.applyControl(ptable);
				}
			} else if (pair.key.equalsIgnoreCase("RouteQuality")) {
				pair.used = true;
			} else if (pair.key.equalsIgnoreCase("WaterQuality")) {
				pair.used = true;
			}
		}
		// When the properties have no Route key, the default MODIFIED_PULS is rebuilt and reads
		// the same properties.
		if (method.equals(RouteMethod.UNSPECIFIED)) {
			rme = this.setRouteMethod(RouteMethod.MODIFIED_PULS);
			if (rme == null) return;
			rme.parseRoutingProperties(ptable);
		}
	}


	/** 
	 * Write the results from route and sediment calculations to a descriptive report.
	 * @param pw Carriage-return delimited output stream.
	 */
	@Override
	synchronized public void print(PrintWriter pw) {
		super.print(pw);
		routeElement.printTo(pw);
		if (sedimentTrap != null) {
			sedimentTrap.printDetails(pw);
		}
	}
	/**
	 * Report the auxiliary flow details.
	 * @param pw Carriage-return delimited output stream.
	 */
	public void writeAuxiliaryFlow(PrintWriter pw) {
		if (auxiliaryFlow != null) {
			pw.println("     Auxiliary Flow To: "+auxiliaryFlow.getDownstreamName());
		}
	}

	/** Writes the reservoir's block of the basin file: its records and route method, then "End:". */
	@Override
	public void writeTo(PrintWriter pw) {
		print(pw);
		pw.println("End:");
	}

	/**
	 * Write state information for a reservoir.
	 * @param pw Carriage-return delimited output stream.
	 * @return 0 if no errors occur
	 */
	@Override
	public int write(PrintWriter pw) {
		int state = super.write(pw);
		if (state != 0) return state;
		state = routeElement.printRoute(pw);
		if (state != 0) return state;
		if (sedimentTrap != null) {
			state = sedimentTrap.printSummary(pw);
		}
		pw.println("End:");
		return state;
	}
	/** read the saved paramter data for a reservoir. */
	@Override
	public int writeElement(List<ParsedLine> ptable) {
		ParsedLine pair;
		int result = 0;
		int size = ptable.size();
	
		for (int i = 0; i < size; ++i) {
			pair = ptable.get(i);
			if (pair.used) continue;
			if (pair.key.compareToIgnoreCase("Route")==0) {
				// A saved Route or Sediment section written for another method is rejected with -1
				// before any record is used.
				if (pair.value.compareToIgnoreCase(this.getRouteMethod().toString()) != 0) return -1;
				pair.used = true;
				result = routeElement.readRoutingRecords(pair.value, ptable);
			} else if (pair.key.compareToIgnoreCase("Sediment")==0) {
				if (pair.value.compareToIgnoreCase(this.sedimentTrap.getMethod().toString()) != 0) return -1;
				pair.used = true;
				result = sedimentTrap.applyRecords(ptable);
			} else if (pair.key.compareToIgnoreCase("End")==0) {
				pair.used = true;
				// Reading stops at End: and returns the result of the last route or sediment
				// section read.
				return result;
			}
		}
		return result;
	}
	
	@Override
	public void updateParameter(ModelParameter flags, boolean makeChanges) {
		routeElement.setRouteAttributes(flags, makeChanges);
	}
	/** Drops the listeners that have been detached from this reservoir. */
	private void pruneListeners() {
		synchronized (listeners) {
			listeners.removeIf(listener -> listener.getOwner() != this);
		}
	}

	/** Notify listeners that a new route element was set.<p>
	 * See {@link hms.model.basin.reservoir.ReservoirEvent ReservoirEvent} */
	protected void notifyRouteSet() {
		this.pruneListeners();	
		List<Object> tmp;
		// Listeners are copied under their monitor so callbacks run without holding it, and a
		// listener may then register or leave.
		synchronized (listeners) { tmp = new ArrayList<>(listeners);	}
		tmp.stream().filter(StructureListenerAdapter.class::isInstance)
			.map(StructureListenerAdapter.class::cast)
			.forEach(listener -> listener.onReservoirEvent(routeElement));	
	}
	public void notifyRouteChanged() {
		if (this.routeElement == null) return;
		this.pruneListeners();
		List<Object> tmp;
		synchronized (listeners) { tmp = new ArrayList<>(listeners); }
		tmp.stream().filter(StructureListenerAdapter.class::isInstance)
					.map(StructureListenerAdapter.class::cast)
					.forEach(listener -> listener.onReservoirChanged(routeElement));
	}
	public void notifyElementChanged(BasinMethod who) {	
		// An element change also sends a route-changed notice, which is skipped when there is no
		// route element.
		notifyRouteChanged();
		List<Object> tmp;
		synchronized (listeners) { tmp = new ArrayList<>(listeners); }
		tmp.stream().filter(StructureListenerAdapter.class::isInstance)
					.map(StructureListenerAdapter.class::cast)
					.forEach(listener -> listener.onMethod(who));
	}
	protected void notifySedimentChanged() {	
		pruneListeners();
		List<Object> tmp;
		synchronized (listeners) { tmp = new ArrayList<>(listeners);	}
		tmp.stream().filter(StructureListenerAdapter.class::isInstance)
			.map(StructureListenerAdapter.class::cast)
			.forEach(listener -> listener.onSedimentMethod(sedimentTrap));	
	}
	public void notifyListenersUpdated() {
		pruneListeners();
		List<Object> tmp;
		synchronized (listeners) { tmp = new ArrayList<>(listeners);	}
		tmp.stream().filter(StructureListenerAdapter.class::isInstance)
			.map(StructureListenerAdapter.class::cast)
			.forEach(listener -> listener.onSedimentMethodChanged(sedimentTrap));
	}
	public void notifyLinkChanged(BasinElement link) {	
		pruneListeners();
		List<Object> tmp;
		synchronized (listeners) { tmp = new ArrayList<>(listeners);	}
		tmp.stream().filter(StructureListenerAdapter.class::isInstance)
			.map(StructureListenerAdapter.class::cast)
			.forEach(listener -> listener.onBasinElement(link));
	}
	public void notifyDeleted() {
		pruneListeners();
		List<Object> tmp;
		synchronized (listeners) { tmp = new ArrayList<>(listeners); }
		tmp.stream().filter(StructureListenerAdapter.class::isInstance)
					.map(StructureListenerAdapter.class::cast)
					.forEach(listener -> listener.onRefresh());
	}
	
	/**
	 * Prepare this reservoir to send an outflow hydrograph to 
	 * an object that is not an immediate downstream element.
	 * @param external An interior element that is part of the watershed
	 * definition.
	 * @param check <code>true</code> if validity tests should be run.
	 * @return 0 if successful.
	 */
	public int connectAuxiliary(Basin external, boolean check) {
		// Validity is tested only when asked for; a second diversion is refused with error 41502.
		if (check && !external.canLinkChild(this)) {
			ErrorProcessor.notifyError(
										41501, 
										new Object[] {this.getName(), external.getName()},
										ErrorLevel.ERROR, 
										ErrorDestination.DISPLAYLIST);
			return -1;
		} else if (auxiliaryFlow == null) {
			// The DiversionLink constructor is expected to register itself through
			// setAuxiliaryFlow, so auxiliaryFlow is read back on the next line rather than
			// assigned here; if the link does not register, null is passed on.
			new DiversionLink(this, external);
			this.notifyEntry(auxiliaryFlow);
			return 0;
		}
		ErrorProcessor.notifyError(
				41502, 
				new Object[] {this.getName(), external.getName()},
				ErrorLevel.ERROR, 
				ErrorDestination.DISPLAYLIST);
		return -1;
	}
	/** 
	 * Access the flow diversion.
	 * @return The diversion object, or <code>null</code>
	 */
	public DiversionLink getAuxiliaryFlow() {
		return auxiliaryFlow;
	}
	/** 
	 * Retrieve the target of an auxiliary flow.
	 * @return The target element or <code>null</code>
	 */
	public Basin getAuxiliaryTarget() {
		if (auxiliaryFlow != null) {
			return auxiliaryFlow.getDownstream();
		}
		return null;
	}
	/** 
	 * Retrieve the basin element that receives auxiliary outflow from this reservoir.
	 * @return The basin element of the diversion target or <code>null</code>
	 */
	public BasinElement2 getAuxiliaryBasin() {
		if (auxiliaryFlow != null) {
			return auxiliaryFlow.getDownstream().getElement();
		}
		return null;
	}
	
	/** 
	 * Remove a link from this element if the element matches the diversion.
	 * @param query  The object to remove.
	 * @see #removeAuxiliaryFlow 
	 * @return 0 if the diversion is removed, otherwise the result of
	 *         the inherited method.
	 */
	@Override
	public int disconnect(BasinElementType query) {
		// The diversion is handled here because the superclass does not track it; any other link
		// goes to the superclass.
		if (query.equals(auxiliaryFlow)) {
			auxiliaryFlow.dispose();
			auxiliaryFlow = null;
			return 0;
		}	
		return super.disconnect(query);
	}
	/** 
	 * Remove an auxiliary connection that redirects a flow from this reservoir.
	 * The target element of the diversion must recalculate.
	 * @return 0 if removed, -1 if no auxiliary flow exists.
	 */
	public int removeAuxiliaryFlow() {
		if (auxiliaryFlow != null) {
			Basin target = auxiliaryFlow.getDownstream();
			auxiliaryFlow.dispose();
			auxiliaryFlow = null;
			// Setting the upstream links again makes the former target rebuild its link list
			// without the diversion.
			target.setLinks(target.getLinks());
			notifyEntry(auxiliaryFlow);
			return 0;
		}
		return -1;
	}
	/** 
	 * Assign a new auxiliary flow to this element. An error is reported if the 
	 * reservoir already has an auxiliary flow.
	 * @param diversion  The diversion object. 
	 * @return <code>0</code> for success, <code>-1</code> for error.
	 */
	public int setAuxiliaryFlow(DiversionLink diversion) {
		// A reservoir holds at most one auxiliary flow; a second one is refused and the first is
		// kept.
		if (auxiliaryFlow != null) {
			ErrorProcessor.notifyError(
			   		41502, 
					new Object[] {diversion.getUpstream().getName(), diversion.getDownstream().getName()},
					ErrorLevel.ERROR, 
					ErrorDestination.DISPLAYLIST);
			return -1;
		}
		auxiliaryFlow = diversion;
		return 0;
	}
	
	
	/** 
	 * Test for connection to auxiliary element.
	 * @return <code>true</code> if auxiliary flow is redirected
	 */
	public boolean isDivided() {
		// This answer comes from the route element, not from auxiliaryFlow.
		return routeElement.isDivided();
	}
	
	/** 
	 * Notify the downstream element of a need to recalculate.
	 */
	@Override
	void propagateRun() {
		super.propagateRun();
		BasinElement2 downstream = getAuxiliaryBasin();
		// Only a target that has already been computed is invalidated; this reservoir is also
		// reset so the diverted flow is routed again.
		if (downstream != null && downstream.isCalculating()) {
			resetComputeStatus();
			downstream.invalidate();
			downstream.getResults().computeSeries(isRegulated());
			downstream.propagateRun();
		}
	}
	/**
	 * Create an identical route element for copying a model.
	 * @param rv The original to copy.
	 * @return A run-time version of the original.
	 */
	public ReservoirEvent copyRouteElement(ReservoirEvent rv) {
		this.routeLock.lock();
		try {
			if (routeElement != null) {
				routeElement.releaseTables();
				routeElement = null;
			}
			SimulationTimeSeries inflow = getInflowSeries();
			SimulationTimeSeries demand = getOutflowSeries(); 
			// The cast to each class assumes that getMethod() matches the concrete type of rv.
			switch (rv.getRouteMode()) {
			case MODIFIED_PULS:
				routeElement = new PulReservoirRoute((PulReservoirRoute)rv, this, inflow, demand);
				break;
			case CONTROLLED_OUTFLOW:
				routeElement = new ControlledOutflowRoute((ControlledOutflowRoute)rv, this, inflow, demand);
				break;
			case RULE_BASED:
				routeElement = new RuleBasedRelease((RuleBasedRelease)rv, this, inflow, demand);
				break;
			case SPECIFIED_OUTFLOW:
				routeElement = new SpecifiedOutflowRoute((SpecifiedOutflowRoute)rv, this, inflow, demand);
				break;
			case NONE:
				routeElement = new EndRouteMethod((EndRouteMethod)rv, this, inflow, demand);
				break;
			default:
				throw new IllegalArgumentException("Unknown route method in copyRouteElement: "+rv.getRouteMode());
			}
			return routeElement;	
		} finally {
			this.routeLock.unlock();
		}
	}
	
	
	/**
	 * Create a sediment method, carrying over the settings of the previous one. 
	 * @param method Algorithm to use with sediment deposition.
	 * @return Method associated with the reservoir.
	 * @See {@link #getSedimentTrap}.
	 */
	private SedimentMethod2 createSedimentTrap(SedimentMethod method) {
		boolean updated = false;
		this.sedimentLock.lock();
		try {
			if (sedimentTrap != null) {
				if (sedimentTrap.getMethod().equals(method)) {
					return sedimentTrap;
				}
			}
			SedimentMethod2 tmp = this.sedimentTrap;
			switch (method) {
			case BRUNE_VARIABLE_TRAP:
				sedimentTrap = new BruneTrapSediment(this);
				break;
			case CHEN_VARIABLE_TRAP:
				sedimentTrap = new ChenVariableTrap(this);
				break;
			case SPECIFIED_RELEASE:
				sedimentTrap = new SpecifiedReleaseSediment(this);
				break;
			case ZERO:
				sedimentTrap = new SedimentRouting(this);
				break;
			case PASS_THROUGH:
			case UNSPECIFIED:
			default:
				sedimentTrap = new EndSediment(this);
			}
			// Settings from the old method are copied onto the new one before the old one is
			// disposed; copying after dispose would read released state.
			if (tmp != null) {
				this.sedimentTrap.copyFrom(tmp);
				tmp.dispose();
				tmp = null;
			}
			updated = true;
			return sedimentTrap;	
		} finally {
			this.sedimentLock.unlock();
			// As in setRouteMethod, the notice is sent outside the sediment lock and only when a
			// new method instance was made.
			if (updated) {
				this.notifySedimentChanged();
			}
		}
	}
	/**
	 * Make a copy of a sediment method.
	 * @param original Method to duplicate.
	 * @return A run-time version of the original or <code>null</code>
	 */
	private SedimentMethod2 copySedimentTrap(SedimentMethod2 original) {
		this.sedimentLock.lock();
		try {
			if (this.sedimentTrap != null) {
				this.sedimentTrap.dispose();
				this.sedimentTrap = null;
			}
			// A null original leaves the trap null, which resetTimeComponents later replaces with
			// PASS_THROUGH when sediment is enabled.
			if (original != null) {
				SedimentMethod type = original.getMethod();
				switch (type) {
				case BRUNE_VARIABLE_TRAP:
					this.sedimentTrap = new BruneTrapSediment((BruneTrapSediment)original, this);
					break;
				case CHEN_VARIABLE_TRAP:
					this.sedimentTrap = new ChenVariableTrap((ChenVariableTrap)original, this);
					break;
				case SPECIFIED_RELEASE:
					this.sedimentTrap = new SpecifiedReleaseSediment((SpecifiedReleaseSediment)original, this);
					break;
				case ZERO:
					this.sedimentTrap = new SedimentRouting((SedimentRouting)original, this);
					break;
				case PASS_THROUGH:
					this.sedimentTrap = new EndSediment((EndSediment)original, this);
					break;
				default:
					throw new IllegalArgumentException("Unknown reservoir sediment method: "+type);

				}
			}
			return this.sedimentTrap;
		} finally {
			this.sedimentLock.unlock();
		}
	}
	
	/**
	 * Here is the sediment quality interface to the reservoir.
	 * @return The run-time method used to compute and store sediment data or <code>null</code>
	 * @see {@link #setSedimentMethod}
	 */
	public SedimentMethod2 getSedimentTrap() {
		this.sedimentLock.lock();
		try {
			return sedimentTrap;
		} finally {this.sedimentLock.unlock();}
	}
	/**
	 * Here is the sediment quality interface to the reservoir. Make a reference
	 * to the specified sediment routing method and replace the one currently in effect.
	 * @param method Enumerated identifier for the method to use for the reservoir method.  
	 * @return Reference to the new sediment method.
	 * @see {@link #getSedimentTrap}
	 */
	public SedimentMethod2 setSedimentMethod(SedimentMethod method) {
		// ReentrantLock lets the nested lock in createSedimentTrap succeed on the same thread, so
		// the returned reference is the one just built.
		this.sedimentLock.lock();
		try {
			createSedimentTrap(method);
			return sedimentTrap;
		} finally {this.sedimentLock.unlock();}	
	}

	
	/**
	 * Count all mapped parameters or time series associated with this
	 * and closely-related objects.
	 * @param dName DSS pathname D-part.
	 * @param aName Basin or location used in computation; may be <code>null</code>.
	 * @param gType Item type of interest. 
	 * @return Matching number of parameters or data series.
	 */
	@Override
	public int renameGage(String dName, String aName, GageType gType) {
		int result = super.renameGage(dName, aName, gType);
		this.routeLock.lock();
		try {
			if (this.routeElement != null) {
				result += this.routeElement.countValues(dName, aName, gType);
			}
		} finally {
			this.routeLock.unlock();
		}
		this.sedimentLock.lock();
		try {
			if (sedimentTrap != null) {
				result += sedimentTrap.recordCount(dName, aName, gType);
			}
		} finally {
			this.sedimentLock.unlock();
		}
		return result;
	}
	

	@Override
	public int removeGage(String epart, GageType gType) {
		int result = super.removeGage(epart, gType);
		this.routeLock.lock();
		try {
			if (this.routeElement != null) {
				result += this.routeElement.countValuesFor(epart, gType);
			}
		} finally {
			this.routeLock.unlock();
		}
		this.sedimentLock.lock();
		try {
			if (sedimentTrap != null) {
				result += sedimentTrap.recordCount(epart, gType);
			}
		} finally {
			this.sedimentLock.unlock();
		}
		return result;
	}
	/**
	 * Count all mapped time series associated with this and 
	 * closely-related objects.
	 * @param dName DSS pathname part used for the match.
	 * @param aName Basin or location used in computation; may be <code>null</code>.
	 * @param gType Item type of interest. 
	 * @return Matching number of time series.
	 */
	@Override
	public int renamePairedData(String dName, String aName, PairedDataType gType) {
		int result = super.renamePairedData(dName, aName, gType);
		this.routeLock.lock();
		try {
			if (this.routeElement != null) {
				result += this.routeElement.countTimeSeries(dName, aName, gType);
			}
		} finally {
			this.routeLock.unlock();
		}
		this.sedimentLock.lock();
		try {
			if (sedimentTrap != null) {
				result += sedimentTrap.recordCount(dName, aName, gType);
			}
		} finally {
			this.sedimentLock.unlock();
		}
		return result;
	}
	
	
	
	@Override 
	public int removePairedData(String ename, PairedDataType dType) {
		int count = super.removePairedData(ename, dType);
		this.routeLock.lock();
		try {
			if (this.routeElement != null) {
				count += this.routeElement.countTimeSeriesFor(ename, dType);
			}
		} finally {
			this.routeLock.unlock();
		}
		this.sedimentLock.lock();
		try {
			if (sedimentTrap != null) {
				count += sedimentTrap.recordCount(ename, dType);
			}
		} finally {
			this.sedimentLock.unlock();
		}
		return count;
	}
	/**
	 * Retrieve an ordered list of mapped data parameters for this structure.
	 * @return A list of mapped parameters and time series.
	 */
	@JsonIgnore
	@Override
	public List<Parameter<?>> getParameters() {
		List<Parameter<?>> result = super.getParameters();
		ReservoirEvent routeMethod = getRouteElement();
		if (routeMethod != null) {
			result.addAll(routeMethod.getExtendedSeries());
		}
		return result;

	}
	/**
	 * Retrieve a mapped storage object for this structure.
	 * @param query A parameter or data object to transfer.
	 * @param date Time stamp requested to match an expandable time series.
	 */
	@Override
	public int setParameterValue(Parameter<?> query, HecDouble date) {
		// Mapped values come only from the route element; the sediment trap is not asked.
		int result = 0 + getRouteElement().getValueAt(query, date);
		return result;
	}
	/** 
	 * Retrieve a parameter map record for this model element. 
	 * @param param The parameter of interest.
	 */
	@Override
	public ParameterValue getParameterValue(Parameter<?> param) {
		ParameterValue record = new ParameterValue();
		// The empty ParameterValue is replaced; the route element's record is what gets returned.
		record = getRouteElement().getRecord(param);
		return record;
	}
	/** 
	 * Retrieve all of the parameters associated with 
	 * the selected property <code>id</code>.
	 * @param id The name of the parameter to access 
	 * @return Parameter table describing the item of
	 *         interest.
	 */
	@Override
	public ParameterOwner getParameterOwner(ModelParameter id) {
		return getRouteElement().getReservoirInfo(id);
	}
	@Override
	public boolean isReservoir() { return true;}

	// The forms the reservoir's sediment and release methods call (hms.model.basin.reservoir), over
	// the element's series.

	/** The series the sediment trap converges on: the reservoir outflow. */
	public SimulationTimeSeries getFlowSeries() { return getOutflowSeries(); }

	/** The sediment load leaving the reservoir (the element's own load series). */
	public hms.model.basin.sediment.DivertedSedimentSeries getAgSeries() { return getSedimentSeriesSafe(); }

	/** The sediment volume leaving the reservoir (the element's own volume series). */
	public hms.model.basin.sediment.InflowSeriesSet getOutflowSediment() { return getSedimentVolumeSeriesSafe(); }

	/** The sediment volume the pass-through trap hands on: the volume leaving the reservoir, as getOutflowSediment. */
	public hms.model.basin.sediment.InflowSeriesSet getInflowSeriesSet() { return getOutflowSediment(); }

	/** The release to the auxiliary outlet. */
	public SimulationTimeSeries getDiversionSeries() { return getAuxiliaryOutflowSeries(); }

	/** The settling method of the reservoir's sediment. */
	public hms.model.basin.sediment.FallVelocityMethod getSoilParameters() { return getFallVelocityMethod(); }

	/** The run the reservoir computes in (its interval and window). */
	public hms.model.project.Project2 getRunSettings() { return getRun(); }

	/** End of a sediment run: values still buffered in the outflow series are written. */
	public void flush() { getOutflowSeries().refreshBuffer(); }

	/** The compute options the reservoir runs under: those of its basin model (see BasinModel2.isReplaceMissing). */
	public BasinModel2 getComputeOptions() { return getModel(); }
}
