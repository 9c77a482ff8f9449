/*
 * Holds one owner's temperature index snow parameters: numeric values with units, three method
 * choices, and names of paired tables and annual patterns that are bound through
 * ProjectDataRegistry to ParameterFunction objects. Static prototypes define each parameter, and
 * every instance builds its own working objects in initialize or copyFrom. Setters return early
 * when nothing changes; otherwise they report to the owner (a BandedSnowBase or an
 * AlternateModelOwner) and to registered ParameterListener objects. loadParameters feeds parsed
 * key/value lines through those setters, infers undefined methods and converts ground melt
 * patterns, while write emits values first and table names after them. Public methods lock the
 * instance, and the listener list has its own lock.
 */
package hms.model.basin.snow;

import hec.heclib.util.HecDouble;
import hec.heclib.util.HecDoubleArray;
import hec.heclib.util.HecTimeArray;

import hms.ParameterValue;
import hms.UnitDimension;
import hms.model.ChoiceParameter;
import hms.model.ModelParameter;
import hms.model.Parameter;
import hms.model.TextParameter;
import hms.model.data.AnnualPatternData;
import hms.model.data.DataObserver;
import hms.model.data.ParameterValuePairedData;
import hms.model.data.PairedDataType;
import hms.model.data.ProjectDataRegistry;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public class TemperatureIndexParameters {

    /**
     * Prototype definitions shared by every instance. The code here only builds new objects from
     * them (in initialize, and in findParameter for the numeric ones) and lists them in
     * allParameters, so a change to a definition here reaches every later instance.
     */
    private static final ModelParameter baseTemperatureParam 
			= new ModelParameter(
				ParameterName.BASE_TEMPERATURE,
				new ParameterValue(-6.5, 7.5, 4, UnitDimension.TEMPERATURE, "C", "F"));
	
	private static final ModelParameter pxTemperatureParam
			= new ModelParameter(
				ParameterName.PX_TEMPERATURE,
				new ParameterValue(-6.5, 7.5, 4, UnitDimension.TEMPERATURE, "C", "F"));
	
	private static final ModelParameter dryMeltPrecipLimitParam
			= new ModelParameter(
					ParameterName.DRY_MELT_PRECIP_LIMIT, 
					new ParameterValue(0.0, 6000.0, 4, UnitDimension.LENGTH_SHORT, "MM/DAY", "IN/DAY"));
					
	private static final ModelParameter wetMeltRateParam
			= new ModelParameter(
					ParameterName.WET_MELT_RATE, 
					new ParameterValue(0.0, 100.0, 4, UnitDimension.OTHER_DIMENSION, "MM/DEG C-DAY", "IN/DEG F-DAY"));
	/**
	 * Holds a pattern name rather than a number. Like every prototype it is listed in
	 * allParameters, so isParameterName accepts its name while findParameter rejects it.
	 */
	private static final TextParameter wetMeltPatternTable 
    = new TextParameter(ParameterName.WET_MELT_PATTERN);
					
	private static final ModelParameter ccAtiSnowLimitParam
			= new ModelParameter(
					ParameterName.CC_ATI_SNOW_LIMIT, 
					new ParameterValue(0.0, 6000.0, 4, UnitDimension.LENGTH_SHORT, "MM/DAY", "IN/DAY"));

	private static final ModelParameter ccAtiDecayFactorParam
			= new ModelParameter(
					ParameterName.CC_ATI_DECAY_FACTOR, 
					new ParameterValue(0.0, 0.99999, 4, UnitDimension.NON_DIMENSIONAL, "", ""));
	private static final ModelParameter mrAtiDecayFactorParam
			= new ModelParameter(
					ParameterName.MR_ATI_DECAY_FACTOR, 
					new ParameterValue(0.0, 1.0, 4, UnitDimension.NON_DIMENSIONAL, "", ""));

	private static final ModelParameter treeLineElevParam
			= new ModelParameter(
					ParameterName.TREE_LINE_ELEV, 
					new ParameterValue(0.0, 10000.0, 2, UnitDimension.LENGTH_MEDIUM, "M", "FT"));

	private static final ModelParameter interceptionCapacityParam
			= new ModelParameter(
					ParameterName.INTERCEPTION_CAPACITY, 
					new ParameterValue(0.0, 200.0, 4, UnitDimension.LENGTH_SHORT, "MM", "IN"));

	private static final ModelParameter liquidWaterCapacityParam
			= new ModelParameter(
					ParameterName.LIQUID_WATER_CAPACITY, 
					new ParameterValue(0.0, 100.0, 2, UnitDimension.NON_DIMENSIONAL, "%", "%"));

	private static final ModelParameter dryMeltRateParam
			= new ModelParameter(
					ParameterName.DRY_MELT_RATE, 
					new ParameterValue(0.0, 10.0, 4, UnitDimension.OTHER_DIMENSION, "MM/DegC-DAY", "IN/DegF-DAY"));

	private static final ModelParameter groundMeltRateParam
			= new ModelParameter(
					ParameterName.GROUND_MELT_RATE, 
					new ParameterValue(-100.0, 100.0, 4, UnitDimension.LENGTH_SHORT, "MM/DAY", "IN/DAY"));

	/**
	 * Default choices: wet melt and dry melt rate start as UNDEFINED, which loadParameters
	 * replaces when it finds a valid wet melt rate or an ATI melt-rate table name. Ground melt
	 * starts as FIXED_VALUE, so getGroundMeltMethodCode reports 2 and the ground melt rate appears
	 * in the parameter lists until the method changes.
	 */
	private static final ChoiceParameter wetMeltMethodParam
			= new ChoiceParameter(ParameterName.WET_MELT_METHOD,
					WetMeltMethod.UNDEFINED);

	private static final ChoiceParameter dryMeltRateMethodParam
			= new ChoiceParameter(ParameterName.DRY_MELT_RATE_METHOD,
					SnowMethodType.UNDEFINED);

	private static final ChoiceParameter groundMeltMethodParam
			= new ChoiceParameter(ParameterName.GROUND_MELT_METHOD,
					GroundMeltMethod.FIXED_VALUE);

	/**
	 * Text prototypes carry only a name string. Each pairs with an instance text field of the same
	 * role, and most of those pair in turn with a ParameterFunction that holds the data found
	 * under that name.
	 */
	private static final TextParameter evaporationPatternTable 
			= new TextParameter(ParameterName.EVAPORATION_PATTERN);

	private static final TextParameter groundMeltPatternTable 
			= new TextParameter(ParameterName.GROUND_MELT_PATTERN);

	private static final TextParameter interceptionCapacityPatternTable 
			= new TextParameter(ParameterName.INTERCEPTION_CAPACITY_PATTERN);

	private static final TextParameter dryMeltRatePatternTable 
			= new TextParameter(ParameterName.DRY_MELT_RATE_PATTERN);

	private static final TextParameter elevationEvaporationTable
			= new TextParameter(ParameterName.ELEVATION_EVAPORATION_TABLE);
	private static final TextParameter mrAtiColdRateTable = new TextParameter(ParameterName.MR_ATI_COLD_RATE_TABLE);
	private static final TextParameter mrAtiMeltRateTable = new TextParameter(ParameterName.MR_ATI_MELT_RATE_TABLE);
	private static final TextParameter precipEvaporationTable  = new TextParameter(ParameterName.PRECIP_EVAPORATION_TABLE);
	private static final TextParameter temperatureEvaporationTable = new TextParameter(ParameterName.TEMPERATURE_EVAPORATION_TABLE);

	/**
	 * Lookup table for findParameter and isParameterName. It holds all 25 prototypes of every kind
	 * (numeric, choice and text) and is filled once in the static block below. Matching is by
	 * name, ignoring case, and the first match wins.
	 */
	private static final List<Parameter<?>> allParameters;

	static {
		allParameters = new ArrayList<>();
		
		allParameters.add(baseTemperatureParam);
		allParameters.add(pxTemperatureParam);
		allParameters.add(dryMeltPrecipLimitParam);
		allParameters.add(wetMeltRateParam);
		allParameters.add(wetMeltPatternTable);
		allParameters.add(ccAtiSnowLimitParam);
		allParameters.add(ccAtiDecayFactorParam);
		allParameters.add(mrAtiDecayFactorParam);
		allParameters.add(liquidWaterCapacityParam);
		allParameters.add(treeLineElevParam);
		allParameters.add(interceptionCapacityParam);
		allParameters.add(groundMeltRateParam);
		allParameters.add(dryMeltRateParam);
		allParameters.add(wetMeltMethodParam);
		allParameters.add(dryMeltRateMethodParam);
		allParameters.add(groundMeltMethodParam);
		allParameters.add(evaporationPatternTable);
		allParameters.add(groundMeltPatternTable);
		allParameters.add(interceptionCapacityPatternTable);
		allParameters.add(dryMeltRatePatternTable);
		allParameters.add(elevationEvaporationTable);
		allParameters.add(mrAtiColdRateTable);
		allParameters.add(mrAtiMeltRateTable);
		allParameters.add(precipEvaporationTable);
		allParameters.add(temperatureEvaporationTable);
	}
	/**
	 * Per-instance working objects, built by initialize or copyFrom. Private getters hand out
	 * these live objects, while the public getters wrap only their values.
	 */
	private ChoiceParameter wetMeltMethod;
	private ChoiceParameter groundMeltMethod;
	private ChoiceParameter dryMeltRateMethod;
	private ModelParameter baseTemperature;
	
	private ModelParameter pxTemperature;
	private ModelParameter dryMeltPrecipLimit;
	private ModelParameter dryMeltRate;
	private ModelParameter ccAtiSnowLimit;
	private ModelParameter wetMeltRate;
	
	private ModelParameter treeLineElev;
	private ModelParameter ccAtiDecayFactor;
	private ModelParameter mrAtiDecayFactor;
	private ModelParameter interceptionCapacity;
	private ModelParameter liquidWaterCapacity;
	private ModelParameter groundMeltRate;
	/**
	 * Each text field stores a table or pattern name, and the function field beside it binds that
	 * name to registry data. A function stays null when the name is empty or the registry has no
	 * entry of the matching type.
	 */
	private TextParameter elevationEvaporationText;
	private ParameterFunction elevationEvaporationFunction;
	private TextParameter mrAtiMeltRateText;
	private ParameterFunction mrAtiMeltRateFunction;
	private TextParameter mrAtiColdRateText;
	private ParameterFunction mrAtiColdRateFunction;
	private TextParameter precipEvaporationText;
	private ParameterFunction precipEvaporationFunction;
	private TextParameter temperatureEvaporationText;
	private ParameterFunction temperatureEvaporationFunction;
	private TextParameter groundMeltPatternText;
	private ParameterFunction groundMeltPatternFunction;
	private TextParameter interceptionCapacityPatternText;
	private ParameterFunction interceptionCapacityFunction;
	private TextParameter evaporationPatternText;
	private ParameterFunction dryMeltRateFunction;
	private TextParameter dryMeltRatePatternText;
	private ParameterFunction dryMeltRatePatternFunction;
	private TextParameter wetMeltPatternText;
	private ParameterFunction wetMeltPatternFunction;
	/**
	 * Guarded by its own monitor. Every notifier copies it under that lock and calls listeners on
	 * the copy, so a listener may add or remove listeners during a callback without disturbing the
	 * loop.
	 */
	private final List<ParameterListener> listeners;
	
	/**
	 * Only one owner field is set, chosen by the constructor used. applyParameter and the fire
	 * methods check modelOwner first and fall back to alternateOwner; with neither set they notify
	 * listeners only.
	 */
	private BandedSnowBase modelOwner;
    private AlternateModelOwner alternateOwner;
	
    {
		// Runs before every constructor body, so all four constructors start with an empty
		// listener list and a copy never inherits the source's listeners.
		listeners = new ArrayList<>();
	}
    
    /**
     * Fresh defaults. The owner's display unit system is passed to initialize as the value named
     * timeStep, which picks the tree line default and is given to each numeric parameter.
     */
    public TemperatureIndexParameters(BandedSnowBase owner) {
    	modelOwner = owner;
    	initialize(modelOwner.getDisplayUnitSystem());
	}
    
    /**
     * Same as the BandedSnowBase form, except that the unit system comes from the alternate
     * owner's basin.
     */
    public TemperatureIndexParameters(AlternateModelOwner owner) {
    	alternateOwner = owner;
    	initialize(alternateOwner.getBasin().getDisplayUnitSystem());
	}
    
    /**
     * Copy for a new owner. Values, choices and names come from source, and registry bindings are
     * rebuilt against this instance.
     */
    public TemperatureIndexParameters(TemperatureIndexParameters source, BandedSnowBase owner) {
    	modelOwner = owner;
    	copyFrom(source);
	}
    
    /**
     * Same as the form above, but for an AlternateModelOwner.
     */
    public TemperatureIndexParameters(TemperatureIndexParameters source, AlternateModelOwner owner) {
    	alternateOwner = owner;
    	copyFrom(source);
	}
    
    private void initialize(int timeStep) {
    	// Each numeric parameter is a new ModelParameter built from its static prototype, then
    	// given the passed time step.
    	baseTemperature = new ModelParameter(baseTemperatureParam);
		baseTemperature.setTimeStep(timeStep);
		
		pxTemperature = new ModelParameter(pxTemperatureParam);
		pxTemperature.setTimeStep(timeStep);
		
		dryMeltPrecipLimit = new ModelParameter(dryMeltPrecipLimitParam);
		dryMeltPrecipLimit.setTimeStep(timeStep);

		dryMeltRate = new ModelParameter(dryMeltRateParam);
		dryMeltRate.setTimeStep(timeStep);

		ccAtiSnowLimit = new ModelParameter(ccAtiSnowLimitParam);
		ccAtiSnowLimit.setTimeStep(timeStep);

		wetMeltRate = new ModelParameter(wetMeltRateParam);
		wetMeltRate.setTimeStep(timeStep);

		treeLineElev = new ModelParameter(treeLineElevParam);
		treeLineElev.setTimeStep(timeStep);
		// The tree line default depends on the passed code: 1 stores "10000", 2 stores "3048", and
		// any other code keeps whatever the new object took from the prototype.
		if (timeStep == 1) {
			treeLineElev.updateFromString("10000");
		} else if (timeStep == 2) {
			treeLineElev.updateFromString("3048");
		}

		ccAtiDecayFactor = new ModelParameter(ccAtiDecayFactorParam);
		ccAtiDecayFactor.setTimeStep(timeStep);
		
		mrAtiDecayFactor = new ModelParameter(mrAtiDecayFactorParam);
		mrAtiDecayFactor.setTimeStep(timeStep);
		
		interceptionCapacity = new ModelParameter(interceptionCapacityParam);
		interceptionCapacity.setTimeStep(timeStep);
		// Interception capacity is set to "0.0" for every code. The other numeric values keep what
		// they took from their prototypes.
		interceptionCapacity.updateFromString("0.0");

		liquidWaterCapacity = new ModelParameter(liquidWaterCapacityParam);
		liquidWaterCapacity.setTimeStep(timeStep);

		groundMeltRate = new ModelParameter(groundMeltRateParam);
		groundMeltRate.setTimeStep(timeStep);

		// Choice parameters take no time step, here or in setTimeStep.
		groundMeltMethod = new ChoiceParameter(groundMeltMethodParam);

		dryMeltRateMethod = new ChoiceParameter(dryMeltRateMethodParam);

		wetMeltMethod = new ChoiceParameter(wetMeltMethodParam);

		// Text objects start from the prototypes, and the bindings below start null. Bindings are
		// created only later, when a setter or copyFrom resolves a non-empty name.
		elevationEvaporationText = new TextParameter(elevationEvaporationTable);
		mrAtiColdRateText = new TextParameter(mrAtiColdRateTable);
		mrAtiMeltRateText = new TextParameter(mrAtiMeltRateTable);
		precipEvaporationText = new TextParameter(precipEvaporationTable);
		temperatureEvaporationText = new TextParameter(temperatureEvaporationTable);
		groundMeltPatternText = new TextParameter(groundMeltPatternTable);
		interceptionCapacityPatternText = new TextParameter(interceptionCapacityPatternTable);
		evaporationPatternText = new TextParameter(evaporationPatternTable);
		dryMeltRatePatternText = new TextParameter(dryMeltRatePatternTable);
		wetMeltPatternText = new TextParameter(wetMeltPatternTable);
		elevationEvaporationFunction = null;
		mrAtiColdRateFunction = null;
		mrAtiMeltRateFunction = null;
		precipEvaporationFunction = null;
		temperatureEvaporationFunction = null;
		dryMeltRateFunction = null;
		interceptionCapacityFunction = null;
		dryMeltRatePatternFunction = null;
		groundMeltPatternFunction = null;
    }
    
	/**
	 * Wraps each of the source's parameter objects in a new object of the same kind. Bindings are
	 * reset and then rebuilt, so this instance never shares a ParameterFunction with the source.
	 */
	private void copyFrom(TemperatureIndexParameters source) {
		baseTemperature = new ModelParameter(source.getBaseTemperatureParam());
		
		pxTemperature = new ModelParameter(source.getPxTemperatureParam());
		
		dryMeltPrecipLimit = new ModelParameter(source.getDryMeltPrecipLimitParam());
		
		ccAtiSnowLimit = new ModelParameter(source.getCcAtiSnowLimitParam());

		wetMeltRate = new ModelParameter(source.getWetMeltRateParam());

		treeLineElev = new ModelParameter(source.getTreeLineElevParam());

		dryMeltRate = new ModelParameter(source.getDryMeltRateParam());
		mrAtiDecayFactor = new ModelParameter(source.getMrAtiDecayFactorParam());

		interceptionCapacity = new ModelParameter(source.getInterceptionCapacityParam());

		liquidWaterCapacity = new ModelParameter(source.getLiquidWaterCapacityParam());

		groundMeltRate = new ModelParameter(source.getGroundMeltRateParam());

		ccAtiDecayFactor = new ModelParameter(source.getCcAtiDecayFactorParam());

		wetMeltMethod = new ChoiceParameter(source.getWetMeltMethodParam());

		dryMeltRateMethod = new ChoiceParameter(source.getDryMeltRateMethodParam());

		groundMeltMethod = new ChoiceParameter(source.getGroundMeltMethodParam());

		elevationEvaporationText = new TextParameter(source.getElevationEvaporationTable());
		mrAtiColdRateText = new TextParameter(source.getMrAtiColdRateTable());
		mrAtiMeltRateText = new TextParameter(source.getMrAtiMeltRateTable());
		precipEvaporationText = new TextParameter(source.getPrecipEvaporationTable());
		temperatureEvaporationText = new TextParameter(source.getTemperatureEvaporationTable());
		groundMeltPatternText = new TextParameter(source.getGroundMeltPatternTable());
		interceptionCapacityPatternText = new TextParameter(source.getInterceptionCapacityPatternTable());
		evaporationPatternText = new TextParameter(source.getEvaporationPatternTable());
		dryMeltRatePatternText = new TextParameter(source.getDryMeltRatePatternTable());
		wetMeltPatternText = new TextParameter(source.getWetMeltPatternTable());
		elevationEvaporationFunction = null;
		mrAtiColdRateFunction = null;
		mrAtiMeltRateFunction = null;
		precipEvaporationFunction = null;
		temperatureEvaporationFunction = null;
		dryMeltRateFunction = null;
		interceptionCapacityFunction = null;
		dryMeltRatePatternFunction = null;
		groundMeltPatternFunction = null;
		
		
		// A binding is rebuilt only when this instance's name, already taken from source, is
		// non-empty. The source is asked with allowLookup set, so a source that has no binding
		// still yields the registry entry for the same name and type. Each new ParameterFunction
		// is tied to this instance.
		String s = getElevationEvaporationTableName();
		if (s != null && s.length() > 0) {
			DataObserver data = source.getElevationEvaporationFunction(true);
			if (data != null) {
				elevationEvaporationFunction = new ParameterFunction(this, data);
			}
		}
		s = getMrAtiColdRateName();
		if (s != null && s.length() > 0) {
			DataObserver data =  source.getAtiColdRateFunction(true);
			if (data != null) {
				mrAtiColdRateFunction = new ParameterFunction(this, data);
			}
		}
		s = getMrAtiMeltRateName();
		if (s != null && s.length() > 0) {
			DataObserver data = source.getAtiMeltRateFunction(true);
			if (data != null) {
				mrAtiMeltRateFunction = new ParameterFunction(this, data);
			}
		}
		s = getPrecipEvaporationName();
		if (s != null && s.length() > 0) {
			DataObserver data = source.getPrecipEvaporationFunction(true);
			if (data != null) {
				precipEvaporationFunction = new ParameterFunction(this, data);
			}
		}
		s = getTemperatureEvaporationName();
		if (s != null && s.length() > 0) {
			DataObserver data = source.getTemperatureEvaporationFunction(true);
			if (data != null) {
				temperatureEvaporationFunction = new ParameterFunction(this, data);
			}
		}
		// Patterns follow the same steps but come back as AnnualPatternData of the parameter value
		// pattern type.
		s = getGroundMeltPatternName();
		if (s != null && s.length() > 0) {
			AnnualPatternData pattern = source.getGroundMeltPatternFunction(true);
			if (pattern != null) {
				groundMeltPatternFunction = new ParameterFunction(this, pattern);
			}
		}
		s = getDryMeltRatePatternName();
		if (s != null && s.length() > 0) {
			AnnualPatternData pattern = source.getDryMeltRatePatternFunction(true);
			if (pattern != null) {
				dryMeltRatePatternFunction = new ParameterFunction(this, pattern);
			}
		}
		s = getWetMeltPattern();
		if (s != null && s.length() > 0) {
			AnnualPatternData pattern = source.getWetMeltPatternFunction(true);
			if (pattern != null) {
				wetMeltPatternFunction = new ParameterFunction(this, pattern);
			}
		}
	}
    
	/**
	 * A null binding throws NullPointerException, and that exception is the no-binding signal.
	 * With allowLookup the registry is searched by the current name and the ATI_MELTRATE type;
	 * otherwise null is returned. A NullPointerException raised inside getData takes the same
	 * path.
	 */
	DataObserver getAtiMeltRateFunction(boolean allowLookup) {
		DataObserver data = null;
		try {
			data = (DataObserver) mrAtiMeltRateFunction.getData();
		} catch(NullPointerException e) {
			if (allowLookup) {
				data = 
					ProjectDataRegistry.findPairedData(getMrAtiMeltRateName(), PairedDataType.ATI_MELTRATE);
			}
		}
		return data;
	}
	
	/**
	 * Same scheme for the cold-rate binding, searching under the ATI_COLDRATE type.
	 */
	DataObserver getAtiColdRateFunction(boolean allowLookup) {
		DataObserver data = null;
		try {
			data = (DataObserver)mrAtiColdRateFunction.getData();
		} catch(NullPointerException e) {
			if (allowLookup) {
				data = 
					ProjectDataRegistry.findPairedData(getMrAtiColdRateName(), PairedDataType.ATI_COLDRATE);
			}
		}
		return data;
	}
	
	/**
	 * Pattern variant. A missing binding falls back to findAnnualPattern with the wet melt pattern
	 * name and the parameter value pattern type, and the cast expects the binding's data to be
	 * AnnualPatternData.
	 */
	AnnualPatternData getWetMeltPatternFunction(boolean allowLookup) {
		AnnualPatternData pattern = null;
		try {
			pattern = (AnnualPatternData)wetMeltPatternFunction.getData();
		} catch (NullPointerException e) {
			if (allowLookup) {
                pattern = ProjectDataRegistry.findAnnualPattern(getWetMeltPattern(), PairedDataType.PARAMETER_VALUE_PATTERN);
			}
		}
		return pattern;
	}
	
	/**
	 * Same scheme for the dry melt rate pattern name.
	 */
	AnnualPatternData getDryMeltRatePatternFunction(boolean allowLookup) {
		AnnualPatternData pattern = null;
		try {
			pattern = (AnnualPatternData)dryMeltRatePatternFunction.getData();
		} catch (NullPointerException e) {
			if (allowLookup) {
                pattern = ProjectDataRegistry.findAnnualPattern(getDryMeltRatePatternName(), PairedDataType.PARAMETER_VALUE_PATTERN);
			}
		}
		return pattern;
	}
	
	/**
	 * Same scheme for the ground melt pattern name. It finds only parameter value patterns, which
	 * is why resolveGroundMeltPattern converts older ground melt pattern entries.
	 */
	AnnualPatternData getGroundMeltPatternFunction (boolean allowLookup) {
		AnnualPatternData pattern = null;
		try {
			pattern = (AnnualPatternData) groundMeltPatternFunction.getData();
		} catch (NullPointerException e) {
			if (allowLookup) {
                pattern = ProjectDataRegistry.findAnnualPattern(getGroundMeltPatternName(), PairedDataType.PARAMETER_VALUE_PATTERN);
			}
		}
		return pattern;
	}
	
	/**
	 * Same scheme as the ATI lookups, under the ELEVATION_EVAPORATION type.
	 */
	DataObserver getElevationEvaporationFunction(boolean allowLookup) {
		DataObserver data = null;
		try {
			data = (DataObserver)elevationEvaporationFunction.getData();
		} catch(NullPointerException e) {
			if (allowLookup) {
				data = 
					ProjectDataRegistry.findPairedData(getElevationEvaporationTableName(), PairedDataType.ELEVATION_EVAPORATION);
			}
		}
		return data;
	}
	
	/**
	 * Same scheme, under the PRECIP_EVAPORATION type.
	 */
	DataObserver getPrecipEvaporationFunction(boolean allowLookup) {
		DataObserver data = null;
		try {
			data = (DataObserver)precipEvaporationFunction.getData();
		} catch(NullPointerException e) {
			if (allowLookup) {
				data = 
					ProjectDataRegistry.findPairedData(
							getPrecipEvaporationName(), 
							PairedDataType.PRECIP_EVAPORATION);
			}
		}
		return data;
	}
	
	/**
	 * Same scheme, under the TEMPERATURE_EVAPORATION type.
	 */
	DataObserver getTemperatureEvaporationFunction(boolean allowLookup) {
		DataObserver data = null;
		try {
			data = (DataObserver)temperatureEvaporationFunction.getData();
		} catch(NullPointerException e) {
			if (allowLookup) {
				data = 
					ProjectDataRegistry.findPairedData(
							getTemperatureEvaporationName(), 
							PairedDataType.TEMPERATURE_EVAPORATION);
			}
		}
		return data;
	}
	
	
	/**
	 * A listener added twice is stored twice and is then called twice per event. removeListener
	 * drops one occurrence per call.
	 */
	public void addListener(ParameterListener listener) {
		synchronized(listeners) {
			listeners.add(listener);
		}
	}
	
	public void removeListener(ParameterListener listener) {
		synchronized(listeners) {
			listeners.remove(listener);
		}
	}
	
	/**
	 * Closes every binding and nulls it, so later getters called with allowLookup fall back to the
	 * registry. Listeners are closed afterwards.
	 */
	protected synchronized void close() {
		if (elevationEvaporationFunction != null) {
			elevationEvaporationFunction.close();
			elevationEvaporationFunction = null;
		}
		if (groundMeltPatternFunction != null) {
			groundMeltPatternFunction.close();
			groundMeltPatternFunction = null;
		}
		if (interceptionCapacityFunction != null) {
			interceptionCapacityFunction.close();
			interceptionCapacityFunction = null;
		}
		if (mrAtiColdRateFunction != null) {
			mrAtiColdRateFunction.close();
			mrAtiColdRateFunction = null;
		}
		if (mrAtiMeltRateFunction != null) {
			mrAtiMeltRateFunction.close();
			mrAtiMeltRateFunction = null;
		}
		if (dryMeltRateFunction != null) {
			dryMeltRateFunction.close();
			dryMeltRateFunction = null;
		}
		if (precipEvaporationFunction != null) {
			precipEvaporationFunction.close();
			precipEvaporationFunction = null;
		}
		if (temperatureEvaporationFunction != null) {
			temperatureEvaporationFunction.close();
			temperatureEvaporationFunction = null;
		}
		if (dryMeltRatePatternFunction != null) {
			dryMeltRatePatternFunction.close();
			dryMeltRatePatternFunction = null;
		}
		if (wetMeltPatternFunction != null) {
			wetMeltPatternFunction.close();
			wetMeltPatternFunction = null;
		}
		// isEmpty is read before the lock is taken. Listeners are closed from a copy, so a
		// listener that removes itself during close does not disturb the loop, and the list is
		// cleared afterwards either way.
		if (!listeners.isEmpty()) {
			synchronized(listeners) {
				List<ParameterListener> list = new ArrayList<>(listeners);
				for (ParameterListener listener : list) {
					listener.close();
				}
				listeners.clear();
			}
		}
	}
	
	/**
	 * Private getters return the live working object. The public ones return a new ParameterValue
	 * built from its value, so callers do not receive the parameter object itself.
	 */
	private ModelParameter getBaseTemperatureParam() {
		return baseTemperature;
	}
	
	public synchronized ParameterValue getBaseTemperature() {
		return new ParameterValue(getBaseTemperatureParam().getValue());
	}
	
	private ModelParameter getCcAtiDecayFactorParam() {
		return ccAtiDecayFactor;
	}

	public synchronized ParameterValue getCcAtiDecayFactor() {
		return new ParameterValue(getCcAtiDecayFactorParam().getValue());
	}

	private ModelParameter getCcAtiSnowLimitParam() {
		return ccAtiSnowLimit;
	}
	public synchronized ParameterValue getCcAtiSnowLimit() {
		return new ParameterValue(getCcAtiSnowLimitParam().getValue());
	}

	private ModelParameter getDryMeltPrecipLimitParam() {
		return dryMeltPrecipLimit;
	}
	
	public synchronized ParameterValue getDryMeltPrecipLimit() {
		return new ParameterValue(getDryMeltPrecipLimitParam().getValue());
	}

	private ChoiceParameter getDryMeltRateMethodParam() {
		return dryMeltRateMethod;
	}

	public synchronized SnowMethodType getDryMeltRateMethod() {
		return (SnowMethodType)getDryMeltRateMethodParam().getValue();
	}

	private ModelParameter getDryMeltRateParam() {
		return dryMeltRate;
	}

	public synchronized ParameterValue getDryMeltRate() {
		return new ParameterValue(getDryMeltRateParam().getValue());
	}

	private ChoiceParameter getGroundMeltMethodParam() {
		return groundMeltMethod;
	     }
	/**
	 * Maps the ground melt choice to an integer: ANNUAL_PATTERN gives 1, FIXED_VALUE gives 2, and
	 * UNDEFINED or any other choice gives 0. setGroundMeltMethodCode uses the same mapping in
	 * reverse, and the parameter lists test for 2.
	 */
	public synchronized int getGroundMeltMethodCode() {
		int i = 0;
		switch ((GroundMeltMethod)getGroundMeltMethodParam().getValue()) {
		case ANNUAL_PATTERN:
			i = 1;
			break;
		case FIXED_VALUE:
			i = 2;
			break;
		default:
			break;
		}
		return i;
	}

	private ModelParameter getGroundMeltRateParam() {
		return groundMeltRate;
	}

	public synchronized ParameterValue getGroundMeltRate() {
		return new ParameterValue(getGroundMeltRateParam().getValue());
	}

	private ModelParameter getInterceptionCapacityParam() {
		return interceptionCapacity;
	}

	public synchronized ParameterValue getInterceptionCapacity() {
		return new ParameterValue(getInterceptionCapacityParam().getValue());
	}

	private ModelParameter getMrAtiDecayFactorParam() {
		return mrAtiDecayFactor;
	}
	public synchronized ParameterValue getMrAtiDecayFactor() {
		return new ParameterValue(getMrAtiDecayFactorParam().getValue());
	}
	private ModelParameter getLiquidWaterCapacityParam() {
		return liquidWaterCapacity;
	}

	public synchronized ParameterValue getLiquidWaterCapacity() {
		return new ParameterValue(getLiquidWaterCapacityParam().getValue());
	}

	private ModelParameter getWetMeltRateParam() {
		return wetMeltRate;
	}

	public synchronized ParameterValue getWetMeltRate() {
		return new ParameterValue(getWetMeltRateParam().getValue());
	}

	private ChoiceParameter getWetMeltMethodParam() {
		return wetMeltMethod;
	}

	public synchronized WetMeltMethod getWetMeltMethod() {
		return (WetMeltMethod)getWetMeltMethodParam().getValue();
	}

	private TextParameter getWetMeltPatternTable() {
		return wetMeltPatternText;
	}

	/**
	 * Alias of getWetMeltPattern; both read the same text parameter.
	 */
	public synchronized String getWetMeltPatternName() {
		return getWetMeltPattern();
	}

	/**
	 * Alias of getDryMeltRatePatternName.
	 */
	public synchronized String getDryMeltPatternName() {
		return getDryMeltRatePatternName();
	}

	public synchronized String getWetMeltPattern() {
		return getWetMeltPatternTable().getText();
	}

	private ModelParameter getPxTemperatureParam() {
		return pxTemperature;
	}
	public synchronized ParameterValue getPxTemperature() {
		return new ParameterValue(getPxTemperatureParam().getValue());
	}

	private ModelParameter getTreeLineElevParam() {
		return treeLineElev;
	}
	
	public synchronized ParameterValue getTreeLineElev() {
		return new ParameterValue(getTreeLineElevParam().getValue());
	}

	private TextParameter getElevationEvaporationTable() {
		return elevationEvaporationText;
	}
	
	public synchronized String getElevationEvaporationTableName() {
		return getElevationEvaporationTable().getText();
	}

	private TextParameter getGroundMeltPatternTable() {
		return groundMeltPatternText;
	}
	
	public synchronized String getGroundMeltPatternName() {
		return getGroundMeltPatternTable().getText();
	}

	private TextParameter getInterceptionCapacityPatternTable() {
		return interceptionCapacityPatternText;
	}
	
	public synchronized String getInterceptionCapacityPatternName() {
		return getInterceptionCapacityPatternTable().getText();
	}

	private TextParameter getEvaporationPatternTable() {
		return evaporationPatternText;
	}

	private TextParameter getDryMeltRatePatternTable() {
		return dryMeltRatePatternText;
	}
	
	public synchronized String getDryMeltRatePatternName() {
		return getDryMeltRatePatternTable().getText();
	}

	private TextParameter getMrAtiColdRateTable() {
		return mrAtiColdRateText;
	}
	public synchronized String getMrAtiColdRateName() {
		return getMrAtiColdRateTable().getText();
	}

	private TextParameter getMrAtiMeltRateTable() {
		return mrAtiMeltRateText;
	}
	
	public synchronized String getMrAtiMeltRateName() {
		return getMrAtiMeltRateTable().getText();
	}

	private TextParameter getPrecipEvaporationTable() {
		return precipEvaporationText;
	}
	
	public synchronized String getPrecipEvaporationName() {
		return getPrecipEvaporationTable().getText();
	}

	private TextParameter getTemperatureEvaporationTable() {
		return temperatureEvaporationText;
	}
	
	public synchronized String getTemperatureEvaporationName() {
		return getTemperatureEvaporationTable().getText();
	}

	/**
	 * Each numeric value has two setters: the String form goes through applyStringValue and the
	 * HecDouble form through applyDoubleValue. Both return 0 when nothing changed or the value was
	 * applied, and otherwise an error code.
	 */
	public synchronized int setBaseTemperature(String value) {
		return applyStringValue(baseTemperature, value);
	}
	
	public synchronized int setBaseTemperature(HecDouble baseTemp) {
		return applyDoubleValue(baseTemperature, baseTemp);
	}
	
	public synchronized int setCcAtiDecayFactor(String value) {
		return applyStringValue(ccAtiDecayFactor, value);
	}
	
	public synchronized int setCcAtiDecayFactor(HecDouble ccAtiDecayFactor) {
		return applyDoubleValue(this.ccAtiDecayFactor, ccAtiDecayFactor);
	}

	public synchronized int setCcAtiSnowLimit(String value) {
		return applyStringValue(ccAtiSnowLimit, value);
	}
	
	public synchronized int setCcAtiSnowLimit(HecDouble ccAtiSnowLimit) {
		return applyDoubleValue(this.ccAtiSnowLimit, ccAtiSnowLimit);
	}

	public synchronized int setDryMeltPrecipLimit(String value) {
		return applyStringValue(dryMeltPrecipLimit, value);
	}
	
	public synchronized int setDryMeltPrecipLimit(HecDouble dryMeltPrecipLimit) {
		return applyDoubleValue(this.dryMeltPrecipLimit, dryMeltPrecipLimit);
	}

	/**
	 * An equal value returns 0 with no notification. Otherwise the choice is stored and listeners
	 * are told after fireBeforeChange. The return value is always 0.
	 */
	public synchronized int setDryMeltRateMethod(SnowMethodType value) {
		if (getDryMeltRateMethodParam().getValue().equals(value)) {
			return 0;
		}
		int i = 0;
		getDryMeltRateMethodParam().setValue(value);
		// Passes the stored choice, read back after setValue.
		notifyDryMeltRateMethodChanged(getDryMeltRateMethod());
		return i;
	}

	/**
	 * updateFromString reports whether the stored choice changed, and only a change notifies. Both
	 * outcomes return 0.
	 */
	public synchronized int setDryMeltRateMethod(String value) {
		boolean flag = getDryMeltRateMethodParam().updateFromString(value);
		if (!flag) {
			return 0;
		}
		notifyDryMeltRateMethodChanged(getDryMeltRateMethod());
		return 0;
	}

	public synchronized int setDryMeltRate(String value) {
		return applyStringValue(getDryMeltRateParam(), value);
	}
	
	public synchronized int setDryMeltRate(HecDouble dryMeltRate) {
		return applyDoubleValue(getDryMeltRateParam(), dryMeltRate);
	}
	
	/**
	 * Example: with the method FIXED_VALUE (code 2), a call with 1 stores ANNUAL_PATTERN and
	 * notifies, and a call with 2 returns 0 at once. A call with 5 returns -1 without changing
	 * anything, since no current code can equal 5.
	 */
	public synchronized int setGroundMeltMethodCode(int i) {
		if (getGroundMeltMethodCode() == i) {
			return 0;
		}
		int j = 0;
		switch (i) {
		case 0:
			j = setGroundMeltMethod(GroundMeltMethod.UNDEFINED);
			break;
		case 1:
			j = setGroundMeltMethod(GroundMeltMethod.ANNUAL_PATTERN);
			break;
		case 2:
			j = setGroundMeltMethod(GroundMeltMethod.FIXED_VALUE);
			break;
		default:
			return -1;
		}
		return j;
	}

	/**
	 * Same rules as the dry melt rate method setter, except that listeners receive the argument
	 * itself.
	 */
	public synchronized int setWetMeltMethod(WetMeltMethod value) {
		if (getWetMeltMethodParam().getValue().equals(value)) {
			return 0;
		}
		int i = 0;
		getWetMeltMethodParam().setValue(value);
		notifyWetMeltMethodChanged(value);
		return i;
	}

	/**
	 * Same string handling as setDryMeltRateMethod(String).
	 */
	public synchronized int setWetMeltMethod(String value) {
		boolean flag = getWetMeltMethodParam().updateFromString(value);
		if (!flag) {
			return 0;
		}
		notifyWetMeltMethodChanged(getWetMeltMethod());
		return 0;
	}

	/**
	 * Same rules as the other choice setters, but listeners receive the numeric code from
	 * getGroundMeltMethodCode rather than the enum.
	 */
	public synchronized int setGroundMeltMethod(GroundMeltMethod value) {
		if (groundMeltMethod.getValue().equals(value)) {
			return 0;
		}
		int i = 0;
		groundMeltMethod.setValue(value);
		notifyGroundMeltMethodChanged();
		return i;
	}

	public synchronized int setGroundMeltMethod(String value) {
		boolean flag = groundMeltMethod.updateFromString(value);
		if (!flag) {
			return 0;
		}
		notifyGroundMeltMethodChanged();
		return 0;
	}

	public synchronized int setGroundMeltRate(String value) {
		return applyStringValue(groundMeltRate, value);
	}
	
	public synchronized int setGroundMeltRate(HecDouble groundMeltRate) {
		return applyDoubleValue(this.groundMeltRate, groundMeltRate);
	}

	public synchronized int setInterceptionCapacity(String value) {
		return applyStringValue(interceptionCapacity, value);
	}
	
	public synchronized int setInterceptionCapacity(HecDouble interceptionCapacity) {
		return applyDoubleValue(this.interceptionCapacity, interceptionCapacity);
	}

	public synchronized int setLiquidWaterCapacity(String value) {
		return applyStringValue(liquidWaterCapacity, value);
	}
	
	public synchronized int setLiquidWaterCapacity(HecDouble liquidWaterCapacity) {
		return applyDoubleValue(this.liquidWaterCapacity, liquidWaterCapacity);
	}

	public synchronized int setMrAtiDecayFactor(String value) {
		return applyStringValue(mrAtiDecayFactor, value);
	}
	
	public synchronized int setMrAtiDecayFactor(HecDouble mrAtiDecayFactor) {
		return applyDoubleValue(this.mrAtiDecayFactor, mrAtiDecayFactor);
	}

	public synchronized int setWetMeltRate(String value) {
		return applyStringValue(wetMeltRate, value);
	}
	
	public synchronized int setWetMeltRate(HecDouble wetMeltRate) {
		return applyDoubleValue(this.wetMeltRate, wetMeltRate);
	}

	public synchronized int setPxTemperature(String value) {
		return applyStringValue(pxTemperature, value);
	}
	
	public synchronized int setPxTemperature(HecDouble pxTemperature) {
		return applyDoubleValue(this.pxTemperature, pxTemperature);
	}

	public synchronized int setTreeLineElev(String value) {
		return applyStringValue(treeLineElev, value);
	}
	
	public synchronized int setTreeLineElev(HecDouble treeLineElev) {
		return applyDoubleValue(this.treeLineElev, treeLineElev);
	}
	
	/**
	 * Stores the new name and then replaces the binding. When setText returns false, nothing else
	 * happens.
	 */
	public synchronized void setElevationEvaporationTable(String t) {
		boolean flag = elevationEvaporationText.setText(t);
		if (!flag) {
			return;
		}
		
		// The old binding is closed before the lookup. A name the registry does not know therefore
		// leaves the binding null, while the name is still kept and listeners are still notified.
		if (elevationEvaporationFunction != null) {
			elevationEvaporationFunction.close();
			elevationEvaporationFunction = null;
		}
		
		DataObserver data = ProjectDataRegistry.findPairedData(t, PairedDataType.ELEVATION_EVAPORATION);
		if (data != null) {
			elevationEvaporationFunction = new ParameterFunction(this, data);
		}
		notifyElevationEvaporationChanged();
	}

	/**
	 * Same steps as setElevationEvaporationTable, but the lookup is for an annual pattern of the
	 * parameter value pattern type.
	 */
	public synchronized void setGroundMeltPattern(String t) {
		boolean flag = groundMeltPatternText.setText(t);
		if (!flag) {
			return;
		}
		
		if (groundMeltPatternFunction != null) {
			groundMeltPatternFunction.close();
			groundMeltPatternFunction = null;
		}
		
		AnnualPatternData pattern = ProjectDataRegistry.findAnnualPattern(t, PairedDataType.PARAMETER_VALUE_PATTERN);
		if (pattern != null) {
			groundMeltPatternFunction = new ParameterFunction(this, pattern);
		}
		notifyGroundMeltPatternChanged();
	}

	/**
	 * Same steps; listeners receive the stored pattern name.
	 */
	public synchronized void setDryMeltRatePattern(String t) {
		boolean flag = dryMeltRatePatternText.setText(t);
		if (!flag) {
			return;
		}
		
		if (dryMeltRatePatternFunction != null) {
			dryMeltRatePatternFunction.close();
			dryMeltRatePatternFunction = null;
		}
		
		AnnualPatternData pattern = ProjectDataRegistry.findAnnualPattern(t, PairedDataType.PARAMETER_VALUE_PATTERN);
		if (pattern != null) {
			dryMeltRatePatternFunction = new ParameterFunction(this, pattern);
		}
		notifyDryMeltRatePatternChanged(getDryMeltRatePatternName());
	}


	/**
	 * Same steps; listeners receive the stored name from getWetMeltPattern.
	 */
	public synchronized void setWetMeltPattern(String t) {
		boolean flag = wetMeltPatternText.setText(t);
		if (!flag) {
			return;
		}
		
		if (wetMeltPatternFunction != null) {
			wetMeltPatternFunction.close();
			wetMeltPatternFunction = null;
		}
		
		AnnualPatternData pattern = 
            ProjectDataRegistry.findAnnualPattern(t, PairedDataType.PARAMETER_VALUE_PATTERN);
		if (pattern != null) {
			wetMeltPatternFunction = new ParameterFunction(this, pattern);
		}
		notifyWetMeltPatternChanged(getWetMeltPattern());
	}

	/**
	 * Same steps as setElevationEvaporationTable, under the ATI_COLDRATE type.
	 */
	public synchronized void setMrAtiColdRateTable(String t) {
		boolean flag = mrAtiColdRateText.setText(t);
		if (!flag) {
			return;
		}
		if (mrAtiColdRateFunction != null) {
			mrAtiColdRateFunction.close();
			mrAtiColdRateFunction = null;
		}
		
		DataObserver data = 
			ProjectDataRegistry.findPairedData(t, PairedDataType.ATI_COLDRATE);
		if (data != null) {
			mrAtiColdRateFunction = new ParameterFunction(this, data);
		}
		notifyMrAtiColdRateChanged();
	}

	/**
	 * Same steps, under the ATI_MELTRATE type.
	 */
	public synchronized void setMrAtiMeltRateTable(String t) {
		boolean flag = mrAtiMeltRateText.setText(t);
		if (!flag) {
			return;
		}
		if (mrAtiMeltRateFunction != null) {
			mrAtiMeltRateFunction.close();
			mrAtiMeltRateFunction = null;
		}
		
		DataObserver data = 
			ProjectDataRegistry.findPairedData(t, PairedDataType.ATI_MELTRATE);
		if (data != null) {
			mrAtiMeltRateFunction = new ParameterFunction(this, data);
		}
		notifyMrAtiMeltRateChanged();
	}

	/**
	 * Same steps, under the PRECIP_EVAPORATION type.
	 */
	public synchronized void setPrecipEvaporationTable(String t) {
		boolean flag = precipEvaporationText.setText(t);
		if (!flag) {
			return;
		}
		if (precipEvaporationFunction != null) {
			precipEvaporationFunction.close();
			precipEvaporationFunction = null;
		}
		
		DataObserver data = 
			ProjectDataRegistry.findPairedData(t, PairedDataType.PRECIP_EVAPORATION);
		if (data != null) {
			precipEvaporationFunction = new ParameterFunction(this, data);
		}
		notifyPrecipEvaporationChanged();
	}

	/**
	 * Same steps, under the TEMPERATURE_EVAPORATION type.
	 */
	public synchronized void setTemperatureEvaporationTable(String t) {
		boolean flag = temperatureEvaporationText.setText(t);
		if (!flag) {
			return;
		}
		if (temperatureEvaporationFunction != null) {
			temperatureEvaporationFunction.close();
			temperatureEvaporationFunction = null;
		}
		
		DataObserver data = 
			ProjectDataRegistry.findPairedData(t, PairedDataType.TEMPERATURE_EVAPORATION);
		if (data != null) {
			temperatureEvaporationFunction = new ParameterFunction(this, data);
		}
		notifyTemperatureEvaporationChanged();
	}
	
	/* -- private support methods for updating parameters -- */
	private int applyStringValue(Parameter<ParameterValue> p, String s) {
		// Returns 0 both when updateFromString reports no change, with no notification, and when
		// the new value is stored, after owner and listeners are notified. A NumberFormatException
		// from parsing returns -3 before any notification.
		try {
			if (!p.updateFromString(s)) {
				return 0;
			}
		} catch (NumberFormatException e) {
			return -3;
		}
		applyParameter(p);
		return 0;
	}
	
	private int applyDoubleValue(Parameter<ParameterValue> p, HecDouble hec) {
		// The update is skipped only when both precision and value match. Example: a stored 2.5 at
		// one precision and an incoming 2.5 at another precision still count as a change and
		// trigger notification.
		HecDouble hold = p.getValue().getHecDouble();
		if (hold.precision() == hec.precision() && hold.equals(hec)) {
			return 0;
		}
		// Notification follows even when setValue returns a nonzero code; that code is what the
		// caller receives.
		int err = p.getValue().setValue(hec);
		applyParameter(p);
		return err;
	}
	
	/**
	 * Only the twelve numeric parameters take the time step; choice and text parameters have none.
	 */
	public synchronized void setTimeStep(int timeStep) {
		baseTemperature.setTimeStep(timeStep);
		pxTemperature.setTimeStep(timeStep);
		dryMeltPrecipLimit.setTimeStep(timeStep);
		wetMeltRate.setTimeStep(timeStep);
		ccAtiSnowLimit.setTimeStep(timeStep);
		dryMeltRate.setTimeStep(timeStep);
		ccAtiDecayFactor.setTimeStep(timeStep);
		treeLineElev.setTimeStep(timeStep);
		interceptionCapacity.setTimeStep(timeStep);
		liquidWaterCapacity.setTimeStep(timeStep);
		groundMeltRate.setTimeStep(timeStep);
		mrAtiDecayFactor.setTimeStep(timeStep);
	}
	
	/**
	 * Writes the fifteen value and choice entries in a fixed order, summing what each printValue
	 * returns, and then the ten name entries. The blank line between the groups appears only when
	 * the first group wrote something. The method returns 0 however many entries were written.
	 */
	public synchronized int write(PrintWriter writer) {
		int count = 0;
		count += baseTemperature.printValue(writer); 
		count += pxTemperature.printValue(writer);
		count += dryMeltPrecipLimit.printValue(writer);
		count += ccAtiSnowLimit.printValue(writer);
		count += ccAtiDecayFactor.printValue(writer);
		count += mrAtiDecayFactor.printValue(writer);

		count += treeLineElev.printValue(writer); 
		count += interceptionCapacity.printValue(writer);
		count += liquidWaterCapacity.printValue(writer);
		count += groundMeltMethod.printValue(writer);
		count += groundMeltRate.printValue(writer);
		count += dryMeltRateMethod.printValue(writer);
		count += dryMeltRate.printValue(writer);
		count += wetMeltMethod.printValue(writer);
		count += wetMeltRate.printValue(writer);
		
		if (count > 0) {
			writer.println();
		}
		groundMeltPatternText.writeTo(writer);
		interceptionCapacityPatternText.writeTo(writer);
		evaporationPatternText.writeTo(writer);
		dryMeltRatePatternText.writeTo(writer);
		wetMeltPatternText.writeTo(writer);
		
		elevationEvaporationText.writeTo(writer);
		mrAtiColdRateText.writeTo(writer);
		mrAtiMeltRateText.writeTo(writer);
		precipEvaporationText.writeTo(writer);
		temperatureEvaporationText.writeTo(writer);
		
		return 0;
	}

	/**
	 * Applies the parsed key/value lines that are not yet marked as used.
	 * 
	 * @param list_lines
	 */
	public void loadParameters(List<ParsedLine> list_lines) {
		// Lines already used by another reader are skipped, and each line handled here is marked
		// used, which other readers of the same list can see. Numeric keys go through
		// ModelParameter.parseValue and the HecDouble setters, whose return codes are ignored.
		// Choice and name keys pass the raw string.
		for (ParsedLine line : list_lines) {
			if (line.used) {
				continue;
			}
			
			// Keys that reach no handled case fall to default and are tried against the extra
			// names below.
			switch (ParameterName.fromString(line.key)) {
			case BASE_TEMPERATURE:
				setBaseTemperature(ModelParameter.parseValue(line.value));
				line.used = true;
				break;
			case CC_ATI_DECAY_FACTOR:
				setCcAtiDecayFactor(ModelParameter.parseValue(line.value));
				line.used = true;					
				break;
			case CC_ATI_SNOW_LIMIT:
				setCcAtiSnowLimit(ModelParameter.parseValue(line.value));
				line.used = true;
				break;
			case DRY_MELT_PRECIP_LIMIT:
				setDryMeltPrecipLimit(ModelParameter.parseValue(line.value));
				line.used = true;
				break;
			case DRY_MELT_RATE:
				setDryMeltRate(ModelParameter.parseValue(line.value));
				line.used = true;
				break;
			case DRY_MELT_RATE_METHOD:
				setDryMeltRateMethod(line.value);
				line.used = true;
				break;
			case DRY_MELT_RATE_PATTERN:
				setDryMeltRatePattern(line.value);
				line.used = true;
				break;
			case GROUND_MELT_METHOD:
				setGroundMeltMethod(line.value);
				line.used = true;
				break;
			case GROUND_MELT_RATE:
				setGroundMeltRate(ModelParameter.parseValue(line.value));
				line.used = true;
				break;
			case INTERCEPTION_CAPACITY:
				setInterceptionCapacity(ModelParameter.parseValue(line.value));
				line.used = true;
				break;
			case LIQUID_WATER_CAPACITY:
				setLiquidWaterCapacity(ModelParameter.parseValue(line.value));
				line.used = true;
				break;
			case MR_ATI_DECAY_FACTOR:
				setMrAtiDecayFactor(ModelParameter.parseValue(line.value));
				line.used = true;
				break;
			case PX_TEMPERATURE:
				setPxTemperature(ModelParameter.parseValue(line.value));
				line.used = true;
				break;
			case WET_MELT_RATE:
				setWetMeltRate(ModelParameter.parseValue(line.value));
				line.used = true;
				break;
			case WET_MELT_METHOD:
				setWetMeltMethod(line.value);
				line.used = true;
				break;
			case WET_MELT_PATTERN:
				setWetMeltPattern(line.value);
				line.used = true;
				break;
			case TREE_LINE_ELEV:
				setTreeLineElev(ModelParameter.parseValue(line.value));
				line.used = true;
				break;
			// These three keys are consumed without storing their values, so a written evaporation
			// or interception capacity pattern name is not applied when the lines are read back.
			case EVAPORATION_PATTERN:
				// value is ignored
				line.used = true;
 				break;
			case GROUND_MELT_PATTERN:
				setGroundMeltPattern(line.value);
				line.used = true;
				break;
			case INTERCEPTION_CAPACITY_PATTERN:
				// value is ignored
				line.used = true;
				break;
			case PERCENT_MELT_RATE_PATTERN:
				// value is ignored
				line.used = true;
				break;
			case ELEVATION_EVAPORATION_TABLE:
				setElevationEvaporationTable(line.value);
				line.used = true;
				break;
			case MR_ATI_COLD_RATE_TABLE:
				setMrAtiColdRateTable(line.value);
				line.used = true;
				break;
			case MR_ATI_MELT_RATE_TABLE:
				setMrAtiMeltRateTable(line.value);
				line.used = true;
				break;
			case PRECIP_EVAPORATION_TABLE:
				setPrecipEvaporationTable(line.value);
				line.used = true;
				break;
			case TEMPERATURE_EVAPORATION_TABLE:
				setTemperatureEvaporationTable(line.value);
				line.used = true;
				break;
			default:
				break;
			}
			// Keys the switch did not handle are compared, ignoring case, with three more names.
			// GroundMelt sets the ground melt rate. EndSnow and End mark the line used and stop
			// the loop, leaving any later lines for other readers.
			if (line.used) {
				continue;
			}
			/* other recognized keys */
			if (line.key.compareToIgnoreCase("GroundMelt") == 0) {
				setGroundMeltRate(ModelParameter.parseValue(line.value));
				line.used = true;
			} else if (line.key.compareToIgnoreCase("EndSnow") == 0) {
				line.used = true;
				break;
			} else if (line.key.compareToIgnoreCase("End") == 0) {
				line.used = true;
				break;
			}
		}
		/* infer undefined methods from the loaded values */
		if (getWetMeltMethod().equals(WetMeltMethod.UNDEFINED)
				&& getWetMeltRate().isValid()) {
			// Inference runs after the loop, so it sees the final loaded values. A wet melt method
			// still UNDEFINED with a valid wet melt rate becomes FIXED_VALUE, and the setter
			// notifies listeners.
			setWetMeltMethod(WetMeltMethod.FIXED_VALUE);
		}
		// Likewise, a dry melt method still UNDEFINED with a non-empty ATI melt-rate table name
		// becomes ATI_FUNCTION.
		if (getDryMeltRateMethod().equals(SnowMethodType.UNDEFINED)
				&& getMrAtiMeltRateName().length() > 0) {
			setDryMeltRateMethod(SnowMethodType.ATI_FUNCTION);
		}
		// Runs last, so the ground melt pattern name read from the lines is already stored.
		resolveGroundMeltPattern();
	}
	
	/*
	 * Converts a ground melt pattern stored as a ground melt pattern type into
	 * a parameter value pattern; a new name is used when the current name
	 * already holds a parameter value pattern of another parameter.
	 */
	private void resolveGroundMeltPattern () {
		// There is nothing to do without a name. Otherwise there are three cases. A parameter
		// value pattern for ground melt rate under this name is kept as is. A ground melt pattern
		// entry with no usable parameter value pattern is converted. If neither exists, nothing
		// changes.
		String name = getGroundMeltPatternName();
		if (name == null || name.length() <= 0) {
			return;
		}
		AnnualPatternData a = null;
		boolean parameterConflict = false;
		// if a parameter value pattern exists with this name
		// and belongs to another parameter, a new pattern
		// with a new name is created below
        AnnualPatternData a_temp = ProjectDataRegistry.findAnnualPattern(name, PairedDataType.PARAMETER_VALUE_PATTERN);
		// The cast assumes any parameter value pattern found is a ParameterValuePairedData.
		if (a_temp != null) {
			// A pattern owned by another parameter is not reused; parameterConflict makes the
			// converted data take a new name.
			if (((ParameterValuePairedData)a_temp).getParameter().getKey().equals(ParameterName.GROUND_MELT_RATE)) {
				a = a_temp;
			} else {
				a_temp = null;
				parameterConflict = true;
			}
		}
		if (a == null) {
			AnnualPatternData a_temp2 = 
                ProjectDataRegistry.findAnnualPattern(name, PairedDataType.GROUNDMELT_PATTERN);
			if (a_temp2 != null) {
				AnnualPatternData a2 = a_temp2;
				// The old entry's times, values, units and unit system are read out so that the
				// new entry carries the same data.
				HecTimeArray times = new HecTimeArray();
				HecDoubleArray values = new HecDoubleArray();
				a2.getValues(times, values);
				String units = a2.getUnits();
				// The unit system is passed on as the time step for the ground melt rate parameter
				// built below.
				int timeStep = a2.getUnitSystem();
				String newName = name;
				if (parameterConflict) {
					// Example: if the name holds a dry melt rate pattern and also a ground melt
					// pattern, the converted data gets a registry-made unique name, and the dry
					// melt rate pattern is left untouched.
					newName = ProjectDataRegistry.getPairedData().uniqueName(PairedDataType.PARAMETER_VALUE_PATTERN, "");
				}
				ParameterValuePairedData d = new ParameterValuePairedData(newName, PairedDataType.PARAMETER_VALUE_PATTERN);
				// findParameter returns a new object for the ground melt rate prototype, and the
				// data receives a further new object built from it, so it does not share this
				// instance's groundMeltRate object.
				ModelParameter p = (ModelParameter)findParameter(ParameterName.GROUND_MELT_RATE.getName(), timeStep);
				d.setParameter(new ModelParameter(p));
                d.setUnits(units, false);
                d.setValues(times, values);
                // The new data is added before the old entry is removed, so the registry is never
                // left without the pattern. The function is then rebound and listeners are
                // notified under the resulting name.
                ProjectDataRegistry.getPairedData().replaceData(d);
                ProjectDataRegistry.getPairedData().remove(name, PairedDataType.GROUNDMELT_PATTERN);
                if (parameterConflict) {
                    // Under the new name, setGroundMeltPattern stores it, rebinds and notifies.
                    setGroundMeltPattern(d.getName());
                } else {
                    // With the name unchanged, the rebind is done here. The old binding is closed
                    // and the lookup is repeated, now finding the converted parameter value
                    // pattern.
                    if (groundMeltPatternFunction != null) {
                        groundMeltPatternFunction.close();
                        groundMeltPatternFunction = null;
                    }
                    AnnualPatternData pattern = ProjectDataRegistry.findAnnualPattern(name, PairedDataType.PARAMETER_VALUE_PATTERN);
                    if (pattern != null) {
                        groundMeltPatternFunction = new ParameterFunction(this, pattern);
                    }
                    notifyGroundMeltPatternChanged();
                }
			}
		}
	}

	private void applyParameter(Parameter<?> p) {
		// Tells the owner first and then the listeners. Unlike the notify methods below, this path
		// does not call fireBeforeChange.
		if (modelOwner != null) {
			modelOwner.fireUpdated(p);
		} else if (alternateOwner != null) {
			alternateOwner.fireChange(p);
		}
		
		List<ParameterListener> list;
		synchronized(listeners) {
			list = new ArrayList<>(listeners);
		}
		// One ParameterValue is built and handed to every listener, and the key picks the
		// callback. Keys with no numeric callback reach the owner only.
		ParameterValue pv = new ParameterValue((ParameterValue)p.getValueObject());
		ParameterName key = (ParameterName)p.getKey();
		for (ParameterListener listener : list) {
			switch (key) {
			case BASE_TEMPERATURE:
				listener.baseTemperatureChanged(pv);
				break;
			case CC_ATI_DECAY_FACTOR:
				listener.ccAtiDecayFactorChanged(pv);
				break;
			case CC_ATI_SNOW_LIMIT:
				listener.ccAtiSnowLimitChanged(pv);
				break;
			case DRY_MELT_PRECIP_LIMIT:
				listener.dryMeltPrecipLimitChanged(pv);
				break;
			case DRY_MELT_RATE:
				listener.dryMeltRateChanged(pv);
				break;
			case GROUND_MELT_RATE:
				listener.groundMeltRateChanged(pv);
				break;
			case INTERCEPTION_CAPACITY:
				listener.interceptionCapacityChanged(pv);
				break;
			case LIQUID_WATER_CAPACITY:
				listener.liquidWaterCapacityChanged(pv);
				break;
			case MR_ATI_DECAY_FACTOR:
				listener.mrAtiDecayFactorChanged(pv);
				break;
			case PX_TEMPERATURE:
				listener.pxTemperatureChanged(pv);
				break;
			case WET_MELT_RATE:
				listener.wetMeltRateChanged(pv);
				break;
			case TREE_LINE_ELEV:
				listener.treeLineElevChanged(pv);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Forwards to notifyChanged on whichever owner is set. Each notify method below calls it
	 * before its listeners run.
	 */
	protected void fireBeforeChange() {
		if (modelOwner != null)  {
			modelOwner.notifyChanged();
		} else if (alternateOwner != null) {
			alternateOwner.notifyChanged();
		}
	}
	
	/**
	 * Forwards to notifyFinished on whichever owner is set.
	 */
	protected void fireAfterChange() {
		if (modelOwner != null)  {
			modelOwner.notifyFinished();
		} else if (alternateOwner != null) {
			alternateOwner.notifyFinished();
		}
	}

	/**
	 * Pattern shared by the notifiers below: owner first through fireBeforeChange, then a snapshot
	 * of listeners taken under their lock. Callbacks run outside the listener lock, and usually
	 * inside the caller's lock on this instance, because most callers are synchronized setters.
	 */
	private void notifyDryMeltRateMethodChanged(SnowMethodType method) {
		fireBeforeChange();
		List<ParameterListener> list;
		synchronized(listeners) {
			list = new ArrayList<>(listeners);
		}
		for (ParameterListener listener : list) {
			listener.dryMeltRateMethodChanged(method);
		}
	}

	private void notifyGroundMeltMethodChanged() {
		fireBeforeChange();
		List<ParameterListener> list;
		synchronized(listeners) {
			list = new ArrayList<>(listeners);
		}
		for (ParameterListener listener : list) {
			// The code is worked out again for each listener and is always 0, 1 or 2.
			listener.groundMeltMethodChanged(getGroundMeltMethodCode());
		}
	}

	private void notifyWetMeltMethodChanged(WetMeltMethod method) {
		fireBeforeChange();
		List<ParameterListener> list;
		synchronized(listeners) {
			list = new ArrayList<>(listeners);
		}
		for (ParameterListener listener : list) {
			listener.wetMeltMethodChanged(method);
		}
	}

	private void notifyElevationEvaporationChanged() {
		fireBeforeChange();
		List<ParameterListener> list;
		synchronized(listeners) {
			list = new ArrayList<>(listeners);
		}
		for (ParameterListener listener : list) {
			listener.elevationEvaporationChanged(getElevationEvaporationTableName());
		}
	}

	private void notifyGroundMeltPatternChanged() {
		fireBeforeChange();
		List<ParameterListener> list;
		synchronized(listeners) {
			list = new ArrayList<>(listeners);
		}
		for (ParameterListener listener : list) {
			listener.groundMeltPatternChanged(getGroundMeltPatternName());
		}
	}

	/**
	 * Receives the name from its caller, whereas the evaporation and ATI notifiers read theirs
	 * from the getter.
	 */
	private void notifyDryMeltRatePatternChanged(String t) {
		fireBeforeChange();
		List<ParameterListener> list;
		synchronized(listeners) {
			list = new ArrayList<>(listeners);
		}
		for (ParameterListener listener : list) {
			listener.dryMeltRatePatternChanged(t);
		}
	}

	private void notifyWetMeltPatternChanged(String t) {
		fireBeforeChange();
		List<ParameterListener> list;
		synchronized(listeners) {
			list = new ArrayList<>(listeners);
		}
		for (ParameterListener listener : list) {
			listener.wetMeltPatternChanged(t);
		}
	}

	private void notifyMrAtiColdRateChanged() {
		fireBeforeChange();
		List<ParameterListener> list;
		synchronized(listeners) {
			list = new ArrayList<>(listeners);
		}
		for (ParameterListener listener : list) {
			listener.mrAtiColdRateChanged(getMrAtiColdRateName());
		}
	}

	private void notifyMrAtiMeltRateChanged() {
		fireBeforeChange();
		List<ParameterListener> list;
		synchronized(listeners) {
			list = new ArrayList<>(listeners);
		}
		for (ParameterListener listener : list) {
			listener.mrAtiMeltRateChanged(getMrAtiMeltRateName());
		}
	}

	private void notifyPrecipEvaporationChanged() {
		fireBeforeChange();
		List<ParameterListener> list;
		synchronized(listeners) {
			list = new ArrayList<>(listeners);
		}
		for (ParameterListener listener : list) {
			listener.precipEvaporationChanged(getPrecipEvaporationName());
		}
	}

	private void notifyTemperatureEvaporationChanged() {
		fireBeforeChange();
		List<ParameterListener> list;
		synchronized(listeners) {
			list = new ArrayList<>(listeners);
		}
		for (ParameterListener listener : list) {
			listener.temperatureEvaporationChanged(getTemperatureEvaporationName());
		}
	}
	
	/**
	 * Routes a value to the HecDouble setter for the key. It returns 1 whenever a setter was
	 * called, whether or not the value changed or an error code came back, and 0 when the key is
	 * not a ParameterName. ParameterName keys without a numeric setter, such as method choices or
	 * table names, throw IllegalArgumentException. The method is not synchronized; each setter
	 * takes the lock itself.
	 */
	public int setParameterValue(Parameter<?> param, HecDouble value) {
		int count = 0;
		if (param.getKey() instanceof ParameterName) {
			ParameterName paramName = (ParameterName)param.getKey();
			switch (paramName) {
			case BASE_TEMPERATURE:
				setBaseTemperature(value);
				++ count;
				break;
			case CC_ATI_DECAY_FACTOR:
				setCcAtiDecayFactor(value);
				++ count;
				break;
			case CC_ATI_SNOW_LIMIT:
				setCcAtiSnowLimit(value);
				++ count;
				break;
			case DRY_MELT_PRECIP_LIMIT:
				setDryMeltPrecipLimit(value);
				++ count;
				break;
			case DRY_MELT_RATE:
				setDryMeltRate(value);
				++ count;
				break;
			case GROUND_MELT_RATE:
				setGroundMeltRate(value);
				++ count;
				break;
			case INTERCEPTION_CAPACITY:
				setInterceptionCapacity(value);
				++ count;
				break;
			case LIQUID_WATER_CAPACITY:
				setLiquidWaterCapacity(value);
				++ count;
				break;
			case MR_ATI_DECAY_FACTOR:
				setMrAtiDecayFactor(value);
				++ count;
				break;
			case PX_TEMPERATURE:
				setPxTemperature(value);
				++ count;
				break;
			case WET_MELT_RATE:
				setWetMeltRate(value);
				++ count;
				break;
			case TREE_LINE_ELEV:
				setTreeLineElev(value);
				++ count;
				break;
			default:
				throw new IllegalArgumentException("parameter type = " + paramName);	
			}
		}
		return count;
	}
	
	public ParameterValue getParameterValue(Parameter<?> param) {
		// A key that is not a ParameterName yields an empty ParameterValue from the no-argument
		// constructor. Other keys follow the same rules as setParameterValue, including the
		// exception for keys without a numeric getter.
		ParameterValue val = new ParameterValue();
		if (param.getKey() instanceof ParameterName) {
			ParameterName paramName = (ParameterName)param.getKey();
			switch (paramName) {
			case BASE_TEMPERATURE:
				val = getBaseTemperature();
				break;
			case CC_ATI_DECAY_FACTOR:
				val = getCcAtiDecayFactor();
				break;
			case CC_ATI_SNOW_LIMIT:
				val = getCcAtiSnowLimit();
				break;
			case DRY_MELT_PRECIP_LIMIT:
				val = getDryMeltPrecipLimit();
				break;
			case DRY_MELT_RATE:
				val = getDryMeltRate();
				break;
			case GROUND_MELT_RATE:
				val = getGroundMeltRate();
				break;
			case INTERCEPTION_CAPACITY:
				val = getInterceptionCapacity();
				break;
			case LIQUID_WATER_CAPACITY:
				val = getLiquidWaterCapacity();
				break;
			case MR_ATI_DECAY_FACTOR:
				val = getMrAtiDecayFactor();
				break;
			case PX_TEMPERATURE:
				val = getPxTemperature();
				break;
			case WET_MELT_RATE:
				val = getWetMeltRate();
				break;
			case TREE_LINE_ELEV:
				val = getTreeLineElev();
				break;
			default:
				throw new IllegalArgumentException("parameter type = " + paramName);	
			}
		}
		return val;
	}

	/**
	 * Returns the live working objects, so changes made through them skip owner and listener
	 * notification. Dry melt rate is added only with the FIXED_VALUE dry method, and ground melt
	 * rate only with ground code 2. Tree line elevation and interception capacity are never
	 * included.
	 */
	public List<ModelParameter> getPrimaryParameters() {
		List<ModelParameter> list = new ArrayList<>();
		list.add(getPxTemperatureParam());
		list.add(getBaseTemperatureParam());
		list.add(getWetMeltRateParam());
		
		list.add(getDryMeltPrecipLimitParam());
		list.add(getMrAtiDecayFactorParam());
		if (getDryMeltRateMethod().equals(SnowMethodType.FIXED_VALUE)){
			list.add(getDryMeltRateParam());
		}

		list.add(getCcAtiSnowLimitParam());
		list.add(getCcAtiDecayFactorParam());
		
		list.add(getLiquidWaterCapacityParam());

		// ground melt rate only with a fixed value ground melt method
		if (getGroundMeltMethodCode() == 2) {
			list.add(getGroundMeltRateParam());
		}
		return list;
	}

	/**
	 * Differs from getPrimaryParameters in order (base temperature first) and in the melt-rate
	 * decay factor, which appears only with the ATI_FUNCTION dry method. Example: with
	 * ATI_FUNCTION and ground code 2, the list holds nine entries.
	 */
	public List<Parameter<?>> getEquationParameters() {
		List<Parameter<?>> list = new ArrayList<>();
		list.add(getBaseTemperatureParam());
		list.add(getPxTemperatureParam());
		list.add(getWetMeltRateParam());
		
		list.add(getDryMeltPrecipLimitParam());
		if (getDryMeltRateMethod().equals(SnowMethodType.FIXED_VALUE)){
			list.add(getDryMeltRateParam());
		} else if (getDryMeltRateMethod().equals(SnowMethodType.ATI_FUNCTION)){
				list.add(getMrAtiDecayFactorParam());
		}

		list.add(getCcAtiSnowLimitParam());
		list.add(getCcAtiDecayFactorParam());
		
		list.add(getLiquidWaterCapacityParam());
	
		if (getGroundMeltMethodCode() == 2) {
			list.add(getGroundMeltRateParam());
		}
		return list;
	}
	
	/**
	 * Same entries and order as getEquationParameters, but typed as ModelParameter.
	 */
	public List<ModelParameter> getFunctionParameters() {
		List<ModelParameter> list = new ArrayList<>();
		list.add(getBaseTemperatureParam());
		list.add(getPxTemperatureParam());
		list.add(getWetMeltRateParam());
		
		list.add(getDryMeltPrecipLimitParam());
		if (getDryMeltRateMethod().equals(SnowMethodType.FIXED_VALUE)){
			list.add(getDryMeltRateParam());
		} else if (getDryMeltRateMethod().equals(SnowMethodType.ATI_FUNCTION)){
				list.add(getMrAtiDecayFactorParam());
		}

		list.add(getCcAtiSnowLimitParam());
		list.add(getCcAtiDecayFactorParam());
		
		list.add(getLiquidWaterCapacityParam());
	
		if (getGroundMeltMethodCode() == 2) {
			list.add(getGroundMeltRateParam());
		}
		return list;
	}
	
	/**
	 * Leaves out the wet and dry melt rates. The melt-rate decay factor is always present, and
	 * ground melt rate appears only with code 2.
	 */
	public List<ModelParameter> getSecondaryParameters() {
		List<ModelParameter> list = new ArrayList<>();
		list.add(getPxTemperatureParam());
		list.add(getBaseTemperatureParam());
		
		list.add(getDryMeltPrecipLimitParam());
		list.add(getMrAtiDecayFactorParam());

		list.add(getCcAtiSnowLimitParam());
		list.add(getCcAtiDecayFactorParam());
		
		list.add(getLiquidWaterCapacityParam());
	
		if (getGroundMeltMethodCode() == 2) {
			list.add(getGroundMeltRateParam());
		}
		return list;
	}

	/**
	 * Walks the prototypes, ignoring case, and returns a new ModelParameter built from the numeric
	 * match with the given time step. A name that matches only a choice or text prototype is
	 * passed over, so it ends at the IllegalArgumentException just like an unknown name.
	 */
	public static Parameter<?> findParameter(String key, int timeStep) {
		for (Parameter<?> p : allParameters) {
			if (p.getName().equalsIgnoreCase(key)) {
				if (p instanceof ModelParameter) {
					return new ModelParameter((ModelParameter)p, timeStep);
				}
			}
		}
		throw new IllegalArgumentException(key + " is not a valid TemperatureIndexParameter parameter");
	}
	
	/**
	 * Accepts the name of any of the 25 prototypes, choice and text ones included. A true result
	 * therefore does not mean that findParameter will succeed.
	 */
	public static boolean isParameterName(String name) {
		for (Parameter<?> p : allParameters) {
			if (p.getName().equalsIgnoreCase(name)) {
				return true;
			}
		}
		return false;
	}
}
