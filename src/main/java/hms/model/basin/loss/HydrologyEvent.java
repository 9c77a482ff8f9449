/*
 * Serves as the shared base of the loss methods a subbasin holds: it turns a LossMethod value into
 * the matching subclass and keeps the percent impervious parameter, the annual pattern or gage
 * series that parameter may follow, and the loss, cumulative loss and infiltration series. During
 * a run, elevation bands or grid cells pour their values into the accumulator, with removeEvent at
 * a step's start and applyEvent after computing. finishStep averages those sums and then writes
 * each step's loss as precipitation minus the surface's excess, and computeStep at the end
 * converts units and rebuilds the cumulative loss. Parameter edits pass through updateValue,
 * setParameterText, setParameterType and setParameterName under the ReentrantLock, and the
 * abstract change hooks fire after each edit's own unlock. Notices reach the owning subbasin first
 * and then a snapshot of the listeners, unless notification is suspended, and most remaining
 * public members are one-line forms that hand over to these.
 */
package hms.model.basin.loss;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import hec.heclib.dss.DssDataType;
import hec.heclib.dss.HecDataConversion;
import hec.heclib.util.HecDouble;
import hec.heclib.util.HecDoubleArray;
import hec.heclib.util.HecTimeArray;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ParameterBounds;
import hms.ParameterValue;
import hms.PatternType;
import hms.UnitDimension;
import hms.model.ModelMethod;
import hms.model.ModelParameter;
import hms.model.TimeStep;
import hms.model.basin.BasinQuantities;
import hms.model.basin.ContainerNode;
import hms.model.basin.Subbasin;
import hms.model.basin.TreeNode;
import hms.model.basin.canopy.Canopy;
import hms.model.basin.canopy.CanopyMethod;
import hms.model.basin.surface.ComponentSource;
import hms.model.blend.SimulationStatus;
import hms.model.data.AnnualPatternData;
import hms.model.data.DataSource2;
import hms.model.data.DataUtil;
import hms.model.data.FlowSeries;
import hms.model.data.GageReference;
import hms.model.data.HmsTimeSeries;
import hms.model.data.PairedDataType;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.SeriesKind;
import hms.model.data.SeriesType;
import hms.model.data.SimulationTimeSeries;
import hms.model.data.UnitConversion;
import hms.model.data.gage.DataEntry;
import hms.model.data.gage.GageType;
import hms.model.data.grid.DataType;
import hms.model.project.OutputControlMode;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Jackson writes the method property before the others and drops any property value the custom
 * ValueFilter matches; the only getters given explicit JSON names are method and
 * percentImperviousArea.
 */
@JsonPropertyOrder("method")
@JsonInclude( value = JsonInclude.Include.CUSTOM, valueFilter = hms.ValueFilter.class)
public abstract class HydrologyEvent implements hms.model.ParameterOwner {

	/**
	 * The owning subbasin, which every notice, report and series lookup goes through; reset sets
	 * it to null, after which those members can no longer reach it.
	 */
	protected Subbasin subbasin;


	protected hms.model.met.MetModel meteorology;
	/**
	 * Which loss slot of the subbasin this method fills: 2 selects the second canopy, surface and
	 * excess series, 1 and 2 add a suffix to series names and summary labels, and any other value
	 * uses the first slot with unsuffixed names.
	 */
	protected int index;
	/**
	 * isActive and setActive read and write it under lock; setActive marks the subbasin dirty when
	 * the value flips and sends no listener notice.
	 */
	protected boolean active;


	/**
	 * Impervious area percentage
	 */
	protected hms.model.ModelParameter lossParameter;
	/**
	 * The percent impervious value divided by 100, so 25 percent gives 0.25, or 0 when the
	 * parameter is unset; reinitialize and the copy constructor take it from the constant value,
	 * and updateTimeStep replaces it each step when the parameter varies.
	 */
	protected double imperviousFraction;
	/**
	 * setPercentSeries detaches both of these before attaching at most one, so after it runs no
	 * more than one of them is non-null.
	 */
	protected SeriesVariation percentSeries;
	protected PatternVariation percentPattern;

	/*
	 * Time Series
	 */
	private hms.model.data.SimulationTimeSeries precipLossSeries;
	/**
	 * Built on first use as a FlowSeries of instantaneous cumulative values; computeCumulative
	 * overwrites all of its values from the loss series at the end of a run.
	 */
	private hms.model.data.SimulationTimeSeries cumulativeLossSeries;
	/**
	 * getStorageSeries returns this same object, so settings applied through either name reach one
	 * series.
	 */
	private hms.model.data.SimulationTimeSeries infiltrationSeries;

	/**
	 * Guarded by synchronizing on the list itself; notices and detach work on a snapshot, so a
	 * listener can add or remove itself meanwhile.
	 */
	protected final List<BasinListenerBase> listeners;
	/**
	 * While true, onStateChange and notifyListeners return at once; clearing it sends none of the
	 * notices that were skipped.
	 */
	protected boolean suspended;
	protected boolean flag;
	/**
	 * getLoss and getTotalLoss return this value; the base never writes it, nor storage or ratio,
	 * so a subclass sets them.
	 */
	protected double initialAbstraction;
	protected double storage;
	protected double ratio;
	protected double rate;
	/**
	 * While false, reinitialize gives the series the basin's units and the run's output writer;
	 * setComputed is its only writer besides the constructors.
	 */
	private boolean computed;
	/**
	 * The loss method named in the file that was read, set through setLossRateType and its forms;
	 * getLossRateType does not read it, and in the base it returns UNSPECIFIED_LOSS_RATE.
	 */
	private LossMethod lossRateType;
	private boolean updating;
	private boolean enabled;

	/**
	 * Sums the band or cell values of a step. Nothing in this class creates it, yet clearSeries,
	 * applyEvent, updateSeries, removeEvent and applyTimeStep all call it, so it must be assigned
	 * before a run; reset clears it.
	 */
	BasinAccumulatorBase accumulator;
	/**
	 * Guards the percent impervious edits and the active flag; it is reentrant, so setPercentType
	 * and setPercentName can call setParameterType and setParameterName while already holding it.
	 */
	ReentrantLock lock;


	/**
	 * Starts a method on the first slot, inactive, enabled and following no variation;
	 * lossParameter is left unassigned here, so getLossData returns null until it is set.
	 */
	public HydrologyEvent( Subbasin container )
	{
		subbasin = container;
		lock = new ReentrantLock();
		listeners = new ArrayList< BasinListenerBase >();
		computed = false;
		index = 0;
		active = false;
		suspended = false;
		imperviousFraction = 0.0;

		lossRateType = LossMethod.UNSPECIFIED_LOSS_RATE;
		updating = false;
		enabled = true;
		percentPattern = null;
		percentSeries = null;
	}

	/**
	 * Copies the slot index, the active flag and a new ModelParameter built from the source's
	 * percent impervious, derives the fraction (40 gives 0.4) and attaches the named variation
	 * again; listeners, result series and accumulator start empty rather than shared.
	 */
	public HydrologyEvent(HydrologyEvent source, Subbasin container)
	{
		subbasin = container;
		lock = new ReentrantLock();
		listeners = new ArrayList< BasinListenerBase >();
		computed = false;
		index = source.index;
		active = source.active;
		suspended = false;

		lossParameter = new hms.model.ModelParameter( source.getLossData() );
		hms.ParameterValue pv = lossParameter.getParams();
		if ( pv.isSet() ) {
			imperviousFraction = pv.getValue().value() / 100.0;
		} else {
			imperviousFraction = 0.0;
		}

		lossRateType = LossMethod.UNSPECIFIED_LOSS_RATE;
		updating = false;
		enabled = true;
		applyPercent( lossParameter.getParams() );
	}

	/**
	 * Each method value maps to one subclass, with LOSS_RATE_NONE and UNSPECIFIED_LOSS_RATE both
	 * mapped to NoLossRate; any other value throws IllegalArgumentException. The new method
	 * receives only the container.
	 */
	public static HydrologyEvent create(LossMethod method, Subbasin container) {
		HydrologyEvent loss;
		switch( method ) {
		case DEFICIT_CONSTANT:
			loss = new DeficitConstantMethod(container);
			break;
		case EXPONENTIAL:
			loss = new ExponentialLoss(container);
			break;
		case GREEN_AMPT:
			loss = new EnergyBudgetLossRate(container);
			break;
		case GRIDDED_DEFICIT_CONSTANT:
			loss = new GriddedDeficitConstant(container);
			break;
		case GRIDDED_GREEN_AMPT:
			loss = new GriddedGreenAmptLoss(container);
			break;
		case GRIDDED_SCS_LOSS:
			loss = new GriddedScsLoss(container);
			break;
		case GRIDDED_SOIL_MOISTURE_ACCOUNT:
			loss = new GriddedSoilMoistureAccount(container);
			break;
		case INITIAL_CONSTANT:
			loss = new InitialConstantState(container);
			break;
		case LAYERED_GREEN_AMPT:
			loss = new LayeredGreenAmpt(container);
			break;
		case LINEAR_DEFICIT_CONSTANT:
			loss = new LinearDeficitConstantLoss(container);
			break;
		case SCS_LOSS:
			loss = new ScsLoss2(container);
			break;
		case SMITH_PARLANGE:
			loss = new BasinContext(container);
			break;
		case SOIL_MOISTURE_ACCOUNT:
			loss = new SoilMoistureAccount(container);
			break;
		case LOSS_RATE_NONE:
		case UNSPECIFIED_LOSS_RATE:
			loss = new NoLossRate(container);
			break;
		default:
			throw new IllegalArgumentException("Unknown loss rate method: " + method);
		}
		return loss;
	}

	/**
	 * Returns null for a null source. The subclass is picked by the source's getLossRateType and
	 * the source is cast to it, so the method a class reports must match its runtime class or the
	 * cast throws ClassCastException.
	 */
	public static HydrologyEvent copyFor(HydrologyEvent other, Subbasin container) {
		HydrologyEvent copy = null;
		if (other == null) return copy;

		LossMethod method = other.getLossRateType();
		switch( method ) {
		case DEFICIT_CONSTANT:
			copy = new DeficitConstantMethod((DeficitConstantMethod)other, container);
			break;
		case EXPONENTIAL:
			copy = new ExponentialLoss((ExponentialLoss)other, container);
			break;
		case GREEN_AMPT:
			copy = new EnergyBudgetLossRate((EnergyBudgetLossRate)other, container);
			break;
		case GRIDDED_DEFICIT_CONSTANT:
			copy = new GriddedDeficitConstant((GriddedDeficitConstant)other, container);
			break;
		case GRIDDED_GREEN_AMPT:
			copy = new GriddedGreenAmptLoss((GriddedGreenAmptLoss)other, container);
			break;
		case GRIDDED_SCS_LOSS:
			copy = new GriddedScsLoss((GriddedScsLoss)other, container);
			break;
		case GRIDDED_SOIL_MOISTURE_ACCOUNT:
			copy = new GriddedSoilMoistureAccount((GriddedSoilMoistureAccount)other, container);
			break;
		case INITIAL_CONSTANT:
			copy = new InitialConstantState((InitialConstantState)other, container);
			break;
		case LAYERED_GREEN_AMPT:
			copy = new LayeredGreenAmpt((LayeredGreenAmpt)other, container);
			break;
		case LINEAR_DEFICIT_CONSTANT:
			copy = new LinearDeficitConstantLoss((LinearDeficitConstantLoss)other, container);
			break;
		case SCS_LOSS:
			copy = new ScsLoss2((ScsLoss2)other, container);
			break;
		case SMITH_PARLANGE:
			copy = new BasinContext((BasinContext)other, container);
			break;
		case SOIL_MOISTURE_ACCOUNT:
			copy = new SoilMoistureAccount((SoilMoistureAccount)other, container);
			break;
		case LOSS_RATE_NONE:
		case UNSPECIFIED_LOSS_RATE:
			copy = new NoLossRate((NoLossRate)other, container);
			break;
		default:
			throw new IllegalArgumentException("Unknown loss rate method: " + method);
		}

		return copy;
	}

	//-------------------------------------------------------------------------
	// Event data manipulation API
	//-------------------------------------------------------------------------

	public abstract void update();


	protected boolean isComputed() { return computed; }

	protected void setComputed( boolean state ) { computed = state; }

	/**
	 * Reinitialize the series settings and the impervious fraction.
	 */
	public void reinitialize()
	{
		int type = getBasin().getUnitSystem();
		// Once the results are marked computed, the series keep their units and writer.
		// getStorageSeries returns the infiltration series, so that series is set twice here.
		if ( !isComputed() ) {
			getInfiltrationSeries().setOutputUnitSystem( type );
			getInfiltrationSeries().setResultsManager( getBasin().getSimulation().getRunSettings().getOutputWriter() );
			getPrecipLossSeries().setOutputUnitSystem( type );
			getPrecipLossSeries().setResultsManager( getBasin().getSimulation().getRunSettings().getOutputWriter() );
			getCumulativeLossSeries().setOutputUnitSystem( type );
			getCumulativeLossSeries().setResultsManager( getBasin().getSimulation().getRunSettings().getOutputWriter() );
			getStorageSeries().setOutputUnitSystem( type );
			getStorageSeries().setResultsManager( getBasin().getSimulation().getRunSettings().getOutputWriter() );
		}

		// Reapply percent impervious parameter
		hms.ParameterValue pv = getLossData().getParams();
		// A variable parameter still yields its constant value here; updateTimeStep looks up the
		// step's value later.
		if ( pv.isSet() ) {
			imperviousFraction = pv.getValue().value() / 100.0;
		} else {
			imperviousFraction = 0.0;
		}
	}


	/**
	 * Only a variable parameter changes the fraction: a pattern giving 30 at the step time yields
	 * 0.3, while a constant keeps the value reinitialize set.
	 */
	public void updateTimeStep( hms.model.TimeStep step ) {
		hms.ParameterValue pv = getLossData().getParams();
		if ( pv.isVariable()) {
			imperviousFraction = pv.valueAt( step.getTime() ) / 100.0;
		}
	}

	public abstract void setSimulating(boolean simulating);

	/** The climate pairs the subbasin attached (Subbasin.addClimatePairs). */
	private final java.util.List<hms.model.basin.ClimatePairs> climatePairs =
	        new java.util.concurrent.CopyOnWriteArrayList<>();

	/**
	 * The list allows duplicates, and removeClimatePairs drops one occurrence per call.
	 */
	public void addClimatePairs(hms.model.basin.ClimatePairs pairs) {
	    climatePairs.add(pairs);
	}

	public void removeClimatePairs(hms.model.basin.ClimatePairs pairs) {
	    climatePairs.remove(pairs);
	}


	/**
	 * beginStep and start both reach this; the base records nothing when a step begins.
	 */
	public void onTimeStep( hms.model.TimeStep timeStep ) {
		// no-op
	}

	/**
	 * Copies only the percent impervious value, not its variation type or name; updateValue sends
	 * the change notice only when the value or its precision differs. It synchronizes on this
	 * object, apart from lock.
	 */
	public synchronized void copyFrom( HydrologyEvent source ) {
		HecDouble value = source.getPercentImperviousArea().getHecDouble();
		setValue( value );
	}

	@JsonIgnore
	public abstract boolean isDefined();

	/**
	 * Drops the subbasin, meteorology, the loss and cumulative series and the accumulator,
	 * detaches any followed variation, and detaches and removes every listener; the method cannot
	 * run again until these are set anew.
	 */
	public void reset()
	{
		subbasin = null;
		meteorology = null;
		precipLossSeries = null;
		cumulativeLossSeries = null;
		active = false;
		accumulator = null;

		if ( percentPattern != null ) {
			percentPattern.detach();
			percentPattern = null;
		}

		if ( percentSeries != null ) {
			percentSeries.detach();
			percentSeries = null;
		}

		// The snapshot keeps the loop intact if a listener's detach removes it through
		// removeListener, which the same thread can enter because Java monitors are reentrant.
		if ( listeners != null && listeners.size() > 0 ) {
			synchronized( listeners ) {
				List< BasinListenerBase > activeList = new ArrayList< BasinListenerBase >( listeners );
				for ( BasinListenerBase listener : activeList ) {
					listener.detach();
				}
				listeners.clear();
			}
		}
	}

	/**
	 * Detaches the listeners and drops the references to the subbasin and the series.
	 */
	public void release() {
		reset();
	}

	//-------------------------------------------------------------------------
	// Listener API
	//-------------------------------------------------------------------------

	public void addListener( BasinListenerBase listener ) {
		synchronized ( listeners ) {
			listeners.add( listener );
		}
	}

	public void removeListener( BasinListenerBase listener ) {
		synchronized ( listeners ) {
			listeners.remove( listener );
		}
	}

	//-------------------------------------------------------------------------
	// Simulation API
	//-------------------------------------------------------------------------

	public abstract void prepare();

	/**
	 * Zeroes the accumulator's sums; resetAccumulation, terminate and clearState all come here.
	 */
	public void clearSeries() {
		accumulator.reset();
	}

	/**
	 * Adds one band's or cell's computed interval values to the step's sums, which applyTimeStep
	 * later averages.
	 */
	public void applyEvent( BasinQuantities quantities ) {
		accumulator.addInterval( quantities );
	}

	/**
	 * Also remembers the step, so getExcess reads this step's excess.
	 */
	public void updateSeries( hms.model.TimeStep step ) {
		accumulator.skipUnit( step );
		currentStep = step;
	}

	/** The step begun last through updateSeries; getExcess reads the excess of this step. */
	private hms.model.TimeStep currentStep;

	/**
	 * The precipitation excess of the current step, as the surface recorded it.
	 */
	@JsonIgnore
	public HecDouble getExcess() {
		// The excess the surface of this method's slot wrote for the step begun last.
		if ( currentStep == null ) {
			// Before any step has begun, the excess is the slot's surface average rate: slot 2
			// reads the second surface, and any other index reads the first.
			ComponentSource surface = index == 2 ? getBasin().getSurface2() : getBasin().getSurface();
			return new HecDouble( surface.getAverageRate() );
		}
		// getValueAfter reads the value held for the step's end, the same place updateLossSeries
		// reads the excess from.
		return new HecDouble( getInfiltrationSeries( index ).getValueAfter( currentStep ) );
	}

	/**
	 * Adds a band's or cell's states at the start of a step; updateSeries then writes them.
	 */
	public void removeEvent( BasinQuantities quantities ) {
		accumulator.accumulate( quantities );
	}

	// The forms the grid cell runner calls, over applyEvent and removeEvent.

	public void registerElement( hms.model.basin.BasinBase element ) {
		applyEvent( element );
	}

	public void removeElement( hms.model.basin.BasinBase element ) {
		removeEvent( element );
	}

	// The forms the elevation bands of a subbasin (BasinElementSet) call, over the members above:
	// at the start of a step every band adds its states (removeEvent), written at the step
	// (updateSeries); after the bands compute, their interval values are summed (applyEvent) and
	// written as averages by finishStep.

	public void beginStep( hms.model.TimeStep step ) {
		onTimeStep( step );
	}

	public void resetAccumulation() {
		clearSeries();
	}

	/**
	 * The band forms use the opposite sense from the base names: addElement reaches removeEvent
	 * and accumulate reaches applyEvent.
	 */
	public void addElement( BasinQuantities band ) {
		removeEvent( band );
	}

	public void endPreparation( hms.model.TimeStep step ) {
		updateSeries( step );
	}

	public void accumulate( BasinQuantities band ) {
		applyEvent( band );
	}

	/** The end of the run: the loss series take the output units; see updateState. */
	public void finish() {
		updateState();
	}

	/** The run is given up: the sums of the bands are dropped; see clearSeries. */
	public void terminate() {
		clearSeries();
	}

	public void applyTimeStep( hms.model.TimeStep step ) {
		// Only the bands or cells summed in the step are averaged: a lumped subbasin sums none,
		// and its method has written its own results for the step.
		if ( accumulator.weightSum > 0.0 ) accumulator.finishAverage( step );
		// The loss is written after the average so that, on a banded subbasin, the infiltration
		// average written by finishAverage is already in the series updateLossSeries reads.
		updateLossSeries( step );
	}

	/**
	 * The subbasin hears of the parameter first, then the listeners are told to clear.
	 */
	protected void onStateChange( hms.model.Parameter<?> parameter )
	{
		if ( suspended ) return;
		subbasin.notifyParameterChanged( parameter );
		notifyListeners();
	}

	/**
	 * Notifies the subbasin, then tells each listener in a snapshot to clear; calling them outside
	 * the list's lock lets a listener change the list while it is being notified.
	 */
	protected void notifyListeners() {
		if ( suspended ) return;

		subbasin.notifyChanged();
		List< BasinListenerBase > activeList;
		synchronized( listeners ) {
			activeList = new ArrayList< BasinListenerBase >( listeners );
		}
		for ( BasinListenerBase listener : activeList ) {
			listener.onCleared();
		}
	}


	/**
	 * The percent impervious pattern or series this method follows changed.
	 */
	void notifySeriesChanged() {
		notifyListeners();
	}

	protected void setSuspended(boolean state) {
		suspended = state;
	}

	/**
	 * Parses the text into the percent impervious parameter; returns 0 when parsing succeeds,
	 * whether or not anything changed, and -3 when the text is not a number.
	 */
	public int findIndex(String value) {
		return setParameterText((hms.model.Parameter)getLossData(), value);
	}


	/**
	 * Sets the Percent Impervious Area Parameter value.
	 * @param value double
	 */
	public int setValue(HecDouble value) {
		// Returns 0 when the new value equals the current one with the same precision, otherwise
		// the id that setHecDouble returns.
		int changed = updateValue( (hms.model.Parameter)getLossData(), value);
		return changed;
	}

	void setValueFromDouble( double value ) {
		// Wraps the number with precision -1; because updateValue compares precision as well, an
		// equal number held with another precision counts as a change and is written.
		HecDouble v = new HecDouble( value, -1);
		setValue( v);
	}

	public void setPercentType( PatternType value ) {
		lock.lock();
		try {
			// setParameterType fires onParameterRemoved while this outer hold of lock is still
			// taken, since a reentrant lock is freed only by the last unlock. The followed
			// variation is rebuilt only when the type changed.
			boolean changed = setParameterType( getLossData(), value);
			if ( changed ) applyPercent( getLossData().getParams() );
		}
		finally {
			lock.unlock();
		}
	}

	public void setPercentName( String value ) {
		lock.lock();
		try {
			// Renaming to a name the collator finds equal changes nothing and keeps the current
			// variation attached.
			boolean changed = setParameterName( getLossData(), value);
			if ( changed ) applyPercent( getLossData().getParams() );
		}
		finally {
			lock.unlock();
		}
	}

	private void applyPercent( hms.ParameterValue pv )
	{
		setPercentSeries( pv.getPatternType(), pv.getName() );
	}

	/**
	 * Both old links are detached first, so the method never follows two sources. A null or empty
	 * name, a name the registry lacks, or any other pattern type leaves it following none, without
	 * an error here.
	 */
	protected void setPercentSeries( PatternType patternType, String name )
	{
		if ( percentPattern != null ) {
			percentPattern.detach();
			percentPattern = null;
		}

		if ( percentSeries != null ) {
			percentSeries.detach();
			percentSeries = null;
		}

		if ( name != null && name.length() > 0 ) {
			AnnualPatternData pattern;
			DataEntry entry;
			switch ( patternType ) {
			case ANNUAL_PATTERN:
				pattern = ProjectDataRegistry.getAnnualPatternData( name, PairedDataType.PERCENT_PATTERN );
				if ( pattern != null ) {
					percentPattern = new PatternVariation( this, pattern );
				}
				break;
			case TIME_SERIES:
				entry = ProjectDataRegistry.getGageData().findEntry( name, GageType.PERCENT );
				if ( entry != null ) {
					percentSeries = new SeriesVariation( this, entry );
				}
				break;
			}
		}
	}

	/**
	 * Series names already set keep their old suffix until setTimeSeriesNames runs again.
	 */
	public void setIndex(int index) {
		this.index = index;
	}

	/**
	 * With strict set, a gridded subbasin's canopy is replaced by GRIDDED_SIMPLE, and a lumped
	 * one's by SIMPLE, when it is of another method; slot 2 uses the second canopy. In the lumped
	 * branches, a NullPointerException while reading the method, as when no canopy is present,
	 * also triggers the replacement.
	 */
	protected Canopy getBasinLossData(boolean strict) {
		Canopy canopy;

		if (subbasin.isGridded()) {
			//grid
			canopy = subbasin.getCanopy();

			if (strict && !canopy.getMethod().equals(CanopyMethod.GRIDDED_SIMPLE)) {
				canopy = subbasin.replaceCanopy(CanopyMethod.GRIDDED_SIMPLE);
			}

		} else if (index == 2){
			canopy = subbasin.getCanopy2();

			if (strict) {
				try{
					if (!canopy.getMethod().equals(CanopyMethod.SIMPLE)) {
						canopy = subbasin.replaceCanopy2(CanopyMethod.SIMPLE);
					}
				} catch(NullPointerException e) {
					canopy = subbasin.replaceCanopy2(CanopyMethod.SIMPLE);
				}
			}


		} else {
			//basin
			canopy = subbasin.getCanopy();

			if (strict) {
				try{
					if (!canopy.getMethod().equals(CanopyMethod.SIMPLE)) {
						canopy = subbasin.replaceCanopy(CanopyMethod.SIMPLE);
					}
				} catch(NullPointerException e) {
					canopy = subbasin.replaceCanopy(CanopyMethod.SIMPLE);
				}
			}

		}

		return canopy;
	}

	/**
	 * Makes the same choice as getBasinLossData, for the surface: GRIDDED_SIMPLE on a gridded
	 * subbasin and SIMPLE otherwise, with slot 2 taking the second surface.
	 */
	protected ComponentSource getBasinSurfaceData( boolean strict ) {
		ComponentSource surface;

		if (subbasin.isGridded()) {
			//grid
			surface = subbasin.getSurface();

			if (strict && !surface.getMethod().equals(hms.model.basin.surface.SurfaceMethod.GRIDDED_SIMPLE)) {
				surface = subbasin.replaceSurface(hms.model.basin.surface.SurfaceMethod.GRIDDED_SIMPLE);
			}

		} else if (index == 2){
			surface = subbasin.getSurface2();

			if (strict) {
				try{
					if (!surface.getMethod().equals(hms.model.basin.surface.SurfaceMethod.SIMPLE)) {
						surface = subbasin.replaceSurface2(hms.model.basin.surface.SurfaceMethod.SIMPLE);
					}
				} catch(NullPointerException e) {
					surface = subbasin.replaceSurface2(hms.model.basin.surface.SurfaceMethod.SIMPLE);
				}
			}


		} else {
			//basin
			surface = subbasin.getSurface();

			if (strict) {
				try{
					if (!surface.getMethod().equals(hms.model.basin.surface.SurfaceMethod.SIMPLE)) {
						surface = subbasin.replaceSurface(hms.model.basin.surface.SurfaceMethod.SIMPLE);
					}
				} catch(NullPointerException e) {
					surface = subbasin.replaceSurface(hms.model.basin.surface.SurfaceMethod.SIMPLE);
				}
			}

		}

		return surface;
	}

	/**
	 * Changes only the number of decimals; no notice is sent, and it synchronizes on this object
	 * rather than on lock.
	 */
	public synchronized void setPercentIndex( int decimals )
	{
		getLossData().setDecimals( decimals );
	}

	/**
	 * The slot is appended to the B part, so B part Sub1 on slot 2 gives Sub1-2, and slot 0 leaves
	 * Sub1; the C part of each series comes from DataUtil. The storage series is the infiltration
	 * series and so is named with it.
	 */
	public void setTimeSeriesNames(String aPart, String bPart, String fPart)
	{
		String part = bPart;

		// Tack ID to B-Part
		if ( index == 1 ) {
			part = part.concat( "-1" );
		}
		else if ( index == 2 ) {
			part = part.concat( "-2" );
		}
		getPrecipLossSeries().setLocation( aPart, part, DataUtil.getPrecipLoss(), fPart );
		getCumulativeLossSeries().setLocation( aPart, part, DataUtil.getPrecipLossCum(), fPart );
		getInfiltrationSeries().setLocation( aPart, part, DataUtil.getInfiltration(), fPart );
	}

	/**
	 * getStorageSeries returns the infiltration series, so that series gets the same window twice.
	 */
	public void setTimeWindow(LocalDateTime start_time, LocalDateTime end_time, int intervals)
	{
		getPrecipLossSeries().setTimeWindow(start_time, end_time, intervals);
		getCumulativeLossSeries().setTimeWindow(start_time, end_time, intervals);
		getInfiltrationSeries().setTimeWindow(start_time, end_time, intervals);
		getStorageSeries().setTimeWindow(start_time, end_time, intervals);
	}

	/**
	 * Returns early when the value is unchanged, so the subbasin is marked dirty only on a real
	 * flip.
	 */
	public void setActive(boolean active) {
		lock.lock();
		try {
			boolean change = this.active != active;
			if ( !change ) return;

			this.active = active;
			subbasin.markDirty();
		}
		finally {
			lock.unlock();
		}
	}

	/**
	 * Every report form in this class ends here and passes to the subbasin's report unchanged.
	 */
	protected void logError( int id, Object[] vars, ErrorLevel level, ErrorDestination dest ) {
		getBasin().report( id, vars, level, dest );
	}

	protected void reportError( int id, Object[] vars, ErrorLevel level, ErrorDestination dest ) {
		logError( id, vars, level, dest );
	}

	protected void reportMessage( int id, Object[] vars, ErrorLevel level, ErrorDestination dest ) {
		logError( id, vars, level, dest );
	}

	protected void report( int id, Object[] vars, ErrorLevel level, ErrorDestination dest ) {
		logError( id, vars, level, dest );
	}

	@JsonIgnore
	public Subbasin getBasin() {
		return subbasin;
	}

	@JsonIgnore
	public Subbasin getSubbasin() {
		return getBasin();
	}

	/**
	 * Marks the owning subbasin modified, without a change notice.
	 */
	protected void markModified() {
		subbasin.markDirty();
	}

	protected void markDirty() {
		markModified();
	}

	protected void notifyChanged() {
		notifyListeners();
	}

	/**
	 * Reads under lock and returns a new ParameterValue built from the current one; Jackson writes
	 * it under the name percentImperviousArea.
	 */
	@JsonGetter( "percentImperviousArea" )
	public hms.ParameterValue getPercentImperviousArea()
	{
		lock.lock();
		try {
			hms.ParameterValue pv = getLossData().getParams();
			return new hms.ParameterValue(pv);
		}
		finally {
			lock.unlock();
		}
	}

	public PatternType getPercentType() {
		lock.lock();
		try {
			hms.ParameterValue pv = getLossData().getParams();
			return pv.getPatternType();
		} finally {
			lock.unlock();
		}
	}

	public String getPercentName() {
		lock.lock();
		try {
			hms.ParameterValue pv = getLossData().getParams();
			return pv.getName();
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Gets the Percent Impervious Area Parameter
	 */
	protected hms.model.ModelParameter getLossData()
	{
		return lossParameter;
	}

	/**
	 * Returns the percent impervious area fraction
	 */
	public double getImperviousFraction() {
		return imperviousFraction;
	}

	public int getIndex() {
		return index;
	}

	public boolean isActive() {
		lock.lock();
		try {
			return active;
		}
		finally {
			lock.unlock();
		}
	}

	public double getStorage() {
		return storage;
	}

	/**
	 * The base has none of these soil quantities and reports 0 for each.
	 */
	public double getSeepage() {
		return 0.0;
	}

	public double getPercolation() {
		return 0.0;
	}

	public double getStorageRate() {
		return 0.0;
	}

	public double getLayerSaturation( int layer ) {
		return 0.0;
	}

	public double getLayerStorage( int layer ) {
		return 0.0;
	}

	public double getDeepStorage() {
		return 0.0;
	}



	/**
	 * The incremental precipitation may be null, in which case updateLossSeries uses the
	 * cumulative one.
	 */
	private hms.model.data.SimulationTimeSeries getPrecipSeries() {

		return getBasin().getIncrementalPrecip();
	}

	private hms.model.data.SimulationTimeSeries getCumulativeSeries() {
		return getBasin().getCumulativePrecip();
	}

	/**
	 * Returns the slot's surface excess series, not this method's own infiltration series: 2
	 * selects the second surface, and any other value selects the first.
	 */
	private hms.model.data.SimulationTimeSeries getInfiltrationSeries(int lossRateIndex) {

		if(lossRateIndex == 2) {
			return getBasin().getSurface2().getPrecipExcessSeries();
		} else {
			return getBasin().getSurface().getPrecipExcessSeries();
		}

	}



	/**
	 * The list holds at most the infiltration series, tagged INFILTRATION, and is empty when that
	 * series has no data yet.
	 */
	@JsonIgnore
	public List<HmsTimeSeries> getTimeSeries() {
		List<HmsTimeSeries> list = new ArrayList<>();
		HmsTimeSeries item = getInfiltrationSeries().getSeries();
		if ( item != null ) {
			item.setDataState(SeriesType.create(SeriesKind.INFILTRATION));
			list.add( item );
		}
		return list;
	}

	@JsonIgnore
	public List<SeriesType> getDataTypes() {
		List<SeriesType> list = new ArrayList<>();
		list.add(SeriesType.create(SeriesKind.INFILTRATION));
		return list;
	}

	/**
	 * Only INFILTRATION yields a series; any other kind returns null.
	 */
	public SimulationTimeSeries getSeries(SeriesKind data_type)
	{
		SimulationTimeSeries series = null;
		switch (data_type) {
		case INFILTRATION:
			series = getInfiltrationSeries();
			break;
		default:
			break;
		}
		return series;
	}

	/**
	 * Registers the data the followed variation needs: a gage reference for a time series or a
	 * paired data reference for an annual pattern. An empty name or any other pattern type adds
	 * nothing.
	 */
	public void registerSources( DataSource2 minder ) {
		hms.ParameterValue pv = getLossData().getParams();
		String name = pv.getName();
		if ( name != null && name.length() > 0 ) {
			switch ( pv.getPatternType() ) {
			case TIME_SERIES:
				minder.addItem( new GageReference( minder, name, GageType.PERCENT ) );
				break;
			case ANNUAL_PATTERN:
				minder.addItem( new GageReference( minder, name, PairedDataType.PERCENT_PATTERN ) );
				break;
			}
		}
	}

	protected void refreshBasin()
	{
		getBasin().refresh();
	}


	/**
	 * Created on first use as a period cumulative series that converts between MM and IN with the
	 * factor UnitConversion gives; getInfiltrationSeries builds its series the same way.
	 */
	public SimulationTimeSeries getPrecipLossSeries() {

		if ( precipLossSeries == null ) {
			double factor = UnitConversion.conversionFactor( 101, 201 );
			precipLossSeries = new SimulationTimeSeries(
				DssDataType.PER_CUM,
				2,
				new UnitConversion( "MM", "IN", factor )
			);
			precipLossSeries.setRecordType( SeriesKind.PRECIP_LOSS );
		}
		return precipLossSeries;
	}

	public SimulationTimeSeries getCumulativeLossSeries() {

		if ( cumulativeLossSeries == null ) {
			double factor = UnitConversion.conversionFactor( 101, 201 );
			cumulativeLossSeries = new FlowSeries(
				DssDataType.INST_CUM,
				2,
				new UnitConversion( "MM", "IN", factor )
			);
			cumulativeLossSeries.setRecordType( SeriesKind.CUMULATIVE_LOSS );
		}
		return cumulativeLossSeries;
	}

	public SimulationTimeSeries getInfiltrationSeries() {

		if ( infiltrationSeries == null ) {
			double factor = UnitConversion.conversionFactor( 101, 201 );
			infiltrationSeries = new SimulationTimeSeries(
				DssDataType.PER_CUM,
				2,
				new UnitConversion( "MM", "IN", factor )
			);
			infiltrationSeries.setRecordType( SeriesKind.INFILTRATION );
		}
		return infiltrationSeries;
	}

	/**
	 * The water the method takes from the surface in each interval, averaged over the subbasin: its
	 * infiltration, which the bands' or cells' average is written to (finishAverage) before the
	 * step's loss reads it (updateLossSeries).
	 */
	public SimulationTimeSeries getStorageSeries() {
		return getInfiltrationSeries();
	}

	/**
	 * Writes one value of the loss series at the step's end: the precipitation minus the slot's
	 * surface excess. With precipitation 10 and excess 7, the loss is 3.
	 */
	private void updateLossSeries( hms.model.TimeStep step )
	{
		SimulationTimeSeries p_series;
		if ( (p_series = getPrecipSeries() ) == null ) {
			p_series = getCumulativeSeries();
		}

		SimulationTimeSeries i_series = getInfiltrationSeries();
		// s_series uses the field index, the slot; the local variable declared below shadows it.
		SimulationTimeSeries s_series = getInfiltrationSeries(index);
		SimulationTimeSeries l_series = getPrecipLossSeries();

		// From here on, index is the step count; a count of 0 writes nothing.
		int index = step.getCount();
		if (index>0) {
			double unitFactor = 1;

			// Precipitation in unit system 1 and surface excess in unit system 2
			if (p_series.getUnitSystem() != s_series.getUnitSystem() && p_series.getUnitSystem() == 1 && s_series.getUnitSystem() == 2) {
				unitFactor = HecDataConversion.conversionFactor( 201, 101 );
			}

			// The subbasin's own series (scaled or gridded) holds the step's value at its end.
			double precip_value = p_series == getBasin().getPrecipIncrement() ? p_series.getValueAfter( step) : p_series.getValue( step);
			// A banded subbasin's is its bands' area-weighted precipitation, in millimetres as their excess.
			if ( getBasin().isElevationBanded() ) {
				// With bands, a weightedOneSum of 8.0 over a weightSum of 1.0 gives precipitation
				// 8.0, and the factor returns to 1.
				precip_value = accumulator.weightedOneSum / accumulator.weightSum;
				unitFactor = 1;
			}
			double surface_value = s_series.getValueAfter( step);
			double layerLoss_value = i_series.getValueAfter( step);

			double loss;
			// An undefined precipitation or excess makes the loss undefined too, using the same
			// marker computeCumulative skips.
			if (precip_value == -3.4028234663852886E38 || surface_value == -3.4028234663852886E38) {
				loss = -3.4028234663852886E38;
			} else {
				loss = unitFactor*precip_value - surface_value;

				// A negative loss becomes 0 only when the method's own infiltration value is not
				// negative. Precipitation 5 and excess 6 give -1, which is written as 0 when
				// infiltration is 0 or more and kept as -1 otherwise.
				if (loss<0.0 && layerLoss_value>=0.0) {
					loss = 0.0;
				}
			}

			l_series.setValueAfter( step, loss);
		}
	}

	/**
	 * The base reports UNSPECIFIED_LOSS_RATE; copyFor, isGridded, the summary labels and
	 * getParametersFor all go by this value.
	 */
	@JsonGetter( "method" )
	public LossMethod getLossRateType() {
		return LossMethod.UNSPECIFIED_LOSS_RATE;
	}

	@JsonIgnore
	public LossMethod getLossMethod() {
		return getLossRateType();
	}

	/**
	 * Returns the number of errors found, logging each through the subbasin. A set value must have
	 * precision 0, and a variable parameter must name a source that exists and holds data.
	 */
	public int validate() {

		int cnt = 0;
		hms.ParameterValue pv = getLossData().getParams();
		if ( pv.isSet() ) {
			if ( pv.getPrecision() != 0 ) {
				Object[] vars = new Object[ 1 ];
				vars[ 0 ] = subbasin.getName();
				logError( 40900, vars, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST );
				++cnt;
			}
		}
		if ( pv.isVariable() ) {
			PatternType type = pv.getPatternType();
			String name = pv.getName();
			Object[] vars;
			if ( name != null && !name.isEmpty() ) {
				switch( type ) {
				case ANNUAL_PATTERN:
					AnnualPatternData ts = ProjectDataRegistry.getAnnualPatternData( name, PairedDataType.PERCENT_PATTERN );
					if ( ts == null ) {
						vars = new Object[ 3 ];
						vars[ 0 ] = name;
						vars[ 1 ] = subbasin.getName();
						vars[ 2 ] = subbasin.getLossMethodType().name();
						logError( 40905, vars, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
						++cnt;
					} else {
						// The pattern's own error count is added in, and one more error is logged
						// when the last defined index of its values is below 1.
						cnt += ts.countErrors();
						HecTimeArray times = new HecTimeArray();
						HecDoubleArray values = new HecDoubleArray();
						ts.readData(times, values);
						if ( values.lastDefined() < 1 ) {
							vars = new Object[ 2 ];
							vars[ 0 ] = name;
							vars[ 1 ] = subbasin.getName();
							logError( 40906, vars, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
							++cnt;
						}
					}
					break;
				case TIME_SERIES:
					DataEntry entry = ProjectDataRegistry.getGageData().findEntry( name, GageType.PERCENT );
					if ( entry == null ) {
						++cnt;
						vars = new Object[ 2 ];
						vars[ 0 ] = name;
						vars[ 1 ] = subbasin.getName();
						logError( 40907, vars, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
					} else {
						// A positive getIndex of the entry is logged once yet added in full, so a
						// value of 3 gives one message and adds 3 to the count.
						int error_count = entry.getIndex();
						if ( error_count > 0 ) {
							vars = new Object[ 2 ];
							vars[ 0 ] = name;
							vars[ 1 ] = subbasin.getName();
							logError( 40908, vars, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
							cnt += error_count;
						}
					}
					break;
				}
			} else {
				// A variable parameter with no name counts one error; only annual patterns and
				// time series log a message for it.
				vars = new Object[ 1 ];
				vars[ 0 ] = subbasin.getName();
				switch( type ) {
				case ANNUAL_PATTERN:
					logError( 40903, vars, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST );
					break;
				case TIME_SERIES:
					logError( 40904, vars, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST );
					break;
				}
				++cnt;
			}
		}
		return cnt;
	}

	/**
	 * Always returns 0. Gridded methods print only the heading line; others also print the percent
	 * impervious summary and, when it varies, its variation type and name.
	 */
	public synchronized int printDetails( PrintWriter printer )
	{
		int cnt = 0;
		printer.println();
		if (index == 1) {
			printer.println("     LossRate 1: "+getLossRateType().toString());
		} else if (index == 2) {
			printer.println("     LossRate 2: "+getLossRateType().toString());
		} else {
			printer.println("     LossRate: "+getLossRateType().toString());
		}

		// Only write extra information for non-gridded loss rate methods
		if ( !LossMethod.isGridded( getLossRateType() ) ) {
			getLossData().writeSummary( printer );

			hms.ParameterValue pv = getLossData().getParams();
			if ( pv.isVariable() ) {
				printer.println( "     Percent Impervious Variation Type: " + pv.getPatternType() );
				printer.println( "     Percent Impervious Variation Name: " + pv.getName() );
			}
		}

		return cnt;
	}

	/**
	 * Slot 1 gives node Loss1, slot 2 gives Loss2 and any other slot gives Loss; findSummary looks
	 * up the same names, so the slot must match between saving and loading a state.
	 */
	protected ContainerNode createSummary() {
		ContainerNode summary;
		if (index == 1) {
			summary = new ContainerNode("Loss1");
		} else if (index == 2) {
			summary = new ContainerNode("Loss2");
		} else {
			summary = new ContainerNode("Loss");
		}
		summary.setLabel( getLossRateType().toString() );
		return summary;
	}

	protected ContainerNode findSummary(TreeNode node) {
		ContainerNode summary;
		int current = getIndex();
		if (current == 1) {
			summary = (ContainerNode)node.getChild( "Loss1" );
		} else if (current == 2) {
			summary = (ContainerNode)node.getChild( "Loss2" );
		} else {
			summary = (ContainerNode)node.getChild( "Loss" );
		}
		return summary;
	}

	abstract public void saveState( TreeNode summary );

	abstract public void loadState(TreeNode node);


	public int printSummary(PrintWriter printer) {

		if (index == 1) {
			printer.println("  Loss 1: "+getLossRateType().toString());
		} else if (index == 2){
			printer.println("  Loss 2: "+getLossRateType().toString());
		} else {
			printer.println("  Loss: "+getLossRateType().toString());
		}

		return 0;

	}

	abstract public int readParameters(String key, List<hms.util.ParsedLine> records);


	public boolean isEnabled() {
		return enabled;
	}

 	public void setEnabled(boolean enabled) {
 		this.enabled = enabled;
 	}

 	/**
 	 * The parameter is ignored; the flag alone sets enabled, which isAvailable also reports.
 	 */
 	public void onParameterChanged( hms.model.ModelParameter parameter, boolean value ) {
 		setEnabled( value );
 	}

	protected void setUpdating(boolean state) { updating = state; }


	//-------------------------------------------------------------------------
	// Parsing API
	//-------------------------------------------------------------------------

	protected LossMethod getLossRateTypeField() {
		return lossRateType;
	}

	protected void setLossRateType(LossMethod type) {
		lossRateType = type;
	}

	abstract public boolean applyProperties(List<hms.util.ParsedLine> records);

	/**
	 * Marks every unused record as used, up to and including the first unused EndLoss, matched
	 * ignoring case; records already used are passed over and never stop the scan. From A (used),
	 * B, EndLoss, C, only B and EndLoss are marked; with no EndLoss, all are marked.
	 */
	protected void claimRecords(List<hms.util.ParsedLine> records) {

		for (hms.util.ParsedLine record : records) {
			if ( record.used == true ) continue;
			if (record.key.equalsIgnoreCase("EndLoss")) {
				record.used = true;
				break;
			}
			record.used = true;
		}

		// The parse ends here, so updating is cleared even when no EndLoss was found.
		setUpdating(false);

	}

	public void onSimulationStatus(SimulationStatus status, hms.ParameterValue demand) {
		// no-op
	}

	/**
	 * The base takes no flux in either form and reports 0.
	 */
	public int accumulateFlux(double value, hms.model.TimeStep interval) {
		return 0;
	}

	public int computeFlux(double value, hms.model.TimeStep interval) {
		return 0;
	}

	/**
	 * Records the moisture deficit of the step, averaged over the cells of a gridded subbasin;
	 * methods without a deficit keep none.
	 */
	public void updateStorage(double value, hms.model.TimeStep step) {
	}

	/**
	 * Records the rate the deficit of the cells of a gridded subbasin drains at (their soil
	 * percolation), averaged over the cells; methods without a deficit keep none.
	 */
	public void addOutflow(double value, hms.model.TimeStep step) {
	}

	/**
	 * Readies the loss series for the run of a gridded subbasin; see reinitialize.
	 *
	 * @return 0
	 */
	public int computeVolume() {
		reinitialize();
		return 0;
	}

	/** Records the soil saturation of the step; methods without a soil layer keep none. */
	public int recordSaturation(double value, hms.model.TimeStep step) {
		return 0;
	}

	/** The subbasin's end of a run: the loss series take the output units; see computeStep. */
	public void updateState() {
		computeStep();
	}

	/**
	 * Gives the infiltration and loss series the subbasin's output units, rebuilds the cumulative
	 * loss from the loss series, then invalidates the two series; always returns 0.
	 */
	public int computeStep()
	{
		int type = subbasin.getUnitSystem();
		getInfiltrationSeries().applyOutputUnitSystem( type );
		getPrecipLossSeries().applyOutputUnitSystem( type );
		// Runs after the loss series has taken its output units, and computeCumulative copies that
		// series' unit system to the total.
		computeCumulative( type );

		getInfiltrationSeries().invalidate();
		getPrecipLossSeries().invalidate();

		return 0;
	}

	private void computeCumulative( int type )
	{
		// Nothing is rebuilt unless the output writer includes the cumulative loss of this
		// subbasin in MINIMUM mode, nor when the series is not available.
		if ( !getBasin().getSimulation().getRunSettings().getOutputWriter().includes( getBasin().getName(), SeriesType.create( getCumulativeLossSeries().getSeries().getType() ), -9999, OutputControlMode.MINIMUM ) ){
			return;
		}
		if ( !getCumulativeLossSeries().isAvailable() ) {
			return;
		}

		SimulationTimeSeries total = getCumulativeLossSeries();
		SimulationTimeSeries step = getPrecipLossSeries();

		int unit = step.getUnitSystem();
		total.setUnitSystem( unit );
		total.setOutputUnitSystem( type );

		// The first time of the total; its value there seeds the sum only when the total starts
		// after the simulation start.
		TimeStep current = TimeStep.of( total.getStartTime(), total.getInterval() );
		double sum = 0.0;
		LocalDateTime sim_start = getBasin().getSimulation().getRunSettings().getTimeSettings().getStartTime().getLocalDateTime();
		// Continue from the existing total when the series starts after the simulation start
		if ( total.getStartTime().isAfter( sim_start ) ) {
			// Pick up previous sum, if defined; set to zero otherwise
			sum = total.getValueAt( current );
			if ( sum == -3.4028234663852886E38 ) {
				sum = 0.0;
			}
		}

		// The total has one more value than the loss series: values[0] is the starting sum, and
		// each later entry adds one step, skipping undefined losses. Losses 2, undefined, 3
		// starting from 0 give 0, 2, 2, 5; starting from a carried total of 4 they give 4, 6, 6,
		// 9.
		double[] accum = step.getValues();
		double[] values = new double[ accum.length + 1 ];

		// Accumulate
		values[ 0 ] = sum;
		for ( int i = 0; i < accum.length; ++i ) {
			if ( accum[ i ] != -3.4028234663852886E38 ) {
				sum += accum[ i ];
			}
			values[ i + 1 ] = sum;
		}
		total.setValues( values );
		total.refreshBuffer();
		total.invalidate();
	}

	/**
	 * The base returns the time step unchanged; the water amounts play no part in either form.
	 */
	public double adjustRate(double deltaT, double availableWater) {
		return deltaT;
	}

	public double adjustRate(double deltaT, double soilStorage, double rootProfileStorage) {
		return deltaT;
	}

	/** The loss taken in the last step. */
	public double getLoss(){
		return initialAbstraction;
	}

	public double getRatio(){
		return ratio;
	}

	/**
	 * setCalibrated and setTracing both write this one flag, so the later call wins.
	 */
	public void setFlag(boolean flag){
		this.flag = flag;
	}

	/**
	 * Change instances of oldPercentName where percent is of type TIME_SERIES,
	 * to newPercentName
	 * @return integer of the number of times it was changed
	 */
	public int renamePercentSeries(String oldPercentName, String newPercentName, GageType percentType)
	{
		int change_count = 0;
		// Acts only for a PERCENT gage while the parameter follows a time series; names are
		// compared with the collator, and setPercentName reattaches the renamed series. Returns 0
		// or 1.
		if(percentType.equals(GageType.PERCENT) && this.getPercentType().equals(PatternType.TIME_SERIES)){
			String name = this.getPercentName();
			if ( DataUtil.getCollator().equals( name, oldPercentName)){
				this.setPercentName(newPercentName);
				++change_count;
			}
		}
		return change_count;
	}

	/**
	 * Remove instances of percentName where percent is of type TIME_SERIES
	 * @return integer of the number of times it was changed
	 */
	public int clearPercentSeries(String percentName, GageType percentType)
	{
		int change_count = 0;
		// Clearing keeps the TIME_SERIES type with an empty name, so the method follows nothing,
		// and validate then reports the unnamed variation.
		if(percentType.equals(GageType.PERCENT) && this.getPercentType().equals(PatternType.TIME_SERIES)){
			String pname = this.getPercentName();
			if( DataUtil.getCollator().equals( pname,  percentName)){
				this.setPercentName("");
				++change_count;
			}
		}
		return change_count;
	}

	/**
	 * The base has no grid variables, so nothing is renamed or cleared, and 0 is returned.
	 */
	public int renameGridVariable(String oldVariableName, String newVariableName, DataType gridType)
	{
		return 0;
	}

	public int clearGridVariable(String gridName,DataType gridType)
	{
		return 0;
	}


	/**
	 * Change instances of oldPercentName where percent is of type ANNUAL_PATTERN,
	 * to newPercentName
	 * @return integer of the number of times it was changed
	 */
	public int renamePercentPattern(String oldPercentName, String newPercentName, PairedDataType percentType)
	{
		int change_count = 0;
		// Same as renamePercentSeries, for a PERCENT_PATTERN followed as an annual pattern.
		if(percentType.equals(PairedDataType.PERCENT_PATTERN) && this.getPercentType().equals(PatternType.ANNUAL_PATTERN)){
			String name = this.getPercentName();
			if ( DataUtil.getCollator().equals( name, oldPercentName)){
				this.setPercentName(newPercentName);
				++change_count;
			}
		}
		return change_count;
	}

	/**
	 * Remove instances of percentName where percent is of type ANNUAL_PATTERN
	 * @return integer of the number of times it was changed
	 */
	public int clearPercentPattern(String percentName, PairedDataType percentType)
	{
		int change_count = 0;
		// Keeps the ANNUAL_PATTERN type with an empty name, so nothing is followed and validate
		// reports the unnamed pattern.
		if(percentType.equals(PairedDataType.PERCENT_PATTERN) && this.getPercentType().equals(PatternType.ANNUAL_PATTERN)){
			String pname = this.getPercentName();
			if( DataUtil.getCollator().equals( pname,  percentName)){
				this.setPercentName("");
				++change_count;
			}
		}
		return change_count;
	}

	/**
	 * Compares and writes under lock; the change hook runs in the finally after the unlock, and
	 * only when the value was written. A value equal in number and precision returns 0 without a
	 * notice.
	 */
	protected int updateValue( hms.model.Parameter<hms.ParameterValue> parameter, HecDouble value) {
		boolean changed = false;
		lock.lock();
		try {
			HecDouble current = parameter.getValue().getHecDouble();
			if ( current.precision() == value.precision() && current.equals(value) ) {
				return 0;
			}
			int id = parameter.getValue().setHecDouble(value);
			changed = true;
			return id;
		}
		finally {
			lock.unlock();
			if ( changed ) notifyParameterChange( parameter );
		}
	}

	/**
	 * Returns 0 whenever parse does not throw, whether or not it changed anything, and -3 on
	 * NumberFormatException; the hook fires only when parse reported a change.
	 */
	protected int setParameterText(hms.model.Parameter<hms.ParameterValue> parameter, String text) {
		boolean changed = false;
		lock.lock();
		try {
			changed = parameter.parse( text );
			return 0;
		}
		catch ( NumberFormatException nfe ) {
			return -3;
		}
		finally {
			lock.unlock();
			if ( changed ) notifyParameterChange( parameter );
		}
	}

	/**
	 * A changed variation type fires onParameterRemoved after the unlock.
	 */
	protected boolean setParameterType( hms.model.ModelParameter parameter, PatternType value ) {
		boolean changed = false;
		lock.lock();
		try {
			changed = parameter.setUncertainty( value );
			return changed;
		}
		finally {
			lock.unlock();
			if ( changed ) onParameterRemoved( parameter );
		}
	}

	/**
	 * Names are compared with the collator; a changed name is stored and fires onParameterAdded
	 * after the unlock.
	 */
	protected boolean setParameterName( hms.model.ModelParameter parameter, String value ) {
		boolean changed = false;
		lock.lock();
		try {
			changed = !DataUtil.getCollator().equals(parameter.getValue().getVariationName(), value);
			if ( changed ) parameter.getValue().setVariationName(value);
			return changed;
		}
		finally {
			lock.unlock();
			if ( changed ) onParameterAdded( parameter );
		}
	}

	/**
	 * This and the seven protected forms that follow each pass straight to updateValue or
	 * setParameterText.
	 */
	protected int applyParameterValue( hms.model.Parameter<hms.ParameterValue> parameter, HecDouble value ) {
		return updateValue( parameter, value );
	}

	protected int assignParameter( hms.model.Parameter<hms.ParameterValue> parameter, HecDouble value ) {
		return updateValue( parameter, value );
	}

	protected int applyParameterText( hms.model.Parameter<hms.ParameterValue> parameter, String text ) {
		return setParameterText( parameter, text );
	}

	protected int parseParameter( hms.model.Parameter<hms.ParameterValue> parameter, String text ) {
		return setParameterText( parameter, text );
	}

	protected int assignValue( hms.model.Parameter<hms.ParameterValue> parameter, HecDouble value ) {
		return updateValue( parameter, value );
	}

	protected int assignParameterValue( hms.model.Parameter<hms.ParameterValue> parameter, HecDouble value ) {
		return updateValue( parameter, value );
	}

	protected int applyValue( hms.model.Parameter<hms.ParameterValue> parameter, HecDouble value ) {
		return updateValue( parameter, value );
	}

	protected int applyText( hms.model.Parameter<hms.ParameterValue> parameter, String text ) {
		return setParameterText( parameter, text );
	}

	/**
	 * Follows the named percent impervious pattern or series; see setPercentSeries.
	 */
	protected void updateVariation( PatternType patternType, String name ) {
		setPercentSeries( patternType, name );
	}

	protected void setImperviousVariation( PatternType patternType, String name ) {
		setPercentSeries( patternType, name );
	}

	protected void rebuildImperviousVariation( PatternType patternType, String name ) {
		setPercentSeries( patternType, name );
	}

	/** The loss method named in the file that was read. */
	protected LossMethod getStoredMethodType() {
		return getLossRateTypeField();
	}

	protected LossMethod getStateMethodType() {
		return getLossRateTypeField();
	}

	/**
	 * These three hooks fire after an edit: notifyParameterChange after a new value or parsed
	 * text, onParameterRemoved after a new variation type, and onParameterAdded after a new
	 * variation name.
	 */
	protected abstract void notifyParameterChange( hms.model.Parameter<?> parameter );

	protected abstract void onParameterRemoved( hms.model.Parameter<?> parameter );

	protected abstract void onParameterAdded( hms.model.Parameter<?> parameter );

	public abstract int setParameterValue( hms.model.Parameter<?> parameter, HecDouble value );

	public abstract hms.ParameterValue getParameterValue( hms.model.Parameter<?> parameter );

	/**
	 * Returns the summary parameters only when the given type equals this method's
	 * getLossRateType; otherwise the list is empty.
	 */
	public List<ModelParameter> getParametersFor( ModelMethod type )
	{
		List<ModelParameter> res = new ArrayList<>();
		if ( getLossRateType().equals( type ) ) {
			res.addAll( getSummaryParameters() );
		}
		return res;
	}

	@JsonIgnore
	public abstract List<ModelParameter> getDisplayParameters();

	@JsonIgnore
	public abstract List<ModelParameter> getSummaryParameters();

	@JsonIgnore
	public abstract List<hms.model.Parameter<?>> getAllParameters();

	@JsonIgnore
	public abstract List<ModelParameter> getInputParameters();

	/**
	 * The bounds are built from the parameter's current value as the subclass reports it.
	 */
	public ParameterBounds getBounds( ModelParameter parameter ) {
		ParameterValue value = getParameterValue( parameter );
		return new ParameterBounds(value);
	}

	@JsonIgnore
	public abstract List<hms.model.ModelParameter> getOutputParameters();

	/**
	 * Each call builds a fresh ModelParameter around its own new ParameterValue from the same
	 * fixed arguments, so parameters made here share no value object.
	 */
	protected hms.model.ModelParameter createParameter( hms.model.Descriptor descriptor )
	{
		return new hms.model.ModelParameter( descriptor, new hms.ParameterValue( 0.01, 100.0, 3, UnitDimension.NON_DIMENSIONAL, "", "" ) );
	}

	//-------------------------------------------------------------------------
	// Subbasin API: the forms the owning subbasin calls
	//-------------------------------------------------------------------------

	public static HydrologyEvent copy(HydrologyEvent other, Subbasin container) {
		return copyFor(other, container);
	}

	public void copyParameters(HydrologyEvent source) {
		copyFrom(source);
	}

	/**
	 * Detaches the listeners; the subbasin closes this method afterwards.
	 */
	public void detach() {
		List< BasinListenerBase > activeList;
		synchronized( listeners ) {
			activeList = new ArrayList< BasinListenerBase >( listeners );
			listeners.clear();
		}
		for ( BasinListenerBase listener : activeList ) {
			listener.detach();
		}
	}

	/**
	 * close, release and reset all end in the same work.
	 */
	public void close() {
		release();
	}

	@JsonIgnore
	public boolean isGridded() {
		return LossMethod.isGridded( getLossRateType() );
	}

	public int read(String key, List<hms.util.ParsedLine> records) {
		return readParameters(key, records);
	}

	/**
	 * The series-valued parameters follow the new time interval, in minutes.
	 */
	public void setTimeInterval(int minutes) {
		for ( hms.model.Parameter<?> parameter : getAllParameters() ) {
			if ( parameter instanceof ModelParameter ) {
				((ModelParameter) parameter).setTimeInterval( minutes );
			}
		}
	}

	public SimulationTimeSeries getLossSeries() {
		return getPrecipLossSeries();
	}

	/**
	 * These six forms answer the project's renaming and removal of data: the gage and paired data
	 * forms return 0 or 1 from the percent members, and the grid forms return 0 in the base.
	 */
	public int renameGage(String oldName, String newName, GageType type) {
		return renamePercentSeries(oldName, newName, type);
	}

	public int removeGage(String name, GageType type) {
		return clearPercentSeries(name, type);
	}

	public int renamePairedData(String oldName, String newName, PairedDataType type) {
		return renamePercentPattern(oldName, newName, type);
	}

	public int removePairedData(String name, PairedDataType type) {
		return clearPercentPattern(name, type);
	}

	public int renameGrid(String oldName, String newName, DataType type) {
		return renameGridVariable(oldName, newName, type);
	}

	public int removeGrid(String name, DataType type) {
		return clearGridVariable(name, type);
	}

	public int setParameter( hms.model.Parameter<?> parameter, HecDouble value ) {
		return setParameterValue( parameter, value );
	}

	public hms.ParameterValue getParameter( hms.model.Parameter<?> parameter ) {
		return getParameterValue( parameter );
	}

	@JsonIgnore
	public List<hms.model.Parameter<?>> getParameters() {
		return getAllParameters();
	}

	public List<ModelParameter> getParameters( ModelMethod type ) {
		return getParametersFor( type );
	}

	/**
	 * A calibration adjusts the loss: the parameter its variable sets takes the value; see
	 * setValue.
	 */
	public void setLossAdjustment( hms.model.basin.CalibrationVariable variable, ParameterValue value ) {
		// The call resolves to the protected setValue that takes a ModelParameter, so the
		// parameter the calibration variable names receives the value, which need not be percent
		// impervious.
		setValue( variable.getSetting(), value.getHecDouble() );
	}

	/** The scale factors a forecast adjusts. */
	@JsonIgnore
	public List<ModelParameter> getForecastParameters() {
		return getOutputParameters();
	}

	@JsonIgnore
	public List<ModelParameter> getPrimaryParameters() {
		return getDisplayParameters();
	}

	/**
	 * Turns the method on or off with its toggle parameter; methods with their own toggles
	 * override this.
	 */
	public void setModelParameter( ModelParameter parameter, boolean enabled ) {
		onParameterChanged( parameter, enabled );
	}

	public void parameterize( ModelParameter parameter, boolean enabled ) {
		setModelParameter( parameter, enabled );
	}

	/**
	 * Always throws UnsupportedOperationException naming the parameter; as a static method it is
	 * not overridden, only hidden by a subclass's own declaration.
	 */
	public static hms.model.Parameter<?> getMethodParameter(String parameterName, int index )
	{
		throw new UnsupportedOperationException( "LossRate.getMethodParameter() is not overidden; parameterName = " + parameterName);
	}

	public ParameterBounds getPicker( ModelParameter parameter ) {
		return getBounds( parameter );
	}

	@JsonIgnore
	public LossMethod getMethod() {
		return getLossRateType();
	}

	@JsonIgnore
	public LossMethod getMethodType() {
		return getLossRateType();
	}

	@JsonIgnore
	public LossMethod getLossRateMethod() {
		return getLossRateType();
	}

	@JsonIgnore
	public LossMethod getType() {
		return getLossRateType();
	}

	@JsonIgnore
	public boolean isAvailable() {
		return isEnabled();
	}

	//-------------------------------------------------------------------------
	// Forms the loss methods call on their base
	//-------------------------------------------------------------------------

	public int setPercentImpervious( HecDouble value ) {
		return setValue( value );
	}

	public int setPercentImperviousArea( HecDouble value ) {
		return setValue( value );
	}

	@JsonIgnore
	public hms.ParameterValue getPercentImpervious() {
		return getPercentImperviousArea();
	}

	@JsonIgnore
	public hms.ParameterValue getPercentImperviousValue() {
		return getPercentImperviousArea();
	}

	@JsonIgnore
	public ModelParameter getPercentImperviousParam() {
		return getLossData();
	}

	@JsonIgnore
	public ModelParameter getPercentImperviousParameter() {
		return getLossData();
	}

	public void setPercentImperviousVariationType( PatternType value ) {
		setPercentType( value );
	}

	public void setPercentImperviousVariationName( String value ) {
		setPercentName( value );
	}

	protected int setParameterGrid( ModelParameter parameter, String text ) {
		return setParameterText( parameter, text );
	}

	protected int setParameterFromText( ModelParameter parameter, String text ) {
		return setParameterText( parameter, text );
	}

	protected int setParameterHecDouble( ModelParameter parameter, HecDouble value ) {
		return updateValue( parameter, value );
	}

	protected boolean assignVariationType( ModelParameter parameter, PatternType value ) {
		return setParameterType( parameter, value );
	}

	protected boolean assignVariationName( ModelParameter parameter, String value ) {
		return setParameterName( parameter, value );
	}

	/** Claims the records of a section written for another loss method; see claimRecords. */
	protected void processRecords( List<hms.util.ParsedLine> records ) {
		claimRecords( records );
	}

	protected ContainerNode createStateNode() {
		return createSummary();
	}

	protected ContainerNode findStateNode( TreeNode node ) {
		return findSummary( node );
	}

	protected ContainerNode findContainer( TreeNode node ) {
		return findSummary( node );
	}

	protected void addMessage( int id, Object[] vars, ErrorLevel level, ErrorDestination dest ) {
		report( id, vars, level, dest );
	}

	protected Canopy getCanopy( boolean strict ) {
		return getBasinLossData( strict );
	}

	protected ComponentSource getSurface( boolean strict ) {
		return getBasinSurfaceData( strict );
	}

	protected int getComponentId() {
		return getIndex();
	}

	protected LossMethod getFileMethod() {
		return getLossRateTypeField();
	}

	@JsonIgnore
	public LossMethod getModelType() {
		return getLossRateType();
	}
	protected void setFileMethod( LossMethod type ) {
		setLossRateType( type );
	}
	/**
	 * The four getters starting here return getPercentImperviousArea under other names, and
	 * JsonIgnore keeps them out of the JSON.
	 */
	@JsonIgnore
	public hms.ParameterValue getImperviousPercent() {
		return getPercentImperviousArea();
	}

	@JsonIgnore
	public hms.ParameterValue getImperviousParam() {
		return getPercentImperviousArea();
	}

	@JsonIgnore
	public hms.ParameterValue getImperviousness() {
		return getPercentImperviousArea();
	}

	@JsonIgnore
	public hms.ParameterValue getPercentImperviousQuantity() {
		return getPercentImperviousArea();
	}

	/**
	 * Both setters parse text through findIndex and return 0 or -3.
	 */
	public int setImperviousPercent( String value ) {
		return findIndex( value );
	}

	public int setPercentImperviousByName( String value ) {
		return findIndex( value );
	}
	/** The subbasin that owns this loss method. */
	@JsonIgnore
	public Subbasin getOwner() {
		return getBasin();
	}

	@JsonIgnore
	public Subbasin getElement() {
		return getBasin();
	}

	@JsonIgnore
	public Subbasin getParent() {
		return getBasin();
	}
	/** Nothing is recorded when a step starts; see updateSeries. */
	public void prepareStep( hms.model.TimeStep step ) {
		updateSeries( step );
	}

	/**
	 * The subbasin's end-of-step call: it averages any band or cell sums and writes the step's
	 * loss.
	 */
	public void finishStep( hms.model.TimeStep step ) {
		applyTimeStep( step );
	}

	/**
	 * The subbasin's compute of the loss for the step it is computing. The step was solved and
	 * written before this call (finishStep, from computePrecipStep on a lumped subbasin or from
	 * the bands), so the base has no step work left; a method with work after the written step
	 * overrides this. The loss has no forecast series, the flag changes nothing.
	 */
	public void compute( boolean forecast ) {
	}

	public void setCalibrated( boolean calibrated ) {
		setFlag( calibrated );
	}
	/**
	 * Overloads the public setValue(HecDouble) with a parameter to write; both end in updateValue.
	 */
	protected int setValue( ModelParameter parameter, HecDouble value ) {
		return updateValue( parameter, value );
	}

	protected int setGrid( ModelParameter parameter, String text ) {
		return setParameterText( parameter, text );
	}
	protected boolean setVariationType( ModelParameter parameter, PatternType value ) {
		return setParameterType( parameter, value );
	}

	protected boolean setVariationName( ModelParameter parameter, String value ) {
		return setParameterName( parameter, value );
	}

	protected ContainerNode createContainerNode() {
		return createSummary();
	}

	protected ContainerNode findContainerNode( TreeNode node ) {
		return findSummary( node );
	}

	@JsonIgnore
	protected ModelParameter getImperviousParameter() {
		return getLossData();
	}

	/** A scale factor changed; the subbasin and the listeners hear of it. */
	protected void scaleFactorChanged() {
		notifyChanged();
	}

	protected void fireParameterChange( hms.model.Parameter<?> parameter ) {
		onStateChange( parameter );
	}

	/** Once computed, the result series are kept as they are. */
	protected boolean isStateLocked() {
		return isComputed();
	}
	protected void setStateMethodType( LossMethod type ) {
		setLossRateType( type );
	}
	//-------------------------------------------------------------------------
	// The simulation forms (BasinSimulation) over the members above
	//-------------------------------------------------------------------------

	public void writeSeries( String aPart, String bPart, String fPart ) {
		setTimeSeriesNames( aPart, bPart, fPart );
	}

	/**
	 * Sets the same time window on all the result series; despite the name, nothing is computed.
	 */
	public void simulate( LocalDateTime start, LocalDateTime end, int intervals ) {
		setTimeWindow( start, end, intervals );
	}

	/**
	 * The base ignores the status.
	 */
	public void setStatus( SimulationStatus status, hms.ParameterValue value ) {
		onSimulationStatus( status, value );
	}

	public int applyRecords( String key, List<hms.util.ParsedLine> records ) {
		return readParameters( key, records );
	}

	public int printReport( PrintWriter printer ) {
		return printSummary( printer );
	}

	public double computeValue( double deltaT, double availableWater ) {
		return adjustRate( deltaT, availableWater );
	}

	public double computeValue( double deltaT, double soilStorage, double rootProfileStorage ) {
		return adjustRate( deltaT, soilStorage, rootProfileStorage );
	}

	public void setTimeStep( hms.model.TimeStep step ) {
		updateTimeStep( step );
	}

	public void start( hms.model.TimeStep step ) {
		onTimeStep( step );
	}

	public void clearState() {
		clearSeries();
	}

	/**
	 * Despite its name, this runs computeStep, which converts units and rebuilds the cumulative
	 * loss, and returns its 0.
	 */
	public int getStepCount() {
		return computeStep();
	}

	/**
	 * Maps to getLayerSaturation, and getRateAt maps to getLayerStorage; both are 0 in the base.
	 */
	public double getValueAt( int layer ) {
		return getLayerSaturation( layer );
	}

	public double getRateAt( int layer ) {
		return getLayerStorage( layer );
	}

	@JsonIgnore
	public double getTotalStorage() {
		return getStorage();
	}

	@JsonIgnore
	public double getTotalLoss() {
		return getLoss();
	}

	public void setTracing( boolean tracing ) {
		setFlag( tracing );
	}
	// The remaining simulation totals, over the step values above.

	@JsonIgnore
	public double getTotalOutflow() {
		return getPercolation();
	}

	@JsonIgnore
	public double getTotalInflow() {
		return getSeepage();
	}

	@JsonIgnore
	public double getElapsedTime() {
		return getStorageRate();
	}

	@JsonIgnore
	public double getPrecision() {
		return getDeepStorage();
	}

	/**
	 * Returns ratio, which the base never writes.
	 */
	@JsonIgnore
	public double getLossSum() {
		return getRatio();
	}

	/**
	 * Returns the impervious fraction, so 25 percent gives 0.25 rather than 25.
	 */
	@JsonIgnore
	public double getLossTotal() {
		return getImperviousFraction();
	}
	/** Whether the last state read held a state of this method. */
	private boolean stateLoaded;

	/**
	 * hasStateValues and hasStoredState read this same flag, and setHasStateValues writes it.
	 */
	protected boolean isStateLoaded() {
		return stateLoaded;
	}

	protected void setStateLoaded( boolean loaded ) {
		stateLoaded = loaded;
	}

	protected boolean hasStateValues() {
		return isStateLoaded();
	}

	protected void setHasStateValues( boolean loaded ) {
		setStateLoaded( loaded );
	}

	protected boolean hasStoredState() {
		return isStateLoaded();
	}

	/** Claims the lines of a state written for another method; see claimRecords. */
	protected void skipState( List<hms.util.ParsedLine> records ) {
		claimRecords( records );
	}
	/** A new parameter of the given kind, such as a scale factor; see createParameter. */
	protected ModelParameter getParameter( hms.model.Descriptor descriptor ) {
		return createParameter( descriptor );
	}

	protected void notifyParameterChanged( hms.model.Parameter<?> parameter ) {
		onStateChange( parameter );
	}
	// Soil state values; a method without the quantity reports 0, like getSeepage.

	public double getDeficitFraction() {
		return 0.0;
	}

	public double getAccumulatedDeficit() {
		return 0.0;
	}

	public double getSaturationFraction() {
		return 0.0;
	}

	public double getTensionCapacity() {
		return 0.0;
	}

	public double getMaxInfiltration() {
		return 0.0;
	}

	/** The moisture deficit the subbasin records each step. */
	public double getDeficit() {
		return 0.0;
	}

}
