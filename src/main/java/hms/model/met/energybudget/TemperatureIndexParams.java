/*
 * Keeps one set of temperature-index snow-melt settings: numeric values such as base and px
 * temperatures, melt rates, decay factors and capacities, three method choices, and the names of
 * pattern and table data. Each instance builds its own parameter objects from class-wide static
 * prototypes, set to the unit system of the container it is made for. applyProperties feeds it
 * parsed key/value lines, then fills in method choices a block left out and turns an older
 * ground-melt pattern in the DataStore into a parameter-value pattern. getParameters and
 * getModelParameters pick the values that apply under the current methods, and applyTo hands
 * everything to a TemperatureIndexParameters pack in the pack's unit system. The static
 * allParameters list serves findParameter, which builds fresh parameters by name.
 */
package hms.model.met.energybudget;

import hec.heclib.util.HecDouble;
import hec.heclib.util.HecDoubleArray;
import hec.heclib.util.HecTimeArray;

import hms.ParameterBounds;
import hms.ParameterValue;
import hms.UnitDimension;
import hms.model.ChoiceParameter;
import hms.model.ModelParameter;
import hms.model.Parameter;
import hms.model.TextParameter;
import hms.model.basin.snow.GroundMeltMethod;
import hms.model.basin.snow.ParameterName;
import hms.model.basin.snow.SnowMethod;
import hms.model.basin.snow.SnowMethodType;
import hms.model.basin.snow.TemperatureIndexParameters;
import hms.model.basin.snow.WetMeltMethod;
import hms.model.data.AnnualPatternData;
import hms.model.data.DataStore;
import hms.model.data.PairedDataType;
import hms.model.data.ParameterValuePairedData;
import hms.util.ParsedLine;

import java.util.ArrayList;
import java.util.List;

/**
 * The instance getters and setters are synchronized on this object, but applyProperties,
 * getParameters and applyTo are not; they call them one at a time, so a sequence of their reads or
 * writes can interleave with another thread's calls.
 */
@Deprecated
public class TemperatureIndexParams 
{
	/**
	 * Class-wide prototype built from the numbers -6.5, 7.5 and 4 with temperature units C and F;
	 * the constructor makes a new ModelParameter from it for each instance and sets the unit
	 * system on that new object. The other static parameters below play the same role for their
	 * fields.
	 */
	private static final ModelParameter baseTemperatureParam = new ModelParameter(
			ParameterName.BASE_TEMPERATURE, new ParameterValue(-6.5, 7.5, 4,
					UnitDimension.TEMPERATURE, "C", "F"));
	private static final ModelParameter pxTemperatureParam = new ModelParameter(
			ParameterName.PX_TEMPERATURE, new ParameterValue(-6.5, 7.5, 4,
					UnitDimension.TEMPERATURE, "C", "F"));
	private static final ModelParameter dryMeltPrecipLimitParam = new ModelParameter(ParameterName.DRY_MELT_PRECIP_LIMIT,
			new ParameterValue(0.0, 6000.0, 4, UnitDimension.LENGTH_SHORT, "MM/DAY", "IN/DAY"));
	private static final ModelParameter wetMeltRateParam = new ModelParameter(ParameterName.WET_MELT_RATE,
			new ParameterValue(0.0, 100.0, 4, UnitDimension.OTHER_DIMENSION, "MM/DEG C-DAY", "IN/DEG F-DAY"));
	/**
	 * Text prototypes carry only an identifier and hold a name, not a measured value, so they get
	 * no unit system.
	 */
	private static final TextParameter wetMeltPatternTable = new TextParameter(ParameterName.WET_MELT_PATTERN);
	private static final ModelParameter ccAtiSnowLimitParam = new ModelParameter(ParameterName.CC_ATI_SNOW_LIMIT,
			new ParameterValue(0.0, 6000.0, 4, UnitDimension.LENGTH_SHORT, "MM/DAY", "IN/DAY"));
	private static final ModelParameter ccAtiDecayFactorParam = new ModelParameter(ParameterName.CC_ATI_DECAY_FACTOR,
			new ParameterValue(0.0, 0.99999, 4, UnitDimension.NON_DIMENSIONAL, "", ""));
	private static final ModelParameter mrAtiDecayFactorParam = new ModelParameter(ParameterName.MR_ATI_DECAY_FACTOR,
			new ParameterValue(0.0, 1.0, 4, UnitDimension.NON_DIMENSIONAL, "", ""));
	private static final ModelParameter treeLineElevParam = new ModelParameter(ParameterName.TREE_LINE_ELEV,
			new ParameterValue(0.0, 10000.0, 2, UnitDimension.LENGTH_MEDIUM, "M", "FT"));
	private static final ModelParameter interceptionCapacityParam = new ModelParameter(
			ParameterName.INTERCEPTION_CAPACITY, new ParameterValue(0.0,200.0, 4,
					UnitDimension.LENGTH_SHORT, "MM", "IN"));
	private static final ModelParameter liquidWaterCapacityParam = new ModelParameter(ParameterName.LIQUID_WATER_CAPACITY,
			new ParameterValue(0.0, 100.0, 2, UnitDimension.NON_DIMENSIONAL, "%", "%"));
	private static final ModelParameter dryMeltRateParam = new ModelParameter(ParameterName.DRY_MELT_RATE,
			new ParameterValue(0.0, 10.0, 4, UnitDimension.OTHER_DIMENSION, "MM/DegC-DAY", "IN/DegF-DAY"));
	private static final ModelParameter groundMeltRateParam = new ModelParameter(ParameterName.GROUND_MELT_RATE,
	        new ParameterValue(-100.0, 100.0, 4, UnitDimension.LENGTH_SHORT, "MM/DAY", "IN/DAY"));
	/**
	 * The choice prototypes start at UNDEFINED; applyProperties relies on that starting value to
	 * tell whether a block set the wet and dry melt methods itself.
	 */
	private static final ChoiceParameter wetMeltMethodParam = new ChoiceParameter(ParameterName.WET_MELT_METHOD,
			WetMeltMethod.UNDEFINED);
	private static final ChoiceParameter dryMeltRateMethodParam = new ChoiceParameter(ParameterName.DRY_MELT_RATE_METHOD,
	        SnowMethodType.UNDEFINED);
	private static final ChoiceParameter groundMeltMethodParam = new ChoiceParameter(ParameterName.GROUND_MELT_METHOD,
	        GroundMeltMethod.UNDEFINED);
	private static final TextParameter evaporationPatternTable = new TextParameter(ParameterName.EVAPORATION_PATTERN);
	private static final TextParameter groundMeltPatternTable = new TextParameter(ParameterName.GROUND_MELT_PATTERN);
	private static final TextParameter interceptionCapacityPatternTable = new TextParameter(ParameterName.INTERCEPTION_CAPACITY_PATTERN);
	private static final TextParameter dryMeltRatePatternTable = new TextParameter(ParameterName.DRY_MELT_RATE_PATTERN);
	/**
	 * The percent-melt-rate pattern is left out of allParameters, and applyProperties marks its
	 * key used without storing its text.
	 */
	@Deprecated
	private static final TextParameter percentMeltRatePatternTable = new TextParameter(ParameterName.PERCENT_MELT_RATE_PATTERN);
	private static final TextParameter elevationEvaporationTable = new TextParameter(ParameterName.ELEVATION_EVAPORATION_TABLE);
	private static final TextParameter mrAtiColdRateTable = new TextParameter(ParameterName.MR_ATI_COLD_RATE_TABLE);
	private static final TextParameter mrAtiMeltRateTable = new TextParameter(ParameterName.MR_ATI_MELT_RATE_TABLE);
	private static final TextParameter precipEvaporationTable = new TextParameter(ParameterName.PRECIP_EVAPORATION_TABLE);
	private static final TextParameter temperatureEvaporationTable = new TextParameter(ParameterName.TEMPERATURE_EVAPORATION_TABLE);

	/**
	 * Lookup table for findParameter, filled once by the static block when the class loads; it
	 * holds every static prototype except the percent-melt-rate pattern, 25 entries in all.
	 * findParameter only returns ModelParameter entries, so the text and choice entries here are
	 * never handed out by it.
	 */
	private static List<Parameter<?>> allParameters = new ArrayList<Parameter<?> >();
	/* 
	 * Do not remove static block, it assigns values to the total parameter list
	 */
	static 
	{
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
	 * Per-instance parameters, reached through the private accessors below; every getter and
	 * setter works on these rather than on the static prototypes.
	 */
	private ChoiceParameter wetMeltMethod;
	private ChoiceParameter groundMeltMethod;
	private ChoiceParameter dryMeltRateMethod;
	
	private ModelParameter baseTemperature;
	private ModelParameter pxTemperature;
	private ModelParameter dryMeltPrecipLimit;
	private ModelParameter dryMeltRate;
	private ModelParameter wetMeltRate;
	private ModelParameter ccAtiSnowLimit;
	private ModelParameter mrAtiDecayFactor;
	private ModelParameter ccAtiDecayFactor;
	private ModelParameter treeLineElev;
	private ModelParameter interceptionCapacity;
	private ModelParameter liquidWaterCapacity;
	private ModelParameter groundMeltRate;
	
	
	private TextParameter mrAtiMeltRateTableParam;
	private TextParameter mrAtiColdRateTableParam;
	private TextParameter elevationEvaporationTableParam;
	private TextParameter temperatureEvaporationTableParam;
	private TextParameter precipEvaporationTableParam;
	private TextParameter interceptionCapacityPattern;
	private TextParameter evaporationPattern;
	@Deprecated
	private TextParameter percentMeltRatePattern;
	private TextParameter dryMeltRatePattern;
	private TextParameter groundMeltPattern;
	private TextParameter wetMeltPattern;



	/**
	 * Container references: each constructor sets at most one of the three, chosen from the
	 * container passed in; with any other container all three stay null.
	 */
	private TemperatureIndexMethod temperatureIndexMethod;
	private AbstractSnowMethod snowMethod;
	private ColdContentMethod coldContentMethod;
	
	public TemperatureIndexParams(Object container)	
	{
		// Unit system given to every numeric parameter; it stays 0 when the container is none of
		// the three known types, and then no tree-line default is applied below.
		int units = 0;
		if (container instanceof TemperatureIndexMethod)
		{
			// TemperatureIndexMethod is tested first, so an object of more than one of these types
			// is treated as that one.
			temperatureIndexMethod = (TemperatureIndexMethod)container;
			units = temperatureIndexMethod.getUnitSystem();
		}
		else if (container instanceof AbstractSnowMethod)
		{
			snowMethod = (AbstractSnowMethod)container;
			units = snowMethod.getUnitSystem();
		}
		else if (container instanceof ColdContentMethod)
		{
			coldContentMethod = (ColdContentMethod)container;
			units = coldContentMethod.getUnitSystem();
		}

		
		baseTemperature = new ModelParameter(baseTemperatureParam);
		baseTemperature.setUnitSystem(units);
		
		pxTemperature = new ModelParameter(pxTemperatureParam);
		pxTemperature.setUnitSystem(units);
		
		dryMeltPrecipLimit = new ModelParameter(dryMeltPrecipLimitParam);
		dryMeltPrecipLimit.setUnitSystem(units);
		
		dryMeltRate = new ModelParameter(dryMeltRateParam);
		dryMeltRate.setUnitSystem(units);
		
		ccAtiSnowLimit = new ModelParameter(ccAtiSnowLimitParam);
		ccAtiSnowLimit.setUnitSystem(units);
		
		wetMeltRate = new ModelParameter(wetMeltRateParam);
		wetMeltRate.setUnitSystem(units);
		
		treeLineElev = new ModelParameter(treeLineElevParam);
		treeLineElev.setUnitSystem(units);
		// Code 1 is English and 2 metric here: 10000 ft and 3048 m are the same height, so both
		// systems start with the same tree line; with code 0 the parameter keeps what it was built
		// with.
		if (units == 1)
            treeLineElev.updateFromString("10000");
        else if (units == 2)
            treeLineElev.updateFromString("3048");
		
		ccAtiDecayFactor = new ModelParameter(ccAtiDecayFactorParam);
		ccAtiDecayFactor.setUnitSystem(units);

		mrAtiDecayFactor = new ModelParameter(mrAtiDecayFactorParam);
		mrAtiDecayFactor.setUnitSystem(units);
		
		interceptionCapacity = new ModelParameter(interceptionCapacityParam);
		interceptionCapacity.setUnitSystem(units);
		// Interception capacity starts at 0.0 in every unit system, while the other numbers keep
		// what their new objects were built with.
		interceptionCapacity.updateFromString("0.0");
		
		liquidWaterCapacity = new ModelParameter(liquidWaterCapacityParam);
		liquidWaterCapacity.setUnitSystem(units);
		
		groundMeltRate = new ModelParameter(groundMeltRateParam);
		groundMeltRate.setUnitSystem(units);

		// Choice and text parameters get no unit system, since they hold a choice or a name.
		groundMeltMethod = new ChoiceParameter(groundMeltMethodParam);
		dryMeltRateMethod = new ChoiceParameter(dryMeltRateMethodParam);
		wetMeltMethod = new ChoiceParameter(wetMeltMethodParam);
		
		elevationEvaporationTableParam = new TextParameter(elevationEvaporationTable);
		mrAtiColdRateTableParam = new TextParameter(mrAtiColdRateTable);
		mrAtiMeltRateTableParam = new TextParameter(mrAtiMeltRateTable);
		precipEvaporationTableParam = new TextParameter(precipEvaporationTable);
		temperatureEvaporationTableParam = new TextParameter(temperatureEvaporationTable);
		
		groundMeltPattern = new TextParameter(groundMeltPatternTable);
		interceptionCapacityPattern = new TextParameter(interceptionCapacityPatternTable);
		evaporationPattern = new TextParameter(evaporationPatternTable);
		dryMeltRatePattern = new TextParameter(dryMeltRatePatternTable);
		percentMeltRatePattern = new TextParameter(percentMeltRatePatternTable);
		wetMeltPattern = new TextParameter(wetMeltPatternTable);
	}
	
	/**
	 * The container is matched by the end of its class name rather than by instanceof as in the
	 * first constructor; a class whose name ends with none of the three suffixes leaves all
	 * container fields null.
	 */
	public TemperatureIndexParams(TemperatureIndexParams source, Object container)
	{
		/* Set the container of the param copy */
		String containerName = container.getClass().getName();
		if(containerName.endsWith("TemperatureIndexController"))
		{
			temperatureIndexMethod = (TemperatureIndexMethod)container;
		}
		else if (containerName.endsWith("TemperatureIndexSnow"))
		{
			snowMethod = (AbstractSnowMethod)container;
		}
		else if (containerName.endsWith("TemperatureIndexElevationBand"))
		{
			coldContentMethod = (ColdContentMethod)container;
		}
		
		
		// Each parameter is built from the source's instance parameter, not from the static
		// prototype, and no setUnitSystem call follows here, unlike the first constructor.
		baseTemperature = new ModelParameter(source.baseTemperatureParam());
		pxTemperature = new ModelParameter(source.pxTemperatureParam());
		dryMeltPrecipLimit = new ModelParameter(source.dryMeltPrecipLimitParam());
		dryMeltRate = new ModelParameter(source.dryMeltRateParam());
		wetMeltRate = new ModelParameter(source.wetMeltRateParam());
		treeLineElev = new ModelParameter(source.treeLineElevParam());
		ccAtiDecayFactor = new ModelParameter(source.ccAtiDecayFactorParam());
		mrAtiDecayFactor = new ModelParameter(source.mrAtiDecayFactorParam());
		interceptionCapacity = new ModelParameter(source.interceptionCapacityParam());
		liquidWaterCapacity = new ModelParameter(source.liquidWaterCapacityParam());
		groundMeltRate = new ModelParameter(source.groundMeltRateParam());
		ccAtiSnowLimit = new ModelParameter(source.ccAtiSnowLimitParam());
		wetMeltMethod = new ChoiceParameter(source.wetMeltMethodParam());
		dryMeltRateMethod = new ChoiceParameter(source.dryMeltRateMethodParam());
		groundMeltMethod = new ChoiceParameter(source.groundMeltMethodParam());
		elevationEvaporationTableParam = new TextParameter(source.elevationEvaporationParam());
		mrAtiColdRateTableParam = new TextParameter(source.mrAtiColdRateParam());
		mrAtiMeltRateTableParam = new TextParameter(source.mrAtiMeltRateParam());
		precipEvaporationTableParam = new TextParameter(source.precipEvaporationParam());
		temperatureEvaporationTableParam = new TextParameter(source.temperatureEvaporationParam());
		groundMeltPattern = new TextParameter(source.groundMeltPatternParam());
		interceptionCapacityPattern = new TextParameter(source.interceptionCapacityPatternParam());
		evaporationPattern = new TextParameter(source.evaporationPatternParam());
		dryMeltRatePattern = new TextParameter(source.dryMeltRatePatternParam());
		percentMeltRatePattern = new TextParameter(source.percentMeltRatePatternParam());
		wetMeltPattern = new TextParameter(source.wetMeltPatternParam());
	}
	
	/**
	 * Private accessors return the field object itself; the public getters, the copy constructor
	 * and the parameter lists all go through them.
	 */
	private ModelParameter baseTemperatureParam() 
	{
		return baseTemperature;
	}

	/**
	 * Builds a new ParameterValue from the stored one on each call; the other numeric getters
	 * follow the same pattern.
	 */
	public synchronized ParameterValue getBaseTemperature() 
	{
		return new ParameterValue(baseTemperatureParam().getValue()); 
	}

	private ModelParameter ccAtiDecayFactorParam() 
	{
		return ccAtiDecayFactor;
	}

	public synchronized ParameterValue getCcAtiDecayFactor() 
	{
		return new ParameterValue(ccAtiDecayFactorParam().getValue()); 
	}

	private ModelParameter ccAtiSnowLimitParam() 
	{
		return ccAtiSnowLimit;
	}

	public synchronized ParameterValue getCcAtiSnowLimit() 
	{
		return new ParameterValue(ccAtiSnowLimitParam().getValue()); 
	}

	private ModelParameter dryMeltPrecipLimitParam() 
	{
		return dryMeltPrecipLimit;
	}

	public synchronized ParameterValue getDryMeltPrecipLimit() 
	{
		return new ParameterValue(dryMeltPrecipLimitParam().getValue()); 
	}

	private ChoiceParameter dryMeltRateMethodParam() 
	{
		return dryMeltRateMethod;
	}

	public synchronized SnowMethodType getDryMeltRateMethod() 
	{
		// The stored choice is cast to SnowMethodType; only the dry-melt method setters and the
		// copy constructor put values into this field.
		return (SnowMethodType) dryMeltRateMethodParam().getValue();
	}

	private ModelParameter dryMeltRateParam() 
	{
		return dryMeltRate;
	}
	
	public synchronized ParameterValue getDryMeltRate() 
	{
		return new ParameterValue(dryMeltRateParam().getValue());
	}

	private ChoiceParameter groundMeltMethodParam() 
	{
		return groundMeltMethod;
	}

	/**
	 * Reduces the ground melt choice to an integer: FIXED_VALUE gives 2, ANNUAL_PATTERN gives 1,
	 * and UNDEFINED or any other choice gives 0. getParameters and getModelParameters test for 2
	 * to list the ground melt rate, and applyTo hands the code to the pack.
	 */
	public synchronized int getGroundMeltMethodCode() 
	{
		GroundMeltMethod method = (GroundMeltMethod)groundMeltMethodParam().getValue();
		switch (method)
		{
   			case FIXED_VALUE:
   				return 2;
			case ANNUAL_PATTERN:
				return 1;
			case UNDEFINED:
			default:
				return 0;
		}
	}

	private ModelParameter groundMeltRateParam() 
	{
		return groundMeltRate;
	}

	public synchronized ParameterValue getGroundMeltRate() 
	{
		return new ParameterValue(groundMeltRateParam().getValue());
	}

	private ModelParameter interceptionCapacityParam() 
	{
		return interceptionCapacity;
	}
	
	public synchronized ParameterValue getInterceptionCapacity() 
	{
		return new ParameterValue(interceptionCapacityParam().getValue());
	}

	private ModelParameter mrAtiDecayFactorParam() 
	{
		return mrAtiDecayFactor;
	}
	
	public synchronized ParameterValue getMrAtiDecayFactor() 
	{
		return new ParameterValue(mrAtiDecayFactorParam().getValue());
	}

	private ModelParameter liquidWaterCapacityParam() 
	{
		return liquidWaterCapacity;
	}

	public synchronized ParameterValue getLiquidWaterCapacity() 
	{
		return new ParameterValue(liquidWaterCapacityParam().getValue());
	}
	
	private ModelParameter wetMeltRateParam() 
	{
		return wetMeltRate;
	}
	
	public synchronized ParameterValue getWetMeltRate() 
	{
		return new ParameterValue(wetMeltRateParam().getValue());
	}
	
	private ChoiceParameter wetMeltMethodParam() 
	{
		return wetMeltMethod;
	}
	
	public synchronized WetMeltMethod getWetMeltMethod() {
		return (WetMeltMethod) wetMeltMethodParam().getValue();
	}
	private TextParameter wetMeltPatternParam() 
	{
		return wetMeltPattern;
	}

	/**
	 * Pattern and table getters return the name text held by the TextParameter, not the pattern
	 * data; convertGroundMeltPattern looks data up by this name and applyTo passes the name on.
	 */
	public synchronized String getWetMeltPattern() 
	{
		return wetMeltPatternParam().getText();
	}

	private ModelParameter pxTemperatureParam() 
	{
		return pxTemperature;
	}
	
	public synchronized ParameterValue getPxTemperature() 
	{
		return new ParameterValue(pxTemperatureParam().getValue());
	}

	private ModelParameter treeLineElevParam() 
	{
		return treeLineElev;
	}

	public synchronized ParameterValue getTreeLineElev() 
	{
		return new ParameterValue(treeLineElevParam().getValue());
	}

	private TextParameter groundMeltPatternParam() 
	{
		return groundMeltPattern;
	}

	public synchronized String getGroundMeltPattern()
	{
		return groundMeltPatternParam().getText();
	}

	@Deprecated
	private TextParameter percentMeltRatePatternParam()
	{
		return percentMeltRatePattern;
	}

	@Deprecated
	public synchronized String getPercentMeltRatePattern()
	{
		return percentMeltRatePatternParam().getText();
	}

	private TextParameter dryMeltRatePatternParam()
	{
		return dryMeltRatePattern;
	}

	public synchronized String getDryMeltRatePattern()
	{
		return dryMeltRatePatternParam().getText();
	}

	private TextParameter mrAtiColdRateParam()
	{
		return mrAtiColdRateTableParam;
	}

	public synchronized String getMrAtiColdRateTable()
	{
		return mrAtiColdRateParam().getText();
	}

	private TextParameter mrAtiMeltRateParam()
	{
		return mrAtiMeltRateTableParam;
	}

	public synchronized String getMrAtiMeltRateTable()
	{
		return mrAtiMeltRateParam().getText();
	}

	private TextParameter precipEvaporationParam()
	{
		return precipEvaporationTableParam;
	}

	public synchronized String getPrecipEvaporationTable()
	{
		return precipEvaporationParam().getText();
	}

	private TextParameter temperatureEvaporationParam()
	{
		return temperatureEvaporationTableParam;
	}

	public synchronized String getTemperatureEvaporationTable()
	{
		return temperatureEvaporationParam().getText();
	}

	private TextParameter elevationEvaporationParam()
	{
		return elevationEvaporationTableParam;
	}

	private TextParameter interceptionCapacityPatternParam() 
	{
		return interceptionCapacityPattern;
	}
	
	private TextParameter evaporationPatternParam() 
	{
		return evaporationPattern;
	}
	
	/*-----------------------------------------------------*
	 *Setter methods for parameters
	 *----------------------------------------------------*/
	
	public synchronized int setBaseTemperature(HecDouble value) 
	{
		// If the stored HecDouble equals the new one nothing changes and 0 is returned; otherwise
		// the count from ParameterValue.setValue is returned and the parameter is passed to
		// onChanged. Only this setter, setCcAtiDecayFactor, setCcAtiSnowLimit and
		// setDryMeltPrecipLimit make the onChanged call.
		if (baseTemperatureParam().getValue().getValue().equals(value))
			return 0;
		
		int errorCount = 0;
		// errorCount starts at 0, so the return is exactly setValue's count.
		errorCount += baseTemperatureParam().getValue().setValue(value);
		onChanged(baseTemperatureParam());
		return errorCount;
	}

	public synchronized int setCcAtiDecayFactor(HecDouble value) 
	{
		if (ccAtiDecayFactorParam().getValue().getValue().equals(value))
			return 0;
		
		int errorCount = 0;
		errorCount += ccAtiDecayFactorParam().getValue().setValue(value);
		onChanged(ccAtiDecayFactorParam());
		return errorCount;
	}

	public synchronized int setCcAtiSnowLimit(HecDouble value) 
	{
		if (ccAtiSnowLimitParam().getValue().getValue().equals(value))
			return 0;
		
		int errorCount = 0;
		errorCount += ccAtiSnowLimitParam().getValue().setValue(value);
		onChanged(ccAtiSnowLimitParam());
		return errorCount;
	}

	public synchronized int setDryMeltPrecipLimit(HecDouble value) 
	{
		if (dryMeltPrecipLimitParam().getValue().getValue().equals(value))
			return 0;
		
		int errorCount = 0;
		errorCount += dryMeltPrecipLimitParam().getValue().setValue(value);
		onChanged(dryMeltPrecipLimitParam());
		return errorCount;
	}

	public synchronized int setDryMeltRateMethod(SnowMethodType value) 
	{
		// An equal choice leaves the field as it is; otherwise setValue stores the new one.
		// errorCount is never increased, so this overload returns 0 in both cases.
		if (dryMeltRateMethodParam().getValue().equals(value))
			return 0;
		
		int errorCount = 0;
		dryMeltRateMethodParam().setValue(value);
		return errorCount;
	}

	public synchronized int setDryMeltRateMethod(String s) 
	{
		// The choice is parsed from the text by updateFromString on the choice parameter; both
		// branches return 0, so the caller cannot tell from the result whether the text matched a
		// choice.
		if (!dryMeltRateMethodParam().updateFromString(s))
			return 0;

		
		return 0;
	}
	
	public synchronized int setDryMeltRate(HecDouble value) 
	{
		// Same compare-then-set steps as setBaseTemperature, without the onChanged call; the
		// remaining numeric setters below follow this shorter form.
		if (dryMeltRateParam().getValue().getValue().equals(value))
			return 0;
		
		int errorCount = 0;
		errorCount += dryMeltRateParam().getValue().setValue(value);
		return errorCount;
	}

	public synchronized int setWetMeltMethod(WetMeltMethod value) 
	{
		if (wetMeltMethodParam().getValue().equals(value))
			return 0;
		
		int errorCount = 0;
		wetMeltMethodParam().setValue(value);
		return errorCount;
	}

	public synchronized int setWetMeltMethod(String s) 
	{
        if (!wetMeltMethodParam().updateFromString(s))
			return 0;
        
		return 0;
	}

	public synchronized int setGroundMeltMethod(String s) 
	{
		// Reads the field directly rather than through groundMeltMethodParam; the result is 0
		// either way, as in the other String method setters.
		if (!groundMeltMethod.updateFromString(s))
			return 0;
		
		return 0;
	}

	public synchronized int setGroundMeltRate(HecDouble value) 
	{
		if (groundMeltRateParam().getValue().getValue().equals(value))
			return 0;
		
		int errorCount = 0;
		errorCount += groundMeltRateParam().getValue().setValue(value);
		return errorCount;
	}

	public synchronized int setInterceptionCapacity(String s)
	{
		try
		{
			// Returns -3 only when updateFromString throws NumberFormatException; a changed and an
			// unchanged value both give 0.
			if (interceptionCapacityParam().updateFromString(s))
				return 0;
		}
		catch (NumberFormatException nfe)
		{
			return -3;
		}	
		return 0;
	}

	public synchronized int setInterceptionCapacity(HecDouble value) 
	{
		if (interceptionCapacityParam().getValue().getValue().equals(value))
			return 0;
		
		int errorCount = 0;
		errorCount += interceptionCapacityParam().getValue().setValue(value);
		return errorCount;
	}

	public synchronized int setLiquidWaterCapacity(HecDouble value) 
	{
		if (liquidWaterCapacityParam().getValue().getValue().equals(value))
			return 0;
		
		int errorCount = 0;
		errorCount += liquidWaterCapacityParam().getValue().setValue(value);
		return errorCount;
	}
	
	public synchronized int setMrAtiDecayFactor(HecDouble value) 
	{
		if (mrAtiDecayFactorParam().getValue().getValue().equals(value))
			return 0;
		
		int errorCount = 0;
		errorCount += mrAtiDecayFactorParam().getValue().setValue(value);
		return errorCount;
	}
	
	public synchronized int setWetMeltRate(HecDouble value) 
	{
		if (wetMeltRateParam().getValue().getValue().equals(value))
			return 0;

		
		int errorCount = 0;
		errorCount += wetMeltRateParam().getValue().setValue(value);
		return errorCount;
	}
	
	public synchronized int setPxTemperature(HecDouble value) 
	{
		if (pxTemperatureParam().getValue().getValue().equals(value))
			return 0;
		
		int errorCount = 0;
		errorCount += pxTemperatureParam().getValue().setValue(value);
		return errorCount;
	}

	public synchronized int setTreeLineElev(String s)
	{
		try
		{
			// Same -3 or 0 result as setInterceptionCapacity(String).
			if (treeLineElevParam().updateFromString(s))
				return 0;
		}
		catch (NumberFormatException nfe)
		{
			return -3;
		}
		return 0;
	}
	
	public synchronized int setTreeLineElev(HecDouble value) 
	{
		if (treeLineElevParam().getValue().getValue().equals(value))
			return 0;
		
		int errorCount = 0;
		errorCount += treeLineElevParam().getValue().setValue(value);
		return errorCount;
	}
	
	public synchronized void setElevationEvaporationTable(String s)
	{
		// Table and pattern setters store the name through setText and report nothing back to the
		// caller; applyProperties calls them for the matching keys, and convertGroundMeltPattern
		// calls setGroundMeltPattern after a conversion.
		if (!elevationEvaporationTableParam.setText(s))
		{
			return;
		}
	}


	public synchronized void setGroundMeltPattern(String s) 
	{
		if (!groundMeltPattern.setText(s))
		{
			return;
		}
	}

	
	public synchronized void setDryMeltRatePattern(String s)
	{
		if (!dryMeltRatePatternParam().setText(s))
		{
			return;
		}
	}

	public synchronized void setWetMeltPattern(String s)
	{
		if (!wetMeltPatternParam().setText(s))
		{
			return;
		}
	}

	public synchronized void setMrAtiColdRateTable(String s)
	{
		if (!mrAtiColdRateTableParam.setText(s))
		{
			return;
		}
	}
	public synchronized void setMrAtiMeltRateTable(String s)
	{
		if (!mrAtiMeltRateTableParam.setText(s))
		{
			return;
		}
	}
	public synchronized void setPrecipEvaporationTable(String s)
	{
		if (!precipEvaporationTableParam.setText(s))
		{
			return;
		}
	}
	public synchronized void setTemperatureEvaporationTable(String s)
	{
		if (!temperatureEvaporationTableParam.setText(s))
		{
			return;
		}
	}

	/**
	 * Reads one block of parsed property lines. Each line not yet used is mapped to a
	 * ParameterName by its key, applied through the matching setter, and marked used. Lines the
	 * switch does not claim reach the two key checks after it, and any still unclaimed stay
	 * unmarked. After the loop, missing method choices are inferred from other values and an older
	 * ground-melt pattern is converted.
	 */
	public void applyProperties(List<ParsedLine> lines)
	{
		ParameterName id;
		for (ParsedLine line : lines) 
		{	
			/* If the key has already been present, property would have been marked used */
			if (line.used)
				continue;
			
			id = ParameterName.fromKey(line.key);
			switch (id)
			{
				case BASE_TEMPERATURE :
					// Numeric keys go through ModelParameter.parseValue to a HecDouble before the
					// setter; the setter's error count is not kept, and the line is marked used
					// whatever it returned.
					setBaseTemperature(ModelParameter.parseValue(line.value));
					line.used = true;
	                break;
				case CC_ATI_DECAY_FACTOR :
					setCcAtiDecayFactor(ModelParameter.parseValue(line.value));
					line.used = true;
	                break;
				case CC_ATI_SNOW_LIMIT :
					setCcAtiSnowLimit(ModelParameter.parseValue(line.value));
					line.used = true;
	                break;
				case DRY_MELT_PRECIP_LIMIT :
					setDryMeltPrecipLimit(ModelParameter.parseValue(line.value));
					line.used = true;
	                break;
				case DRY_MELT_RATE :
					setDryMeltRate(ModelParameter.parseValue(line.value));
					line.used = true;
	                break;
				case DRY_MELT_RATE_METHOD :
					// Method keys pass the raw text to the String overloads, which parse the
					// choice themselves.
					setDryMeltRateMethod(line.value);
					line.used = true;
	                break;
				case DRY_MELT_RATE_PATTERN :
					setDryMeltRatePattern(line.value);
					line.used = true;
	                break;

				case GROUND_MELT_METHOD :
					setGroundMeltMethod(line.value);
					line.used = true;
	                break;
				case GROUND_MELT_RATE :
					setGroundMeltRate(ModelParameter.parseValue(line.value));
					line.used = true;
	                break;
				case INTERCEPTION_CAPACITY :
					setInterceptionCapacity(ModelParameter.parseValue(line.value));
					line.used = true;
	                break;
				case LIQUID_WATER_CAPACITY :
					setLiquidWaterCapacity(ModelParameter.parseValue(line.value));
					line.used = true;
	                break;
				case MR_ATI_DECAY_FACTOR :
					setMrAtiDecayFactor(ModelParameter.parseValue(line.value));
					line.used = true;
	                break;
				case PX_TEMPERATURE :
					setPxTemperature(ModelParameter.parseValue(line.value));
					line.used = true;
	                break;
				case WET_MELT_RATE :
					setWetMeltRate(ModelParameter.parseValue(line.value));
					line.used = true;
	                break;
				case WET_MELT_METHOD :
					setWetMeltMethod(line.value);
					line.used = true;
	                break;
				case WET_MELT_PATTERN :
					setWetMeltPattern(line.value);
					line.used = true;
	                break;
				case TREE_LINE_ELEV:
					setTreeLineElev(ModelParameter.parseValue(line.value));
					line.used = true;
					break;
				case EVAPORATION_PATTERN:
					/* Not used */
					line.used = true;
					break;
				case GROUND_MELT_PATTERN:
					setGroundMeltPattern(line.value);
					line.used = true;
					break;
				// Like the evaporation pattern, the interception-capacity and percent-melt-rate
				// pattern keys are marked used but their text is not stored in this object.
				case INTERCEPTION_CAPACITY_PATTERN:
					line.used = true;
					break;
				case PERCENT_MELT_RATE_PATTERN:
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
			// Lines the switch handled skip the key checks below.
			if (line.used)
				continue;
		
			// A GroundMelt key, in any letter case, is read as a ground melt rate value; an End
			// line, also in any case, is marked used with no other effect.
			if (line.key.compareToIgnoreCase("GroundMelt") == 0)
			{
			  setGroundMeltRate(ModelParameter.parseValue(line.value));
			  line.used = true;
			  continue;
			}
			if (line.key.compareToIgnoreCase("End") == 0)
			{
          line.used = true;
          continue;
			}
		}
		
		// After all lines are read, a defined wet melt rate with the method still UNDEFINED
		// selects FIXED_VALUE. For example, a block with a wet melt rate line and no wet melt
		// method line ends with FIXED_VALUE, while a block that names a method keeps it.
		if (getWetMeltMethod().equals(WetMeltMethod.UNDEFINED))
			if (getWetMeltRate().isDefined()) 
			{
				setWetMeltMethod(WetMeltMethod.FIXED_VALUE);
			}
		
		
		// Likewise a non-empty ATI melt rate table name with the dry melt method still UNDEFINED
		// selects ATI_FUNCTION; an explicit method line wins, because the loop has already set the
		// method by this point.
		if (getDryMeltRateMethod().equals(SnowMethodType.UNDEFINED))
			if (getMrAtiMeltRateTable().length() > 0)
				setDryMeltRateMethod(SnowMethodType.ATI_FUNCTION);


		// Runs last so it sees the ground melt pattern name set by this block.
		convertGroundMeltPattern();
	}

	/**
	 * Turns an older ground-melt pattern, found by the stored pattern name, into a parameter-value
	 * pattern tied to the ground melt rate. With no name, or when a parameter-value pattern of
	 * that name already holds the ground melt rate, it does nothing. If a parameter-value pattern
	 * of that name holds another parameter, the converted data gets a new unique name. Nothing is
	 * converted unless an old GROUNDMELT_PATTERN entry of that name exists.
	 */
	private void convertGroundMeltPattern() 
	{
		String groundMeltPattern = getGroundMeltPattern();
		if (groundMeltPattern != null && groundMeltPattern.length() > 0)
		{
			AnnualPatternData temp = null;
			
			/* look for parameter pattern.  If it exists, check its parameter for ground melt.
			 * If its not present or not ground melt, we will fill in a fresh one. */
			boolean groundMeltParameterUsed = false;
			temp = DataStore.getAnnualPatternData(groundMeltPattern, PairedDataType.PARAMETER_VALUE_PATTERN);
			if (temp != null)
			{
				ParameterValuePairedData check = (ParameterValuePairedData)temp;
				// A same-named parameter-value pattern for another parameter means the name is
				// taken: temp is cleared so that conversion is tried, and the flag gives the
				// converted pattern a fresh name.
				if (!check.getParameter().getIdentifier().equals(ParameterName.GROUND_MELT_RATE))
				{
					temp = null;
					groundMeltParameterUsed = true;
				}
			}
			
			if (temp == null)
			{
				/*
				 * Does the old pattern data exist?
				 */
				AnnualPatternData oldPattern = DataStore.getAnnualPatternData(groundMeltPattern, PairedDataType.GROUNDMELT_PATTERN);
				if (oldPattern != null)
				{
					/*
					 * Convert it to the new sort of pattern
					 */
					AnnualPatternData data = oldPattern;
					
					// The old pattern's times and values are read into new arrays and written into
					// the new pattern with the old units name; the old unit system chooses the
					// unit system of the ground melt rate parameter obtained from findParameter.
					HecTimeArray times = new HecTimeArray();
					HecDoubleArray values = new HecDoubleArray();
					data.getData(times, values);
					String unitsName = data.getUnitsName();
					int units = data.getUnitSystem();
					
					String key = groundMeltPattern;
					if (groundMeltParameterUsed)
						key = DataStore.getPairedDataContainer().createUniqueName(PairedDataType.PARAMETER_VALUE_PATTERN, "");
					ParameterValuePairedData pair = new ParameterValuePairedData(key, PairedDataType.PARAMETER_VALUE_PATTERN);
					
					ModelParameter temp3 = (ModelParameter) findParameter(ParameterName.GROUND_MELT_RATE.getKey(), units);
					
					pair.setParameter(new ModelParameter(temp3));
					
					pair.setUnits(unitsName, false);
					pair.writeData(times, values);
					
					// The new pattern is added before the old one is removed, and the stored
					// pattern name is switched last, so it points at the converted data whether or
					// not it was renamed.
					DataStore.getPairedDataContainer().addElement(pair);
					DataStore.getPairedDataContainer().removeElement(groundMeltPattern, PairedDataType.GROUNDMELT_PATTERN);
					setGroundMeltPattern(pair.getName());
				}
			}
		}
		
	}


	private void onChanged(Parameter<?> p)
	{
	}
	
	public ParameterValue getParameterValue(Parameter<?> p) 
	{
		throw new UnsupportedOperationException();
	}
	
	/**
	 * Lists the parameters that apply under the current methods: always base temperature, px
	 * temperature, wet melt rate and dry melt precip limit; then dry melt rate for FIXED_VALUE or
	 * mr ATI decay factor for ATI_FUNCTION; then cc ATI snow limit, cc ATI decay factor and liquid
	 * water capacity; ground melt rate last when the code is 2. That gives 7 to 9 entries:
	 * FIXED_VALUE dry with fixed ground melt gives 9, both UNDEFINED gives 7. Tree line and
	 * interception capacity never appear, and the entries are the instance's own parameter
	 * objects.
	 */
	public List<Parameter<?> > getParameters() 
	{
		List<Parameter<?> > p = new ArrayList<Parameter<?> >();
		
		p.add(baseTemperatureParam());
		p.add(pxTemperatureParam());
		p.add(wetMeltRateParam());
		p.add(dryMeltPrecipLimitParam());

		/*
		 * Conditional parameters based on selection of specific dry melt rate and ground melt methods
		 */
		if(getDryMeltRateMethod().equals(SnowMethodType.FIXED_VALUE))
		{
			p.add(dryMeltRateParam());
		}
		else if(getDryMeltRateMethod().equals(SnowMethodType.ATI_FUNCTION))
		{
			p.add(mrAtiDecayFactorParam());
		}
		p.add(ccAtiSnowLimitParam());
		p.add(ccAtiDecayFactorParam());
		p.add(liquidWaterCapacityParam());
		if(getGroundMeltMethodCode() == 2)
		{
			p.add(groundMeltRateParam());
		}
		return p;
	}

	/**
	 * Same entries in the same order as getParameters, typed as ModelParameter; a change to one
	 * selection needs the same change in the other for getVariableList and getDefinitionList to
	 * agree.
	 */
	public List<ModelParameter> getModelParameters()
	{
		List<ModelParameter> p = new ArrayList<ModelParameter>();
		
		p.add(baseTemperatureParam());
		p.add(pxTemperatureParam());
		p.add(wetMeltRateParam());
		p.add(dryMeltPrecipLimitParam());

		/*
		 * Conditional parameters based on selection of specific dry melt rate and ground melt methods
		 */
		if(getDryMeltRateMethod().equals(SnowMethodType.FIXED_VALUE))
		{
			p.add(dryMeltRateParam());
		}
		else if(getDryMeltRateMethod().equals(SnowMethodType.ATI_FUNCTION))
		{
			p.add(mrAtiDecayFactorParam());
		}
		p.add(ccAtiSnowLimitParam());
		p.add(ccAtiDecayFactorParam());
		p.add(liquidWaterCapacityParam());
		if(getGroundMeltMethodCode() == 2)
		{
			p.add(groundMeltRateParam());
		}
		return p;
}
	@SuppressWarnings("unchecked")
	public ParameterBounds getBounds(ModelParameter param) 
	{
		ParameterValue value = getParameterValue((Parameter) param);
		ParameterBounds bounds = new ParameterBounds(value);
		if(param.getIdentifier() instanceof ParameterName)
		{
			ParameterName parameterName = (ParameterName)param.getIdentifier();
			switch(parameterName)
			{
				case BASE_TEMPERATURE:
				case PX_TEMPERATURE:
				{
					if (param.getValue().getUnitSystem() == 1)	// Fahrenheit
					{
						bounds.setLowerBound(new HecDouble(22.0, 1));
						bounds.setUpperBound(new HecDouble(42.0, 1));	
					}
					else	// Celsius
					{
						bounds.setLowerBound(new HecDouble(-6.0, 1));
						bounds.setUpperBound(new HecDouble(6.0, 1));	
					}
					break;
				}
				default:
					break;
			}
		}
		return bounds;
	}

	/**
	 * Static lookup over allParameters: the first entry whose name equals the text, ignoring case,
	 * and which is a ModelParameter. It returns a new ModelParameter built from that prototype
	 * with the requested unit system, not the prototype itself. A name that is unknown, or that
	 * names only a text or choice parameter, raises IllegalArgumentException.
	 */
	public static Parameter<?> findParameter(final String value,int unitSystem) 
	{
		for (Parameter param : allParameters)
		{
			if(param.getName().equalsIgnoreCase(value) && param instanceof ModelParameter)
			{
				return new ModelParameter((ModelParameter)param, unitSystem);
			}
		}
		throw new IllegalArgumentException(value + " is not a valid TemperatureIndexParameter parameter");
	}
	
	/** Text form of setPxTemperature: returns -3 when the text is not a number and 0 otherwise. */
	public synchronized int setPxTemperature(String s)
	{
		try
		{
			// The boolean from updateFromString is not used; only the exception changes the
			// result.
			pxTemperatureParam().updateFromString(s);
		}
		catch (NumberFormatException nfe)
		{
			return -3;
		}
		return 0;
	}

	/** The parameters that apply under the current method choices (see getParameters). */
	public List<Parameter<?> > getVariableList()
	{
		return getParameters();
	}

	/** The same selection as getVariableList, typed as ModelParameter. */
	public List<ModelParameter> getDefinitionList()
	{
		return getModelParameters();
	}

	/**
	 * Hands the parameters to the subbasin's pack: the pack takes the unit system of the subbasin
	 * (that of its area), the values are held in the given parameter unit system.
	 */
	public void applyParameters(TemperatureIndexParameters pack, ParameterValue area, int parameterUnits)
	{
		// Only the area's unit system is read; its numeric value plays no part.
		applyTo(pack, area.getUnitSystem(), parameterUnits);
	}

	/** Decimal places the values are held with (the base temperature's, the set's first entry). */
	public int getDecimalPlaces()
	{
		return baseTemperature.getDecimals();
	}

	/** Name of the unit system the values are held in, as the basin file writes it. */
	public String getUnitsName()
	{
		// Any code other than 2 reads as English, including 0 from a constructor whose container
		// matched none of the three types.
		return baseTemperature.getUnitSystem() == 2 ? "Metric" : "English";
	}

	/** The fixed internal name of the temperature index method these parameters belong to. */
	@Deprecated
	public String getLegacyName()
	{
		return SnowMethod.TEMPERATURE_INDEX.toString();
	}

	public String getLabel()
	{
		// Label and description both come from the TEMPERATURE_INDEX snow method entry, not from
		// this object's values.
		return SnowMethod.TEMPERATURE_INDEX.getLabel();
	}

	public String getDescription()
	{
		return SnowMethod.TEMPERATURE_INDEX.getDisplayName();
	}

	void applyTo(TemperatureIndexParameters pack, int outputUnits, int parameterUnits)
	{
		// Method choices and pattern or table names carry no units, so they are passed before the
		// unit branch and whatever its outcome.
		pack.setDryMeltRateMethod(this.getDryMeltRateMethod());
		pack.setDryMeltRatePattern(this.getDryMeltRatePattern());

		pack.setGroundMeltMethodCode(this.getGroundMeltMethodCode());
		pack.setGroundMeltPattern(this.getGroundMeltPattern());

		pack.setMrAtiColdRateTable(this.getMrAtiColdRateTable());
		pack.setMrAtiMeltRateTable(this.getMrAtiMeltRateTable());

		pack.setPrecipEvaporationTable(this.getPrecipEvaporationTable());
		pack.setTemperatureEvaporationTable(this.getTemperatureEvaporationTable());
		
		pack.setWetMeltMethod(this.getWetMeltMethod());
		pack.setWetMeltPattern(this.getWetMeltPattern());

		
		// When both systems match, stored values pass unchanged; otherwise output code 1 takes
		// each value's English form and 2 its SI form. For example, values held in metric (2) for
		// an English subbasin (1) take the English branch. Any other pair, such as an output code
		// of 0 with values held in 2, sets none of the numeric values on the pack.
		if (outputUnits == parameterUnits)
		{
			pack.setBaseTemperature(getBaseTemperature().getValue());
			pack.setCcAtiDecayFactor(getCcAtiDecayFactor().getValue());
			pack.setCcAtiSnowLimit(getCcAtiSnowLimit().getValue());
			pack.setDryMeltPrecipLimit(getDryMeltPrecipLimit().getValue());
			pack.setDryMeltRate(getDryMeltRate().getValue());
			pack.setGroundMeltRate(getGroundMeltRate().getValue());
			pack.setInterceptionCapacity(getInterceptionCapacity().getValue());
			pack.setLiquidWaterCapacity(getLiquidWaterCapacity().getValue());
			pack.setMrAtiDecayFactor(getMrAtiDecayFactor().getValue());
			pack.setPxTemperature(getPxTemperature().getValue());
			pack.setTreeLineElev(getTreeLineElev().getValue());
			pack.setWetMeltRate(getWetMeltRate().getValue());
		}
    else if (outputUnits == 1)
    {
      pack.setBaseTemperature(getBaseTemperature().getEnglishValue());
      pack.setCcAtiDecayFactor(getCcAtiDecayFactor().getEnglishValue());
      pack.setCcAtiSnowLimit(getCcAtiSnowLimit().getEnglishValue());
      pack.setDryMeltPrecipLimit(getDryMeltPrecipLimit().getEnglishValue());
      pack.setDryMeltRate(getDryMeltRate().getEnglishValue());
      pack.setGroundMeltRate(getGroundMeltRate().getEnglishValue());
      pack.setInterceptionCapacity(getInterceptionCapacity().getEnglishValue());
      pack.setLiquidWaterCapacity(getLiquidWaterCapacity().getEnglishValue());
      pack.setMrAtiDecayFactor(getMrAtiDecayFactor().getEnglishValue());
      pack.setPxTemperature(getPxTemperature().getEnglishValue());
      pack.setTreeLineElev(getTreeLineElev().getEnglishValue());
      pack.setWetMeltRate(getWetMeltRate().getEnglishValue());
    }
		else if (outputUnits == 2)
		{
			pack.setBaseTemperature(getBaseTemperature().getSiValue());
			pack.setCcAtiDecayFactor(getCcAtiDecayFactor().getSiValue());
			pack.setCcAtiSnowLimit(getCcAtiSnowLimit().getSiValue());
			pack.setDryMeltPrecipLimit(getDryMeltPrecipLimit().getSiValue());
			pack.setDryMeltRate(getDryMeltRate().getSiValue());
			pack.setGroundMeltRate(getGroundMeltRate().getSiValue());
			pack.setInterceptionCapacity(getInterceptionCapacity().getSiValue());
			pack.setLiquidWaterCapacity(getLiquidWaterCapacity().getSiValue());
			pack.setMrAtiDecayFactor(getMrAtiDecayFactor().getSiValue());
			pack.setPxTemperature(getPxTemperature().getSiValue());
			pack.setTreeLineElev(getTreeLineElev().getSiValue());
			pack.setWetMeltRate(getWetMeltRate().getSiValue());
		}
	}
}
