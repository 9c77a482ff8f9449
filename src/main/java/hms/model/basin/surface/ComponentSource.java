package hms.model.basin.surface;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import hec.heclib.dss.DssDataType;
import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.MessageLog;
import hms.ParameterBounds;
import hms.ParameterValue;
import hms.UnitDimension;
import hms.ValueFilter;
import hms.model.Descriptor;
import hms.model.ModelMethod;
import hms.model.ModelParameter;
import hms.model.Parameter;
import hms.model.ParameterOwner;
import hms.model.TimeStep;
import hms.model.basin.ContainerNode;
import hms.model.basin.BasinQuantities;
import hms.model.basin.Subbasin;
import hms.model.basin.TreeNode;
import hms.model.basin.canopy.Canopy;
import hms.model.basin.loss.BasinSimulation;
import hms.model.basin.snow.ElementSet;
import hms.model.data.DataSource2;
import hms.model.data.DataUtil;
import hms.model.data.FlowSeries;
import hms.model.data.HmsTimeSeries;
import hms.model.data.PairedDataType;
import hms.model.data.SeriesKind;
import hms.model.data.SeriesType;
import hms.model.data.SimulationTimeSeries;
import hms.model.data.UnitConversion;
import hms.model.data.gage.GageType;
import hms.model.data.grid.DataType;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

@JsonPropertyOrder("method")
@JsonInclude(value = JsonInclude.Include.CUSTOM, valueFilter = ValueFilter.class)
abstract public class ComponentSource implements MessageLog, ParameterOwner
{
	/**
	 * Starts disabled, visible and with no surface number, so it prints and saves as the
	 * unnumbered "Surface" until setSurfaceNumber is called.
	 */
	public ComponentSource(Subbasin basin)
	{
		_basin = basin;
		_lock = new ReentrantLock();
		_listeners = new ArrayList<Disposable>();
		_computed = false;
		_surfaceNumber = 0;
		_enabled = false;
		_visible = true;
		_logged = false;
		_methodSetting = SurfaceMethod.UNSPECIFIED;
	}

	/**
	 * Copies only the surface number and the enabled flag. The lock, listeners, computed flag and
	 * method setting start fresh, and nothing is taken from that._storage.
	 */
	public ComponentSource(ComponentSource that, Subbasin basin)
	{
		_basin = basin;
		_lock = new ReentrantLock();
		_listeners = new ArrayList<Disposable>();
		_computed = false;
		_surfaceNumber = that._surfaceNumber;
		_enabled = that._enabled;
		_visible = true;
		_logged = false;
		_methodSetting = SurfaceMethod.UNSPECIFIED;
	}



	
	protected boolean isComputed() { return _computed; }
	
	protected void setComputed(boolean computed) { _computed = computed; }
	
	abstract public void reset();
	
	public void dispose()
	{
		// The loop iterates over a copy because detach() calls removeListener, which removes from
		// _listeners. Iterating the live list would throw ConcurrentModificationException.
		// Re-entering synchronized(_listeners) on the same thread is allowed.
		if (null != _listeners && _listeners.size() > 0)
		{
			synchronized (_listeners)
			{
				for (Disposable listener : new ArrayList<Disposable>(_listeners))
				{
					listener.detach();
				}
				_listeners.clear();
			}
		}
		// After dispose, getInfiltration returns null until setInfiltration is called again.
		_simulation = null;
	}
	
	@JsonGetter("method")
	public SurfaceMethod getMethod()
	{
		return SurfaceMethod.UNSPECIFIED;
	}
	
	@JsonIgnore
	abstract public boolean hasExcess();

	abstract public void initAccumulator();
	
	/**
	 * initAccumulator must have run first, because _accumulator is only assigned there.
	 */
	public void resetAccumulator()
	{
		_accumulator.reset();
	}
	
	public void accumulate(BasinQuantities basinQuantities)
	{
		_accumulator.accumulate(basinQuantities);
	}
	
	public void prepareStep(TimeStep timeStep)
	{
		_accumulator.prepare(timeStep);
	}
	
	public void accumulateWeighted(BasinQuantities basinQuantities)
	{
		_accumulator.accumulateWeighted(basinQuantities);
	}

	// The forms the grid cell runner calls, over the members above.

	public void updateTimeStep(TimeStep timeStep) { startStep(timeStep); }

	public void registerElement(hms.model.basin.BasinBase element) { accumulate(element); }

	public void removeElement(hms.model.basin.BasinBase element) { accumulateWeighted(element); }

	// The forms the elevation bands of a subbasin (BasinElementSet, BasinElement) call, over the
	// members above: the step starts, every band is added, the accumulator is prepared for the
	// step; after the bands compute, finishStep writes the step.

	public void beginStep(TimeStep timeStep) { startStep(timeStep); }

	public void addElement(BasinQuantities band) { accumulate(band); }

	public void endPreparation(TimeStep timeStep) { prepareStep(timeStep); }

	/** The end of the run: the result series are finished; see updateSeries. */
	public void finish() { updateSeries(); }

	/** The run is given up: the sums of the bands are dropped; see resetAccumulator. */
	public void terminate() { resetAccumulator(); }

	/** The water the surface can hold; a method without storage holds none. */
	public double getCapacity() { return 0.0; }
	
	/**
	 * Writes the step's average rate into the precip excess series, so prepare, then accumulate,
	 * must come before it.
	 */
	public void finishStep(TimeStep timeStep)
	{
		_accumulator.apply(timeStep);
	}
	
	
	public void addListener(Disposable listener) 
	{
		synchronized (_listeners)
		{
			_listeners.add(listener);
		}
	}
	
	public void removeListener(Disposable listener)
	{
		synchronized (_listeners)
		{
			_listeners.remove(listener);
		}
	}

	public void setParameters(Canopy params) { _params = params; }

	public void setRouting(ElementSet routing) { _routing = routing; }
	
	public void setInfiltration(BasinSimulation value) { _simulation = value; }
	
	protected BasinSimulation getInfiltration() { return _simulation; }

	/**
	 * Changes the shared model element, not _storage.
	 */
	public int updateStorage(HecDouble value)
	{
		return updateValue(getModelElement(), value);
	}

	
	public ParameterValue getDisplayValue()
	{
		_lock.lock();
		try
		{
			return new ParameterValue(getModelElement().getParams());
		}
		finally
		{
			_lock.unlock();
		}
	}

	protected ModelParameter getModelElement() { return _modelElement; }
	
	protected void setFrozen(boolean frozen) { _frozen = frozen; }

	@JsonIgnore
	abstract public List<HmsTimeSeries> getTimeSeries();

	@JsonIgnore
	abstract public List<SeriesType> getSeriesList();
	
	abstract public SimulationTimeSeries getSeries(SeriesKind seriesKind);
	
	abstract public void updateSeries();

	/** The subbasin's end of a run: the result series are finished; see updateSeries. */
	public void updateState() { updateSeries(); }
	
	public void saveStorage() { _savedStorage = _storage; }
	
	public void restoreStorage() { _storage = _savedStorage; }
	
	public void markCheckpoint() { _checkpoint = _storage; }
	
	/**
	 * Uses an absolute tolerance of 0.001, so 10.0000 and 10.0009 count as equal.
	 */
	@JsonIgnore
	public boolean isAtCheckpoint()
	{
		boolean result = false;
		if (Math.abs(_checkpoint - _storage) < 0.001)
		{
			result = true;
		}
		return result;
	}

	
	/**
	 * Only surface numbers 1 and 2 get a numbered label. Any other value, including 0, prints as
	 * "Surface".
	 */
	public synchronized void printSummary(PrintWriter out)
	{
		out.println();
		if (_surfaceNumber == 1)
		{
			out.println( "     Surface 1: " + getMethod().toString() );
		}
		else if		(_surfaceNumber == 2)
		{
			out.println( "     Surface 2: " + getMethod().toString() );
		}
		else 
		{
			out.println( "     Surface: " + getMethod().toString() );
		}
	}
	
	abstract public void readRecords(List<ParsedLine> lines);

	abstract public int readBlock(String name, List<ParsedLine> lines);
	
	public int printDetail(PrintWriter out)
	{
		if		(_surfaceNumber == 1)
		{
			out.println( "  Surface 1: " + getMethod().toString() );
		}
		else if		(_surfaceNumber == 2)
		{
			out.println( "  Surface 2: " + getMethod().toString() );
		}
		else 
		{
			out.println( "  Surface: " + getMethod().toString() );
		}
		return 0;
	}
	
	
	protected boolean isVisible() { return _visible; }
	
	public void setVisible(boolean visible) { _visible = visible; }
	
	public void updateVisibility(ModelParameter modelParam, boolean visible)
    {
        setVisible(visible);
    }

	protected void setLogged(boolean logged) { _logged = logged; }
	
	protected SurfaceMethod getMethodSetting() { return _methodSetting; }
	
	protected void setMethodSetting(SurfaceMethod value) { _methodSetting = value; }
    
	
	abstract public void saveState(TreeNode node);
	
	abstract public void loadState(TreeNode node);

	
	/**
	 * The child names here must match getStateRecord. If the surface number changes between save
	 * and load, the saved record is not found.
	 */
	protected ContainerNode createStateRecord()
	{
		ContainerNode result = null;
		if (_surfaceNumber == 1)
		{
			result = new ContainerNode("Surface1");
		}
		else if (_surfaceNumber == 2)
		{
			result = new ContainerNode("Surface2");
		}
		else 
		{
			result = new ContainerNode("Surface");
		}

		result.setLabel(getMethod().toString());
		
		return result;
	}

	/**
	 * Returns null when the parent has no child for this surface number.
	 */
	protected ContainerNode getStateRecord(TreeNode parent)
	{
		ContainerNode result = null;
		int surfaceNumber = getSurfaceNumber();
		if (surfaceNumber == 1)
		{
			result = (ContainerNode) parent.getChild("Surface1");
		}
		else if (surfaceNumber == 2)
		{
			result = (ContainerNode) parent.getChild("Surface2");
		}
		else 
		{
			result = (ContainerNode) parent.getChild("Surface");
		}
		return result;
	}
	
	public void setSurfaceNumber( int number ) { _surfaceNumber = number; }

	public int getSurfaceNumber() { return _surfaceNumber; }

	public boolean isEnabled() { return _enabled; }

	/**
	 * The basin is marked changed only when the flag actually flips.
	 */
	public void setEnabled( boolean enabled )
	{
		if (_enabled == enabled) return;
		_enabled = enabled;
		_basin.markModified();
	}
	
	public double getAverageRate() { return _averageRate; }
	
	protected void setAverageRate(double value) { _averageRate = value; }	
	
	abstract public double getDepth();

	public double getStorage() { return _storage; }

	public double getRate() { return _rate; }

	
	abstract public int getCode();
	
	abstract public void copyFrom(ComponentSource child);

	abstract public void applyTime(int updateKind);
	
	public void setReady(boolean state) { _ready = state; }

	protected boolean isReady() { return _ready; }
	
	public void setPending(boolean state) { _pending = state; }
	
	protected double getStoredValue() { return _storage; }

	public void setStorage(double value) { _storage = value; }

	/** The storage the surface starts the element's step from; see setStorage. */
	public void setInitialStorage(double value) { setStorage(value); }

	/** Whether the element asked for trace output of this surface. */
	private boolean tracing;

	public void setTracing(boolean tracing) { this.tracing = tracing; }
	

	/**
	 * Returns 0 without notifying when the value and its precision are unchanged. Otherwise it
	 * returns setHecDouble's code. onParameterChanged runs in finally after the lock is released,
	 * so listeners never run while _lock is held. fire stays false if setHecDouble throws.
	 */
	protected int updateValue(Parameter<ParameterValue> target, HecDouble source)
	{
		boolean fire = false;
		_lock.lock();
		try
		{
			HecDouble value = target.getValue().getHecDouble();
			if (value.precision() == source.precision() && value.equals(source)) return 0;
			int result = target.getValue().setHecDouble(source);
			fire = true;
			return result;
		}
		finally
		{
			_lock.unlock();
			if (fire) onParameterChanged(target);
		}
	}

	/**
	 * Returns 0 whether or not parsing succeeds, and -3 on NumberFormatException. Listeners are
	 * notified only after a successful parse.
	 */
	protected int updateFromString(Parameter<ParameterValue> target, String value)
	{
		boolean fire = false;
		_lock.lock();
		try
		{
			if (!target.parse(value)) return 0;
			fire = true;
			return 0;
		}
		catch (NumberFormatException nfe) { return -3; }
		finally
		{
			_lock.unlock();
			if (fire) onParameterChanged(target);
		}
	}
	
	abstract protected void onParameterChanged(Parameter<?> source);
	
	/**
	 * While frozen, the change is neither recorded on the basin nor sent to listeners.
	 */
	protected void notifyChange(Parameter<?> source)
	{
		if (_frozen) return;
		getBasin().notifyParameterChanged(source);
		notifyListeners();
	}
	
	protected List<Disposable> copyListeners()
	{
		List<Disposable> result;
		synchronized (_listeners)
		{
			result = new ArrayList<Disposable>(_listeners);
		}
		return result;
	}
	
	/**
	 * Listeners are called on a snapshot taken under the list's monitor, so onUpdate may add or
	 * remove listeners without disturbing this loop.
	 */
	protected void notifyListeners()
	{
		if (_frozen) return;
		getBasin().markDirty();
		copyListeners().stream()
			.filter(Disposable.class::isInstance)
			.map(Disposable.class::cast)
			.forEach( (Disposable listener) -> listener.onUpdate() );
	}

	public int setGageSeries(String ref, String location, GageType gageType) { return 0; }

	public int setGageValue(String ref, GageType gageType) { return 0; }
	
	public int setGridSeries(String ref, String location, DataType rainType) { return 0; }

	public int setGridValue(String ref, DataType rainType) { return 0; }

	public int setPairedSeries(String ref, String location, PairedDataType pairedType) { return 0; }

	public int setPairedValue(String ref, PairedDataType pairedType) { return 0; }

	@Override
	public void report(int code, Object[] args, ErrorLevel level, ErrorDestination routing)
	{
		getBasin().report(code, args, level, routing);
	}
	
	@JsonIgnore
	public Subbasin getBasin() { return _basin; }
	
	abstract public int setParameterValue(Parameter<?> param, HecDouble value); 
	
	abstract public ParameterValue getValueOf(Parameter<?> param);
	
	@JsonIgnore
	abstract public List<ModelParameter> getInputs();

	@JsonIgnore
	abstract public List<ModelParameter> getOutputs();

	@JsonIgnore
	abstract public List<Parameter<?>> getReferences();

	@JsonIgnore
	abstract public List<ModelParameter> getParents();
	
	/**
	 * Returns an empty list unless this surface's method equals the one asked for.
	 */
	public List<ModelParameter> getMatchingElements(ModelMethod method)
	{
		List<ModelParameter> result = new ArrayList<ModelParameter>();
		if (getMethod().equals(method))
		{
			result.addAll(getOutputs());
		}
		return result;
	}
    
	public ParameterBounds createResult(ModelParameter element)
    {
	    ParameterValue value = getValueOf(element);
	    return new ParameterBounds(value);
    }

	@JsonIgnore
	abstract public List<ModelParameter> getDependents();

	/**
	 * Default value range is 0.01 to 100 with 3 decimal places and no unit dimension.
	 */
	protected ModelParameter createElement(Descriptor descriptor)
	{
		return new ModelParameter(descriptor, new ParameterValue(
			0.01, 100.0, 3, UnitDimension.UNDEFINED_DIMENSION, "", ""));
	}
	
	public void setDataSource(DataSource2 dataSource)
	{
		// no-op
	}

	/** Adds the data this surface reads to the subbasin's references; see setDataSource. */
	public void addInputPaths(DataSource2 references) { setDataSource(references); }

	public void startStep(TimeStep timeStep) {}

	/** The climate pairs the subbasin attached (Subbasin.addClimatePairs). */
	private final java.util.List<hms.model.basin.ClimatePairs> climatePairs =
	        new java.util.concurrent.CopyOnWriteArrayList<>();

	public void addClimatePairs(hms.model.basin.ClimatePairs pairs) {
	    climatePairs.add(pairs);
	}

	public void removeClimatePairs(hms.model.basin.ClimatePairs pairs) {
	    climatePairs.remove(pairs);
	}


	/** The element's per-step call: the surface starts the step. */
	public void setMethodSetting(TimeStep timeStep) { startStep(timeStep); }

	public void endStep(TimeStep timeStep) {}

	/**
	 * The subbasin's compute of the surface for the step it is computing: the step itself was
	 * solved and stored by BasinSolver (lumped) or gathered from the bands, so what is left is the
	 * surface's end of the step (endStep). There are no forecast series of the surface; the flag
	 * only says which data the step was computed on.
	 */
	public void compute(boolean forecast) { endStep(getBasin().getComputeStep()); }

	
	/**
	 * Series are created lazily on first use and then reused. Storage is an instantaneous value,
	 * ET and excess are per-period cumulative, and the cumulative excess is an instantaneous
	 * cumulative FlowSeries.
	 */
	protected SimulationTimeSeries getStorageSeries()
	{
		if (null == _storageSeries)
		{
			final double conversion = UnitConversion.lookupFactor(101, 201);
			_storageSeries = new SimulationTimeSeries(DssDataType.INST_VAL, 2,
					new UnitConversion("MM", "IN", conversion));
			_storageSeries.setRecordType(SeriesKind.SURFACE_STORAGE);
		}
		return _storageSeries;
	}
	
	protected SimulationTimeSeries getEvapotranspiration()
	{
		if (null == _et)
		{
			final double conversion = UnitConversion.lookupFactor(101, 201);
			_et = new SimulationTimeSeries(DssDataType.PER_CUM, 2,
					new UnitConversion("MM", "IN", conversion));
			_et.setRecordType(SeriesKind.SURFACE_ET);
		}
		return _et;		
	}

	public SimulationTimeSeries getPrecipExcessSeries()
	{
		if (null == _precipExcessSeries)
		{
			final double conversion = UnitConversion.lookupFactor(101, 201);
			_precipExcessSeries = new SimulationTimeSeries(DssDataType.PER_CUM, 2,
					new UnitConversion("MM", "IN", conversion));
			_precipExcessSeries.setRecordType(SeriesKind.PRECIP_EXCESS);
		}
		return _precipExcessSeries;
	}

	public SimulationTimeSeries getCumulativeExcessSeries()
	{
		if (null == _cummExcessSeries)
		{
			final double conversion = UnitConversion.lookupFactor(101, 201);
			_cummExcessSeries = new FlowSeries(DssDataType.INST_CUM, 2,
					new UnitConversion("MM", "IN", conversion));
			_cummExcessSeries.setRecordType(SeriesKind.CUMULATIVE_EXCESS);
		}
		return _cummExcessSeries;
	}

	public void writeDss(String location, String elementName, String version)
	{
		String surfaceName = elementName;
		// The -1/-2 suffix keeps the series of two surfaces on the same element apart. Other
		// surface numbers use the bare element name.
		if (_surfaceNumber == 1)
			surfaceName = surfaceName.concat("-1");
		else if (_surfaceNumber == 2)
			surfaceName = surfaceName.concat("-2");

		getPrecipExcessSeries().setLocation(location, surfaceName, DataUtil.getPrecipExcess(), version);
		getCumulativeExcessSeries().setLocation(location, surfaceName, DataUtil.getPrecipExcessCum(), version);
	}

	public void writeSeries(LocalDateTime start, LocalDateTime end, int interval)
	{
		getPrecipExcessSeries().setTimeWindow(start, end, interval);
		getCumulativeExcessSeries().setTimeWindow(start, end, interval);
	}

	/**
	 * The cumulative series is built from the excess values before the excess series is completed.
	 */
	public void finishSeries()
	{
		int unitSystem = _basin.getUnitSystem();
		getPrecipExcessSeries().applyOutputUnitSystem(unitSystem);
		if (getCumulativeExcessSeries().isAvailable())
		{
			SimulationTimeSeries cumulative = getCumulativeExcessSeries();
			SimulationTimeSeries excess = getPrecipExcessSeries();
			// The cumulative series has one more value than the excess series: index 0 is the
			// starting total. For example, excess [1, 2, missing, 3] with a start of 0 gives [0,
			// 1, 3, 3, 6].
			cumulative.setTimeWindow(excess.getStartTime().minusMinutes(excess.getInterval()), excess.getEndTime(), excess.getInterval());
			cumulative.setOutputUnitSystem(unitSystem);
			double total = 0.0;
			LocalDateTime runStart = getBasin().getRun().getControl().getTimeWindow().getStart().getLocalDateTime();
			// carry over the cumulative value from before the series start
			if (cumulative.getStartTime().isAfter(runStart))
			{
				// When output starts after the run start, the value already stored at the first
				// step becomes the starting total. A missing value there leaves it at 0.
				double previous = cumulative.getValue(TimeStep.create(cumulative.getStartTime(), cumulative.getInterval()));
				if (previous != -3.4028234663852886E38)
				{
					total = previous;
				}
			}
			double[] values = excess.getValues();
			double[] cumulativeValues = new double[values.length + 1];
			cumulativeValues[0] = total;
			for (int i = 0; i < values.length; i++)
			{
				// missing values add nothing to the total
				if (values[i] != -3.4028234663852886E38)
				{
					total += values[i];
				}
				cumulativeValues[i + 1] = total;
			}
			cumulative.setValues(cumulativeValues);
			cumulative.refreshBuffer();
			cumulative.complete();
		}
		getPrecipExcessSeries().complete();
	}

	/**
	 * Does nothing once computed. Each series gets the basin unit system before the run's output
	 * unit system is applied.
	 */
	public void initSeries()
	{
		if (!isComputed())
		{
			final int unitSystem = getBasin().getUnitSystem();
			getEvapotranspiration().setOutputUnitSystem(unitSystem);
			getEvapotranspiration().applyOutputUnitSystem(getBasin().getRun().getControl().getOutputUnitSystem());

			getStorageSeries().setOutputUnitSystem(unitSystem);
			getStorageSeries().applyOutputUnitSystem(getBasin().getRun().getControl().getOutputUnitSystem());

			getPrecipExcessSeries().setOutputUnitSystem(unitSystem);
			getPrecipExcessSeries().applyOutputUnitSystem(getBasin().getRun().getControl().getOutputUnitSystem());

			getCumulativeExcessSeries().applyOutputUnitSystem(getBasin().getRun().getControl().getOutputUnitSystem());
			getPrecipExcessSeries().setResultsManager(getBasin().getSimulation().getRunSettings().getOutputWriter());
			getCumulativeExcessSeries().setResultsManager(getBasin().getSimulation().getRunSettings().getOutputWriter());
		}
	}
	

    abstract public void setActive(boolean active);

	abstract public double calculate(double deltaTime, double precip);
	
	abstract public double calculateFlux(double deltaTime, double precip);
	
	abstract public int step(LocalDateTime tempTime, double evaporation, double addition, double newRate);	

	abstract public int addRainfall(double precip);
	
	abstract public void zeroOutflow();

	abstract public void accumulateOutflow();

	abstract public void applyMethod(TimeStep timeStep);
    
	private Canopy _params;
	private ElementSet _routing;
	protected boolean _frozen = false;
	protected ModelParameter _modelElement;
	protected int _surfaceNumber;
	private boolean _ready;
	protected boolean _pending;
	private double _storage;
	protected double _rate;
	protected double _savedStorage;
	protected double _checkpoint;
	
	protected boolean _enabled;
    protected double _averageRate;
    /**
     * Guards reads and writes of parameter values. The _listeners list is guarded separately by
     * its own monitor.
     */
    ReentrantLock _lock;
    private boolean _computed;
    /**
     * Null until initAccumulator runs.
     */
    SurfaceAccumulator _accumulator;
	protected double _excess;
	protected double _accumulatedExcess;
    
	private SimulationTimeSeries _et;
	private SimulationTimeSeries _storageSeries;
	private SimulationTimeSeries _precipExcessSeries;
	private SimulationTimeSeries _cummExcessSeries;
	
    private final List<Disposable> _listeners;
    
    private boolean _visible;

	/** whether the method read from the input matches this surface's method */
    private boolean _logged;
	/** the surface method as read from the input */
	private SurfaceMethod _methodSetting;
	private final Subbasin _basin;
	private BasinSimulation _simulation;

	//-------------------------------------------------------------------------
	// Subbasin API: the forms the owning subbasin calls
	//-------------------------------------------------------------------------

	public void copyParameters(ComponentSource source)
	{
		copyFrom(source);
	}

	/**
	 * Detaches the listeners; the subbasin disposes of this surface afterwards.
	 */
	public void detach()
	{
		List<Disposable> list;
		synchronized (_listeners)
		{
			list = new ArrayList<Disposable>(_listeners);
			_listeners.clear();
		}
		for (Disposable listener : list)
		{
			listener.detach();
		}
	}

	public int read(String name, List<ParsedLine> lines)
	{
		return readBlock(name, lines);
	}

	// The forms the elevation bands call (BasinElement), over the members above.

	public void storeSeries(String location, String elementName, String version)
	{
		writeDss(location, elementName, version);
	}

	public void updateTimeWindow(LocalDateTime start, LocalDateTime end, int interval)
	{
		writeSeries(start, end, interval);
	}

	public void addTimeStep(TimeStep timeStep)
	{
		applyMethod(timeStep);
	}

	public void finishSubstep()
	{
		accumulateOutflow();
	}

	public int load(String name, List<ParsedLine> lines)
	{
		return read(name, lines);
	}

	/** The water the surface passes on in the step: its excess. */
	public double getOutflow()
	{
		return getExcess();
	}

	public void applyParameter(ModelParameter modelParam, boolean visible)
	{
		parameterize(modelParam, visible);
	}

	public int applyValue(Parameter<?> param, HecDouble value)
	{
		return setParameter(param, value);
	}

	@JsonIgnore
	public boolean isGridded()
	{
		return getMethod().equals(SurfaceMethod.GRIDDED_SIMPLE) || getMethod().equals(SurfaceMethod.GRIDDED_DYNAMIC);
	}

	/**
	 * The series-valued parameters follow the new time interval, in minutes.
	 */
	public void setTimeInterval(int minutes)
	{
		for (Parameter<?> param : getReferences())
		{
			if (param instanceof ModelParameter)
			{
				((ModelParameter) param).setTimeInterval(minutes);
			}
		}
	}

	public void setTimeWindow(String location, String elementName, String version)
	{
		writeDss(location, elementName, version);
	}

	public void setTimeWindow(LocalDateTime start, LocalDateTime end, int interval)
	{
		writeSeries(start, end, interval);
	}

	public SimulationTimeSeries getExcessSeries()
	{
		return getPrecipExcessSeries();
	}

	public int renameGage(String oldName, String newName, GageType gageType)
	{
		return setGageSeries(oldName, newName, gageType);
	}

	public int removeGage(String name, GageType gageType)
	{
		return setGageValue(name, gageType);
	}

	public int renameGrid(String oldName, String newName, DataType type)
	{
		return setGridSeries(oldName, newName, type);
	}

	public int removeGrid(String name, DataType type)
	{
		return setGridValue(name, type);
	}

	public int renamePairedData(String oldName, String newName, PairedDataType type)
	{
		return setPairedSeries(oldName, newName, type);
	}

	public int removePairedData(String name, PairedDataType type)
	{
		return setPairedValue(name, type);
	}

	public int setParameter(Parameter<?> param, HecDouble value)
	{
		return setParameterValue(param, value);
	}

	public ParameterValue getParameter(Parameter<?> param)
	{
		return getValueOf(param);
	}

	@JsonIgnore
	public List<Parameter<?>> getParameters()
	{
		return getReferences();
	}

	public List<ModelParameter> getParameters(ModelMethod method)
	{
		return getMatchingElements(method);
	}

	public ParameterBounds getPicker(ModelParameter element)
	{
		return createResult(element);
	}

	/** The scale factors a forecast adjusts. */
	@JsonIgnore
	public List<ModelParameter> getForecastParameters()
	{
		return getDependents();
	}

	@JsonIgnore
	public List<ModelParameter> getPrimaryParameters()
	{
		return getInputs();
	}

	public void parameterize(ModelParameter modelParam, boolean visible)
	{
		updateVisibility(modelParam, visible);
	}

	@JsonIgnore
	public SurfaceMethod getSurfaceMethod()
	{
		return getMethod();
	}

	public ParameterValue getParameterValue(Parameter<?> param)
	{
		return getValueOf(param);
	}
	/** The number of problems found in the surface data; see getCode. */
	public int validate()
	{
		return getCode();
	}

	/** The excess of the last step. */
	public double getExcess()
	{
		return _excess;
	}
	/** A new parameter of the given kind, such as a scale factor; see createElement. */
	protected ModelParameter getParameter(Descriptor descriptor)
	{
		return createElement(descriptor);
	}

	// The forms BasinSolver calls on the surface bound in its transport slot (settled in WAVE.md),
	// over the members above: the canopy, snow pack and loss are attached, each pass routes the
	// water reaching the surface through its storage and the loss, the ET left after the surface
	// goes on to the canopy's plant uptake, and the substep is limited by the times to drain and to
	// fill the storage.

	public void attachFlow(Canopy canopy) { setParameters(canopy); }

	public void attachSediment(ElementSet pack) { setRouting(pack); }

	public void attachKinetics(BasinSimulation loss) { setInfiltration(loss); }

	public void loadInputs(TimeStep timeStep) { startStep(timeStep); }

	/** Precipitation falls in the step; see setReady and step. */
	public void setFlowActive(boolean precipitating) { setReady(precipitating); }

	/** Whether precipitation and ET may occur together; see setPending and step. */
	public void setFlowDepth(boolean simultaneous) { setPending(simultaneous); }

	public int computeTransport(LocalDateTime start, double timestep, double inflow, double evaporation)
	{
		return step(start, timestep, inflow, evaporation);
	}

	/** The ET the surface storage could not supply in the pass. */
	public double getTransportCapacity() { return getRate(); }

	/** Water the loss hands back to the surface at the end of a pass; see addRainfall. */
	public void setTimeStep(double water) { addRainfall(water); }

	/** The time the surface storage lasts at the given ET rate, at most the step. */
	public double getTransportLimit(double timeStep, double rate) { return calculateFlux(timeStep, rate); }

	/** The time the surface storage takes to fill at the given rate, at most the step. */
	public double getSedimentLimit(double timeStep, double rate) { return calculate(timeStep, rate); }

	public void initIterations() { saveStorage(); }

	public void beginPass() { restoreStorage(); }

	public void resetSubstep() { markCheckpoint(); }

	@JsonIgnore
	public boolean isConverged() { return isAtCheckpoint(); }

	/** Start of a step: the step's sums start from zero. */
	public void prepareStep() { zeroOutflow(); }

	public void accumulateOutputs(TimeStep timeStep) { applyMethod(timeStep); }

	/** End of a step: the sums were written by accumulateOutputs and start again from zero. */
	public void endStep() { zeroOutflow(); }

}
