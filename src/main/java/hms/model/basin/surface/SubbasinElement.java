/*
 * Models a subbasin surface as a store that precipitation fills up to an effective capacity, with
 * overflow and a direct-runoff fraction becoming excess and outflow bounded by a swappable
 * infiltration limiter. A simulation calls initSeries to fix the effective capacity, setActive to
 * seed storage, then per step startStep, step or addRainfall, accumulateOutflow and finally
 * applyMethod to write the excess, evapotranspiration and storage series. Parameter edits go
 * through setParameterValue or readRecords and are broadcast to SubbasinListener instances, while
 * readBlock, saveState and loadState carry storage between runs.
 */
package hms.model.basin.surface;

import com.fasterxml.jackson.annotation.JsonGetter;

import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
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
import hms.model.data.gage.GageType;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * Dynamic surface method for a {@link Subbasin}. Precipitation fills surface
 * storage up to the storage capacity, limited by the selected infiltration
 * limiter; water above the capacity becomes excess. The surface albedo
 * defaults to 0.2.
 */
public class SubbasinElement extends ComponentSource implements InfiltrationHost {
    private static final Logger logger = Logger.getLogger(
			SubbasinElement.class.getName());
    
    /**
     * Shared templates; each element copies them with its surface number in the constructor, and
     * createParameter looks them up by type name.
     */
    private static final ModelParameter initialStorageParam =
        new ModelParameter(DynamicSurfaceParameter.INITIAL_STORAGE,
									new ParameterValue(0D, 100D, 2,
                                                       UnitDimension.NON_DIMENSIONAL,
                                                       "%", "%"));
    private static final ModelParameter storageCapacityParam =
        new ModelParameter(DynamicSurfaceParameter.STORAGE_CAPACITY,
									new ParameterValue(0D, 1500D, 4,
                                                       UnitDimension.LENGTH_SHORT,
                                                       "MM", "IN"));
    /**
     * Albedo template; the per-element copy lives in the inherited _modelElement rather than in
     * its own field.
     */
    private static final ModelParameter surfaceAlbedoParam =
        new ModelParameter(DynamicSurfaceParameter.SURFACE_ALBEDO,
									new ParameterValue(0D, 1D, 2,
                                                       UnitDimension.NON_DIMENSIONAL,
                                                       "", ""));    
    /**
     * Searched only by createParameter; the scale-factor parameters are not in it, so they cannot
     * be created by name here.
     */
    private final static List<Parameter<?>> PARAMETERS = new ArrayList<>();
    static {
        PARAMETERS.add(initialStorageParam);
        PARAMETERS.add(storageCapacityParam);
        PARAMETERS.add(surfaceAlbedoParam);
    }

	/**
	 * Replaced by setInfiltrationLimitType or setLimiter, which first clear the old limiter's
	 * listeners.
	 */
	private InfiltrationBase infiltrationLimiter;
    private final ModelParameter storageCapacity;
    private final ModelParameter initialStorage;
    
    /**
     * Multipliers set only through the scale-factor owners in setParameterValue or by copyFrom;
     * both start at 1.
     */
    private double initialStorageScale;
    private double storageCapacityScale;
    
    /**
     * Storage read from a SurfaceStorage line in readBlock; setActive uses it as the starting
     * storage when the element is active and visible.
     */
    private double surfaceStorageInput;
    /**
     * Capacity in SI units times storageCapacityScale, fixed in initSeries; a value of 0 sends
     * step and addRainfall down their no-storage branches.
     */
    private double effectiveCapacity;
    /**
     * Sum of _accumulatedExcess since zeroOutflow; applyMethod writes it to the evapotranspiration
     * series and getDepth returns it.
     */
    private double surfaceExcess;

	public SubbasinElement(Subbasin subbasin) {
		super(subbasin);
		// A new element starts with no infiltration limit until setInfiltrationLimitType swaps it.
		infiltrationLimiter = new NoInfiltrationMethod(this);

        int number = getSurfaceNumber();
        initialStorage = new ModelParameter(initialStorageParam, number);
        storageCapacity = new ModelParameter(storageCapacityParam,number);
        _modelElement = new ModelParameter(surfaceAlbedoParam, number);
        _modelElement.checkValue(new HecDouble(0.2,2));
        initialStorageScale = 1;
        storageCapacityScale = 1;
	}
	
	public SubbasinElement(SubbasinElement original, Subbasin subbasin) {
		super(original, subbasin);
		
		// copyLimiter rebuilds the limiter with this element as owner instead of sharing the
		// original's instance.
		infiltrationLimiter = copyLimiter(original.getInfiltrationMethod());
		
		initialStorage = new ModelParameter(original.getInitialStorage());
		storageCapacity = new ModelParameter(original.getStorageCapacity());
        _modelElement = new ModelParameter(original.getModelElement());
		
		// Scale factors are not taken from the original; the copy starts at 1 for both.
		initialStorageScale = 1;
		storageCapacityScale = 1;
	}

	@Override
	public void reset() {
	}

	/**
	 * @return {@link SurfaceMethod#DYNAMIC}
	 */
    @JsonGetter("method")
	@Override
	public SurfaceMethod getMethod() {
		return SurfaceMethod.DYNAMIC;
	}

	/**
	 * @return false
	 */
	@Override
	public boolean hasExcess() {
		return false;
	}
	
	/**
	 * Claims only parameters owned by a DynamicSurfaceParameter; any other owner yields null.
	 */
	@Override
	public ParameterOwner transform(ModelParameter parameter) {
		SubbasinElement result = null;
		
		if (parameter.getOwner() instanceof DynamicSurfaceParameter) {
			result = this;
		}
		
		return result;
	}

	/**
	 * @return the model's initial storage parameter
	 */
	private ModelParameter getInitialStorage() {
		return initialStorage;
	}

	/**
	 * @return the model's storage capacity parameter
	 */
	private ModelParameter getStorageCapacity() {
		return storageCapacity;
	}

	@Override
	public void initAccumulator() {
		_accumulator = new SurfaceTotals(this);
	}

	@Override
	public void updateSeries() {
        // Base series are finished first, then both surface series are switched to the basin's
        // output unit system.
        super.finishSeries();
		
		int number = getBasin().getUnitSystem();
		getEvapotranspiration().applyOutputUnitSystem(number);
		getStorageSeries().applyOutputUnitSystem(number);
	}

	@Override
	public List<HmsTimeSeries> getTimeSeries() {
		// Only series that are available and non-null are returned, each tagged with its series
		// kind, so the list may be empty.
		List<HmsTimeSeries> list = new ArrayList<>();
		HmsTimeSeries series;
		
		if (getEvapotranspiration().isAvailable()) {
			series = getEvapotranspiration().getSeries();
			
			if (series != null) {
				series.setDataState(SeriesType.create(SeriesKind.SURFACE_ET));
				list.add(series);
			}
		}
		
		if (getStorageSeries().isAvailable()) {
			series = getStorageSeries().getSeries();
			
			if (series != null) {
				series.setDataState(SeriesType.create(SeriesKind.SURFACE_STORAGE));
				list.add(series);
			}
		}
		
		return list;
	}

	@Override
	public List<SeriesType> getSeriesList() {
		List<SeriesType> list = new ArrayList<>();
		
		list.add(SeriesType.create(SeriesKind.SURFACE_ET));
		list.add(SeriesType.create(SeriesKind.SURFACE_STORAGE));
		
		return list;
	}

	@Override
	public SimulationTimeSeries getSeries(SeriesKind kind) {
		SimulationTimeSeries result = null;
		
		switch (kind) {
		case SURFACE_ET: result = getEvapotranspiration(); break;
		case SURFACE_STORAGE: result = getStorageSeries(); break;
		default:break;
		}
		
		return result;
	}
	

	@Override
	public void startStep(TimeStep timeStep) {
		// Lets the limiter set up for timeStep; computeLimitedRate later asks the same limiter for
		// its rate.
		infiltrationLimiter.prepareStep(timeStep);
	}

	@Override
	public void setActive(boolean active) {
		// A block read with a different method setting disables the element with warning 43045, so
		// storage is then seeded from the initial percentage.
		if (active && !getMethodSetting().equals(getMethod())) {
			report(43045, new Object[]{
					getMethodSetting().getDisplayName(), getBasin().getName()},
					ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
			active = false;
		}
		
		double initialStorage;

        // Active and visible resumes from the stored SurfaceStorage value. Otherwise the initial
        // value is a percent of capacity, e.g. 25 with a 40 mm effective capacity and scale 1
        // gives 0.01*25*40*1 = 10 mm; before initSeries, effectiveCapacity is 0 and so is the
        // result.
        if (active && isVisible()) {
			initialStorage = surfaceStorageInput;
		} else {
			double number = getInitialStorage().getParams().getScale();
			initialStorage = 0.01*number*getEffectiveCapacity()*initialStorageScale;
		}
		
		setStorage(initialStorage);
	}
	
	public double getEffectiveCapacity() {
		return effectiveCapacity;
	}

	/**
	 * When maxExcess is positive and the store has room, returns the remaining room divided by
	 * maxExcess, e.g. capacity 10, storage 4, maxExcess 3 gives 2; a full store or a non-positive
	 * maxExcess keeps defaultRate.
	 */
	@Override
	public double calculate(double defaultRate, double maxExcess) {
		double rate = defaultRate;
		
		if (maxExcess > 0) {
			double initialStorage = getStoredValue();
			double difference = getEffectiveCapacity() - initialStorage;
			
			if (difference > 0) {
				rate = difference/maxExcess;
			}
		}
		
		return rate;
	}

	@Override
	public double calculateFlux(double defaultFlux, double rate) {
		double flux = defaultFlux;
		// Bulk infiltration adds to the rate and the flux is storage divided by that combined
		// rate; at or below the 0.00254 storage threshold, or with no positive rate, defaultFlux
		// is kept.
		rate += getInfiltration().getBulkInfiltration();
		
		double currentStorage = getStoredValue();
		
		if (rate > 0 && currentStorage > 0.00254) {
			flux = currentStorage/rate;
		}
		
		return flux;
	}
	

	/**
	 * step calls this to cap the amount handed to stepStorage; the result is a rate that step
	 * multiplies by duration.
	 */
	protected double computeLimitedRate(LocalDateTime date, double duration, double averageRate) {
		return getInfiltrationMethod().computeRate(date, duration, averageRate);
	}

	@Override
    public int step(LocalDateTime date, double duration, double precip, double defaultRate) {
		double excessLimit;
		BasinSimulation simulation = getInfiltration();
		double directFraction = simulation.getDirectFraction();
		
		final double precipAverageRate = precip/duration;
		
		// Both excess values are reset each call, so an early negative return from stepStorage
		// leaves no excess for this step.
		_excess = 0;
		_accumulatedExcess = 0;

		// With no storage, stepStorage is offered at most the smaller of precip and duration times
		// the limited rate, and precip minus its required outflow becomes excess when positive.
		if (effectiveCapacity == 0) {
			excessLimit = Math.min(precip, duration*computeLimitedRate(date, duration, precipAverageRate));

			int result = simulation.stepStorage(date, duration, excessLimit);
			
			if (result < 0) {
				return result;
			}
			
			double directRunoff = precip - simulation.getRequiredOutflow();
			
			if (directRunoff > 0) {
				_excess = directRunoff;
			}
			
			// directFraction blends in a share of raw precipitation, e.g. fraction 0.2, precip 10
			// and excess 4 give 0.2*10 + 0.8*4 = 5.2.
			if (directFraction > 0) {
				_excess = directFraction*precip + (1-directFraction)*_excess;
			}

			_accumulatedExcess = 0;
			_rate = defaultRate;
		} else {
			double currentStorage = getStoredValue();
			// Unless the element is ready with nothing pending, stored water first meets
			// defaultRate: storage 3 against rate 5 yields accumulated excess 3, empty storage and
			// a remaining rate of 2; storage 8 against 5 leaves 3 and a rate of 0.
			if (isReady() && !_pending) {
				_rate = defaultRate;
			} else {
				if (defaultRate > 0) {
					if (currentStorage > defaultRate) {
						_accumulatedExcess = defaultRate;
						currentStorage -= _accumulatedExcess;
						_rate = 0;
					} else {
						_accumulatedExcess = currentStorage;
						currentStorage = 0;
						_rate = defaultRate - _accumulatedExcess;
					}					
				} else {
					_rate = 0;
				}
			}
			
			// Precipitation joins storage after the drawdown, and stepStorage may take at most
			// duration times the limited rate, never more than the water held.
			currentStorage += precip;
			excessLimit = Math.min(currentStorage, 
					duration*computeLimitedRate(date, duration, precipAverageRate));
			int result = simulation.stepStorage(date, duration, excessLimit);
			
			if (result < 0) {
				return result;
			} 
			
			double storage;
			// Water left after the required outflow refills the store and anything above
			// effectiveCapacity spills as excess, e.g. capacity 10, storage 14, outflow 1 gives
			// runoff 13, excess 3 and storage 10; a non-positive remainder empties the store.
			double directRunoff = currentStorage - simulation.getRequiredOutflow();
			
			if (directRunoff > 0) {
				if (directRunoff > effectiveCapacity) {
					_excess = directRunoff - effectiveCapacity;
					storage = effectiveCapacity;
				} else {
					_excess = 0;
					storage = directRunoff;
				}
			} else {
				storage = 0;
			}
			
			if (directFraction > 0) {
				_excess = directFraction*precip + (1-directFraction)*_excess;
			}

			// Storage is written only on this branch; the zero-capacity branch leaves the stored
			// value unchanged.
			setStorage(storage);
		}
		return 0;
	}

	/**
	 * Unlike step, this adds to _excess instead of resetting it, and it consults neither the
	 * limiter nor stepStorage.
	 */
	@Override
    public int addRainfall(double precip) {
		BasinSimulation simulation = getInfiltration();
		double directFraction;
		
		// With no capacity every depth goes to excess, reduced to (1 - directFraction) of it when
		// the fraction is positive.
		if (effectiveCapacity == 0) {
			directFraction = simulation.getDirectFraction();
			
			if (directFraction > 0) {
				_excess += (1 - directFraction)*precip;
			} else {
				_excess += precip;
			}
			
			return 0;
		}
		
		double directRunoff;
		double endingStorage;
		double currentStorage = getStoredValue();
		// Precip first fills the remaining room and the overflow is direct runoff, e.g. capacity
		// 10, storage 7, precip 5 gives room 3, storage 10 and runoff 2; an exact fit takes the
		// else branch with zero runoff.
		double difference = effectiveCapacity - currentStorage;
		
		if (difference > precip) {
			endingStorage = precip + currentStorage;
			directRunoff = 0;
		} else {
			directRunoff = precip - difference;
			endingStorage = effectiveCapacity;
		}
		
		setStorage(endingStorage);

		if (directRunoff > 0) {
			directFraction = simulation.getDirectFraction();
			
			if (directFraction > 0) {
				_excess += (1 - directFraction)*directRunoff;
			} else {
				_excess += directRunoff;
			}
		}
		
		return 0;
	}

	@Override
	public void writeDss(String fileName, String fPart, String bPart) {
		super.writeDss(fileName, fPart, bPart);
		
		String newPart = fPart;
		
		// Surfaces 1 and 2 get a -1 or -2 suffix on the F part, keeping their records apart; other
		// numbers keep the F part unchanged.
		if (_surfaceNumber == 1) {
			newPart = newPart.concat("-1");
		} else if (_surfaceNumber == 2) {
			newPart = newPart.concat("-2");				
		}
		
		getEvapotranspiration().setLocation(fileName, newPart, 
				DataUtil.getEtSurface(), bPart);
		getStorageSeries().setLocation(fileName, newPart, 
				DataUtil.getStorageSurface(), bPart);
	}	

	@Override
    public void writeSeries(LocalDateTime startTime, LocalDateTime endTime, int userInterval) {
		super.writeSeries(startTime, endTime, userInterval);

		getEvapotranspiration().setTimeWindow(startTime, endTime, userInterval);
		getStorageSeries().setTimeWindow(startTime, endTime, userInterval);
	}

	/**
	 * zeroOutflow, accumulateOutflow after each step and applyMethod form one reporting cycle:
	 * _averageRate sums _excess and surfaceExcess sums _accumulatedExcess until applyMethod writes
	 * them.
	 */
	@Override
	public void zeroOutflow() {
		_averageRate = 0;
		surfaceExcess = 0;		
	}

	@Override
	public void accumulateOutflow() {
		_averageRate += _excess;
		surfaceExcess += _accumulatedExcess;
	}

	@Override
	public void applyMethod(TimeStep timeStep) {
		getPrecipExcessSeries().setValueAfter(timeStep, _averageRate);
		// The evapotranspiration series receives surfaceExcess, the water drawn from storage by
		// defaultRate in step.
		getEvapotranspiration().setValueAfter(timeStep, surfaceExcess);
		getStorageSeries().setValueAfter(timeStep, getStoredValue());
	}

	@Override
	public InfiltrationBase getInfiltrationMethod() {
		return infiltrationLimiter;
	}
	
	/**
	 * Choosing the current type is a no-op, so existing limiter settings survive; a new type gets
	 * a fresh limiter from createLimiter, not a conversion of the old one.
	 */
	public void setInfiltrationLimitType(InfiltrationType type) {
		if (infiltrationLimiter.getType().equals(type)) {
			return;
		}

		
		infiltrationLimiter.clearListeners();
		infiltrationLimiter = createLimiter(type);
		notifyLimiterChanged();
	}
	
	private InfiltrationBase createLimiter(InfiltrationType type) {
		InfiltrationBase limiter;
		
		switch(type) {
		case NONE: limiter = new NoInfiltrationMethod(this); break;
		case FIXED: limiter = new FixedRateLimiter(this);break;
		case TIME_SERIES: limiter = new PercentInfiltration(this); break;
		case PAK_LEE: limiter = new PakLeeInfiltration(this); break;
		default: throw new IllegalArgumentException("Unknown infiltration limit type: " + type);
		}
		
		return limiter;
	}
	
	/**
	 * Casts to the concrete class matching getType(), so a limiter whose type and class disagree
	 * fails with ClassCastException.
	 */
	private InfiltrationBase copyLimiter(InfiltrationBase limiter) {
		InfiltrationType type = limiter.getType();
		InfiltrationBase copy;
		
		switch(type) {
		case NONE: copy = new NoInfiltrationMethod((NoInfiltrationMethod)limiter, this);break;
		case FIXED: copy = new FixedRateLimiter((FixedRateLimiter)limiter, this); break;
		case TIME_SERIES: copy = new PercentInfiltration((PercentInfiltration)limiter, this); break;
		case PAK_LEE: copy = new PakLeeInfiltration((PakLeeInfiltration)limiter, this); break;
		default: throw new IllegalArgumentException("Unknown infiltration limit type: " + type);
		}
		
		return copy;
	}

	/**
	 * Keeps a copy of the given limiter, owned by this element, and unlike
	 * setInfiltrationLimitType sends no change notification.
	 */
	void setLimiter(InfiltrationBase limiter) {
		if (infiltrationLimiter != null) {
			infiltrationLimiter.clearListeners();	
		} 
		
		infiltrationLimiter = copyLimiter(limiter);
	}
	
	public int setInitialStorageValue(String value) {
		return updateFromString(getInitialStorage(), value);
	}
	
	public int setInitialStorageValue(HecDouble value) {
		return updateValue(getInitialStorage(), value);
	}
	
	/**
	 * Reads the parameter under _lock and returns a new ParameterValue built from it.
	 */
	public ParameterValue getInitialStorageParameter() {
		_lock.lock();
		try {
			return new ParameterValue(getInitialStorage().getParams());
		} finally {
			_lock.unlock();
		}
	}
	
	public int setStorageCapacityValue(String value) {
		return updateFromString(getStorageCapacity(), value);
	}
	
	public int setStorageCapacityValue(HecDouble value) {
		return updateValue(getStorageCapacity(), value);
	}
	
	public ParameterValue getStorageCapacityParameter() {
		_lock.lock();
		try {
			return new ParameterValue(getStorageCapacity().getParams());
		} finally {
			_lock.unlock();
		}
	}
	
	/**
	 * Listeners are notified on every call, even for an unchanged value; copyFrom checks for a
	 * difference first.
	 */
	private void setInitialStorageScale(double value) {
		initialStorageScale = value;
		notifyListeners();
	}
	
	private void setStorageCapacityScale(double value) {
		storageCapacityScale = value;
		notifyListeners();
	}
	
	@Override
	public void readRecords(List<ParsedLine> lines) {
		// Lines already marked used are skipped, so the same list can be passed on to the limiter,
		// and lines it takes are skipped here afterwards.
		for (ParsedLine line : lines) {
			if (line.used) {
				continue;
			}
			
            // Keys outside the three stored parameters, including scale factors and UNDEFINED,
            // fall through to the limiter and EndSurface checks.
            DynamicSurfaceParameter type = DynamicSurfaceParameter.fromName(line.key);
			
			switch (type) {
			case INITIAL_STORAGE: 
				setInitialStorageValue(ModelParameter.parseHecDouble(line.value)); 
				line.used = true;
				break;
			case STORAGE_CAPACITY: 
				setStorageCapacityValue(ModelParameter.parseHecDouble(line.value)); 
				line.used = true;
				break;
            case SURFACE_ALBEDO:
                updateStorage(ModelParameter.parseHecDouble(line.value));
                line.used = true;
                break;
			default:break;
			}
			if (line.used) continue;
			
			if (line.key.equalsIgnoreCase("InfiltrationLimiter")) {
				// The limiter is switched before it reads, so the new limiter parses the list.
				setInfiltrationLimitType(InfiltrationType.fromInternalName(line.value));
				line.used = true;
				getInfiltrationMethod().readRecords(lines);
			} else if (line.key.equalsIgnoreCase("EndSurface")) {
				line.used = true;
				return;
			}
		}
	}
	
	@Override
	public synchronized void printSummary(PrintWriter writer) {
		super.printSummary(writer);
		getInitialStorage().writeSummary(writer);
		getStorageCapacity().writeSummary(writer);
		getModelElement().writeSummary(writer);

		getInfiltrationMethod().printSummary(writer);
		writer.println("     End Surface:");
	}

	@Override
	public int printDetail(PrintWriter writer) {
		super.printDetail(writer);
        writer.println("    Surface Storage: " + getStoredValue());
		writer.println("  End Surface:");
		
		return 0;
	}
	
	@Override
	public int readBlock(String header, List<ParsedLine> lines) {
		// Only a block whose header names the DYNAMIC method supplies surfaceStorageInput, and
		// setLogged records which case applied.
		setMethodSetting(SurfaceMethod.fromString(header));

		if (getMethodSetting().equals(getMethod())) {
			for(ParsedLine line : lines) {
				if (line.used) {
					continue;
				} else if (line.key.equalsIgnoreCase("SurfaceStorage")) {
					// A non-numeric value throws NumberFormatException from Double.parseDouble.
					surfaceStorageInput = Double.parseDouble(line.value);
					line.used = true;
				} else if (line.key.equalsIgnoreCase("EndSurface")) {
					line.used = true;
					break;
				}
			}
			
			setLogged(true);
		} else {
			// A block for another method is discarded: each unused line up to and including
			// EndSurface is marked used.
			for(ParsedLine line : lines) {
				if (line.used) {
					continue;
				} else if (line.key.equalsIgnoreCase("EndSurface")) {
					line.used = true;
					break;
				} 
				line.used = true;
			}
			
			setLogged(false);		
		}
		
		return 0;
	}

	@Override
	public void saveState(TreeNode node) {
		ContainerNode state = super.createStateRecord();
		node.addChild(state);
		
		// loadState reads the same two names, and a missing child leaves the current value in
		// place.
		state.addValue(new DoubleValueNode("SurfaceStorage", getStoredValue()));
		state.addValue(new DoubleValueNode("SurfaceExcess", getAverageRate()));
	}

	@Override
	public void loadState(TreeNode node) {
		ContainerNode state = getStateRecord(node);

		if (state != null) {
			DoubleValueNode value = (DoubleValueNode)state.getChild("SurfaceStorage");
			if (value != null) {
				setStorage(value.getValue());
			}
			
			value = (DoubleValueNode)state.getChild("SurfaceExcess");
			if (value != null) {
				setAverageRate(value.getValue());
			}
		}
	}

	/**
	 * Reports the drawdown total since the last zeroOutflow, not the stored depth.
	 */
	@Override
	public double getDepth() {
		return surfaceExcess;
	}

	@Override
	public int getCode() {
		// Initial storage and capacity must be set with mode 0, while albedo may be unset but
		// needs mode 0 if set; each failure adds one, and the limiter's own validation count is
		// added last.
		int errorCount = 0;
		ParameterValue params;
		Object[] args = {getBasin().getName()};
		
		params = getInitialStorage().getParams();
		if (!params.isSet()) {
			report(43040, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			errorCount++;
		} else if (params.getMode() != 0) {
			report(43041, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			errorCount++;
		}
		
		params = getStorageCapacity().getParams();
		if (!params.isSet()) {
			report(43042, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			errorCount++;
		} else if (params.getMode() != 0) {
			report(43043, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			errorCount++;
		}

		params = getModelElement().getParams();
		if (params.isSet()) {
			if (params.getMode() != 0) {
				report(43044, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				errorCount++;
			}
		}

		errorCount += getInfiltrationMethod().validate(this);
		
		return errorCount;
	}

	@Override
	public void initSeries() {
        super.initSeries();
		// Must run before setActive and step, which read effectiveCapacity; e.g. 50 with scale 0.5
		// gives 25.
		effectiveCapacity = getStorageCapacity().getParams().getSiValue().value()*
								storageCapacityScale;
		getInfiltrationMethod().onReset();
	}

	/**
	 * Copies the surface settings from the source element.
	 */
	@Override
	public void copyFrom(ComponentSource source) {
		// Only the two storage values and their scale factors are copied; the limiter and albedo
		// keep their settings, and other source types are ignored.
		if (source instanceof SubbasinElement) {
			SubbasinElement element = (SubbasinElement)source;
			
			setInitialStorageValue(element.getInitialStorageParameter().getHecValue());
			setStorageCapacityValue(element.getStorageCapacityParameter().getHecValue());
			
			if (element.initialStorageScale != initialStorageScale) {
				setInitialStorageScale(element.initialStorageScale);
			}
			
			if (element.storageCapacityScale != storageCapacityScale) {
				setStorageCapacityScale(element.storageCapacityScale);
			}
		}
	}

	@Override
	public void applyTime(int decimals) {
		getInitialStorage().setDecimals(decimals);
		getStorageCapacity().setDecimals(decimals);
		
		getInfiltrationMethod().applyTime(decimals);
	}
	
    /**
     * Forwards a parameter change to the registered {@link SubbasinListener}s.
     */
    @Override
    protected void onParameterChanged(Parameter<?> parameter) {
        // After the generic notification, each SubbasinListener from copyListeners() gets the
        // callback matching the parameter's owner with a new ParameterValue built from the changed
        // value; scale factors and UNDEFINED trigger no callback.
        super.notifyChange(parameter);
        
        ParameterValue value = new ParameterValue((ParameterValue)parameter.getValue());
        DynamicSurfaceParameter parameterType = (DynamicSurfaceParameter)parameter.getOwner();
        
        copyListeners().stream()
        	.filter(SubbasinListener.class::isInstance)
        	.map(SubbasinListener.class::cast)
        	.forEach(listener -> {
				switch(parameterType) {
				case INITIAL_STORAGE: listener.onInitialStorage(value); break;
				case STORAGE_CAPACITY: listener.onStorageCapacity(value); break;
                case SURFACE_ALBEDO: listener.onSurfaceAlbedo(value); break;
				default:break;
        		}
        	});
    }
    
	@Override
	public int setParameterValue(Parameter<?> parameter, HecDouble value) {
		int reportCount = 0;

		// Returns 1 for each handled dynamic-surface owner and 0 for other owner types; UNDEFINED
		// throws.
		if (parameter.getOwner() instanceof DynamicSurfaceParameter) {
			DynamicSurfaceParameter parameterType = (DynamicSurfaceParameter)parameter.getOwner();
			
			switch (parameterType) {
            case INITIAL_STORAGE: setInitialStorageValue(value); reportCount++; break;
            case STORAGE_CAPACITY: setStorageCapacityValue(value); reportCount++; break;
            case SURFACE_ALBEDO: updateStorage(value); reportCount++; break;
			case INITIAL_STORAGE_SF: setInitialStorageScale(value.value()); reportCount++; break;
			case STORAGE_CAPACITY_SF: setStorageCapacityScale(value.value()); reportCount++; break;
			default: throw new IllegalArgumentException("parameter type = " + 
                                                        parameterType);
			}
		}
		
		return reportCount;
	}

	@Override
	public ParameterValue getValueOf(Parameter<?> parameter) {
		// Other owner types give an empty ParameterValue; scale-factor and UNDEFINED owners throw,
		// since only the three stored parameters are readable here.
		ParameterValue result = new ParameterValue();

		if (parameter.getOwner() instanceof DynamicSurfaceParameter) {
			DynamicSurfaceParameter parameterType = (DynamicSurfaceParameter)parameter.getOwner();
			
            switch (parameterType) {
            case INITIAL_STORAGE: result = getInitialStorageParameter(); break;
            case STORAGE_CAPACITY: result = getStorageCapacityParameter(); break;
            case SURFACE_ALBEDO: result = getDisplayValue(); break;
            default: throw new IllegalArgumentException("parameter type = " + 
                                                        parameterType);
            }
		}
		
		return result;
	}

	/**
	 * Albedo is left out here and in the next three lists, which all hold the initial storage and
	 * capacity parameters.
	 */
	@Override
	public List<ModelParameter> getInputs() {
		List<ModelParameter> list = new ArrayList<>();

		list.add(getInitialStorage());
		list.add(getStorageCapacity());
		
		return list;
	}

	@Override
	public List<ModelParameter> getOutputs() {
		List<ModelParameter> list = new ArrayList<>();
		
		list.add(getInitialStorage());
		list.add(getStorageCapacity());
		
		return list;
	}

	@Override
	public List<Parameter<?>> getReferences() {
		List<Parameter<?>> list = new ArrayList<>();
		
		list.add(getInitialStorage());
		list.add(getStorageCapacity());
		
		return list;
	}

	@Override
	public List<ModelParameter> getParents() {
		List<ModelParameter> list = new ArrayList<>();
		
		list.add(getInitialStorage());
		list.add(getStorageCapacity());
		
		return list;
	}
	
	@Override
	public List<ModelParameter> getDependents() {
		List list = new ArrayList<>();
		
		list.add(createElement(SurfaceParameter.INITIAL_STORAGE_SF));
		list.add(createElement(SurfaceParameter.STORAGE_CAPACITY_SF));
		
		return list;
	}

    public static Parameter<?> createParameter(String typeName, int number) {

        // Matches the template type name ignoring case and returns a copy for the given surface
        // number; an unknown name throws.
        for (Parameter<?> parameter : PARAMETERS) {
            if (parameter.getTypeName().equalsIgnoreCase(typeName) 
                && parameter instanceof ModelParameter) {
            	
                return new ModelParameter((ModelParameter)parameter, number);
            }
        }

        throw new IllegalArgumentException(typeName + 
                " is not a valid DynamicSurface parameter");
    }

	@Override
	public int setGageSeries(String fileName, String locationPart,
			GageType rainType) {

		int reported = 0;

		// Only a PERCENT gage with a PercentInfiltration limiter is handled; other cases report 0.
		if (rainType.equals(GageType.PERCENT)) {
			if(infiltrationLimiter instanceof PercentInfiltration) {
				reported += ((PercentInfiltration)infiltrationLimiter).renameGage(fileName, locationPart,rainType);
			}
		}
		
		
		return reported;
	}
	
	@Override
	public int setGageValue(String partC, GageType rainType) {

		int reported = 0;

		if (rainType.equals(GageType.PERCENT)) {
			if(infiltrationLimiter instanceof PercentInfiltration) {
				reported += ((PercentInfiltration)infiltrationLimiter).removeGage(partC, rainType);
			}
		}

		return reported;

	}

	
	private void notifyLimiterChanged() {
        // While frozen, neither the general notification nor onChange goes out.
        if (_frozen) {
        	return;
        }
        super.notifyListeners();
        
		copyListeners().stream()
		.filter(SubbasinListener.class::isInstance)
		.map(SubbasinListener.class::cast)
		.forEach(SubbasinListener::onChange);
    }

	// Forms the surface editors call

	public void setInfiltrationType(InfiltrationType type) {
		setInfiltrationLimitType(type);
	}

	public void setInfiltrationMethod(InfiltrationType type) {
		setInfiltrationLimitType(type);
	}

	public ParameterValue getSurface() {
		return getInitialStorageParameter();
	}

	public ParameterValue getMaxSurface() {
		return getStorageCapacityParameter();
	}

	public int setSurface(String value) {
		return setInitialStorageValue(value);
	}

	public int setMaxSurface(String value) {
		return setStorageCapacityValue(value);
	}
}
