/*
 * Holds the eight parameters of the hybrid snow method for one snow model context, each built from
 * a static default template and given the context's decimal precision. Values change through
 * paired setters, one parsing a String and one taking a HecDouble. A setter that changes a value
 * calls notifyParameterChanged, which first passes the parameter to the context and then calls the
 * matching method on a snapshot of the registered HybridSnowListener objects. readRecords feeds
 * parsed file records into the HecDouble setters. The static registry lets createParameter build a
 * parameter copy by name.
 */
package hms.model.basin.snow;

import hec.heclib.util.HecDouble;

import hms.util.FileUtil;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public class HybridSnowParameters {
	
	/** Default liquid water capacity */
	private static final hms.model.ModelParameter defaultLiquidWaterCapacity = new hms.model.ModelParameter(
			HybridSnowParameterType.LIQUID_WATER_CAPACITY,
			new hms.ParameterValue(
					0.001, 
					10., 
					3, 
					hms.UnitDimension.NON_DIMENSIONAL, 
					"%", 
					"%"));
	
	/**
	 * Melt factor template; its value arguments match those of defaultMaxNegativeMeltFactor, so
	 * the two differ only by type key.
	 */
	private static final hms.model.ModelParameter defaultMeltFactor = new hms.model.ModelParameter(
			HybridSnowParameterType.MELT_FACTOR,
			new hms.ParameterValue(
					0.001,
					2.4,
					3,
					hms.UnitDimension.OTHER_DIMENSION,
					"MM/DEG C-6HR",
					"IN/DEG F-6HR"));
	
	private static final hms.model.ModelParameter defaultMaxNegativeMeltFactor = 
			new hms.model.ModelParameter(
					HybridSnowParameterType.MAX_NEGATIVE_MELT_FACTOR,
					new hms.ParameterValue(
							0.001,
							2.4,
							3,
							hms.UnitDimension.OTHER_DIMENSION,
							"MM/DEG C-6HR",
							"IN/DEG F-6HR"));
	
	private static final hms.model.ModelParameter defaultWindFunction = 
			new hms.model.ModelParameter(
					HybridSnowParameterType.WIND_FUNCTION,
					new hms.ParameterValue(
							0.001,
							1.0,
							3,
							hms.UnitDimension.OTHER_DIMENSION,
							"MM/MB-6HR",
							"IN/INHG-6HR"));
	
	private static final hms.model.ModelParameter defaultAtiDecayFactor = 
			new hms.model.ModelParameter(
					HybridSnowParameterType.ATI_DECAY_FACTOR,
					new hms.ParameterValue(
							0.001,
							1.0,
							3,
							hms.UnitDimension.NON_DIMENSIONAL,
							"",
							""));
	
	/**
	 * The rain and snow threshold templates share the same value arguments; the base temperature
	 * template changes the first argument to -100.0 and the third to 4.
	 */
	private static final hms.model.ModelParameter defaultRainThresholdTemp = 
			new hms.model.ModelParameter(
					HybridSnowParameterType.RAIN_THRESHOLD_TEMP,
					new hms.ParameterValue(
							-50.0,
							45.0,
							2,
							hms.UnitDimension.TEMPERATURE,
							"C",
							"F"));
	
	private static final hms.model.ModelParameter defaultSnowThresholdTemp =
			new hms.model.ModelParameter(
					HybridSnowParameterType.SNOW_THRESHOLD_TEMP,
					new hms.ParameterValue(
							-50.0,
							45.0,
							2,
							hms.UnitDimension.TEMPERATURE,
							"C",
							"F"));
	
	private static final hms.model.ModelParameter defaultBaseTemperature = 
			new hms.model.ModelParameter(
					HybridSnowParameterType.BASE_TEMPERATURE,
					new hms.ParameterValue(
							-100.0,
							45.0,
							4,
							hms.UnitDimension.TEMPERATURE,
							"C",
							"F"));
	
	/** Registry of parameter templates. */
	private static final List<hms.model.Parameter<?>> registry = new ArrayList<>();
	
	static {
		// Registration order is the order createParameter searches, and it returns the first name
		// that matches ignoring case.
		registry.add(defaultLiquidWaterCapacity);
		registry.add(defaultMeltFactor);
		registry.add(defaultMaxNegativeMeltFactor);
		registry.add(defaultWindFunction);
		registry.add(defaultAtiDecayFactor);
		registry.add(defaultRainThresholdTemp);
		registry.add(defaultSnowThresholdTemp);
		registry.add(defaultBaseTemperature);
	}
	
	/**
	 * Guarded by its own monitor, not by the object lock the synchronized setters hold, so
	 * listeners can be added or removed while a setter runs.
	 */
	private final List<HybridSnowListener> listeners = new ArrayList<>();
	/**
	 * May be null for notifyParameterChanged, which checks it, but the first constructor
	 * dereferences it.
	 */
	private final SnowModel2 context;
	private final hms.model.ModelParameter liquidWaterCapacity;
	private final hms.model.ModelParameter meltFactor;
	private final hms.model.ModelParameter maxNegativeMeltFactor;
	private final hms.model.ModelParameter windFunction;
	private final hms.model.ModelParameter atiDecayFactor;
	private final hms.model.ModelParameter rainThresholdTemp;
	private final hms.model.ModelParameter snowThresholdTemp;
	private final hms.model.ModelParameter baseTemperature;
	
	public HybridSnowParameters(SnowModel2 context) {
		this.context = context;
		// The context must be non-null here; its decimal places become the precision of all eight
		// parameters.
		int index = this.context.getDecimalPlaces();
		// Each field is a new ModelParameter built from its template, not the template object
		// itself.
		this.liquidWaterCapacity = new hms.model.ModelParameter(defaultLiquidWaterCapacity);
		this.liquidWaterCapacity.setPrecision(index);
		this.meltFactor = new hms.model.ModelParameter(defaultMeltFactor);
		this.meltFactor.setPrecision(index);
		this.maxNegativeMeltFactor = new hms.model.ModelParameter(defaultMaxNegativeMeltFactor);
		this.maxNegativeMeltFactor.setPrecision(index);
		this.windFunction = new hms.model.ModelParameter(defaultWindFunction);
		this.windFunction.setPrecision(index);
		this.atiDecayFactor = new hms.model.ModelParameter(defaultAtiDecayFactor);
		this.atiDecayFactor.setPrecision(index);
		this.rainThresholdTemp = new hms.model.ModelParameter(defaultRainThresholdTemp);
		this.rainThresholdTemp.setPrecision(index);
		this.snowThresholdTemp = new hms.model.ModelParameter(defaultSnowThresholdTemp);
		this.snowThresholdTemp.setPrecision(index);
		this.baseTemperature = new hms.model.ModelParameter(defaultBaseTemperature);
		this.baseTemperature.setPrecision(index);
	}
	
	/**
	 * Builds each parameter from the matching one in other. Unlike the first constructor, it sets
	 * no precision and does not read context. The new listener list starts empty.
	 */
	public HybridSnowParameters(HybridSnowParameters other, SnowModel2 context) {
		this.context = context;
		this.liquidWaterCapacity = new hms.model.ModelParameter(other.getLiquidWaterCapacityParam());
        this.meltFactor = new hms.model.ModelParameter(other.getMeltFactorParam());
        this.maxNegativeMeltFactor = new hms.model.ModelParameter(other.getMaxNegativeMeltFactorParam());
        this.windFunction = new hms.model.ModelParameter(other.getWindFunctionParam());
        this.atiDecayFactor = new hms.model.ModelParameter(other.getAtiDecayFactorParam());
        this.rainThresholdTemp = new hms.model.ModelParameter(other.getRainThresholdTempParam());
        this.snowThresholdTemp = new hms.model.ModelParameter(other.getSnowThresholdTempParam());
        this.baseTemperature = new hms.model.ModelParameter(other.getBaseTemperatureParam());
	}
	
	/**
	 * The list allows duplicates: a listener added twice is called twice per change, and each
	 * removeListener call takes out one occurrence.
	 */
	public void addListener(HybridSnowListener listener) {
		synchronized(listeners)
		{
			listeners.add(listener);
		}
	}
	
	public void removeListener(HybridSnowListener listener) {
        synchronized(listeners) 
        {
            listeners.remove(listener);
        }
    }
	
	private hms.model.ModelParameter getLiquidWaterCapacityParam() {
		return liquidWaterCapacity;
	}
	
	/**
	 * Returns a new ParameterValue constructed from the current value, not the current value
	 * object itself.
	 */
	public synchronized hms.ParameterValue getLiquidWaterCapacity() {
		return new hms.ParameterValue(getLiquidWaterCapacityParam().getCurrentValue());
	}
	
	/**
	 * Returns 0 both when setValue reports no change and after a change, and -3 when the text
	 * fails to parse. Notification happens only when setValue returns true.
	 */
	public synchronized int setLiquidWaterCapacity(String liquidWaterCapacity_) {
		try
		{
			if (!liquidWaterCapacity.setValue(liquidWaterCapacity_))
				return 0;
		}
		catch (NumberFormatException ex) {
			return -3;
		}
		notifyParameterChanged(liquidWaterCapacity);
		return 0;
	}
	
	/**
	 * If FileUtil.isEqual finds the new value equal to the current one, returns 0 without
	 * notifying. Otherwise it returns the code from set and notifies whatever that code is.
	 */
	public synchronized int setLiquidWaterCapacity(HecDouble liquidWaterCapacity_) {
		if (FileUtil.isEqual(liquidWaterCapacity.getCurrentValue().getHecDouble(), liquidWaterCapacity_))
			return 0;
		int rv = liquidWaterCapacity.getCurrentValue().set(liquidWaterCapacity_);
		notifyParameterChanged(liquidWaterCapacity);
		return rv;
	}
	
	private hms.model.ModelParameter getMeltFactorParam() {
		return meltFactor;
	}
	
	public synchronized hms.ParameterValue getMeltFactor() {
		return new hms.ParameterValue(getMeltFactorParam().getCurrentValue());
	}
	
	public synchronized int setMeltFactor(String meltFactor_) {
		try 
		{
			if (!meltFactor.setValue(meltFactor_))
				return 0;
		}
		catch (NumberFormatException ex) {
			return -3;
		}
		notifyParameterChanged(meltFactor);
		return 0;
	}
	
	public synchronized int setMeltFactor(HecDouble meltFactor_) {
		if (FileUtil.isEqual(meltFactor.getCurrentValue().getHecDouble(), meltFactor_))
			return 0;
		int rv = meltFactor.getCurrentValue().set(meltFactor_);
		notifyParameterChanged(meltFactor);
		return rv;
	}
	
	private hms.model.ModelParameter getMaxNegativeMeltFactorParam() {
		return maxNegativeMeltFactor;
	}
	
	public synchronized hms.ParameterValue getMaxNegativeMeltFactor() {
		return new hms.ParameterValue(getMaxNegativeMeltFactorParam().getCurrentValue());
	}
	
	public synchronized int setMaxNegativeMeltFactor(String maxNegativeMeltFactor_) {
		try 
		{
			if (!maxNegativeMeltFactor.setValue(maxNegativeMeltFactor_))
				return 0;
		}
		catch (NumberFormatException ex) {
			return -3;
		}
		notifyParameterChanged(maxNegativeMeltFactor);
		return 0;
	}
	
	public synchronized int setMaxNegativeMeltFactor(HecDouble maxNegativeMeltFactor_) {
		if (FileUtil.isEqual(maxNegativeMeltFactor.getCurrentValue().getHecDouble(), maxNegativeMeltFactor_))
			return 0;
		int rv = maxNegativeMeltFactor.getCurrentValue().set(maxNegativeMeltFactor_);
		notifyParameterChanged(maxNegativeMeltFactor);
		return rv;
	}
	
	private hms.model.ModelParameter getWindFunctionParam() {
		return windFunction;
	}
	
	public synchronized hms.ParameterValue getWindFunction() {
		return new hms.ParameterValue(getWindFunctionParam().getCurrentValue());
	}
	
	public synchronized int setWindFunction(String windFunction_) {
		try 
		{
			if (!windFunction.setValue(windFunction_))
				return 0;
		}
		catch (NumberFormatException ex) {
			return -3;
		}
		notifyParameterChanged(windFunction);
		return 0;
	}
	
	public synchronized int setWindFunction(HecDouble windFunction_) {
		if (FileUtil.isEqual(windFunction.getCurrentValue().getHecDouble(), windFunction_))
			return 0;
		int rv = windFunction.getCurrentValue().set(windFunction_);
		notifyParameterChanged(windFunction);
		return rv;
	}
	
	private hms.model.ModelParameter getAtiDecayFactorParam() {
		return atiDecayFactor;
	}
	
	public synchronized hms.ParameterValue getAtiDecayFactor() {
		return new hms.ParameterValue(getAtiDecayFactorParam().getCurrentValue());
	}
	
	public synchronized int setAtiDecayFactor(String atiDecayFactor_) {
		try 
		{
			if (!atiDecayFactor.setValue(atiDecayFactor_))
				return 0;
		}
		catch (NumberFormatException ex) {
			return -3;
		}
		notifyParameterChanged(atiDecayFactor);
		return 0;
	}
	
	public synchronized int setAtiDecayFactor(HecDouble atiDecayFactor_) {
		if (FileUtil.isEqual(atiDecayFactor.getCurrentValue().getHecDouble(), atiDecayFactor_))
			return 0;
		int rv = atiDecayFactor.getCurrentValue().set(atiDecayFactor_);
		notifyParameterChanged(atiDecayFactor);
		return rv;
	}
	
	/**
	 * Unlike the earlier accessors, synchronization here is on this private getter, while the
	 * public temperature getters below are not synchronized.
	 */
	private synchronized hms.model.ModelParameter getRainThresholdTempParam() {
		return rainThresholdTemp;
	}
	
	/**
	 * Only the call to getRainThresholdTempParam holds the object lock; reading the current value
	 * and building the ParameterValue run outside it.
	 */
	public hms.ParameterValue getRainThresholdTemp() {
		return new hms.ParameterValue(getRainThresholdTempParam().getCurrentValue());
	}
	
	public synchronized int setRainThresholdTemp(String rainThresholdTemp_) {
		try 
		{
			if (!rainThresholdTemp.setValue(rainThresholdTemp_))
				return 0;
		}
		catch (NumberFormatException ex) {
			return -3;
		}
		notifyParameterChanged(rainThresholdTemp);
		return 0;
	}
	
	public synchronized int setRainThresholdTemp(HecDouble rainThresholdTemp_) {
		if (FileUtil.isEqual(rainThresholdTemp.getCurrentValue().getHecDouble(), rainThresholdTemp_))
			return 0;
		int rv = rainThresholdTemp.getCurrentValue().set(rainThresholdTemp_);
		notifyParameterChanged(rainThresholdTemp);
		return rv;
	}
	
	private synchronized hms.model.ModelParameter getSnowThresholdTempParam() {
		return snowThresholdTemp;
	}
	
	public hms.ParameterValue getSnowThresholdTemp() {
		return new hms.ParameterValue(getSnowThresholdTempParam().getCurrentValue());
	}
	
	public synchronized int setSnowThresholdTemp(String snowThresholdTemp_) {
		try 
		{
			if (!snowThresholdTemp.setValue(snowThresholdTemp_))
				return 0;
		}
		catch (NumberFormatException ex) {
			return -3;
		}
		notifyParameterChanged(snowThresholdTemp);
		return 0;
	}
	
	public synchronized int setSnowThresholdTemp(HecDouble snowThresholdTemp_) {
		if (FileUtil.isEqual(snowThresholdTemp.getCurrentValue().getHecDouble(), snowThresholdTemp_))
			return 0;
		int rv = snowThresholdTemp.getCurrentValue().set(snowThresholdTemp_);
		notifyParameterChanged(snowThresholdTemp);
		return rv;
	}
	
	private synchronized hms.model.ModelParameter getBaseTemperatureParam() {
		return baseTemperature;
	}
	
	public hms.ParameterValue getBaseTemperature() {
		return new hms.ParameterValue(getBaseTemperatureParam().getCurrentValue());
	}
	
	public synchronized int setBaseTemperature(String baseTemperature_) {
		try 
		{
			if (!baseTemperature.setValue(baseTemperature_))
				return 0;
		}
		catch (NumberFormatException ex) {
			return -3;
		}
		notifyParameterChanged(baseTemperature);
		return 0;
	}
	
	public synchronized int setBaseTemperature(HecDouble baseTemperature_) {
		if (FileUtil.isEqual(baseTemperature.getCurrentValue().getHecDouble(), baseTemperature_))
			return 0;
		int rv = baseTemperature.getCurrentValue().set(baseTemperature_);
		notifyParameterChanged(baseTemperature);
		return rv;
	}
	
	/**
	 * Applies one precision to all eight parameters; it sends no change notifications.
	 */
	public synchronized void setPrecision(int precision) {
		liquidWaterCapacity.setPrecision(precision);
		meltFactor.setPrecision(precision);
		maxNegativeMeltFactor.setPrecision(precision);
		windFunction.setPrecision(precision);
		atiDecayFactor.setPrecision(precision);
		rainThresholdTemp.setPrecision(precision);
		snowThresholdTemp.setPrecision(precision);
		baseTemperature.setPrecision(precision);
	}
	
	/**
	 * Writes in declaration order, liquid water capacity first and base temperature last, and
	 * always returns 0.
	 */
	public synchronized int writeParameters(PrintWriter out) {
		getLiquidWaterCapacityParam().write(out);
        getMeltFactorParam().write(out);
        getMaxNegativeMeltFactorParam().write(out);
        getWindFunctionParam().write(out);
        getAtiDecayFactorParam().write(out);
        getRainThresholdTempParam().write(out);
        getSnowThresholdTempParam().write(out);
        getBaseTemperatureParam().write(out);
        return 0;
	}
	
	/**
     * Read model parameters from parsed records.
     * 
     * @param records parsed records.
     */
    public void readRecords(List<hms.util.ParsedLine> records) {
        
        // Not synchronized itself; each matched record goes through a synchronized HecDouble
        // setter, so each record takes the lock separately.
        for (hms.util.ParsedLine record : records) {
            
            // Records already marked used are skipped, so each record is applied at most once.
            if (record.used) {
                continue;
            }
            
            switch (HybridSnowParameterType.fromString(record.key)) {
                
                case LIQUID_WATER_CAPACITY:
                    // Parsed text goes to the HecDouble setter, so a value equal to the current
                    // one sends no notification. The setter's return code is dropped here.
                    setLiquidWaterCapacity(hms.model.ModelParameter.parseValue(record.value));
                    record.used = true;
                    break;
                
                case MELT_FACTOR:
                	setMeltFactor(hms.model.ModelParameter.parseValue(record.value));
                	record.used = true;
                	break;
                	
               	case MAX_NEGATIVE_MELT_FACTOR:
               		setMaxNegativeMeltFactor(hms.model.ModelParameter.parseValue(record.value));
               		record.used = true;
               		break;
               		
               	case WIND_FUNCTION:
               		setWindFunction(hms.model.ModelParameter.parseValue(record.value));
               		record.used = true;
               		break;
               		
               	case ATI_DECAY_FACTOR:
               		setAtiDecayFactor(hms.model.ModelParameter.parseValue(record.value));
               		record.used = true;
               		break;
               		
               	case RAIN_THRESHOLD_TEMP:
               		setRainThresholdTemp(hms.model.ModelParameter.parseValue(record.value));
               		record.used = true;
               		break;
               	
               	case SNOW_THRESHOLD_TEMP:
               		setSnowThresholdTemp(hms.model.ModelParameter.parseValue(record.value));
               		record.used = true;
               		break;
               		
               	case BASE_TEMPERATURE:
               		setBaseTemperature(hms.model.ModelParameter.parseValue(record.value));
               		record.used = true;
               		break;
                
                default:
                	break;
            }
            
            // An End key, compared ignoring case, is also marked used. The loop does not stop
            // there and keeps reading later records.
            if (!record.used && record.key.compareToIgnoreCase("End") == 0) {
                record.used = true;
            }
        }
    }
    
 // Internal methods
    private void notifyParameterChanged(hms.model.Parameter<?> parameter) {
    	
    	// The context receives the parameter before any listener is called; a null context is
    	// skipped.
    	if (context != null) {
    		context.applyParameter(parameter);
    	}
    	
    	// Callbacks run on a copy taken under the listeners lock. A callback that adds or removes
    	// a listener does not alter the list being iterated, and the lock is not held during
    	// callbacks.
    	List<HybridSnowListener> copy;
    	synchronized (listeners) {
    		copy = new ArrayList<HybridSnowListener>(listeners);
    	}
    	
    	// One ParameterValue is built per change, and the same object goes to every listener. The
    	// casts require the value to be a ParameterValue and the kind a HybridSnowParameterType.
    	hms.ParameterValue value = new hms.ParameterValue((hms.ParameterValue) parameter.getValue());
    	HybridSnowParameterType type = (HybridSnowParameterType) parameter.getKind();
    	
    	for (HybridSnowListener listener : copy) {
    		
    		// Each listener gets exactly one callback, chosen by the parameter kind.
    		switch (type) {
    		
    		case LIQUID_WATER_CAPACITY:
    			listener.onLiquidWaterCapacityChanged(value);
    			break;
    		
    		case MELT_FACTOR:
    			listener.onMeltFactorChanged(value);
    			break;
    			
    		case MAX_NEGATIVE_MELT_FACTOR:
    			listener.onMaxNegativeMeltFactorChanged(value);
    			break;
    			
    		case WIND_FUNCTION:
    			listener.onWindFunctionChanged(value);
    			break;
    			
    		case ATI_DECAY_FACTOR:
    			listener.onAtiDecayFactorChanged(value);
    			break;
    			
    		case RAIN_THRESHOLD_TEMP:
    			listener.onRainThresholdTempChanged(value);
    			break;
    			
    		case SNOW_THRESHOLD_TEMP:
    			listener.onSnowThresholdTempChanged(value);
    			break;
    			
    		case BASE_TEMPERATURE:
    			listener.onBaseTemperatureChanged(value);
    			break;
    			
    		default:
    			break;
    		}
    	}
    }
    
    /**
     * Returns 1 when the kind is one of the eight HybridSnowParameterType cases, whatever the
     * setter returns. It returns 0 and changes nothing for a kind of another type. For example, a
     * MELT_FACTOR parameter holding the current value still returns 1, though no listener is
     * notified.
     */
    public int setParameterValue(hms.model.Parameter<?> parameter, HecDouble value) {
    	
    	int rv = 0;
    	if (parameter.getKind() instanceof HybridSnowParameterType) {
    		
    		HybridSnowParameterType type = (HybridSnowParameterType) parameter.getKind();
    		switch (type) {
    		
    		case LIQUID_WATER_CAPACITY:
    			setLiquidWaterCapacity(value);
    			rv += 1;
    			break;
    		
    		case MELT_FACTOR:
    			setMeltFactor(value);
    			rv += 1;
    			break;
    			
    		case MAX_NEGATIVE_MELT_FACTOR:
    			setMaxNegativeMeltFactor(value);
    			rv += 1;
    			break;
    			
    		case WIND_FUNCTION:
    			setWindFunction(value);
    			rv += 1;
    			break;
    			
    		case ATI_DECAY_FACTOR:
    			setAtiDecayFactor(value);
    			rv += 1;
    			break;
    			
    		case RAIN_THRESHOLD_TEMP:
    			setRainThresholdTemp(value);
    			rv += 1;
    			break;
    			
    		case SNOW_THRESHOLD_TEMP:
    			setSnowThresholdTemp(value);
    			rv += 1;
    			break;
    			
    		case BASE_TEMPERATURE:
    			setBaseTemperature(value);
    			rv += 1;
    			break;
    			
    		// Reached only by a HybridSnowParameterType constant that has no case above.
    		default:
                throw new IllegalArgumentException("parameter type = " + type);
    		}
    	}
    	return rv;
    }
    
    public hms.ParameterValue getParameterValue(hms.model.Parameter<?> parameter) {
    	
    	// Stays an empty ParameterValue when the parameter kind is not a HybridSnowParameterType.
    	hms.ParameterValue rv = new hms.ParameterValue();
    	if (parameter.getKind() instanceof HybridSnowParameterType) {
    		
    		HybridSnowParameterType type = (HybridSnowParameterType) parameter.getKind();
    		switch (type) {
    		
    		case LIQUID_WATER_CAPACITY:
    			rv = getLiquidWaterCapacity();
    			break;
    		
    		case MELT_FACTOR:
    			rv = getMeltFactor();
    			break;
    			
    		case MAX_NEGATIVE_MELT_FACTOR:
    			rv = getMaxNegativeMeltFactor();
    			break;
    			
    		case WIND_FUNCTION:
    			rv = getWindFunction();
    			break;
    			
    		case ATI_DECAY_FACTOR:
    			rv = getAtiDecayFactor();
    			break;
    			
    		case RAIN_THRESHOLD_TEMP:
    			rv = getRainThresholdTemp();
    			break;
    			
    		case SNOW_THRESHOLD_TEMP:
    			rv = getSnowThresholdTemp();
    			break;
    			
    		case BASE_TEMPERATURE:
    			rv = getBaseTemperature();
    			break;
    			
    		default:
                throw new IllegalArgumentException("parameter type = " + type);
    		}
    	}
    	return rv;
    }
    
    /**
     * Returns the held parameter objects in reverse declaration order, from rain threshold first
     * to liquid water capacity last.
     */
    public List<hms.model.ModelParameter> getParameterModels() {
    	
    	List<hms.model.ModelParameter> rv = new ArrayList<>();
    	rv.add(getRainThresholdTempParam());
    	rv.add(getSnowThresholdTempParam());
    	rv.add(getBaseTemperatureParam());
    	rv.add(getAtiDecayFactorParam());
    	rv.add(getWindFunctionParam());
    	rv.add(getMaxNegativeMeltFactorParam());
    	rv.add(getMeltFactorParam());
    	rv.add(getLiquidWaterCapacityParam());
    	return rv;
    }


    /**
     * Same eight objects in the same order as getParameterModels, typed as Parameter<?>.
     */
    public List<hms.model.Parameter<?>> getAllParameters() {

    	List<hms.model.Parameter<?>> rv = new ArrayList<hms.model.Parameter<?>>();
    	
    	rv.add(getRainThresholdTempParam());
    	rv.add(getSnowThresholdTempParam());
    	rv.add(getBaseTemperatureParam());
    	rv.add(getAtiDecayFactorParam());
    	rv.add(getWindFunctionParam());
    	rv.add(getMaxNegativeMeltFactorParam());
    	rv.add(getMeltFactorParam());
    	rv.add(getLiquidWaterCapacityParam());
    	
    	return rv;
    }
    
    /**
     * Same eight objects in the same order as getParameterModels.
     */
    public List<hms.model.ModelParameter> getParameterModelList() {
    	
    	List<hms.model.ModelParameter> rv = new ArrayList<hms.model.ModelParameter>();
    
    	rv.add(getRainThresholdTempParam());
    	rv.add(getSnowThresholdTempParam());
    	rv.add(getBaseTemperatureParam());
    	rv.add(getAtiDecayFactorParam());
    	rv.add(getWindFunctionParam());
    	rv.add(getMaxNegativeMeltFactorParam());
    	rv.add(getMeltFactorParam());
    	rv.add(getLiquidWaterCapacityParam());
    	
    	return rv;
    }
    
    /* Returns a copy of the registered template whose name matches id. */
    public static hms.model.Parameter<?> createParameter(String id, int precision) {
    	
    	// Scans the registry in registration order. A case-insensitive name match that is a
    	// ModelParameter yields a new ModelParameter built from the template with the given
    	// precision. A match of any other type is passed over.
    	for (hms.model.Parameter<?> p : registry) {
    		if (p.getName().equalsIgnoreCase(id)) {
    			if (p instanceof hms.model.ModelParameter) {
    				return new hms.model.ModelParameter((hms.model.ModelParameter) p, precision);
    			}
    		}
    	}
    	throw new IllegalArgumentException(id + " is not a valid HybridSnowParameter parameter");
    }
	
    
}
