/*
 * A storm for one subbasin whose incremental precipitation comes from a named precipitation gage,
 * optionally rescaled so its sum equals a total storm depth. setGage resolves the gage name to a
 * data entry and keeps a GageBinding on it, so changes to that entry invalidate the storm; dispose
 * detaches the binding. At compute stage 1, execute calls distributeDepth. It loads gage values
 * through the DataContext, copies them into the incremental series while counting missing and
 * negative values, scales them when a depth is defined, and processes the series. The depth is a
 * per-storm copy of a shared template, and changes to it go to SpecifiedAverageComponent
 * listeners.
 */
package hms.model.met.gridded;

import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParameterValue;
import hms.UnitDimension;
import hms.model.ModelException2;
import hms.model.ModelParameter;
import hms.model.Parameter;
import hms.model.TimeStep;
import hms.model.data.DataSeriesModel;
import hms.model.data.DataContext;
import hms.model.data.DataSource2;
import hms.model.data.DataUtil;
import hms.model.data.GageReference;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.SimulationTimeSeries;
import hms.model.data.gage.DataEntry;
import hms.model.data.gage.GageTimeSeriesSource;
import hms.model.data.gage.GageType;
import hms.model.met.MetComponentType;
import hms.model.met.MetListener;
import hms.model.met.SubbasinMet;
import hms.model.project.Project2;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Event part of <code>SpecifiedAverageMethod</code>.
 */
public class SpecifiedAveragePrecip
extends PrecipEvent
{	
    /**
     * Shared template for the total depth, using the MM and IN units. Storms copy it and never
     * change it.
     */
    private static final ModelParameter defaultParameter;

    static
    {
        defaultParameter = new ModelParameter(    PrecipParameter.TOTAL_DEPTH, 
                                                new ParameterValue(0.0, 5000.0, 4, UnitDimension.LENGTH_SHORT, "MM", "IN")  );        
    }
    
    /**
     * The list findParameter searches; it holds only the depth template.
     */
    private static List<Parameter<?>>   parameters = new ArrayList<>();

    static
    {
        parameters.add( defaultParameter );        
    }
    
    ////////////////////////////////////////////////////////////////////////////
    // Data
    ////////////////////////////////////////////////////////////////////////////


    private DataContext                 dataStore;

    /**
     * This storm's own copy of the template; the constructors never share it between storms.
     */
    private ModelParameter              depthParameter;

    /**
     * Null until set, and "" after importData removes the gage. validate, collectData and
     * writeLastModified all treat null and empty as having no gage.
     */
    private String              gageId;
    
    /**
     * Set only while the gage name resolves to an entry in the gage data.
     */
    private GageBinding gageBinding;

    /** The gage data the storm's gage is looked up in. */
    private hms.model.data.gage.DataSource2 gageData;
    
    /**
     * When set, execute marks it true if stage 1 fails, then drops the reference.
     */
    protected AtomicBoolean				busy;

    ////////////////////////////////////////////////////////////////////////////
    // Constructors
    ////////////////////////////////////////////////////////////////////////////
    
    public SpecifiedAveragePrecip(int n, SubbasinMet delegate, DataContext model)
	{
		super(n, delegate);
		this.dataStore = model;
		// Each storm gets its own copy of the template in the met model's unit system n (the copy
		// constructor drops its second argument, so the unit system is given here).
		this.depthParameter = new ModelParameter(defaultParameter, n);
		this.depthParameter.setUnitSystem(n);
		// A new storm starts with no gage and no binding.
		this.gageId = null;
		this.gageBinding = null;
		// Gage data comes from the project registry, so later setGage calls can resolve names to
		// entries right away.
		setGageData(ProjectDataRegistry.getGageData());
	}

	public SpecifiedAveragePrecip(SpecifiedAveragePrecip old, SubbasinMet delegate, DataContext model)
	{
		super(old, delegate);
		this.dataStore = model;
		// The depth parameter is copied, so editing the new storm's depth leaves the old storm
		// unchanged.
		this.depthParameter = new ModelParameter(old.depthParameter);
		this.gageId = old.gageId;
		this.gageBinding = null;
		// When the copied storm names a gage that the project holds, a new binding to that gage's
		// entry is created; a missing gage is reported when the storm is computed.
		GageTimeSeriesSource ts = (gageId != null && gageId.length() > 0) ? old.findGage(true) : null;
		if (ts != null) {
			DataEntry entry =
				ProjectDataRegistry.getGageData().findEntry(ts.getName(), ts.getType());
			// The binding is built with this storm in both storm arguments.
			this.gageBinding = new GageBinding(this, this, entry);
		}
		setGageData(ProjectDataRegistry.getGageData());
	}
	
	GageTimeSeriesSource findGage(boolean throwException) {
		// Looks up the current gage name as a precipitation gage in the project registry. Callers
		// treat a null result as "no gage".
		return ProjectDataRegistry.getGageData().getSeriesData(getGage(), GageType.PRECIP_GAGE);
	}
	
    @Override
    public void dispose()
    {
		// Detaching first stops the entry from calling back into a disposed storm.
		if (gageBinding != null) {
			gageBinding.detach();
			gageBinding = null;
		}
        dataStore = null;
        super.dispose();
    }
	
	@Override
	public PrecipMethodType getType()
	{
		return PrecipMethodType.SPECIFIED_AVERAGE;
	}
	
	public String readProperties(List<ParsedLine> lines, SpecifiedAverageMethod method)
	{
		// Returns the Gage value that was read, or "" if there was none. A total depth is parsed
		// whenever present but stored only when the method allows depth override.
		setNotifying(false);
		String gageName = "";
		int size = lines.size();
        for (int i = 0; i < size; i++) {
            ParsedLine line = lines.get(i);
            if (line.used) continue;
            
	        if (line.key.compareToIgnoreCase("Gage") == 0) {
	            setGage(line.value);
	            gageName = line.value;
	            line.used = true;
	        }
	        else if (line.key.compareToIgnoreCase("TotalStormPrecipitation") == 0) {
	            ParameterValue value = new ParameterValue();
	            value.parse(line.value, 2);
	            if (method.isAllowDepthOverride()) {
	                accumulateDepths(value.toHecDouble());
	            }
	            line.used = true;
	        }
	        else if (line.key.compareToIgnoreCase("BeginPrecip") == 0) {
	            line.used = true;
	        }
	        else if (line.key.compareToIgnoreCase("EndPrecip") == 0) {
	            line.used = true;
	            // Stopping at EndPrecip leaves the lines that follow unused for the next reader.
	            break;
	        } 
        }
        setNotifying(true);
        
        return gageName;
	}

	public void setGageData(hms.model.data.gage.DataSource2 dataSource)
	{
		this.gageData = dataSource;
	}
	
	////////////////////////////////////////////////////////////////////////////
    // Property Accessors
    ////////////////////////////////////////////////////////////////////////////

    private synchronized ModelParameter getDepthParameter()
    {
        return depthParameter;
    }
    
    public synchronized int accumulateDepths(HecDouble until)
    {
        // Stores the given value as the total depth through setParameter and returns that call's
        // result.
        return  setParameter(getDepthParameter(), until);
    }
    
    public synchronized int sumDepths(String value)
    {
        // Same as accumulateDepths, but the depth is given as text.
        return setParameter(getDepthParameter(), value);
    }
    
	/**
     * @param gage the gage to set
     */
    public synchronized void setGage(String gage)
    {
		// When the name matches the current one under the name comparator, the method returns
		// early with no rebinding or notification. A null on either side always goes on to rebind.
		if (gageId != null && gage != null && DataUtil.getNameComparator().equals(gageId, gage)) {
			return;
		}
		
        gageId = gage;
        // The old binding is detached first, so the storm never listens to two entries.
        if (gageBinding != null) {
        	gageBinding.detach();
        	gageBinding = null;
        }
        DataEntry entry = null;
        // With no gage data, or with a name that matches no entry, the storm is left unbound, but
        // listeners are still notified.
        if (gageData != null) {
        	entry = gageData.findEntry(gageId, GageType.PRECIP_GAGE);
        }
        if (entry != null) {
        	gageBinding = new GageBinding(this, this, entry);
        }
 
        notifyGageChanged();
    }

    // The names the editors and the card import use for the gage, its data and the subbasin.

    public String getGageName()
    {
        return getGage();
    }

    public void setGageName(String gage)
    {
        setGage(gage);
    }

    public void setDataStore(hms.model.data.gage.DataSource2 dataSource)
    {
        setGageData(dataSource);
    }

	/**
	 * @param subbasinIndex the subbasinIndex to set
	 */
	@Override
	public synchronized void setIndex(int subbasinIndex) 
	{
		// Keeps the depth parameter's index in step with the storm's subbasin index.
		depthParameter.setIndex(subbasinIndex);
		super.setIndex(subbasinIndex);
	}

	public ParameterValue getTotalDepth()
    {
        // Returns a copy, so callers cannot change the stored depth through it.
        return new ParameterValue(getDepthParameter().getParameterValue());
    }

    public synchronized String getGage()
    {
        return this.gageId;
    }
	
	////////////////////////////////////////////////////////////////////////////
	// MetComponent2 Methods
	////////////////////////////////////////////////////////////////////////////
	
	@Override
	public MetComponentType getComponentType()
	{
		return MetComponentType.SPECIFIED_AVERAGE;
	}
	
	@Override
	public int validate()
	{
		// Adds to the parent's problem count: one problem for a gage that cannot be resolved to an
		// entry.
		int problems = super.validate();
		
		Object[] args = new Object[1];
		args[0] = getName();

		// Check that it has a Gage
		DataEntry source = null;
		if (gageData != null) {
			if (gageId != null && gageId.length() > 0) {
				GageTimeSeriesSource ts = findGage(true);
				if (ts != null) {
					source = ProjectDataRegistry.getGageData().findEntry(ts.getName(), ts.getType());
				}
			}
		}
		if (source == null) {
			reportError(20651, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			++problems;
		}
		else {
			// For a found entry, a positive getIndex value is added to the count; for example, 3
			// adds 3 problems.
			int missing = source.getIndex();
			if (missing > 0) {
				reportError(20660, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				problems += missing;
			}
		}

		// Check that Total Depth is set and valid
		ParameterValue totalDepth = getTotalDepth();
		// An undefined depth is allowed. A defined depth that fails validation adds one problem. A
		// depth below 5.0 internal units, such as 2.0, only warns and leaves the count unchanged.
		if (totalDepth.isDefined()) {
			if (totalDepth.validate() != 0) {
				reportError(20661, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				++problems;
			}
			else if (totalDepth.getInternalValue().value() < 5.0) {
				reportError(20662, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
			}
		}
		
		return problems;
	}

	@Override
	public void collectData(DataSource2 source)
	{
		super.collectData(source);
		// Registers the gage with the source, attached to its entry when the gage is found, or by
		// name only when it is not.
		if (this.gageId != null && gageId.length() > 0) {
			GageReference reference;
			GageTimeSeriesSource gage = findGage(false);
			if (gage != null) {
				DataEntry entry = ProjectDataRegistry.getGageData().findEntry(gage.getName(), gage.getType());
				reference =
					new GageReference(source, gageId, GageType.PRECIP_GAGE, entry);
			}
			else {
				reference =
					new GageReference(source, gageId, GageType.PRECIP_GAGE);
			}
			source.addReference(reference);
		}
	}

	@Override
	public int computeDepths(double objective)
	{
		throw new UnsupportedOperationException();
	}

	///////////////////////////////////////////////////////////////////////////////////////////
		
	/**
	 * Make a <code>SimulationTimeSeries</code> for the given time interval
	 * @param zeroMissing map missing values to 0
	 * @return status
	 */
	public int distributeDepth(boolean zeroMissing)
	{
		// Find the attached gage
		GageTimeSeriesSource gage = findGage(true);
		// Without a gage, the error is reported and -1 returned before the series is touched.
		if (gage == null) {
			Object[] args = new Object[2];
			args[0] = gageId;
			args[1] = getName();
			ErrorProcessor.notifyError(20652, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			return -1;
		}
		if (!gage.getType().equals(GageType.PRECIP_GAGE)) {
			Object[] args = new Object[2];
			args[0] = gage.getName();
			args[1] = getName();
			ErrorProcessor.notifyError(20655, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			return -1;
		}
		
		SimulationTimeSeries series = getIncrementalSeries();
		int numIntervals = series.getStepCount();
	    Project2 project = getProject();
		// Values are requested from one interval after the project start; for example, with a
		// start of 00:00 and a 15-minute interval, the request begins at 00:15.
		HecTime startTime = new HecTime(project.getStartTime());
		startTime.addMinutes(project.getTimeInterval());
		HecTime endTime = project.getEndTime();
		double[] data = loadGageData(gageId, startTime, endTime, false);
		if (data == null) {
			return -1;
		}
		
	    // Work through the times for the subbasin
	    TimeStep t = TimeStep.of(series.getStartTime(), series.getInterval());
	    
		int numMissing = 0, numNegative = 0;
		double totalDepth = 0;
		// data[0] is never read: data[i] fills step i-1 of the series, so data must hold at least
		// numIntervals + 1 values.
		for (int i = 1; i <= numIntervals; ++i) {
			double value = data[i];
			// missing value marker
			if (data[i] == -3.4028234663852886E38) {
				++numMissing;
				if (zeroMissing) {
					value = 0.0;
				}
			}
			else if (data[i] < 0) {
				++numNegative;
				value = 0.0;
			}
			else {
				totalDepth += value;
			}
			series.setValueAfter(t, value);
			t = t.next();
		}

		ParameterValue value = getTotalDepth();
		// The scale is the depth's SI value divided by the sum. For example, gage values 2, 3 and
		// 5 sum to 10, so a depth of 20 gives a scale of 2 and values 4, 6 and 10. Missing markers
		// are not scaled. A zero sum with a defined depth reports an error and returns -1, leaving
		// the unscaled values in the series.
		if (value.isDefined()) {
			t = TimeStep.of(series.getStartTime(), series.getInterval());
			if (totalDepth > 0) {
				double scale = value.getSiValue().value()/totalDepth;
				for (int i = 1; i <= numIntervals; ++i) {
					double oldValue = series.getValueAfter(t);
					if (oldValue != -3.4028234663852886E38) {
						series.setValueAfter(t, oldValue*scale);
					}
					t = t.next();
				}
			}
			else {
				Object[] args = new Object[1];
				args[0] = getName();
				ErrorProcessor.notifyError(20654, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				return -1;
			}
		}
		
		// Clean Up
		resetSeries(gageId);
		
		super.process();
		
		if (numMissing > 0) {
			Object[] args = new Object[3];
			args[0] = gage.getName();
			args[1] = getName();
			args[2] = Integer.toString(numMissing);
			// With zeroMissing a missing value only warns. Otherwise the error is reported and
			// ModelException2 is thrown, so the caller gets an exception rather than a return
			// code.
			if (zeroMissing) {
				ErrorProcessor.notifyError(20657, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
			}
			else {
				ErrorProcessor.notifyError(20656, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				throw new ModelException2(ErrorProcessor.getMessage(20656, args));
			}
		}
		
		if (numNegative > 0) {
			Object[] args = new Object[3];
			args[0] = gage.getName();
			args[1] = getName();
			args[2] = Integer.toString(numNegative);
			ErrorProcessor.notifyError(20663, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
		}
		
		return 0;
	}

	@Override
	synchronized public int writeLastModified(PrintWriter out)
	{
		// A nonzero status from the parent stops the write. The Gage line is written only for a
		// non-empty name, and the depth line only when a depth is defined.
		int status = super.writeOutput(out);
		if (status != 0) {
			return status;
		}
		
		if (gageId != null && gageId.length() > 0) {
			out.println("     Gage: " + gageId);
		}

		ParameterValue totalDepth = getTotalDepth();
		if (totalDepth.isDefined()) {
			out.println("     Total Storm Precipitation: " +
					totalDepth.format(2));
		}
		
		return 0;
	}

	@Override
	public int importData(String old, String replacement, GageType type)
	{
		
		int result = super.importData(old, replacement, type);
		
		// Only a precipitation-gage rename that matches the current gage under the name comparator
		// changes the storm. An empty replacement sets the gage to "", and either case adds one to
		// the result.
		if (type.equals(GageType.PRECIP_GAGE) &&
		    getGage() != null && 
		    DataUtil.getNameComparator().equals(old, getGage())) {

			if (replacement.length() > 0) {

				setGage(replacement);

			} else {
			
				setGage("");
			}
			result++;
			
		}
		
		return result;
		
	}

	/**
	 * Runs the current compute stage
	 */
	@Override
	public Integer execute()
	{
		// Stage 0 runs the parent's work, stage 1 fills the series, and any other stage returns
		// -1.
		if (pending == 0) {
			return super.execute();
		}
		else if (pending == 1) {
			int result = -1;
			try {
				result = distributeDepth(getOwner().getMetModel().isMissingDataToDefault());
			}
			finally {
				// The finally block runs even when distributeDepth throws, for example with
				// ModelException2. The result then stays -1, so busy is set true, and the latch is
				// counted down once and dropped.
				if (busy != null) {
					if (result < 0) {
						busy.compareAndSet(false, true);
					}
					busy = null;
				}
				
				if (completionLatch != null) {
					completionLatch.countDown();
					completionLatch = null;
				}
			}
	
			return result;
		}
		
		return -1;
	}

	DataContext getDataStore() 
	{
		return dataStore;
	}

	double[] loadGageData(String gageName, HecTime start, HecTime end, boolean pad)
	{
	    DataContext model = getDataStore();
		// An existing gage model is reused as it is. Only a newly created one gets its window set,
		// starting one interval before the requested start.
		DataSeriesModel gage = model.getGage(gageName);
		if (gage == null) {
			gage = model.getOrCreateGage(gageName);
			HecTime gageStart = new HecTime(start);
			gageStart.subtractMinutes(getProject().getTimeInterval());
			gage.setStartTime(gageStart);
			gage.setEndTime(end);
		}
		
		return gage.getValues(pad);
	}

	void resetSeries(String gageName)
	{
	    // The gage here was created by loadGageData earlier in distributeDepth.
	    getDataStore().getGage(gageName).clearCache();
	}

    @Override
    public List<Parameter<?>> getValues()
	{
        List<Parameter<?>> out = super.getValues();
        // Adds the depth parameter to the parent's list.
        out.add( getDepthParameter() );
	
		return out;
	}

	@Override
	public int setParameterValue(Parameter<?> source, HecDouble until)
	{
		int count = super.setParameterValue(source, until);
		// TOTAL_DEPTH stores the depth and adds one to the count, UNDEFINED throws, and
		// descriptors that are not a PrecipParameter are left to the parent.
		if (source.getDescriptor() instanceof PrecipParameter) {
		    PrecipParameter   type = (PrecipParameter) source.getDescriptor();
			
			switch (type) {
			
			case TOTAL_DEPTH:
				accumulateDepths(until);
				count += 1;
				break;
			
			default:
				throw new IllegalArgumentException("parameter type = " + type);
			}
		}
		return count;
	}
    
    /**
     * Find parameter by stringified index
     * @return the Parameter uniquely identified by the index.
     * @param index -- string representation of the index, as peristed in file
     * @exception IllegalArgumentException for bad subbasin index
     */
    public static Parameter<?> findParameter(String index, int subbasinIndex)
    {
		for (Parameter<?> param : parameters) {
			if ( param.getTypeName().equalsIgnoreCase(index) &&
				 param instanceof ModelParameter ) {
				// Returns a copy of the template bound to the subbasin index. An unknown name
				// throws instead of returning null.
				return new ModelParameter((ModelParameter) param, subbasinIndex);
			}
		}
		
		throw new IllegalArgumentException(index + " is not a valid SpecifiedAveragePrecip parameter");
    }

    private List<SpecifiedAverageComponent> getDependents() 
    {
    	// Keeps only the listeners that are SpecifiedAverageComponent.
    	List<SpecifiedAverageComponent> components = new ArrayList<>();
        for (MetListener listener : getListeners()) {
			if (listener instanceof SpecifiedAverageComponent) {
				components.add((SpecifiedAverageComponent)listener);
			}
		}
		return components;
    }
    
    @Override
    protected void valueChanged(Parameter<?> item)
    {
        // One copy of the new value goes to every component. The casts require a PrecipParameter
        // descriptor and a ParameterValue value.
        ParameterValue valueClone = new ParameterValue( (ParameterValue) item.getValue());
        
        PrecipParameter type = (PrecipParameter) item.getDescriptor();    
        for (SpecifiedAverageComponent listener : getDependents() ) {
            
            switch ( type ) {
                
            case TOTAL_DEPTH : 
                listener.setTotalDepth(valueClone);
                break;
                
            default: 
                break;
            }
        }
    
    notifyChanged();
    
    }

	private void notifyGageChanged()
	{
		notifyChanged();
		
		List<Object> list;
		// Listeners are copied under their lock, so callbacks run without holding it. Listeners
		// that fail the component cast are skipped.
		synchronized (listeners) {
			list = new ArrayList<>(listeners);
		}
        for (Object l : list) {
			try {
				((SpecifiedAverageComponent)l).onGageChanged(gageId);
			} catch (ClassCastException e) {
				// ignore
			}
		}
	}
	
	@Override
	public Object call()
	throws Exception
	{
		// Gives callers of call() the same stage result as execute.
		return execute();
	}

}
