/*
 * Holds the energy-balance snow parameters for one owner, which is either a SnowModel basin or an
 * EnergyBudgetElevationBand, and tells listeners and that owner when values change. Numeric
 * parameters are built per band from the shared static specs or taken from another instance. A
 * choice of albedo method, a choice of decay method and a named decay pattern sit beside them.
 * Values come in from parsed file records through applyRecords, from string or HecDouble setters,
 * or by descriptor through setValueByType, and printParams writes them back in a fixed key order.
 * Setting the pattern name binds a view on the matching registry record, so edits to that record
 * also reach the owner.
 */
package hms.model.basin.snow;

import hec.heclib.util.HecDouble;

import hms.ParameterValue;
import hms.UnitDimension;
import hms.util.ParsedLine;
import hms.model.ChoiceParameter;
import hms.model.ModelParameter;
import hms.model.Parameter;
import hms.model.TextParameter;
import hms.model.data.AnnualPatternData;
import hms.model.data.PairedDataType;
import hms.model.data.PairedData;
import hms.model.data.PairedDataView;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.TimestampTracker;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.logging.Logger;

/**
 * JavaBean like class that contains the parameters for the Energy Balance method
 * of snow modeling.
 */
public class EnergyBudget {

    private static final Logger LOG = Logger.getLogger(EnergyBudget.class.getName());

    /**
     * Shared templates: initParams builds each instance's per-band parameter from these, and the
     * static block gathers the numeric ones into allSpecs for lookup by name.
     */
    private static final ModelParameter rainThresholdTempSpec = 
            new ModelParameter(AlbedoKind.RAIN_THRESHOLD_TEMP, 
                    new ParameterValue(-50.0, 45.0, 2, UnitDimension.TEMPERATURE, "C", "F"));
    private static final ModelParameter snowThresholdTempSpec = 
            new ModelParameter(AlbedoKind.SNOW_THRESHOLD_TEMP, 
                    new ParameterValue(-50.0, 45.0, 2, UnitDimension.TEMPERATURE, "C", "F"));
    private static final ModelParameter newSnowAlbedoSpec = 
            new ModelParameter(AlbedoKind.NEW_SNOW_ALBEDO, 
                    new ParameterValue(0.0, 1.0, 3, UnitDimension.NON_DIMENSIONAL, "", ""));
    private static final ModelParameter minSnowAlbedoSpec = 
            new ModelParameter(AlbedoKind.MIN_SNOW_ALBEDO, 
                    new ParameterValue(0.0, 1.0, 3, UnitDimension.NON_DIMENSIONAL, "", ""));
    private static final ModelParameter albedoRefreshDepthSpec = 
            new ModelParameter(AlbedoKind.ALBEDO_REFRESH_DEPTH, 
            		new ParameterValue(0.01, 10., 3, UnitDimension.LENGTH_SHORT, "MM", "IN"));
    
    /**
     * The choice and text specs are left out of allSpecs, so findParameterCopy and isParameterName
     * never match the albedo method, the decay method or the pattern.
     */
    private static final ChoiceParameter albedoMethodSpec = 
            new ChoiceParameter( AlbedoKind.ALBEDO_METHOD, AlbedoMethod.KONDO_AND_YAMAZAKI);
    private static final ChoiceParameter albedoDecayMethodSpec = 
            new ChoiceParameter( AlbedoKind.ALBEDO_DECAY_COEFFICIENT_METHOD, AlbedoDecayMethod.FIXED_VALUE);
    private final static TextParameter albedoDecayPatternSpec = 
            new TextParameter( AlbedoKind.ALBEDO_DECAY_COEFFICIENT_PATTERN);
    private static final ModelParameter albedoDecayCoefSpec = 
            new ModelParameter(AlbedoKind.ALBEDO_DECAY_COEF, 
                    new ParameterValue(1., 600., 2, UnitDimension.NON_DIMENSIONAL, "HR", "HR"));
    
    private static final ModelParameter effectiveGroundDepthSpec = 
            new ModelParameter(AlbedoKind.EFFECTIVE_GROUND_DEPTH, 
                    new ParameterValue(0.001, 1.0, 3, UnitDimension.LENGTH_MEDIUM, "M", "FT"));
    private static final ModelParameter capillaryRetentionSpec = 
            new ModelParameter(AlbedoKind.CAPILLARY_RETENTION, 
            		new ParameterValue(0.001, 0.25, 3, UnitDimension.NON_DIMENSIONAL, "", ""));
    private static final ModelParameter snowHydraulicConductivitySpec = 
            new ModelParameter(AlbedoKind.SNOW_HYDRAULIC_CONDUCTIVITY, 
                    new ParameterValue(0.0001, 0.1, 4, UnitDimension.LENGTH_MEDIUM, "M/S", "FT/S"));
    private static final ModelParameter snowThermalConductivitySpec = 
            new ModelParameter(AlbedoKind.SNOW_THERMAL_CONDUCTIVITY, 
            		new ParameterValue(100.0, 1100.0, 2, UnitDimension.OTHER_DIMENSION, "J/M/DEG C/HR", "BTU/FT/DEG F/HR"));

	/**
	 * Holds only the ten numeric ModelParameter specs added in the static block below. It is read
	 * by findParameterCopy and isParameterName.
	 */
	private static final List<Parameter<?>> allSpecs = new ArrayList<>();

    /**
     * Guarded by synchronizing on the list itself. The notifiers copy it under that lock and call
     * listeners outside it, so a callback that adds or removes a listener does not disturb the
     * loop.
     */
    private final List<BasinListener> listeners = new ArrayList<>();
    /**
     * Each constructor sets one of basin and reach and leaves the other null. notifyBasin and
     * notifyListenersChanged route change events to whichever one is set.
     */
    private final SnowModel basin;
    private final EnergyBudgetElevationBand reach;
    private ModelParameter rainThresholdTempParam;
    private ModelParameter snowThresholdTempParam;
    private ModelParameter newSnowAlbedoParam;
    private ModelParameter minSnowAlbedoParam;
    private ChoiceParameter albedoMethodParam;
    private ChoiceParameter albedoDecayMethodParam;
	private TextParameter albedoDecayPatternParam;
	/**
	 * View on the registry record named by the decay pattern, or null when no record of that name
	 * was found. It is detached and replaced whenever the pattern name changes.
	 */
	private PairedDataView boundRecord;
    private ModelParameter albedoDecayCoefParam;
    private ModelParameter albedoRefreshDepthParam;
    private ModelParameter snowHydraulicConductivityParam;
    private ModelParameter capillaryRetentionParam;
    private ModelParameter effectiveGroundDepthParam;
    private ModelParameter snowThermalConductivityParam;

	static
	{
		allSpecs.add( rainThresholdTempSpec );
		allSpecs.add( snowThresholdTempSpec );
		allSpecs.add( newSnowAlbedoSpec );
		allSpecs.add( minSnowAlbedoSpec );
		allSpecs.add( albedoRefreshDepthSpec );
		allSpecs.add( albedoDecayCoefSpec );
		allSpecs.add( snowHydraulicConductivitySpec );
		allSpecs.add( capillaryRetentionSpec );
		allSpecs.add( effectiveGroundDepthSpec );
		allSpecs.add( snowThermalConductivitySpec );
	}

    /**
     * Basin-level instance: every numeric parameter is sized to the basin's band count.
     */
    public EnergyBudget(SnowModel basin) {
        this.reach = null;
        this.basin = basin;
        this.initParams(basin.getBandCount());
    }

    public EnergyBudget(EnergyBudgetElevationBand reach) {
        this.basin = null;
        this.reach = reach;
        initParams(reach.getBandCount());
    }
    
	/**
	 * Takes its values from energyBudget through copyParams instead of from the spec defaults.
	 * Listeners and the bound pattern view are not carried over, so boundRecord starts null.
	 */
	public EnergyBudget( EnergyBudget energyBudget, SnowModel snowModel )
	{
		reach = null;
		basin = snowModel;
		copyParams( energyBudget );
	}
	
	public EnergyBudget( EnergyBudget energyBudget, EnergyBudgetElevationBand elevationBand )
	{
		reach = elevationBand;
		basin = null;
		copyParams( energyBudget );
	}
	
	/**
	 * bandCount sizes only the ten numeric parameters. The text and choice parameters are built
	 * from their specs without a band count.
	 */
	private void initParams( int bandCount )
	{
        rainThresholdTempParam = new ModelParameter( rainThresholdTempSpec, bandCount );
        snowThresholdTempParam = new ModelParameter( snowThresholdTempSpec, bandCount );
        newSnowAlbedoParam = new ModelParameter( newSnowAlbedoSpec, bandCount );
        minSnowAlbedoParam = new ModelParameter( minSnowAlbedoSpec, bandCount );
        albedoDecayCoefParam = new ModelParameter( albedoDecayCoefSpec, bandCount );
        albedoRefreshDepthParam = new ModelParameter( albedoRefreshDepthSpec, bandCount );
        snowHydraulicConductivityParam = new ModelParameter( snowHydraulicConductivitySpec, bandCount );
        capillaryRetentionParam = new ModelParameter( capillaryRetentionSpec, bandCount );
        effectiveGroundDepthParam = new ModelParameter( effectiveGroundDepthSpec, bandCount );
        snowThermalConductivityParam = new ModelParameter( snowThermalConductivitySpec, bandCount );
        albedoDecayPatternParam = new TextParameter( albedoDecayPatternSpec);
        albedoDecayMethodParam = new ChoiceParameter( albedoDecayMethodSpec);
        albedoMethodParam = new ChoiceParameter( albedoMethodSpec);
	}

	/*
	 * This method is used to make a deep copy of the parameters
	 */
	private void copyParams( EnergyBudget energyBudget )
	{
		rainThresholdTempParam = new ModelParameter( energyBudget.rainThresholdTempParameter() );
		snowThresholdTempParam = new ModelParameter( energyBudget.snowThresholdTempParameter() );
		newSnowAlbedoParam = new ModelParameter( energyBudget.newSnowAlbedoParameter() );
		minSnowAlbedoParam = new ModelParameter( energyBudget.minSnowAlbedoParameter() );
		albedoDecayCoefParam = new ModelParameter( energyBudget.decayCoefParameter() );
		albedoRefreshDepthParam = new ModelParameter( energyBudget.refreshDepthParameter() );
		snowHydraulicConductivityParam = new ModelParameter( energyBudget.hydraulicConductivityParameter() );
		capillaryRetentionParam = new ModelParameter( energyBudget.capillaryRetentionParameter() );
		effectiveGroundDepthParam = new ModelParameter( energyBudget.groundDepthParameter() );
		snowThermalConductivityParam = new ModelParameter( energyBudget.thermalConductivityParameter() );
		albedoDecayPatternParam = new TextParameter( energyBudget.albedoPatternParameter() );
		albedoDecayMethodParam = new ChoiceParameter( energyBudget.albedoDecayMethodParameter() );
		albedoMethodParam = new ChoiceParameter( energyBudget.albedoMethodParameter() );
	}

    public void addListener( BasinListener listener )
    {
        synchronized( listeners )
        {
            listeners.add( listener );
        }
    }
    
    public void removeListener( BasinListener listener )
    {
        synchronized( listeners )
        {
            listeners.remove( listener );
        }
    }

    
	/**
	 * detach runs on a snapshot, so listener callbacks that change this list do not break the
	 * iteration. The list is emptied afterwards either way.
	 */
	protected void clearListeners()
	{
		if( listeners == null || listeners.isEmpty() ) return;
		synchronized( listeners )
		{
			new ArrayList<BasinListener>( listeners ).forEach( BasinListener::detach );
			listeners.clear();
		}
	}

    /**
     * Skips records that are already marked used and dispatches the rest on AlbedoKind.fromName of
     * the key. Each record it handles is marked used so later consumers pass over it. Unknown keys
     * fall through to default and stay unused. Numeric values are parsed with
     * ModelParameter.parseHecDouble, and the method and pattern keys pass their raw text on.
     */
    public void applyRecords( final List<ParsedLine> records )
    {
        for( ParsedLine p : records )
        {
            if( p.used ) continue;
            switch( AlbedoKind.fromName( p.key ) )
            {
                case RAIN_THRESHOLD_TEMP:
                	setRainThresholdTempValue( ModelParameter.parseHecDouble( p.value ));
                	p.used = true;
                	break;
                	
                case SNOW_THRESHOLD_TEMP:
                	setSnowThresholdTempValue( ModelParameter.parseHecDouble( p.value ));
                	p.used = true;
                	break;
                	
                case NEW_SNOW_ALBEDO:
                	setNewSnowAlbedoValue( ModelParameter.parseHecDouble( p.value ) );
                	p.used = true;
                	break;
                	
                case MIN_SNOW_ALBEDO:
                	setMinSnowAlbedoValue( ModelParameter.parseHecDouble( p.value ));
                	p.used = true;
                	break;
                	
                case ALBEDO_REFRESH_DEPTH:
                	setRefreshDepthValue( ModelParameter.parseHecDouble( p.value ) );
                	p.used = true;
                	break;
                	
                case ALBEDO_METHOD:
                	applyAlbedoMethodString( p.value );
                	p.used = true;
                	break;
                	
                case ALBEDO_DECAY_COEFFICIENT_METHOD :
                	applyAlbedoDecayMethodString( p.value );
                	p.used = true;
                	break;
                	
                case ALBEDO_DECAY_COEFFICIENT_PATTERN :
                	setAlbedoPattern( p.value );
                	p.used = true;
                	break;
                	
                case ALBEDO_DECAY_COEF :
                	setDecayCoefValue( ModelParameter.parseHecDouble( p.value ) );
                	p.used = true;
                	break;
                	
                case SNOW_HYDRAULIC_CONDUCTIVITY:
                	// Unlike the other numeric keys, hydraulic conductivity is applied from the
                	// raw string through applyStringValue. Unparsable text therefore yields -3,
                	// which this loop ignores, and the record is still marked used.
                	setHydraulicConductivity( p.value );
                	p.used = true;
                	break;
                	
                case CAPILLARY_RETENTION:
                	setCapillaryRetentionValue( ModelParameter.parseHecDouble( p.value ) );
                	p.used = true;
                	break;
                	
                case EFFECTIVE_GROUND_DEPTH:
                	setGroundDepthValue( ModelParameter.parseHecDouble( p.value ) );
                	p.used = true;
                	break;
                	
                case SNOW_THERMAL_CONDUCTIVITY:
                	setThermalConductivityValue( ModelParameter.parseHecDouble( p.value ) );
                	p.used = true;
                	break;

                default:
                	break;
            }
            // The "EndSnow" key, in any letter case, is claimed without changing any value.
            if(!p.used)
            	p.used = p.key.equalsIgnoreCase( "EndSnow" );
        }
        // Runs once after every record is applied. A file that gave a decay coefficient, say 50,
        // but left the decay method UNDEFINED is switched to FIXED_VALUE, which fires a
        // decay-method event.
        if( getAlbedoDecayMethod().equals( AlbedoDecayMethod.UNDEFINED ) 
        		&& getDecayCoef().isSet() )
        {
        	setAlbedoDecayMethod( AlbedoDecayMethod.FIXED_VALUE );
        }
    }
    
    /**
     * Output order sets the order of keys in the written file. The blank line follows only when at
     * least one value was written. The pattern is written after that blank line and is not
     * counted. The method returns the count of values written before the blank line.
     */
    public synchronized int printParams( PrintWriter pw )
    {
        int numPrinted = 0;
        
        numPrinted += rainThresholdTempParameter().printValue( pw );
        numPrinted += snowThresholdTempParameter().printValue( pw );
        // The two choice parameters sit in key order between the numeric ones and add to the same
        // count.
        numPrinted += albedoMethodParameter().printValue( pw );
        numPrinted += newSnowAlbedoParameter().printValue( pw );
        numPrinted += minSnowAlbedoParameter().printValue( pw );
        numPrinted += refreshDepthParameter().printValue( pw );
        numPrinted += albedoDecayMethodParameter().printValue( pw );
        numPrinted += decayCoefParameter().printValue( pw );
        numPrinted += hydraulicConductivityParameter().printValue( pw );
        numPrinted += capillaryRetentionParameter().printValue( pw );
        numPrinted += groundDepthParameter().printValue( pw );
        numPrinted += thermalConductivityParameter().printValue( pw );
        if(numPrinted > 0)
        {
        	pw.println();
        }
        albedoPatternParameter().writeTo( pw );
        return numPrinted;
    }


    /**
     * Only the ten numeric parameters take the precision. The choice and text parameters are not
     * touched.
     */
    public void setPrecision( final int precision )
    {
        rainThresholdTempParameter().setPrecision( precision );
        snowThresholdTempParameter().setPrecision( precision );
        newSnowAlbedoParameter().setPrecision( precision );
        minSnowAlbedoParameter().setPrecision( precision );
        refreshDepthParameter().setPrecision( precision );
        decayCoefParameter().setPrecision( precision );
        hydraulicConductivityParameter().setPrecision( precision );
        capillaryRetentionParameter().setPrecision( precision );
        groundDepthParameter().setPrecision( precision );
        thermalConductivityParameter().setPrecision( precision );
    }

	/**
	 * Returns 0 whether or not the value changed, and -3 when updateFromString throws
	 * NumberFormatException, for example on "abc". Listeners and the owner are notified only when
	 * updateFromString reports a change.
	 */
	private int applyStringValue( Parameter<ParameterValue> parameter, String valueString )
	{
		try
		{
			boolean changed = parameter.updateFromString( valueString );
			if(!changed)
			{
				return 0;
			}
		}
		catch( NumberFormatException e )
		{
			return -3;
		}
		notifyParameterChanged( parameter );
		return 0;
	}

	/**
	 * A value counts as unchanged only when both its precision and its value match the stored one.
	 * Setting 0.5 again at a different precision still stores it and fires events. The result is
	 * always 0.
	 */
	private int applyDoubleValue( Parameter<ParameterValue> parameter, HecDouble value )
	{
		if( parameter.getValue().getHecDouble().precision( ) == value.precision( ) &&
				parameter.getValue().getHecDouble().equals( value ) )
		{
			return 0; // no change, no event
		}
		parameter.getValue().set( value );
		int errorCount = 0;
		notifyParameterChanged( parameter );
		return errorCount;
	}
	
	/**
	 * Returns early with no event when method equals the current choice. Otherwise it stores the
	 * new choice, notifies the owner, and then calls visitAlbedoMethod on each listener.
	 */
	public synchronized int setAlbedoMethod( AlbedoMethod method)
	{
		if( albedoMethodParameter().getValue().equals(method) ) 
		{
			return 0;
		}
		final int errorCount = 0;
		albedoMethodParameter().setValue(method);
		notifyAlbedoMethodChanged( method );
		return errorCount;
	}

	/**
	 * Only the text is known here, so the event carries the choice read back through
	 * getAlbedoMethod after updateFromString has parsed it.
	 */
	private synchronized int applyAlbedoMethodString( String value )
	{
		boolean changed = albedoMethodParameter().updateFromString( value );
		if(!changed)
		{
			return 0;
		}
		notifyAlbedoMethodChanged( getAlbedoMethod() );
		return 0;
	}
	
	public synchronized AlbedoMethod getAlbedoMethod()
	{
		return (AlbedoMethod) albedoMethodParameter().getValue();
	}

	private ChoiceParameter albedoMethodParameter()
	{
		return albedoMethodParam;
	}

	private TextParameter albedoPatternParameter()
	{
		return albedoDecayPatternParam;
	}

	/** The name of the albedo decay pattern. */
	public synchronized String getPatternName()
	{
		return getAlbedoPattern();
	}

	public synchronized String getAlbedoPattern()
	{
		return albedoPatternParameter().getText();
	}

	private ChoiceParameter albedoDecayMethodParameter()
	{
		return albedoDecayMethodParam;
	}

	public synchronized AlbedoDecayMethod getAlbedoDecayMethod()
	{
		return (AlbedoDecayMethod) albedoDecayMethodParameter().getValue();
	}

	/**
	 * Same pattern as setAlbedoMethod: an equal choice is a no-op, and a new one notifies the
	 * owner and then calls visitAlbedoDecayMethod on each listener.
	 */
	public synchronized int setAlbedoDecayMethod( AlbedoDecayMethod method )
	{
		if( albedoDecayMethodParameter().getValue().equals(method) ) 
		{
			return 0;
		}
		final int errorCount = 0;
		albedoDecayMethodParameter().setValue(method);
		notifyDecayMethodChanged( method );
		return errorCount;
	}

	private synchronized int applyAlbedoDecayMethodString( String value )
	{
		boolean changed = albedoDecayMethodParameter().updateFromString( value );
		if(!changed)
		{
			return 0;
		}
		notifyDecayMethodChanged( getAlbedoDecayMethod() );
		return 0;
	}

	/**
	 * If setText reports no change, the method exits before touching the binding or firing events.
	 * Otherwise it drops the old view, looks the new name up as a parameter-value pattern, and
	 * binds it only when found. The pattern event fires even when no record exists.
	 */
	public synchronized void setAlbedoPattern( String pattern )
	{
		if(!albedoPatternParameter().setText(pattern))
		{
			return;
		}
		if( boundRecord != null )
		{
			boundRecord.detach();
			boundRecord = null;
		}
		AnnualPatternData record = ProjectDataRegistry.getAnnualPatternData( pattern, PairedDataType.PARAMETER_VALUE_PATTERN );
		if( record != null ) bindRecord( record );
		notifyPatternChanged( getAlbedoPattern() );
	}

	/**
	 * The registry record is cast to TimestampTracker to build the view, so a record that is not
	 * one throws ClassCastException. Any view still bound is detached first.
	 */
	private void bindRecord( PairedData record )
	{
		Optional.ofNullable( boundRecord ).ifPresent( PairedDataView::detach );
		boundRecord = new EnergyBudgetListener( this, (TimestampTracker) record );
	}

	/**
	 * The owner is notified first, and then each listener from a snapshot taken under the list
	 * lock. Numeric parameter events in notifyParameterChanged use the reverse order.
	 */
	private void notifyPatternChanged(String pattern) {
		notifyBasin();
		List<BasinListener> listenersCopy;
		synchronized (listeners) {
			listenersCopy = new ArrayList<>(listeners);
		}
		for (BasinListener listener : listenersCopy) {
			listener.visitName(pattern);
		}
	}

	private void notifyDecayMethodChanged(AlbedoDecayMethod value) {
		notifyBasin();
		List<BasinListener> listenersCopy;
		synchronized (listeners) {
			listenersCopy = new ArrayList<>(listeners);
		}
		for (BasinListener listener : listenersCopy) {
			listener.visitAlbedoDecayMethod(value);
		}
	}

	private void notifyAlbedoMethodChanged(AlbedoMethod method) {
		notifyBasin();
		List<BasinListener> listenersCopy = null;
		synchronized(listeners ) {
			listenersCopy = new ArrayList<>( listeners );
		}
		// Unlike the other notifiers, this one skips null entries in the snapshot.
		listenersCopy.stream()
			.filter( Objects::nonNull )
			.map( BasinListener.class::cast )
			.forEach( listener -> listener.visitAlbedoMethod( method ) );
	}

	/**
	 * Returns the object from getValue() without wrapping it in a new ParameterValue, unlike
	 * getCapillaryRetention and the getters after it.
	 */
	public ParameterValue getNewSnowAlbedo()
	{
		return newSnowAlbedoParameter().getValue();
	}

	/**
	 * Returns -3 for text that cannot be parsed as a number, and 0 otherwise.
	 */
	public int setNewSnowAlbedo( String newSnowAlbedo )
	{
		return applyStringValue( newSnowAlbedoParameter(), newSnowAlbedo );
	}
	
	public int setNewSnowAlbedoValue( HecDouble hecDouble )
	{
		return applyDoubleValue( newSnowAlbedoParameter(), hecDouble );
	}

	private synchronized ModelParameter newSnowAlbedoParameter()
	{
		return newSnowAlbedoParam;
	}

	public ParameterValue getMinSnowAlbedo()
	{
		return minSnowAlbedoParameter().getValue();
	}

	public int setMinSnowAlbedo( String minSnowAlbedo )
	{
		return applyStringValue( minSnowAlbedoParameter(), minSnowAlbedo );
	}

	public int setMinSnowAlbedoValue( HecDouble hecDouble )
	{
		return applyDoubleValue( minSnowAlbedoParameter(), hecDouble );
	}

	private synchronized ModelParameter minSnowAlbedoParameter()
	{
		return minSnowAlbedoParam;
	}

	public ParameterValue getRefreshDepthValue()
	{
		return refreshDepthParameter().getValue();
	}

	public int setRefreshDepth( String refreshDepth )
	{
		return applyStringValue( refreshDepthParameter(), refreshDepth );
	}

	public int setRefreshDepthValue( HecDouble hecDouble )
	{
		return applyDoubleValue( refreshDepthParameter(), hecDouble );
	}

	private synchronized ModelParameter refreshDepthParameter()
	{
		return albedoRefreshDepthParam;
	}

	public ParameterValue getDecayCoef()
	{
		return decayCoefParameter().getValue();
	}

	public int setDecayCoef( String decayCoef )
	{
		return applyStringValue( decayCoefParameter(), decayCoef );
	}

	public int setDecayCoefValue( HecDouble hecDouble )
	{
		return applyDoubleValue( decayCoefParameter(), hecDouble );
	}

	private synchronized ModelParameter decayCoefParameter()
	{
		return albedoDecayCoefParam;
	}

	public ParameterValue getCapillaryRetention()
	{
		return new ParameterValue( capillaryRetentionParameter().getValue() );
	}

	public int setCapillaryRetention( String capillaryRetention )
	{
		return applyStringValue( capillaryRetentionParameter(), capillaryRetention );
	}

	public int setCapillaryRetentionValue( HecDouble hecDouble )
	{
		return applyDoubleValue( capillaryRetentionParameter(), hecDouble );
	}

	private synchronized ModelParameter capillaryRetentionParameter()
	{
		return capillaryRetentionParam;
	}

	public ParameterValue getHydraulicConductivity()
	{
		return new ParameterValue( hydraulicConductivityParameter().getValue() );
	}

	/**
	 * Synchronized on this for the whole update, so listener and owner notifications run while
	 * this instance's lock is held. setThermalConductivity does the same.
	 */
	public synchronized int setHydraulicConductivity(String s)
	{
		return applyStringValue( hydraulicConductivityParameter(), s );
	}
	
	public synchronized int setHydraulicConductivityValue( HecDouble hecDouble )
	{
		return applyDoubleValue( hydraulicConductivityParameter(), hecDouble );
	}

	private synchronized ModelParameter hydraulicConductivityParameter()
	{
		return snowHydraulicConductivityParam;
	}

	public ParameterValue getThermalConductivity()
	{
		return new ParameterValue( thermalConductivityParameter().getValue() );
	}

	public synchronized int setThermalConductivity( String thermConductivity )
	{
		return applyStringValue( thermalConductivityParameter(), thermConductivity );
	}

	public synchronized int setThermalConductivityValue( HecDouble hecDouble )
	{
		return applyDoubleValue( thermalConductivityParameter(), hecDouble );
	}

	private synchronized ModelParameter thermalConductivityParameter()
	{
		return snowThermalConductivityParam;
	}

	public ParameterValue getGroundDepth()
	{
		return new ParameterValue( groundDepthParameter().getValue() );
	}

	public int setGroundDepth( String groundDepth )
	{
		return applyStringValue( groundDepthParameter(), groundDepth );
	}

	public int setGroundDepthValue( HecDouble hecDouble )
	{
		return applyDoubleValue( groundDepthParameter(), hecDouble );
	}

	private synchronized ModelParameter groundDepthParameter()
	{
		return effectiveGroundDepthParam;
	}

	public ParameterValue getRainThresholdTemp()
	{
		return new ParameterValue( rainThresholdTempParameter().getValue() );
	}

	public int setRainThresholdTemp( String rainThresholdTemp )
	{
		return applyStringValue( rainThresholdTempParameter(), rainThresholdTemp );
	}

	public int setRainThresholdTempValue( HecDouble hecDouble )
	{
		return applyDoubleValue( rainThresholdTempParameter(), hecDouble );
	}

	private synchronized ModelParameter rainThresholdTempParameter()
	{
		return rainThresholdTempParam;
	}

	public ParameterValue getSnowThresholdTemp()
	{
		return new ParameterValue( snowThresholdTempParameter().getValue() );
	}

	public int setSnowThresholdTemp( String snowThresholdTemp )
	{
		return applyStringValue( snowThresholdTempParameter(), snowThresholdTemp );
	}

	public int setSnowThresholdTempValue( HecDouble hecDouble )
	{
		return applyDoubleValue( snowThresholdTempParameter(), hecDouble );
	}

	private synchronized ModelParameter snowThresholdTempParameter()
	{
		return snowThresholdTempParam;
	}

    /**
     * basin takes precedence over reach. When both are null, nothing is notified.
     */
    private void notifyBasin()
    {
        if( basin != null )
        {
            basin.notifyChanged();
        }
        else
        if( reach != null )
        {
            reach.notifyChanged();
        }
    }

    /**
     * Called by EnergyBudgetListener when the bound pattern record changes. A basin owner gets
     * notifyListeners, while a band owner gets the same notifyChanged that notifyBasin uses.
     */
    final void notifyListenersChanged()
    {
        if( basin != null )
        {
            basin.notifyListeners();
        }
        else
        if( reach != null )
        {
            reach.notifyChanged();
        }
    }

    /**
     * The listener hook is chosen by the parameter's AlbedoKind; for example, a rain threshold
     * change calls visitState and a snow threshold change calls visitFlux. The descriptor cast
     * requires an AlbedoKind, which the ten numeric parameters passed in by applyStringValue and
     * applyDoubleValue carry. The owner is notified after all listeners.
     */
    private void notifyParameterChanged( Parameter<?> parameter)
    {
        List<BasinListener> listenersCopy;
        synchronized( listeners )
        {
            listenersCopy = new ArrayList<>( listeners );
        }
        // One new ParameterValue is built from the current value and handed to every listener in
        // this round.
        ParameterValue value = new ParameterValue( ( (ParameterValue) parameter.getValueObject() ));
        final AlbedoKind type = (AlbedoKind) parameter.getDescriptor();
        for( BasinListener listener : listenersCopy )
        {
            switch( type )
            {
                case RAIN_THRESHOLD_TEMP :
                	listener.visitState( value );
                	break;
                	
                case SNOW_THRESHOLD_TEMP :
                	listener.visitFlux( value );
                	break;
                	
                case NEW_SNOW_ALBEDO :
                	listener.visitStorage( value );
                	break;
                	
                case MIN_SNOW_ALBEDO :
                	listener.visitDepth( value );
                	break;
                	
                case ALBEDO_REFRESH_DEPTH :
                	listener.visitRate( value );
                	break;
                	
				case ALBEDO_DECAY_COEF :
				listener.visitLoss( value );
				break;
				
				case SNOW_HYDRAULIC_CONDUCTIVITY:
					listener.visitOutflow( value );
					break;
					
                case CAPILLARY_RETENTION :
                	listener.visitInflow( value );
                	break;
                	
                case EFFECTIVE_GROUND_DEPTH :
                	listener.visitBalance( value );
                	break;
                	
                case SNOW_THERMAL_CONDUCTIVITY :
                	listener.visitGain( value );
                	break;

                // Kinds without a case, such as the method and pattern kinds, reach no listener
                // here, but the owner is still notified below.
                default:
                	break;
            }
        }
        notifyBasin();
    }

	/**
	 * Returns 1 when the descriptor is one of the ten numeric kinds, even if the value did not
	 * change, and 0 when the descriptor is not an AlbedoKind at all. An AlbedoKind for a method or
	 * the pattern throws IllegalArgumentException.
	 */
	public int setValueByType( final Parameter<?> modelParameter, final HecDouble hecDouble )
	{
		int numberSet = 0;
		Object parameterType = modelParameter.getDescriptor();
		if( parameterType instanceof AlbedoKind )
		{
			final AlbedoKind type = (AlbedoKind)parameterType;
			switch( type )
			{
                case RAIN_THRESHOLD_TEMP :
                	setRainThresholdTempValue( hecDouble );
                	++numberSet;
                	break;
                	
                case SNOW_THRESHOLD_TEMP :
                	setSnowThresholdTempValue( hecDouble );
                	++numberSet;
                	break;
                	
                case NEW_SNOW_ALBEDO :
                	setNewSnowAlbedoValue( hecDouble );
                	++numberSet;
                	break;
                	
                case MIN_SNOW_ALBEDO :
                	setMinSnowAlbedoValue( hecDouble );
                	++numberSet;
                	break;
                	
                case ALBEDO_REFRESH_DEPTH :
                	setRefreshDepthValue( hecDouble );
                	++numberSet;
                	break;
                	
                case ALBEDO_DECAY_COEF :
                	setDecayCoefValue( hecDouble );
                	++numberSet;
                	break;
                	
                case SNOW_HYDRAULIC_CONDUCTIVITY:
                	setHydraulicConductivityValue( hecDouble );
                	++numberSet;
                	break;
                	
                case CAPILLARY_RETENTION :
                	setCapillaryRetentionValue( hecDouble );
                	++numberSet;
                	break;
                	
                case EFFECTIVE_GROUND_DEPTH :
                	setGroundDepthValue( hecDouble );
                	++numberSet;
                	break;
                	
                case SNOW_THERMAL_CONDUCTIVITY :
                	setThermalConductivityValue( hecDouble );
                	++numberSet;
                	break;
                	
			default:
				throw new IllegalArgumentException( "parameter type = " + type );
			}
		}
		return numberSet;
	}

	/**
	 * Uses the same dispatch as setValueByType. A descriptor that is not an AlbedoKind returns the
	 * empty ParameterValue built above instead of throwing.
	 */
	public ParameterValue getParameterValue(Parameter<?> parameter) {
		ParameterValue value = new ParameterValue();
		Object parameterType = parameter.getDescriptor();
		if (parameterType instanceof AlbedoKind) {
			final AlbedoKind type = (AlbedoKind) parameterType;
			switch (type) {
			case RAIN_THRESHOLD_TEMP:
				value = getRainThresholdTemp();
				break;

			case SNOW_THRESHOLD_TEMP:
				value = getSnowThresholdTemp();
				break;

			case NEW_SNOW_ALBEDO:
				value = getNewSnowAlbedo();
				break;

			case MIN_SNOW_ALBEDO:
				value = getMinSnowAlbedo();
				break;

			case ALBEDO_REFRESH_DEPTH:
				value = getRefreshDepthValue();
				break;

			case ALBEDO_DECAY_COEF:
				value = getDecayCoef();
				break;

			case SNOW_HYDRAULIC_CONDUCTIVITY:
				value = getHydraulicConductivity();
				break;

			case CAPILLARY_RETENTION:
				value = getCapillaryRetention();
				break;

			case EFFECTIVE_GROUND_DEPTH:
				value = getGroundDepth();
				break;

			case SNOW_THERMAL_CONDUCTIVITY:
				value = getThermalConductivity();
				break;

			default:
				throw new IllegalArgumentException("parameter type = " + type);
			}
		}
		return value;
	}
	
	/**
	 * Builds a new list on each call with the ten numeric parameters in a fixed order. The method
	 * choices and the pattern are not included.
	 */
	public List<ModelParameter> budgetParameterList()
	{
		final List<ModelParameter> result = new ArrayList<>();
		result.add( rainThresholdTempParameter() );
		result.add( snowThresholdTempParameter() );
		result.add( newSnowAlbedoParameter() );
		result.add( minSnowAlbedoParameter() );
		result.add( refreshDepthParameter() );
		result.add(decayCoefParameter() );
		result.add( hydraulicConductivityParameter() );
		result.add( capillaryRetentionParameter() );
		result.add( groundDepthParameter() );
		result.add( thermalConductivityParameter() );
		return result;
	}

	/**
	 * Holds the same ten parameters in the same order, typed for callers that work with generic
	 * Parameter objects.
	 */
	public List<Parameter<?>> parameterList()
	{
		final List<Parameter<?>> result = new ArrayList<>();
		result.add( rainThresholdTempParameter() );
		result.add( snowThresholdTempParameter() );
		result.add( newSnowAlbedoParameter() );
		result.add( minSnowAlbedoParameter() );
		result.add( refreshDepthParameter() );
		result.add(decayCoefParameter() );
		result.add( hydraulicConductivityParameter() );
		result.add( capillaryRetentionParameter() );
		result.add( groundDepthParameter() );
		result.add( thermalConductivityParameter() );
		return result;
	}

	public List<ModelParameter> parameterListCopy()
	{
		final List<ModelParameter> result = new ArrayList<>();
		result.add( rainThresholdTempParameter() );
		result.add( snowThresholdTempParameter() );
		result.add( newSnowAlbedoParameter() );
		result.add( minSnowAlbedoParameter() );
		result.add( refreshDepthParameter() );
		result.add( decayCoefParameter() );
		result.add( hydraulicConductivityParameter() );
		result.add( capillaryRetentionParameter() );
		result.add( groundDepthParameter() );
		result.add( thermalConductivityParameter() );
		return result;
	}

	/**
	 * Matches parameterName against the ten numeric specs without regard to letter case. It
	 * returns a new ModelParameter built from the matching spec with the given size, and throws
	 * when nothing matches.
	 */
	public static Parameter<?> findParameterCopy(String parameterName, int size) {
		for (Parameter<?> parameter : allSpecs) {
			if (parameter.getTypeName().equalsIgnoreCase(parameterName) && parameter instanceof ModelParameter) {
				return new ModelParameter((ModelParameter) parameter, size);
			}
		}
		throw new IllegalArgumentException(parameterName + " is not a valid EnergyBudgetParameter parameter");
	}
	
	/**
	 * When a view is bound, its record is returned whatever createIfNeeded is. Without a view, the
	 * registry is searched by the current pattern name only when createIfNeeded is true, and the
	 * result is not bound. The result may be null.
	 */
	AnnualPatternData getRecordForRead( boolean createIfNeeded )
	{
		AnnualPatternData result = null;
    	if( boundRecord != null )
    	{
    		result = (AnnualPatternData)boundRecord.getPairedData();
    	}
    	else
    	if( createIfNeeded )
    	{
    		result = ProjectDataRegistry.getAnnualPatternData( getAlbedoPattern(), PairedDataType.PARAMETER_VALUE_PATTERN );
    	}
		return result;
	}

	/**
	 * Uses the same case-insensitive match over allSpecs as findParameterCopy. Because allSpecs
	 * holds only ModelParameter specs, it returns true exactly when findParameterCopy would not
	 * throw.
	 */
	public static boolean isParameterName(String parameterName) {
		for (Parameter<?> parameter : allSpecs) {
			if (parameter.getTypeName().equalsIgnoreCase(parameterName)) {
				return true;
			}
		}
		return false;
	}


}
