/*
 * Models one surface storage layer of a subbasin that holds water up to a capacity and passes the
 * rest on as excess. Its initial depth or percent, capacity and albedo parameters are built from
 * static templates indexed by the surface number. initSeries fixes maxStorage from the capacity,
 * and setActive, which reads maxStorage for the percent method and so must come after it, sets the
 * starting storage. Each step sends storage plus inflow through the infiltration method and keeps
 * at most maxStorage. zeroOutflow, accumulateOutflow and applyMethod then total the step values
 * and write them to the series. Changes to the initial method and to parameters are sent to
 * SurfaceObserver listeners.
 */
package hms.model.basin.surface;

import com.fasterxml.jackson.annotation.JsonIgnore;
import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ParameterBounds;
import hms.ParameterValue;
import hms.UnitDimension;
import hms.model.ModelParameter;
import hms.model.Parameter;
import hms.model.ParameterOwner;
import hms.model.TimeStep;
import hms.model.basin.ContainerNode;
import hms.model.basin.DoubleValueNode;
import hms.model.basin.Subbasin;
import hms.model.basin.TreeNode;
import hms.model.basin.loss.BasinSimulation;
import hms.model.data.DataUtil;
import hms.model.data.HmsTimeSeries;
import hms.model.data.SeriesKind;
import hms.model.data.SeriesType;
import hms.model.data.SimulationTimeSeries;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * Simple surface method: a single surface storage that fills from the incoming water and
 * spills the amount above its capacity as excess.
 */

public class StorageBase
	extends ComponentSource {
	private static final Logger logger = Logger.getLogger(StorageBase.class.getName());
	private static final ModelParameter depthTemplate =
		new ModelParameter(SurfaceParameter.INITIAL_STORAGE_DEPTH, new ParameterValue(
			0.0, 1500.0, 2, UnitDimension.LENGTH_SHORT, "MM", "IN"));
	private static final ModelParameter percentTemplate =
		new ModelParameter(SurfaceParameter.INITIAL_STORAGE_PERCENT,
			new ParameterValue(0.0, 100.0, 2, UnitDimension.NON_DIMENSIONAL, "%", "%"));
	private static final ModelParameter capacityTemplate =
		new ModelParameter(SurfaceParameter.STORAGE_CAPACITY,
			new ParameterValue(0.0, 1500.0, 4, UnitDimension.LENGTH_SHORT, "MM", "IN"));
	private static final ModelParameter albedoTemplate =
		new ModelParameter(SurfaceParameter.SURFACE_ALBEDO,
			new ParameterValue(0.0, 1.0, 2, UnitDimension.NON_DIMENSIONAL, "", ""));
	//--------------------------------------------------------------------------------
	private static final List<Parameter<?>> parameterTemplates = new ArrayList<>();

	static {
		// The order of this list decides which template findParameter returns when it searches by
		// type name.
		parameterTemplates.add(depthTemplate);
		parameterTemplates.add(percentTemplate);
		parameterTemplates.add(capacityTemplate);
		parameterTemplates.add(albedoTemplate);
	}

	// private members ------------------------------------

	// How the initial storage is specified (depth or percent).
	private InitMethod initMethod;

	// The depth value determines how much surface storage is full on the first day of simulation.
	private final ModelParameter depthParameter;

	// The percent value determines how much surface storage is full on the first day of
	// simulation.
	private final ModelParameter percentParameter;

	// The storage capacity of the most shallow surface storage on the subbasin.
	private final ModelParameter storageParameter;

	// private working members ----------------------------
	private double loadedStorage;

	// protected members ----------------------------------
	protected double storageScale;
	/**
	 * Multiplier applied to the capacity in initSeries; with a capacity of 20 and a scale of 1.5,
	 * maxStorage becomes 30.
	 */
	protected double capacityScale;

	/**
	 * Set only by initSeries, so later capacity edits take effect on the next initSeries; zero
	 * switches step and addRainfall to the path with no storage.
	 */
	private double maxStorage;
	/**
	 * Running total of _accumulatedExcess since the last zeroOutflow; applyMethod writes it out
	 * and getDepth returns it.
	 */
	private double excessVolume;

	//==================================================================================================================
	public StorageBase(final Subbasin basin) {
		super(basin);
		// A new surface specifies its initial storage as a percent until a depth is set.
		initMethod = InitMethod.PERCENT;
		final int surface = getSurfaceNumber();
		depthParameter = new ModelParameter(depthTemplate, surface);
		percentParameter = new ModelParameter(percentTemplate, surface);
		storageParameter = new ModelParameter(capacityTemplate, surface);
		// The albedo parameter is held in the inherited _modelElement field rather than in a field
		// of this class.
		_modelElement = new ModelParameter(albedoTemplate, surface);
		_modelElement.checkValue(new HecDouble(.2, 2));
		// Both scales start at 1.0, so the initial storage and the capacity are used as given
		// until setStorageScale or setCapacityScale change them.
		storageScale = 1.0;
		capacityScale = 1.0;
	}

	//==================================================================================================================
	/**
	 * copy constructor for same type (but not same surface instance)
	 */
	public StorageBase(final StorageBase source, final Subbasin basin) {
		super(source, basin);
		// copy parameters
		this.initMethod = source.getInitMethod();

		this.depthParameter = new ModelParameter(source.getDepthParameter());
		this.percentParameter = new ModelParameter(source.getPercentParameter());
		this.storageParameter = new ModelParameter(source.getStorageParameter());
		this._modelElement = new ModelParameter(source.getModelElement());
		// The scales are reset to 1.0 rather than taken from the source; copyFrom is the path that
		// carries them across.
		this.storageScale = 1.0;
		this.capacityScale = 1.0;
	}

	//==================================================================================================================
	@Override
	public void reset() {
	}

	@Override
	public SurfaceMethod getMethod() {
		return SurfaceMethod.SIMPLE;
	}

	@Override
	public boolean hasExcess() {
		return false;
	}

	/**
	 * Return the initial storage depth parameter.
	 */
	private ModelParameter getDepthParameter() {
		return depthParameter;
	}

	/**
	 * Return the percent value which determines how much surface storage is full on the first day
	 * of simulation.
	 */
	private ModelParameter getPercentParameter() {
		return percentParameter;
	}

	/**
	 * Return the storage capacity of the most shallow surface storage on the subbasin.
	 */
	private ModelParameter getStorageParameter() {
		return storageParameter;
	}

	//---------------------------------------------------------
	@Override
	public void initAccumulator() {
		// The accumulator keeps this surface as its owner and writes the weighted storage and ET
		// into this surface's series.
		_accumulator = new SurfaceComputation(this);
	}

	@Override
	public List<HmsTimeSeries> getTimeSeries() {
		// Only series that are available and non-null are returned, each tagged with its surface
		// kind, so the list may be empty.
		final List<HmsTimeSeries> list = new ArrayList<>();
		if(getEvapotranspiration().isAvailable()) {
			final HmsTimeSeries ts = getEvapotranspiration().getSeries();
			if(ts != null) {
				ts.setDataState(SeriesType.create(SeriesKind.SURFACE_ET));
				list.add(ts);
			}
		}
		if(getStorageSeries().isAvailable()) {
			final HmsTimeSeries ts = getStorageSeries().getSeries();
			if(ts != null) {
				ts.setDataState(SeriesType.create(SeriesKind.SURFACE_STORAGE));
				list.add(ts);
			}
		}
		return list;
	}

	@Override
	public List<SeriesType> getSeriesList() {
		final List<SeriesType> list = new ArrayList<>();
		list.add(SeriesType.create(SeriesKind.SURFACE_ET));
		list.add(SeriesType.create(SeriesKind.SURFACE_STORAGE));
		return list;
	}

	@SuppressWarnings("java:S131")
	@Override
	public SimulationTimeSeries getSeries(final SeriesKind kind) {
		// Any kind other than the two surface kinds yields null.
		SimulationTimeSeries ts = null;
		switch(kind) {
			case SURFACE_ET -> ts = getEvapotranspiration();
			case SURFACE_STORAGE -> ts = getStorageSeries();
			default -> {
			}
		}
		return ts;
	}

	//==================================================================================================================
	@Override
	public void initSeries() {
		super.initSeries();
		// Uses the SI value of the capacity; with 25.4 and capacityScale 2.0, maxStorage is 50.8.
		this.maxStorage = getStorageParameter().getParams().getSiValue().value() * capacityScale;
	}

	//==================================================================================================================
	@Override
	public void updateVisibility(final ModelParameter parameter,
		final boolean manual) {
		// Only the two initial-storage parameters follow the manual flag; capacity and albedo keep
		// their visibility.
		if(parameter.getOwner() instanceof SurfaceParameter key) {
			switch(key) {
				case INITIAL_STORAGE_DEPTH, INITIAL_STORAGE_PERCENT -> setVisible(
					manual);
				default -> {
				}
			}
		}
	}

	@Override
	public void setActive(boolean active) {
		// When the configured method is not SIMPLE, a warning is reported and the surface counts
		// as inactive, so its storage comes from the parameters and not from a loaded state.
		if(active && !getMethodSetting().equals(getMethod())) {
			report(43045, new Object[]{getMethodSetting().getDisplayName(),
				getBasin().getName()}, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
			active = false;
		}
		double amount;
		// Active and visible uses the storage read by readBlock. Otherwise it takes a percent of
		// maxStorage, or the SI depth, times storageScale. For example, percent 40 with maxStorage
		// 10 gives 4, and storageScale 0.5 turns that into 2.
		if(active && isVisible()) {
			amount = loadedStorage;
		} else {
			if(getInitMethod().equals(InitMethod.PERCENT)) {
				amount = 0.01 * getPercentParameter().getParams().value()
					* getMaxStorage();
			} else {
				amount = getDepthParameter().getParams().getSiValue().value();
			}
			amount *= storageScale;
		}
		setStorage(amount);
	}

	//---------------------------------------------------------------
	@Override
	public int step(final LocalDateTime time,
		final double precip,
		final double inflow,
		final double ratio) {
		final BasinSimulation infiltration = getInfiltration();

		final double fraction = infiltration.getFraction();
		// Both outputs are cleared at the start of each step, so nothing carries over from the
		// previous step.
		_excess = 0;
		_accumulatedExcess = 0.0;

		// With zero capacity nothing is stored: only the inflow goes to infiltration, and what
		// exceeds its capacity becomes excess.
		if(maxStorage == 0) {
			// no storage to watch, just look at excess
			double flow = inflow;
			final int status = infiltration.step(time, precip, flow);
			if(status < 0) {
				return status;
			}
			// For example, inflow 5 with infiltration capacity 3 gives excess 2; an outflow of
			// zero or less leaves excess at 0.
			double outflow = flow - infiltration.getCapacity();
			if(outflow > 0) {
				_excess = outflow;
			}
			// apply the infiltration fraction
			if(fraction > 0) {
				// Blends the raw inflow with the excess by the fraction: fraction 0.25, inflow 5
				// and excess 2 give 0.25*5 + 0.75*2 = 2.75.
				_excess = fraction * inflow + (1 - fraction) * _excess;
			}
			_accumulatedExcess = 0.0;
			_rate = ratio;
			return 0;
		}
		// otherwise, keep track of storage

		double previousStorage = getStoredValue();

		// ready and not pending: keep the requested rate
		if(isReady() && !_pending) {
			_rate = ratio;
		} else { // take the requested rate from storage
			// Otherwise the requested rate is drawn from storage first. Storage 3 with ratio 1
			// leaves storage 2 and _rate 0. Storage 0.5 with ratio 1 empties the storage and
			// leaves 0.5 in _rate.
			if(ratio > 0) {
				if(previousStorage > ratio) {
					_accumulatedExcess = ratio;
					previousStorage -= _accumulatedExcess;
					_rate = 0;
				} else {
					_accumulatedExcess = previousStorage;
					previousStorage = 0;
					_rate = ratio - _accumulatedExcess;
				}
			} else {
				// A ratio of zero or less asks for nothing, so no rate remains.
				_rate = 0;
			}
		}
		// Infiltration is offered the remaining storage plus this step's inflow.
		double flow = previousStorage + inflow;
		// A negative status ends the step at once and is returned; the stored value is then not
		// updated.
		int status = infiltration.step(time, precip, flow);
		if(status < 0) {
			return status;
		}

		// What infiltration cannot take stays on the surface up to maxStorage, and the rest
		// spills. Flow 12, infiltration capacity 4 and maxStorage 5 give outflow 8, storage 5 and
		// excess 3. An outflow of zero or less empties the storage.
		double outflow = flow - infiltration.getCapacity();
		double actualOutflow = 0.0;
		if(outflow > 0) {
			if(outflow > maxStorage) {
				_excess = outflow - maxStorage;
				actualOutflow = maxStorage;
			} else {
				_excess = 0;
				actualOutflow = outflow;
			}
		}
		// apply the infiltration fraction
		if(fraction > 0) {
			_excess = fraction * inflow + (1 - fraction) * _excess;
		}
		// The new storage replaces the previous value; it is not added to it.
		setStorage(actualOutflow);
		return 0;
	}

	@Override
	public int addRainfall(final double rainfall) {
		// Rain is added straight to storage, and only the overflow reaches _excess; _excess is
		// added to and not reset, so it builds on what step set.
		final BasinSimulation infiltration = getInfiltration();
		if(maxStorage == 0) {
			// just look at fractional amount
			final double fraction = infiltration.getFraction();
			// Without storage, the share (1 - fraction) of the rain becomes excess: fraction 0.2
			// with rain 10 adds 8.
			if(fraction > 0) {
				_excess += (1 - fraction) * rainfall;
			} else {
				_excess += rainfall;
			}
			return 0;
		}
		// use storage
		final double previousStorage = getStoredValue();
		// diff is the empty space. With maxStorage 10, storage 7 and rain 5, diff is 3, storage
		// fills to 10, and 2 goes to excess (times 1 - fraction when fraction is positive). Rain
		// equal to diff also takes the fill branch, adding 0 to excess.
		final double diff = maxStorage - previousStorage;

		// if amount can't fill storage, then add it to storage
		if(diff > rainfall) {
			setStorage(previousStorage + rainfall);
		} else {
			// fill storage and add overflow to excess
			double amount = rainfall - diff;
			setStorage(maxStorage);
			final double fraction = infiltration.getFraction();
			if(fraction > 0) {
				_excess += (1 - fraction) * amount;
			} else {
				_excess += amount;
			}
		}
		return 0;
	}

	@Override
	public void zeroOutflow() {
		// Starts a new reporting interval; it must run before the accumulateOutflow calls it
		// covers.
		_averageRate = 0.0;
		excessVolume = 0.0;
	}

	@Override
	public void accumulateOutflow() {
		// Plain totals over the calls since zeroOutflow; nothing here divides them by the number
		// of calls.
		_averageRate += _excess;
		excessVolume += _accumulatedExcess;
	}

	@Override
	public void applyMethod(final TimeStep timeStep) {
		// The summed _excess goes to the precipitation-excess series and the summed
		// _accumulatedExcess to the evapotranspiration series, together with the current storage.
		getPrecipExcessSeries().setValueAfter(timeStep, _averageRate);
		getEvapotranspiration().setValueAfter(timeStep, excessVolume);
		getStorageSeries().setValueAfter(timeStep, getStoredValue());
	}

	/**
	 * Return the depth of any excess on the surface from previous loop
	 */
	@Override
	public double getDepth() {
		// The value is the running total since the last zeroOutflow.
		return excessVolume;
	}

	/**
	 * Validate surface data and report any issues encountered during compute.
	 *
	 * @return error count
	 */
	@Override
	public int getCode() {
		// Each failed check reports its own code and adds one to the count; a non-zero mode is
		// checked only when the value is valid.
		int errors = 0;
		// validate data
		final Object[] context = new Object[]{getBasin().getName()};
		final ParameterValue capacity = getStorageParameter().getParams();
		if(!capacity.isValid()) {
			report(43042, context, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			++errors;
		} else {
			if(capacity.getMode() != 0) {
				report(43043, context, ErrorLevel.ERROR,
					ErrorDestination.DISPLAYLIST);
				++errors;
			}
		}
		final ParameterValue initial;
		// Only the parameter of the chosen initial method is checked. A depth must also not exceed
		// the capacity, and that comparison uses value() on both parameters, not SI values.
		if(this.initMethod.equals(InitMethod.DEPTH)) {
			initial = getDepthParameter().getParams();
			if(!initial.isValid()) {
				report(43045, context, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				++errors;
			} else {
				if(initial.getMode() != 0) {
					report(43046, context, ErrorLevel.ERROR,
						ErrorDestination.DISPLAYLIST);
					++errors;
				}
				if(initial.value() > capacity.value()) {
					report(43047, context, ErrorLevel.ERROR,
						ErrorDestination.DISPLAYLIST);
					++errors;
				}
			}
		} else {
			initial = getPercentParameter().getParams();
			if(!initial.isValid()) {
				report(43040, context, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				++errors;
			} else {
				if(initial.getMode() != 0) {
					report(43041, context, ErrorLevel.ERROR,
						ErrorDestination.DISPLAYLIST);
					++errors;
				}
			}
		}
		// The albedo counts only when it is valid with a non-zero mode; an invalid albedo adds
		// nothing.
		final ParameterValue albedoRange = getModelElement().getParams();
		if(albedoRange.isValid() && albedoRange.getMode() != 0) {
			report(43044, context, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			++errors;
		}
		return errors;
	}

	@Override
	public synchronized void applyTime(final int decimalPlaces) {
		// Only the percent and capacity parameters receive the new decimal count here.
		getPercentParameter().setDecimals(decimalPlaces);
		getStorageParameter().setDecimals(decimalPlaces);
	}

	@Override
	public synchronized void copyFrom(final ComponentSource source) {
		// Any source that is not a StorageBase is ignored. Copying the initial value through
		// setInitialDepth or setInitialPercent also switches this surface's initial method to
		// match the source.
		if(source instanceof StorageBase storage) {

			if(storage.initMethod.equals(InitMethod.DEPTH)) {
				setInitialDepth(storage.getInitialDepthRange().getHecValue());
			} else {
				setInitialPercent(storage.getInitialPercentRange().getHecValue());
			}
			setStorageCapacity(storage.getStorageCapacityRange().getHecValue());
			// Scales are set only when they differ, so listeners are not notified for an unchanged
			// scale.
			if(storage.storageScale != this.storageScale) {
				setStorageScale(storage.storageScale);
			}
			if(storage.capacityScale != this.capacityScale) {
				setCapacityScale(storage.capacityScale);
			}
		}
	}

	/**
	 * Add surface data to a state run.
	 */
	@Override
	public void saveState(final TreeNode root) {
		// Stores the current storage and average rate under the child names that loadState reads
		// back.
		final ContainerNode surface = super.createStateRecord();
		root.addChild(surface);
		surface.addValue(new DoubleValueNode("SurfaceStorage", getStoredValue()));
		surface.addValue(new DoubleValueNode("SurfaceExcess", getAverageRate()));
	}

	@Override
	public void loadState(final TreeNode node) {
		// A missing record or child leaves the current storage or rate in place.
		final ContainerNode container = getStateRecord(node);
		if(container != null) {
			DoubleValueNode store =
				(DoubleValueNode) container.getChild("SurfaceStorage");
			if(store != null) {
				setStorage(store.getValue());
			}
			store = (DoubleValueNode) container.getChild("SurfaceExcess");
			if(store != null) {
				setAverageRate(store.getValue());
			}
		}
	}

	@Override
	public int printDetail(final PrintWriter pw) {
		super.printDetail(pw);
		pw.println("    Surface Storage: " + getStoredValue());
		pw.println("  End Surface:");
		return 0;
	}

	//------------------------------------------------------------------------------
	@Override
	public int readBlock(final String loseid, final List<ParsedLine> lines) {
		// In a block whose method matches, SurfaceStorage is kept in loadedStorage for setActive
		// and other lines are left unused. In a block that does not match, every unused line up to
		// and including EndSurface is consumed so that no other reader sees it.
		setMethodSetting(SurfaceMethod.fromString(loseid));
		if(getMethodSetting().equals(getMethod())) {
			for(final ParsedLine parsedLine : lines) {
				if(parsedLine.used) {
					continue;
				}
				if(parsedLine.key.equalsIgnoreCase("SurfaceStorage")) {
					// A value that is not a number makes Double.parseDouble throw
					// NumberFormatException.
					loadedStorage = Double.parseDouble(parsedLine.value);
					parsedLine.used = true;
				} else if(parsedLine.key.equalsIgnoreCase("EndSurface")) {
					parsedLine.used = true;
					break;
				}
			}
			setLogged(true);
		} else {
			// block method does not match, so skip over it in file input
			for(final ParsedLine parsedLine : lines) {
				if(parsedLine.used) {
					continue;
				}
				if(parsedLine.key.equalsIgnoreCase("EndSurface")) {
					parsedLine.used = true;
					break;
				}
				parsedLine.used = true;
			}
			setLogged(false);
		}
		return 0;
	}

	//------------------------------------------------------------------------------
	@Override
	public synchronized void printSummary(final PrintWriter pw) {
		super.printSummary(pw);
		// Only the parameter of the current initial method is written.
		if(getInitMethod().equals(InitMethod.DEPTH)) {
			getDepthParameter().writeSummary(pw);
		} else if(getInitMethod().equals(InitMethod.PERCENT)) {
			getPercentParameter().writeSummary(pw);
		}
		getStorageParameter().writeSummary(pw);
		getModelElement().writeSummary(pw);
		pw.println("     End Surface:");
	}

	//------------------------------------------------------------------------------
	@Override
	public void readRecords(final List<ParsedLine> lines) {
		// Each unused line is matched against the SurfaceParameter names first. A line not taken
		// there may be SurfaceMaximumStorage, parsed with 2 decimals into the capacity, or
		// EndSurface, which ends the read.
		final ParameterValue pv = new ParameterValue();
		for(final ParsedLine parsedLine : lines) {
			if(parsedLine.used) {
				continue;
			}
			final SurfaceParameter key = SurfaceParameter.fromName(parsedLine.key);
			switch(key) {
				case INITIAL_STORAGE_DEPTH -> {
					// Reading a depth or percent line also switches the initial method, so when
					// both appear, the later line decides.
					setInitialDepth(ModelParameter.parseHecDouble(parsedLine.value));
					parsedLine.used = true;
				}
				case INITIAL_STORAGE_PERCENT -> {
					setInitialPercent(ModelParameter.parseHecDouble(parsedLine.value));
					parsedLine.used = true;
				}
				case STORAGE_CAPACITY -> {
					setStorageCapacity(ModelParameter.parseHecDouble(parsedLine.value));
					parsedLine.used = true;
				}
				case SURFACE_ALBEDO -> {
					// The albedo goes through the inherited updateStorage, since it is held in
					// _modelElement.
					updateStorage(ModelParameter.parseHecDouble(parsedLine.value));
					parsedLine.used = true;
				}
				default -> {
				}
			}
			if(parsedLine.used) {
				continue;
			}
			if(parsedLine.key.equalsIgnoreCase("SurfaceMaximumStorage")) {
				parsedLine.used = true;
				pv.parseValue(parsedLine.value, 2);
				setStorageCapacity(pv.getHecValue());
			} else if(parsedLine.key.equalsIgnoreCase("EndSurface")) {
				parsedLine.used = true;
				break;
			}
		}
	}

	//---------------------------------------------------------------
	@Override
	public void writeDss(String aPart, final String bPart, final String fPart) {
		super.writeDss(aPart, bPart, fPart);
		String surfaceName = bPart;
		// Surfaces 1 and 2 get -1 or -2 appended to the B part; any other number keeps bPart
		// unchanged.
		if(_surfaceNumber == 1) {
			surfaceName = surfaceName.concat("-1");
		} else if(_surfaceNumber == 2) {
			surfaceName = surfaceName.concat("-2");
		}
		// locations
		getEvapotranspiration().setLocation(aPart, surfaceName, DataUtil.getEtSurface(),
			fPart);
		getStorageSeries().setLocation(aPart, surfaceName, DataUtil.getStorageSurface(),
			fPart);
	}

	@Override
	public void updateSeries() {
		// Finishes the base series first, then converts both surface series to the basin's unit
		// system.
		super.finishSeries();
		final int configuration = getBasin().getUnitSystem();
		getEvapotranspiration().applyOutputUnitSystem(configuration);
		getStorageSeries().applyOutputUnitSystem(configuration);
	}

	@Override
	public void writeSeries(final LocalDateTime start,
		final LocalDateTime end,
		final int seriesOrdinal) {
		super.writeSeries(start, end, seriesOrdinal);
		getEvapotranspiration().setTimeWindow(start, end, seriesOrdinal);
		getStorageSeries().setTimeWindow(start, end, seriesOrdinal);
	}

	//==================================================================================================================
	@Override
	public double calculateFlux(final double runoffFactor, final double outflowCapacity) {
		// Returns the storage divided by the total outflow capacity, this one plus infiltration's.
		// Storage 2 with capacities 1 and 3 gives 0.5. runoffFactor comes back unchanged when the
		// total is not positive or the storage is .00254 or less.
		double result = runoffFactor;
		final double targetFlow =
			outflowCapacity + getInfiltration().getOutflowCapacity();
		final double storedWater = getStoredValue();
		if(targetFlow > 0 && storedWater > .00254) {
			result = storedWater / targetFlow;
		}
		return result;
	}

	//==================================================================================================================
	@Override
	public double calculate(final double defaultValue, final double infiltrationCapacity) {
		// Returns the empty space over the infiltration capacity: maxStorage 10, storage 4 and
		// capacity 3 give 2. defaultValue is returned when the capacity is not positive or the
		// storage is full.
		double result = defaultValue;
		// no calculation without infiltration capacity
		if(infiltrationCapacity > 0) {
			final double emptySpace = getMaxStorage() - getStoredValue();
			if(emptySpace > 0) {
				result = emptySpace / infiltrationCapacity;
			}
		}
		return result;
	}

	//==================================================================================================================
	@Override
	public double getCapacity() {
		return getMaxStorage();
	}

	public double getMaxStorage() {
		return maxStorage;
	}

	//------------------------------------------------------------------------------
	public InitMethod getInitMethod() {
		return initMethod;
	}

	private void setInitMethod(final InitMethod method) {
		// Listeners hear only of a real change; setting the same method returns at once.
		if(this.initMethod == method) {
			return;
		}
		this.initMethod = method;
		notifyInitMethodChanged(method);
	}

	/**
	 * Set the top most initial surface storage depth
	 *
	 * @return set code
	 */
	public int setInitialDepth(final String depth) {
		// The method switches before the value is updated, so listeners learn of DEPTH first and
		// the percent value stops being used.
		setInitMethod(InitMethod.DEPTH);
		return updateFromString(getDepthParameter(), depth);
	}

	public int setInitialDepth(final HecDouble depth) {
		setInitMethod(InitMethod.DEPTH);
		return updateValue(getDepthParameter(), depth);
	}

	public ParameterValue getInitialDepthRange() {
		// Reads under _lock and returns a new ParameterValue built from the parameter's values.
		_lock.lock();
		try {
			return new ParameterValue(getDepthParameter().getParams());
		} finally {
			_lock.unlock();
		}
	}

	/**
	 * Set the top most initial surface storage percent
	 *
	 * @return set code
	 */
	public int setInitialPercent(final String percent) {
		setInitMethod(InitMethod.PERCENT);
		return updateFromString(getPercentParameter(), percent);
	}

	public int setInitialPercent(final HecDouble percent) {
		setInitMethod(InitMethod.PERCENT);
		return updateValue(getPercentParameter(), percent);
	}

	public ParameterValue getInitialPercentRange() {
		_lock.lock();
		try {
			return new ParameterValue(getPercentParameter().getParams());
		} finally {
			_lock.unlock();
		}
	}

	/**
	 * Set the top most surface storage capacity
	 *
	 * @return set code
	 */
	public int setStorageCapacity(final String percent) {
		// Unlike the initial setters, this leaves the initial method as it is; maxStorage follows
		// only at the next initSeries.
		return updateFromString(getStorageParameter(), percent);
	}

	public int setStorageCapacity(final HecDouble percent) {
		return updateValue(getStorageParameter(), percent);
	}

	public ParameterValue getStorageCapacityRange() {
		_lock.lock();
		try {
			return new ParameterValue(getStorageParameter().getParams());
		} finally {
			_lock.unlock();
		}
	}

	//------------------------------------------------------------------------------
	void setStorageScale(double sf) {
		// The new scale is used at the next setActive that takes its storage from the parameters.
		this.storageScale = sf;
		notifyListeners();
	}

	void setCapacityScale(final double sf) {
		this.capacityScale = sf;
		notifyListeners();
	}

	//------------------------------------------------------------------------------
	private void notifyInitMethodChanged(final InitMethod method) {
		// Only listeners that are SurfaceObserver instances are told; others are skipped.
		copyListeners().stream().filter(SurfaceObserver.class::isInstance).map(SurfaceObserver.class::cast).forEach(observer -> observer.onInitMethodChanged(method));
	}

	@Override
	protected void onParameterChanged(final Parameter<?> property) {
		// The casts require a SurfaceParameter owner and a ParameterValue value, otherwise
		// ClassCastException is thrown; every observer receives the same value object.
		super.notifyChange(property);
		final List<?> list = copyListeners();
		final ParameterValue value = new ParameterValue((ParameterValue) property.getValue());
		final SurfaceParameter key = (SurfaceParameter) property.getOwner();
		list.stream()
			.filter(SurfaceObserver.class::isInstance)
			.map(SurfaceObserver.class::cast)
			.forEach(observer -> {
				switch(key) {
					case INITIAL_STORAGE_DEPTH -> observer.onDepthChanged(value);
					case INITIAL_STORAGE_PERCENT -> observer.onPercentChanged(value);
					case STORAGE_CAPACITY -> observer.onCapacityChanged(value);
					case SURFACE_ALBEDO -> observer.onAlbedoChanged(value);
					default -> {
					}
				}
			});
	}

	//==================================================================================================================
	@Override
	public int setParameterValue(final Parameter<?> parameter, final HecDouble value) {
		int count = 0;
		// Returns 1 for a handled surface key and 0 when the owner is not a SurfaceParameter; any
		// other surface key throws. The scale keys pass the plain number to the scale setters.
		if(parameter.getOwner() instanceof SurfaceParameter key) {
			switch(key) {
				case INITIAL_STORAGE_DEPTH -> {
					setInitialDepth(value);
					count++;
				}
				case INITIAL_STORAGE_PERCENT -> {
					setInitialPercent(value);
					count++;
				}
				case STORAGE_CAPACITY -> {
					setStorageCapacity(value);
					count++;
				}
				case SURFACE_ALBEDO -> {
					updateStorage(value);
					count++;
				}
				case INITIAL_STORAGE_SF -> {
					setStorageScale(value.value());
					count++;
				}
				case STORAGE_CAPACITY_SF -> {
					setCapacityScale(value.value());
					count++;
				}
				default -> throw new IllegalArgumentException("parameter type = " + key);
			}
		}
		return count;
	}

	//==================================================================================================================
	@Override
	public ParameterValue getValueOf(final Parameter<?> parameter) {
		// An owner that is not a SurfaceParameter yields an empty ParameterValue; the scale keys
		// throw.
		ParameterValue p = new ParameterValue();
		if(parameter.getOwner() instanceof SurfaceParameter key) {
			ParameterValue range;
			switch(key) {
				case INITIAL_STORAGE_DEPTH -> range = getInitialDepthRange();
				case INITIAL_STORAGE_PERCENT -> range = getInitialPercentRange();
				case STORAGE_CAPACITY -> range = getStorageCapacityRange();
				case SURFACE_ALBEDO -> range = getDisplayValue();
				default -> throw new IllegalArgumentException("parameter type = " + key);
			}
			p = range;
		}
		return p;
	}

	//==================================================================================================================
	@Override
	public ParameterOwner transform(final ModelParameter parameter) {
		// Claims only surface parameters; any other parameter gives null.
		StorageBase owner = null;
		if(parameter.getOwner() instanceof SurfaceParameter) {
			owner = this;
		}
		return owner;
	}

	//==================================================================================================================
	@Override
	public void setSurfaceNumber(final int n) {
		// Re-indexes the current initial parameter and the capacity; the other initial parameter
		// and the albedo keep their index.
		super.setSurfaceNumber(n);
		if(getInitMethod().equals(InitMethod.DEPTH)) {
			getDepthParameter().setIndex(n);
		} else {
			getPercentParameter().setIndex(n);
		}
		getStorageParameter().setIndex(n);
	}

	//==================================================================================================================
	/**
	 * Returns the list of parameter inputs used by this subbasin component
	 */
	@Override
	public List<ModelParameter> getInputs() {
		// Lists the current initial parameter and then the capacity; getOutputs, getReferences and
		// getParents build the same pair.
		final List<ModelParameter> params = new ArrayList<>();
		if(getInitMethod().equals(InitMethod.DEPTH)) {
			params.add(getDepthParameter());
		} else {
			params.add(getPercentParameter());
		}
		params.add(getStorageParameter());
		return params;
	}

	//==================================================================================================================
	/**
	 * Returns the list of parameter outputs for this subbasin component
	 */
	@Override
	public List<ModelParameter> getOutputs() {
		final List<ModelParameter> params = new ArrayList<>();
		if(getInitMethod().equals(InitMethod.DEPTH)) {
			params.add(getDepthParameter());
		} else {
			params.add(getPercentParameter());
		}
		params.add(getStorageParameter());
		return params;
	}

	//==================================================================================================================
	/**
	 * Returns a list of all references for this model component
	 */
	@Override
	public List<Parameter<?>> getReferences() {
		final List<Parameter<?>> params = new ArrayList<>();
		if(getInitMethod().equals(InitMethod.DEPTH)) {
			params.add(getDepthParameter());
		} else {
			params.add(getPercentParameter());
		}
		params.add(getStorageParameter());
		return params;
	}

	@Override
	public List<ModelParameter> getParents() {
		List<ModelParameter> list = new ArrayList<>();
		if(getInitMethod().equals(InitMethod.DEPTH)) {
			list.add(getDepthParameter());
		} else {
			list.add(getPercentParameter());
		}
		list.add(getStorageParameter());
		return list;
	}

	@Override
	public ParameterBounds createResult(final ModelParameter parameter) {
		// Only the initial and capacity keys are accepted, and albedo and the scales throw; an
		// owner that is not a SurfaceParameter returns bounds with no primary value set.
		ParameterBounds child;
		ParameterValue pv = getValueOf(parameter);
		child = new ParameterBounds(pv);
		if(parameter.getOwner() instanceof SurfaceParameter key) {
			switch(key) {
				case INITIAL_STORAGE_DEPTH, INITIAL_STORAGE_PERCENT, STORAGE_CAPACITY ->
					child.setPrimaryValue(.001, 3);
				default -> throw new IllegalArgumentException("parameter type = " + key);
			}
		}
		return child;
	}

	/**
	 * respond to parameter query request
	 */
	public static Parameter<?> findParameter(final String surfaceType,
		final int number) {
		// Returns a new parameter from the first template whose type name matches regardless of
		// case, indexed by number; no match throws.
		for(final Parameter<?> template : parameterTemplates) {
			if(template.getTypeName().equalsIgnoreCase(surfaceType) && template instanceof ModelParameter) {
				return new ModelParameter((ModelParameter) template, number);
			}
		}
		throw new IllegalArgumentException(surfaceType + " is not a valid SimpleSurface parameter");
	}

	@Override
	public List<ModelParameter> getDependents() {
		final List<ModelParameter> params = new ArrayList<>();
		// The dependents are the two scale-factor elements that setParameterValue passes to
		// setStorageScale and setCapacityScale.
		params.add(createElement(SurfaceParameter.INITIAL_STORAGE_SF));
		params.add(createElement(SurfaceParameter.STORAGE_CAPACITY_SF));
		return params;
	}
	//==================================================================================================================

	//==================================================================================================================
	// Forms the surface editors call

	@JsonIgnore
	public InitMethod getInitialMethod() {
		return getInitMethod();
	}

	@JsonIgnore
	public ParameterValue getInitialDepth() {
		// The editor getters return the same snapshots as the matching Range methods.
		return getInitialDepthRange();
	}

	@JsonIgnore
	public ParameterValue getInitialPercent() {
		return getInitialPercentRange();
	}

	@JsonIgnore
	public ParameterValue getPercent() {
		return getInitialPercentRange();
	}

	@JsonIgnore
	public ParameterValue getMaximumStorage() {
		return getStorageCapacityRange();
	}

	@JsonIgnore
	public ParameterValue getMax() {
		return getStorageCapacityRange();
	}

	public int setDepth(final String depth) {
		// Also switches the initial method to DEPTH, as setInitialDepth does.
		return setInitialDepth(depth);
	}

	public int setPercent(final String percent) {
		return setInitialPercent(percent);
	}

	public int setMax(final String capacity) {
		return setStorageCapacity(capacity);
	}

	/** Applies the text as the initial depth; non-zero when it is not a number. */
	public int compareDepth(final String depth) {
		return setInitialDepth(depth);
	}

	public int comparePercent(final String percent) {
		// Sets the percent and switches the initial method to PERCENT.
		return setInitialPercent(percent);
	}

	public int compareMaximum(final String capacity) {
		// Sets the capacity and leaves the initial method unchanged.
		return setStorageCapacity(capacity);
	}
}
