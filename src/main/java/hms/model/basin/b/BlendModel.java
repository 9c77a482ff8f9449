/*
 * Adjusts an element's computed flow so it joins the end of an observed hydrograph, with
 * subclasses supplying the per-step rule in applyBlend. initialize sets up the output flow series
 * and runs calculateBlend, which scans the observed series once to record the last observed time
 * and flow, and uses the missing-value span and percentage limits to decide whether blending is
 * started. Compute callbacks then feed each step through update into applyBlend, which reads that
 * recorded state. Parameter setters go through applyParameter, which stores the change on the
 * element and notifies registered observers.
 */
package hms.model.basin.b;

import hec.heclib.dss.DssDataType;
import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParameterValue;
import hms.UnitDimension;
import hms.model.MethodCategory;
import hms.model.ModelMethod;
import hms.model.ModelParameter;
import hms.model.Parameter;
import hms.model.TimeStep;
import hms.model.basin.BasinElement2;
import hms.model.basin.ElementComputeListener;
import hms.model.data.DataUtil;
import hms.model.data.HmsTimeSeries;
import hms.model.data.SeriesKind;
import hms.model.data.SimulationTimeSeries;
import hms.model.data.UnitConversion;
import hms.model.project.Project2;

import java.text.NumberFormat;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public abstract class BlendModel implements ElementComputeListener
{
	/**
	 * Templates giving each parameter its range, precision and units; the first constructor builds
	 * the working parameters from these and the element's precision.
	 */
	private final ModelParameter missingPercentTemplate = 
		new ModelParameter(BlendParameter.MISSING_ALLOWED, new ParameterValue(0.0, 100.0, 2, UnitDimension.NON_DIMENSIONAL, 
			"%", "%"));

	private final ModelParameter maxTimeSpanTemplate = 
		new ModelParameter(BlendParameter.MAX_TIME_SPAN,
			new ParameterValue(0.0, 30000.0, 0, UnitDimension.NON_DIMENSIONAL, 
				"MIN", "MIN"), true);

	protected BasinElement2 basin;
	protected ModelParameter missingPercent;
	protected ModelParameter maxTimeSpan;
	private final SimulationTimeSeries inputSeries;
	private SimulationTimeSeries flowSeries;
	private SimulationTimeSeries previousSeries;
	protected double[] inputValues;
	protected double[] outputValues;
	/**
	 * Run state written by calculateBlend and applyBlend: started says whether blending applies,
	 * lastTime and lastFlow are the final observed point, and lastBlended is the offset measured
	 * there.
	 */
	private boolean started;
	private LocalDateTime lastTime;
	private double lastFlow;
	private double lastBlended;
	private final List<BlendObserver> listeners;
	
	/**
	 * Held by the parameter setters so that a change and its notifications happen one at a time.
	 */
	ReentrantLock lock;
	
	public BlendModel(BasinElement2 b, SimulationTimeSeries inputSeries)
	{
		// Defaults are 0 percent missing allowed and a 1440-minute maximum gap; run state starts
		// empty, and blending is not started until calculateBlend succeeds.
		this.basin = b;
		this.inputSeries = inputSeries;
		final int numSubBasins = b.getPrecision();
		missingPercent = new ModelParameter(missingPercentTemplate, numSubBasins);
		missingPercent.setValue(new HecDouble(0.0, 1));
		maxTimeSpan = new ModelParameter(maxTimeSpanTemplate, numSubBasins);
		maxTimeSpan.setValue(new HecDouble(1440.0, 0));
		outputValues = null;
		inputValues = null;
		started = false;
		lastTime = null;
		lastFlow = 0;
		listeners = new ArrayList<BlendObserver>();
		lock = new ReentrantLock();
		
	}
	
	public BlendModel(BlendModel src, BasinElement2 b, SimulationTimeSeries inputSeries)
	{
		// Takes only the two parameters from src; run state, observers and the flow series are not
		// carried over.
		this.basin = b;
		this.inputSeries = inputSeries;
		this.missingPercent = new ModelParameter(src.getMissingPercent());
		this.maxTimeSpan = new ModelParameter(src.getMaxTimeSpan());
		outputValues = null;
		inputValues = null;
		started = false;
		lastTime = null;
		lastFlow = 0;
		listeners = new ArrayList<BlendObserver>();
		lock = new ReentrantLock();
	}

    public void releaseListeners() {
		// Each observer's release calls back into removeListener on this same list, which is why
		// the loop walks a copy; the monitor is reentrant, so the nested synchronized block does
		// not block.
		if (listeners != null && listeners.size() > 0) {
            synchronized(listeners) {
                // make a copy because otherwise bs.release() throws
                // concurrent mod exception.
                for (BlendObserver bs : new ArrayList<BlendObserver>(listeners)) {
                    bs.release();
                }
                listeners.clear();
            }
        }
	}
	
	public void removeListener(BlendObserver listener) {
		synchronized(listeners) {
			listeners.remove(listener);
		}
	}

	protected List<BlendObserver> getListeners()
	{
		// Returns a snapshot, so callers can iterate while observers are removed.
		synchronized(listeners) {
			return new ArrayList<BlendObserver>(listeners);
		}
	}

    public int setMaxTimeSpan(HecDouble val)
    {
        lock.lock();
        try
        {
            return applyParameter(getMaxTimeSpan(), val);
        }
        finally
        {
            lock.unlock();
        }
    }

    public int setMissingPercent(HecDouble val)
    {
        lock.lock();
        try
        {
            return applyParameter(getMissingPercent(), val);
        }
        finally
        {
            lock.unlock();
        }
    }
   
	protected SimulationTimeSeries getInputSeries()
	{
		return inputSeries;
	}
	
	
	protected SimulationTimeSeries getPreviousSeries()
	{
		return previousSeries;
	}

	private void setPreviousSeries(SimulationTimeSeries previousSeries)
	{
		this.previousSeries = previousSeries;
	}

	protected SimulationTimeSeries getFlowSeries()
	{
		// Built lazily on first use, so initialize, setFlowIdentifier and setFlowRange all work on
		// the same series instance.
		if (flowSeries == null)
		{
			double scaleFactor = UnitConversion.getFactor(120, 220);
			flowSeries = new SimulationTimeSeries(DssDataType.INST_VAL, 2, new UnitConversion(
				"M3/S", "CFS", scaleFactor));
			flowSeries.setKind(SeriesKind.SIMULATED_FLOW);
		}
		return flowSeries;
	}
	
	public HmsTimeSeries getTimeSeries()
	{
		return getFlowSeries().getTimeSeries();
	}
	
	public void setFlowIdentifier(String location, String type, String scenario)
	{
		SimulationTimeSeries flowSeries = getFlowSeries();
		flowSeries.setPathParts(location, type, DataUtil.getFlow(), scenario);
	}

	public void setFlowRange(LocalDateTime starttime, LocalDateTime endtime, int timeInt)
	{
		getFlowSeries().setRange(starttime, endtime, timeInt);
	}

	
	public abstract BlendMethodType getMethodType();

	private ModelParameter getMissingPercent()
	{
		return missingPercent;
	}

	private ModelParameter getMaxTimeSpan()
	{
		return maxTimeSpan;
	}
	
	public int validate()
	{
		// Returns the number of problems that block a compute; a missing percent above 50 only
		// adds a warning and does not raise the count.
		int errorCount = 0;
		
		Object[] objs = new Object[1];
		objs[0] = getBasin().getName();

		ParameterValue blendMissingValue = getMissingPercent().getParameterValue();
		// An undefined value counts as an error and skips the type and range checks below.
		if (!blendMissingValue.isDefined())
		{
			getBasin().reportError(40110, objs,
				ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			errorCount++;
		}
		else
		{
			if (blendMissingValue.getTypeCode() != 0)
			{
				getBasin().reportError(40103, objs,
							ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				errorCount++;
			}
			if (blendMissingValue.exceeds(50.0))
			{
				getBasin().reportError(40105, objs,
							ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
			}
		}
		ParameterValue maxTimeValue = getMaxTimeSpan().getParameterValue();
		if (!maxTimeValue.isDefined())
		{
			getBasin().reportError(40111, objs,
				ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			errorCount++;
		}
		else if (maxTimeValue.getTypeCode() != 0)
		{
			getBasin().reportError(40104, objs,
				ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
			errorCount++;
		} 
		return errorCount;
	}

		
	public void initialize()
	{
		// Must run before the compute callbacks: it sizes the flow series, sets its units and time
		// window from the run settings, and then decides whether blending starts.
		final int numSubBasins = basin.getPrecision();
		getFlowSeries().setPrecision(numSubBasins);
		getFlowSeries().setOutputUnitSystem(basin.getUnitSystem());
		hms.model.project.TimeWindow window = getProject().getRunSettings().getTimeWindow();
        getFlowSeries().setTimeWindow(window.getStartTime().getLocalDateTime(),
            window.getEndTime().getLocalDateTime(), window.getInterval());

		calculateBlend();
	}

	public void update(TimeStep ts)
	{
		applyBlend(TimeStep.copyOf(ts));
	}

	/** The element has computed its flow at the step's start. */
	@Override
	public void stepComputed(TimeStep ts)
	{
		update(ts);
	}

	/**
	 * The element has computed the period's flow, at its end; the run's first period has also
	 * stored the flow at its start.
	 */
	@Override
	public void periodComputed(TimeStep ts)
	{
		// The first period's start flow is stored along with it, so that step is blended here
		// before the period's end step.
		if (basin.isRunStart(ts))
		{
			update(ts);
		}
		update(ts.next());
	}

	protected void calculateBlend()
	{
		// Each early return leaves blending not started, so the subclasses' applyBlend copies
		// simulated flow unchanged; the warnings go to the display list rather than stopping the
		// run.
		if (!basin.hasObservedHydrograph())
		{
			Object[] errorArgs = new Object[3];
			errorArgs[0] = getBasin().getBasinName();
			errorArgs[1] = getBasin().getName();
			errorArgs[2] = getBasin().getElementType().name();
			ErrorProcessor.notifyError(40109, errorArgs, 
				ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
			setStarted(false);
			return;
		}
		
		SimulationTimeSeries series = basin.getObservedFlowSeries();
		if (series == null)
		{
			Object[] errorArgs = new Object[3];
			errorArgs[0] = basin.getBasinName();
			errorArgs[1] = basin.getName();
			errorArgs[2] = basin.getElementType().name();
			ErrorProcessor.notifyError(40109, errorArgs, 
				ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
			setStarted(false);
			return;
		}
		// Kept for applyBlend, which copies observed values for steps before the last observed
		// time.
		setPreviousSeries(series);
		
		double[] values = series.getValues();
		
		// Locate last non-missing value (-3.4028234663852886E38 marks a missing value)
		int length = values.length;
		int lastNonMissing = -1;
		// Scans the whole series, so lastNonMissing ends at the latest defined value even when
		// missing values trail it.
		for (int i=0; i<length; ++i)
		{
			if (values[i] != -3.4028234663852886E38)
			{
				lastNonMissing = i;
			}
		}
		
		if (lastNonMissing < 0)
		{
			Object[] errorArgs = new Object[1];
			errorArgs[0] = basin.getName();
			ErrorProcessor.notifyError(40108, errorArgs, 
				ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
			setStarted(false);
			return;
		}
		LocalDateTime startTime = series.getStartTime();
		
		// Example: a start of 00:00, an interval of 60 minutes and a last value at index 5 give a
		// last time of 05:00.
		LocalDateTime lastTime = startTime.plusMinutes((long)series.getInterval()*lastNonMissing);
		setLastTime(lastTime);
		
		double lastFlow = values[lastNonMissing];
		setLastFlow(lastFlow);
		
		// Check for timespan
		int numMissing = 0;
		int missed = 0;
		int run = 0;
		// Only values before the last observed one are counted; missed keeps the longest run of
		// consecutive missing values, and each defined value resets the run.
		for (int i=0; i<lastNonMissing; ++i)
		{
			if (values[i] == -3.4028234663852886E38)
			{
				++numMissing;
				++run;
				missed = Math.max(missed, run);
				
			}
			else
			{
				run = 0;
			}
		}
		int modelInterval = getProject().getTimeInterval();
		
		ParameterValue maxTimeValue = getMaxTimeSpan().getParameterValue();
		HecDouble maxMinutes = maxTimeValue.getStorageValue();
		// Example: model interval 60 and a longest run of 30 misses gives 1800 minutes, which fails the
		// default 1440.
		if (maxMinutes.value() < modelInterval * missed)
		{
			Object[] errorArgs = new Object[3];
			errorArgs[0] = Integer.toString(modelInterval*missed);
			errorArgs[1] = basin.getName();
			errorArgs[2] = Integer.toString((int) maxMinutes.value());
			ErrorProcessor.notifyError(40106, errorArgs, 
				ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
			setStarted(false);
			return;
			
		}
		
		// Check for percent missing
		ParameterValue missingValue = getMissingPercent().getParameterValue();
		HecDouble maxPercentH = missingValue.getStorageValue();
		double maxPercent = maxPercentH.value();
		double percentMissing;
		// With the only defined value at index 0 there is nothing before it to count, and this
		// branch avoids dividing by zero.
		if (lastNonMissing == 0)
		{
			percentMissing = 0;
		}
		else
		{
			// Example: 3 missing among indices 0 to 9 (lastNonMissing 10) gives 30 percent, which
			// fails a limit of 25.
			percentMissing = 100.0 * numMissing / lastNonMissing;
		}
		if (percentMissing > maxPercent)
		{
			Object[] errorArgs = new Object[2];
			NumberFormat format = NumberFormat.getNumberInstance(DataUtil.getLocale());
			format.setMaximumFractionDigits(2);
			String percentString = format.format(percentMissing) + "%";
			errorArgs[0] = percentString;
			errorArgs[1] = basin.getName();
			ErrorProcessor.notifyError(40107, errorArgs, 
				ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
			setStarted(false);
			return;
		}
		
		
		// Reached only when both the gap check and the percentage check pass.
		setStarted(true);
	
	}
	
	protected boolean isStarted()
	{
		return started;
	}
	
	private void setStarted(boolean value)
	{
		started = value;
	}
	
	protected LocalDateTime getLastTime()
	{
		return lastTime;
	}
	
	protected void setLastTime(LocalDateTime time)
	{
		lastTime = time;
	}
	
	
	protected double getLastFlow()
	{
		return lastFlow;
	}
	
	private void setLastFlow(double value)
	{
		lastFlow = value;
	}
	
	protected double getLastBlended()
	{
		return lastBlended;
	}
	
	protected void setLastBlended(double value)
	{
		lastBlended = value;
	}
	
	public void reset()
	{
		// Clears only the output flow series; started, lastTime and the other run state stay until
		// calculateBlend runs again.
		getFlowSeries().clear();
	}
	
	public abstract void applyBlend(TimeStep ts);
	

	public List<ModelParameter> listParameters(ModelMethod meth)
	{
		List<ModelParameter> list = new ArrayList<ModelParameter>();
		// Both blending parameters are listed only for a method in the blending category; any
		// other method gives an empty list.
		if (meth.getCategory().equals(MethodCategory.BLENDING))
		{
			list.add(getMissingPercent());
			list.add(getMaxTimeSpan());
		}
		return list;
	}

	public List<ModelParameter> listBlendingParameters(ModelMethod meth)
	{
		// Same result as listParameters here; subclasses override the two separately.
		List<ModelParameter> list = new ArrayList<ModelParameter>();
		if (meth.getCategory().equals(MethodCategory.BLENDING))
		{
			list.add(getMissingPercent());
			list.add(getMaxTimeSpan());
		}
		return list;
	}

	public List<ModelParameter> getAllParameters()
	{
		List<ModelParameter> list = new ArrayList<ModelParameter>();
		list.add(getMissingPercent());
		list.add(getMaxTimeSpan());
		return list;
	}

	protected void storeParameter(Parameter<?> param)
	{
		BasinElement2 e = getBasin();
		e.notifyParameterChanged(param);
		e.markModified();
	}	
	
	protected BasinElement2 getBasin()
	{
		return basin;
	}
	
	protected Project2 getProject()
	{
		return getBasin().getRun();
	}

    protected int applyParameter(Parameter<ParameterValue> parameter, HecDouble value) {
        // Returns 0 and notifies no one when the stored value already equals the new one with the
        // same precision; otherwise it notifies observers and returns the finding count from
        // setValue.
        HecDouble val = parameter.getValue().getStorageValue();
        if (val.precision() == value.precision() &&
                val.equals(value)) {
            return 0;
        }
        int findings = parameter.getValue().setValue(value);
        notifyListeners(parameter);
        return findings;
	}

    protected void notifyListeners(Parameter<?> param) {
        // Records the change on the element first, then gives each observer in a snapshot the same
        // copied value, chosen by the parameter's key; a key other than the two blending
        // parameters is ignored.
        storeParameter(param);
        List<BlendObserver> listeners = new ArrayList<BlendObserver>(getListeners());
        ParameterValue value = new ParameterValue((ParameterValue) param.getValue());
        BlendParameter type = (BlendParameter) param.getKey();

        for (BlendObserver vo : listeners) {

            switch (type) {
                case MISSING_ALLOWED:
                    vo.onMissingPercent(value);
                    break;
                case MAX_TIME_SPAN:
                    vo.onMaxTimeSpan(value);
                    break;
                default:
                    break;
            }
        }
    }
}
