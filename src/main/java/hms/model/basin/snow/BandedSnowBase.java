/*
 * Holds the temperature-index snow parameters of one subbasin element and the time series that
 * element writes, and exposes them to editors, elevation bands and the simulation run. One
 * TemperatureIndexParameters block, owned by this element, backs every getter and setter, and many
 * methods are different names for the same block value. Ten output series are built lazily on
 * first access. They are then given record locations (assignText), a time window (setPeriod), unit
 * settings (refresh) and zeroed state values (applyChange), and are finished after a run in
 * getLength, which also builds cumulative LWASS from LWASS. size() checks the block and counts
 * errors, validate renames pattern and table references, and notifyChanged passes changes to
 * listeners and then to snow band components.
 */
package hms.model.basin.snow;

import hec.heclib.dss.DssDataType;
import hec.heclib.util.HecDouble;
import hec.heclib.util.HecDoubleArray;
import hec.heclib.util.HecTimeArray;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ParameterValue;
import hms.HmsParamBase;
import hms.model.ModelParameter;
import hms.model.Parameter;
import hms.model.TimeStep;
import hms.model.basin.Subbasin;
import hms.model.data.AnnualPatternData;
import hms.model.data.DataObserver;
import hms.model.data.DataUtil;
import hms.model.data.FlowSeries;
import hms.model.data.HmsTimeSeries;
import hms.model.data.PairedDataType;
import hms.model.data.SeriesKind;
import hms.model.data.SeriesType;
import hms.model.data.SimulationTimeSeries;
import hms.model.data.SpatialVariable;
import hms.model.data.UnitConversion;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

/**
 * Base type for banded snow elements.
 */
public abstract class BandedSnowBase extends ElementState {
	/**
	 * The single parameter block behind all accessors of this element; it is created with this
	 * element as owner and closed in dispose.
	 */
	private final TemperatureIndexParameters parameters;

    /**
     * Constructor.
     *
     * @param parent the parent subbasin
     */
    public BandedSnowBase(Subbasin parent) {
    		// The superclass sets up the parent first, so the unit system can be read from it on
    		// the next line.
    		super(parent);

		int unitSystem = parent.getUnitSystem();
		this.parameters = new TemperatureIndexParameters(this);
		// Unit system code 1 sets the tree-line elevation text to 10000 and code 2 sets it to
		// 3048; any other code leaves the block's own default in place.
		if ( unitSystem == 1) {
			this.parameters.setTreeLineElev("10000");
		}

		else if ( unitSystem == 2) {
			this.parameters.setTreeLineElev("3048");
		}
		// Interception capacity starts at 0.0 whatever the unit system.
		this.parameters.setInterceptionCapacity("0.0");
    }

    /**
     * Copy constructor.
     *
     * @param original the element to copy
     * @param parent   the parent subbasin
     */
    public BandedSnowBase(BandedSnowBase original, Subbasin parent) {
    		super(original, parent);

		// Only the parameter block is copied, re-owned by the new element; the lazily built series
		// fields are not copied, so the copy creates its own series on first access.
		this.parameters = new TemperatureIndexParameters(original.parameters,this);
    }

    /**
     * Closes the parameter block.
     */
    @Override
	public void dispose() {
    		this.parameters.close();
    }

    /**
     * Recreates the output handler.
     */
    @Override
	public void reset() {
	        // Each reset builds a new SnowOutputs bound to this element and puts it in the
	        // inherited handler field, replacing whatever handler was there.
	        SnowComponentBase outHandler = new SnowOutputs(this);
	        this.handler = outHandler;
    }

    // Parameter query methods
    
    /**
	 * Returns the base temperature parameter.
	 *
	 * @return the base temperature parameter value
	 */
    public ParameterValue getSnowDepthLimit() {
	        return this.parameters.getBaseTemperature();
    }
    
	/**
	 * Returns the wet melt method selected for this element.
	 *
	 * @return the wet melt method enum value
	 */
	public WetMeltMethod getMeltPatternType() {
        return this.parameters.getWetMeltMethod();
	}

	/**
	 * Returns the dry melt precipitation limit parameter.
	 *
	 * @return the dry melt precipitation limit value
	 */
	public ParameterValue getSnowTempLimit() {
	        return this.parameters.getDryMeltPrecipLimit();
	}

	/**
	 * Returns the wet melt rate parameter.
	 *
	 * @return the wet melt rate value
	 */
	public ParameterValue getFixedSnowValue() {
	        return this.parameters.getWetMeltRate();
	}

	/**
	 * Returns the cold content ATI snow limit parameter.
	 *
	 * @return the cold content ATI snow limit value
	 */
	public ParameterValue getLiquidWaterLimit() {
	        return this.parameters.getCcAtiSnowLimit();
	}

	/**
	 * Returns the melt rate ATI decay factor parameter.
	 *
	 * @return the melt rate ATI decay factor value
	 */
	public ParameterValue getCoverageLimit() {
	        return this.parameters.getMrAtiDecayFactor();
	}

	/**
	 * Returns the cold content ATI decay factor parameter.
	 *
	 * @return the cold content ATI decay factor value
	 */
	public ParameterValue getDensityLimit() {
	        return this.parameters.getCcAtiDecayFactor();
	}

	/**
	 * Returns the liquid water capacity parameter.
	 *
	 * @return the liquid water capacity value
	 */
	public ParameterValue getAccumulationLimit() {
	        return this.parameters.getLiquidWaterCapacity();
	}

	/**
	 * Returns the ground melt rate parameter.
	 *
	 * @return the ground melt rate value
	 */
	public ParameterValue getInitialSweLimit() {
	        return this.parameters.getGroundMeltRate();
	}

	/**
	 * Returns the ground melt pattern name.
	 *
	 * @return the ground melt pattern name
	 */
	public String getSnowDepthName() {
	        return this.parameters.getGroundMeltPatternName();
	}

	/**
	 * Returns the wet melt pattern name.
	 *
	 * @return the wet melt pattern name
	 */
	public String getFixedValueName() {
	        return this.parameters.getWetMeltPattern();
	}

	/**
	 * Returns the paired table name for cold-rate ATI.
	 *
	 * @return the cold rate paired table name
	 */
	public String getColdContentName() {
	        return this.parameters.getMrAtiColdRateName();
	}

	/**
	 * Returns the paired table name for melt-rate ATI.
	 *
	 * @return the melt rate paired table name
	 */
	public String getMeltRateName() {
	        return this.parameters.getMrAtiMeltRateName();
	}


	/**
	 * Passes the text to the block's base-temperature setter and returns the block's result code;
	 * no lookup happens here.
	 */
	public int lookupParameterIndex(String name) {
        return this.parameters.setBaseTemperature(name);
    }

    /**
     * Passes the text to the px-temperature setter and returns the block's result code.
     */
    public int lookupPatternIndex(String name) {
        return this.parameters.setPxTemperature(name);
    }

    /**
     * Passes the text to the dry-melt precipitation-limit setter and returns the block's result
     * code.
     */
    public int lookupAnnualIndex(String name) {
        return this.parameters.setDryMeltPrecipLimit(name);
    }

	/**
	 * Sets the dry melt rate method on the block and returns its result code.
	 */
	public int indexOfMode(SnowMethodType mode) {
        return this.parameters.setDryMeltRateMethod(mode);
    }

	/**
	 * Sets the dry melt rate constant from the text and returns the block's result code.
	 */
	public int getFixedValueIndex(String name) {
        return this.parameters.setDryMeltRate(name);
    }

    /**
	 * Sets the dry melt rate pattern name.
	 *
	 * @param name the pattern name
	 */
	public void setSnowTempName(String name) {
        this.parameters.setDryMeltRatePattern(name);
    }

	/**
	 * Sets the wet melt pattern name.
	 *
	 * @param name the pattern name
	 */
	public void setDensityName(String name) {
        this.parameters.setWetMeltPattern(name);
    }

	/**
	 * Sets the wet melt rate from the text and returns the block's result code.
	 */
	public int getMeltIndex(String name) {
        return this.parameters.setWetMeltRate(name);
    }
    
    /**
	 * Sets the melt-rate ATI paired table name.
	 *
	 * @param name the table name
	 */
	public void setMeltRateName(String name) {
        this.parameters.setMrAtiMeltRateTable(name);
    }

	/**
	 * Sets the cold-content ATI snow limit from the text and returns the block's result code.
	 */
	public int getColdIndex(String name) {
        return this.parameters.setCcAtiSnowLimit(name);
    }

	/**
	 * Sets the melt-rate ATI decay factor from the text and returns the block's result code.
	 */
	public int getMeltRateIndex(String name) {
        return this.parameters.setMrAtiDecayFactor(name);
    }

	/**
	 * Sets the cold-content ATI decay factor from the text and returns the block's result code.
	 */
	public int getDensityIndex(String name) {
        return this.parameters.setCcAtiDecayFactor(name);
    }

	/**
	 * Sets the liquid water capacity from the text and returns the block's result code.
	 */
	public int getCoverageIndex(String name) {
        return this.parameters.setLiquidWaterCapacity(name);
    }

	/**
	 * Sets the ground melt rate from the text and returns the block's result code.
	 */
	public int getLiquidIndex(String name) {
        return this.parameters.setGroundMeltRate(name);
    }

    /**
	 * Sets the ground melt pattern name.
	 *
	 * @param name the pattern name
	 */
	public void setCoverageName(String name) {
        this.parameters.setGroundMeltPattern(name);
    }

	/**
	 * Sets the cold-rate ATI paired table name.
	 *
	 * @param name the table name
	 */
	public void setSweName(String name) {
        this.parameters.setMrAtiColdRateTable(name);
    }

	public int getIndexForCode(int idx) {
        // Sets the ground melt method code from the integer and returns the block's result code.
        return this.parameters.setGroundMeltMethodCode(idx);
    }

	/**
	 * Sets the type of melt pattern to use.
	 *
	 * @param val the wet melt method selection
	 */
	public void setMeltPatternType(WetMeltMethod val){
		// The block's result code for this setter is dropped here; setWetMeltMethod further down
		// returns it.
		this.parameters.setWetMeltMethod(val);
	}

	/**
	 * Passes the time step index to the parameter block.
	 *
	 * @param index the time step index to apply
	 */
	@Override
	public synchronized void setIndex(int index){
		// Synchronized on this element, so it does not interleave with writeReport or with the
		// block that creates the snow-covered-area series.
		this.parameters.setTimeStep(index);
	}

	/**
	 * Assigns the record location of each output series.
	 */
	@Override
	public void assignText(String name, String stage, String version){
		// All ten series get the same name, stage and version and differ only by the parameter
		// label from DataUtil; calling this also builds any series not yet created.
		this.getAirTemperatureSeries().setLocation( name, stage, DataUtil.getTemperatureAir(),version);
	    this.getInterceptionSeries().setLocation( name, stage,DataUtil.getInterception(),version);
	    this.getColdContentSeries().setLocation( name, stage,DataUtil.getColdContent(),version);
	    this.getColdContentAtiSeries().setLocation( name, stage,DataUtil.getAtiCold(),version);
	    this.getLiquidWaterSeries().setLocation( name, stage,DataUtil.getLiquidWater(),version);
	    this.getOutputSeries().setLocation( name, stage,DataUtil.getPrecipLwass(),version);
	    this.getMeltRateAtiSeries().setLocation( name, stage,DataUtil.getAtiMelt(),version);
	    this.getInputSeries().setLocation( name, stage,DataUtil.getSwe(),version);
	    this.getSnowCoveredAreaSeries().setLocation( name, stage,DataUtil.getSnowCoveredAreaPercent(),version);
	    this.getCumulativeLwassSeries().setLocation( name, stage,DataUtil.getPrecipLwassCum(),version);
    }

	/**
	 * Applies the time window to each output series.
	 *
	 * @param start the window start
	 * @param end   the window end
	 * @param step  the time step
	 */
	@Override
	public void setPeriod(LocalDateTime start, LocalDateTime end, int step){
		// Every series receives the same start, end and step, so all of them cover one period at
		// one interval.
		this.getAirTemperatureSeries().setTimeWindow(start, end, step);
	    this.getInterceptionSeries().setTimeWindow(start, end, step);
	    this.getColdContentSeries().setTimeWindow(start, end, step);
	    this.getColdContentAtiSeries().setTimeWindow(start, end, step);
	    this.getLiquidWaterSeries().setTimeWindow(start, end, step);
	    this.getOutputSeries().setTimeWindow(start, end, step);
	    this.getMeltRateAtiSeries().setTimeWindow(start, end, step);
	    this.getInputSeries().setTimeWindow(start, end, step);
	    this.getSnowCoveredAreaSeries().setTimeWindow(start, end, step);
	    this.getCumulativeLwassSeries().setTimeWindow(start, end, step);
    }

	/**
	 * Returns the value of the given parameter.
	 *
	 * @param param the parameter to query
	 * @return the parameter value
	 */
	@Override
	public ParameterValue getValueOf(Parameter<?> param){
		return this.parameters.getParameterValue(param);
	}

	/**
	 * Sets the value of a parameter from a double precision value.
	 *
	 * @param param the parameter
	 * @param val   the parameter value
	 * @return the result code of the parameter block
	 */
	@Override
	public int setNumericValue(Parameter<?> param, HecDouble val){
		return this.parameters.setParameterValue(param,val);
	}

	/**
	 * Returns the time series parameters of the parameter block.
	 *
	 * @return the time series parameters
	 */
	@Override
	public List<Parameter<?>> getParameters(){
		// The equation parameters are copied into a new list, so adding to or removing from the
		// returned list leaves the block's own collection unchanged.
		List<Parameter<?>> params = new ArrayList();
        params.addAll(this.parameters.getEquationParameters());        
		return params;
	}

	/**
	 * Builds linked parameter summary items.
	 *
	 * @return the linked parameter items
	 */
	@Override
	public List<ModelParameter> getModelParameters(){
		// A new list filled with the block's primary parameters, so callers may change it freely.
		List<ModelParameter> links = new ArrayList();
	    links.addAll(this.parameters.getPrimaryParameters());
	    return links;
	}

	/**
	 * Builds input parameter summary items.
	 *
	 * @return the input parameter items
	 */
	@Override
	public List<ModelParameter> getDependentParameters(){
		// A new list filled with the block's function parameters.
		List<ModelParameter> vec = new ArrayList();
	    vec.addAll(this.parameters.getFunctionParameters());
	    return vec;
	}

	/**
	 * Builds non-link parameter summary items.
	 *
	 * @return the output parameter items
	 */
	@Override
	public List<ModelParameter> getSourceParameters(){
		// Unlike the methods above, this hands back the block's secondary-parameter list directly,
		// without wrapping it in a new list.
		return this.parameters.getSecondaryParameters();
	}

	/**
	 * Returns true when the test name is set and equals the value under the collator.
	 *
	 * @param val  the name to compare
	 * @param test the current referenced name
	 * @return true when both names match
	 */
	private boolean isSameParameter(String val, String test) {
        // A null or blank reference never matches, so an element with no pattern set is never
        // counted as renamed; otherwise equality is decided by the collator from DataUtil rather
        // than by String.equals.
        if ((test != null) && (!test.isBlank())) {
            return DataUtil.getCollator().equals(val, test);
        }
        return false;
    }

    
    /**
	 * Renames a referenced pattern or table from the old name to the new one.
	 * Only the first matching reference is renamed.
	 *
	 * @param oldValue old value
	 * @param newValue new value
	 * @param param    kind of the renamed data
	 * @return the count from the superclass, plus one when a reference was renamed
	 */
	@Override
	public int validate(String oldValue, String newValue, PairedDataType param){
		// The superclass count is taken first, so its renames stand whether or not a reference
		// here matches.
		int cnt = super.validate(oldValue, newValue, param);
		switch (param) {
        case ATI_COLDRATE:
            // A matching cold-rate ATI table name is replaced and the count goes up by one.
            if (isSameParameter(oldValue,this.parameters.getMrAtiColdRateName())) {
                this.parameters.setMrAtiColdRateTable(newValue);
                return cnt + 1;
            }
            break;
        case PARAMETER_VALUE_PATTERN:
            // The order of these checks decides which reference is renamed when several share the
            // old name: ground melt pattern first, then dry melt rate pattern, then wet melt
            // pattern, and the later ones keep the old name.
            if (isSameParameter(oldValue,this.parameters.getGroundMeltPatternName())) {
                this.parameters.setGroundMeltPattern(newValue);
                return cnt + 1;
            }
            if (isSameParameter(oldValue,this.parameters.getDryMeltRatePatternName())) {
                this.parameters.setDryMeltRatePattern(newValue);
                return cnt + 1;
            }
            if (isSameParameter(oldValue,this.parameters.getWetMeltPattern())) {
                this.parameters.setWetMeltPattern(newValue);
                return cnt + 1;
            }
            
            break;
        case ATI_MELTRATE:
            // A matching melt-rate ATI table name is replaced and the count goes up by one.
            if (isSameParameter(oldValue,this.parameters.getMrAtiMeltRateName())){
                this.parameters.setMrAtiMeltRateTable(newValue);
                return cnt + 1;
            }
            break;
        default:
            // Other paired data kinds leave this element's references alone and return the
            // superclass count unchanged.
            break;
    }
		return cnt;
	}	


    /**
	 * Returns the interception series.
	 *
	 * @return the interception series
	 */
	protected SimulationTimeSeries getInterceptionSeries() {
		// Built on the first call as a PER_CUM series that converts between MM and IN with the
		// factor from UnitConversion.getFactor; later calls return the same object.
		if( this.interceptionSeries == null ){
			double factor = UnitConversion.getFactor(0x0065, 0x00C9);
	        this.interceptionSeries = new SimulationTimeSeries(DssDataType.PER_CUM, 1,new UnitConversion("MM", "IN", factor));
	        this.interceptionSeries.setRecordType(SeriesKind.SNOW_ACCUMULATED_INTERCEPTION);
	    }
	    return this.interceptionSeries;
	}

	/**
	 * Backing fields of the lazily built output series; each one stays null until its getter first
	 * runs, and neither constructor sets them.
	 */
	private SimulationTimeSeries interceptionSeries;
	private SimulationTimeSeries coldContentSeries;
	private SimulationTimeSeries coldContentAtiSeries;
	private SimulationTimeSeries liquidWaterSeries;
	private SimulationTimeSeries meltRateAtiSeries;
	private SimulationTimeSeries sweSeries;
	private SimulationTimeSeries snowCoveredAreaSeries;
	private SimulationTimeSeries airTemperatureSeries;
	private SimulationTimeSeries lwassSeries;
	private SimulationTimeSeries cumulativeLwassSeries;
	
	/**
	 * Returns the cold content series.
	 *
	 * @return the cold content series
	 */
	protected SimulationTimeSeries getColdContentSeries() {
		if( this.coldContentSeries == null ){
			double factor = UnitConversion.getFactor(0x0065, 0x00C9);
	        // Cold content is a FlowSeries of instantaneous values, using the same MM/IN factor as
	        // the other depth series.
	        this.coldContentSeries = new FlowSeries(DssDataType.INST_VAL, 1,new UnitConversion("MM", "IN", factor));
	        this.coldContentSeries.setRecordType(SeriesKind.COLD_CONTENT);
	    }
	    return this.coldContentSeries;
	}

	/**
	 * Returns the ATI cold content series.
	 *
	 * @return the ATI cold content series
	 */
	protected SimulationTimeSeries getColdContentAtiSeries() {
	    if (this.coldContentAtiSeries == null )
	    {
	        // Built with a boolean flag in place of a scale factor, in the same way as the air
	        // temperature series.
	        this.coldContentAtiSeries = new FlowSeries(DssDataType.INST_VAL,1,new UnitConversion("DEG C", "DEG F", true));
	        this.coldContentAtiSeries.setRecordType(SeriesKind.COLD_CONTENT_ATI);
	    }
	    return this.coldContentAtiSeries;
	}

	/**
	 * Returns the liquid water series.
	 *
	 * @return the liquid water series
	 */
	protected SimulationTimeSeries getLiquidWaterSeries() {
	    if (this.liquidWaterSeries == null )
	    {   double factor = UnitConversion.getFactor(0x0065, 0x00C9);
	        // Liquid water uses the same MM/IN depth conversion as SWE and cold content.
	        this.liquidWaterSeries = new FlowSeries(DssDataType.INST_VAL,1,new UnitConversion("MM", "IN", factor));
	        this.liquidWaterSeries.setRecordType(SeriesKind.SNOW_LIQUID_WATER);
	    }
	    return this.liquidWaterSeries;
	}

	/**
	 * Returns the ATI melt rate series.
	 *
	 * @return the ATI melt rate series
	 */
	protected SimulationTimeSeries getMeltRateAtiSeries() {
	    if (this.meltRateAtiSeries == null)
	    {   double factor = UnitConversion.getFactor(0x00A1, 0x0105);
	        // The melt-rate ATI series uses DEGC-DAY/DEGF-DAY with its own factor, and assignValue
	        // divides by this same factor.
	        this.meltRateAtiSeries = new FlowSeries(DssDataType.INST_VAL,1,new UnitConversion("DEGC-DAY", "DEGF-DAY", factor));
	        this.meltRateAtiSeries.setRecordType(SeriesKind.MELT_RATE_ATI);
	    }
	    return this.meltRateAtiSeries;
	}

	/**
	 * Returns the SWE series.
	 *
	 * @return the SWE series
	 */
	@Override
	public SimulationTimeSeries getInputSeries() {

		 // SWE is this element's input series and is built lazily like the other depth series.
		 if (this.sweSeries == null )
	    {   double factor = UnitConversion.getFactor(0x0065, 0x00C9);
	        this.sweSeries = new SimulationTimeSeries(DssDataType.INST_VAL, 1,new UnitConversion("MM", "IN", factor));
	        this.sweSeries.setRecordType(SeriesKind.SWE);
	    }
	    return this.sweSeries;
	}

	public SimulationTimeSeries getSnowCoveredAreaSeries() {
        // A first check without a lock returns an existing series at once; on a miss, the block
        // synchronized on this element checks null again, so two callers that reach the lock one
        // after the other build the series only once.
        if (snowCoveredAreaSeries != null) {
            return snowCoveredAreaSeries;
        }

        synchronized (this) {
            if (this.snowCoveredAreaSeries == null) {
                // Percent in both unit systems with factor 1.0, so values pass through unchanged.
                this.snowCoveredAreaSeries = new FlowSeries(DssDataType.INST_VAL, 2,new UnitConversion("%", "%", 1.0));
                this.snowCoveredAreaSeries.setRecordType(SeriesKind.SNOW_COVERED_AREA);
            }
        }
        return this.snowCoveredAreaSeries;
    }
	/**
	 * Returns the LWASS series.
	 *
	 * @return the LWASS series
	 */
	@Override
	public SimulationTimeSeries getOutputSeries() {
	    // LWASS is the element's output series, stored as PER_CUM amounts per step; getLength sums
	    // these step by step into the cumulative series.
	    if (this.lwassSeries== null)
	    {   double factor = UnitConversion.getFactor(0x0065, 0x00C9);
	        this.lwassSeries= new SimulationTimeSeries(DssDataType.PER_CUM,1,new UnitConversion("MM", "IN", factor));
	        this.lwassSeries.setRecordType(SeriesKind.LWASS);
	    }
	    return this.lwassSeries;
	}

	/**
	 * Returns the cumulative LWASS series.
	 *
	 * @return the cumulative LWASS series
	 */
	private SimulationTimeSeries getCumulativeLwassSeries() {
	    if (this.cumulativeLwassSeries == null )
	    {   double factor = UnitConversion.getFactor(0x0065, 0x00C9);
	        // The running total of LWASS, stored as INST_CUM; only getLength fills it.
	        this.cumulativeLwassSeries = new FlowSeries(DssDataType.INST_CUM,1,new UnitConversion("MM", "IN", factor));
	        this.cumulativeLwassSeries.setRecordType(SeriesKind.CUMULATIVE_LWASS);
	    }
	    return this.cumulativeLwassSeries;
	}

	/**
	 * Returns the series of air temperature.
	 *
	 * @return the air temperature series
	 */
	private SimulationTimeSeries getAirTemperatureSeries() {
	    if (this.airTemperatureSeries== null)
	    {   
	        // Air temperature is stored as period averages (PER_AVER).
	        this.airTemperatureSeries = new SimulationTimeSeries(DssDataType.PER_AVER, 2, new UnitConversion("DEG C", "DEG F",true));
	        this.airTemperatureSeries.setRecordType(SeriesKind.AIR_TEMPERATURE);
	    }
	    return this.airTemperatureSeries;
	}

	/**
	 * Returns the available output series of this element.
	 *
	 * @return the resulting time series entries
	 */
	@Override
	public List<HmsTimeSeries> getTimeSeries(){
		// A series is included only when its getSeries() returns non-null, and each one is tagged
		// with its SeriesKind before it is added; the order is air temperature, LWASS, cumulative
		// LWASS, SWE, snow-covered area, cold content, cold content ATI, melt rate ATI, liquid
		// water, interception.
		List<HmsTimeSeries> listSnow = new ArrayList();

	    HmsTimeSeries series = this.getAirTemperatureSeries().getSeries();
	    if (series != null )
	    {
	        series.setDataState(SeriesType.create(SeriesKind.AIR_TEMPERATURE));
	        listSnow.add(series);
	    }
	    series = this.getOutputSeries().getSeries();
	    if (series != null )
	    {
	        series.setDataState(SeriesType.create(SeriesKind.LWASS));
	        listSnow.add(series);
	    }
	    series = this.getCumulativeLwassSeries().getSeries();
	    if (series != null )
	    {
	        series.setDataState(SeriesType.create(SeriesKind.CUMULATIVE_LWASS));
	        listSnow.add(series);
	    }
	    series = this.getInputSeries().getSeries();
	    if (series != null)
	    {
	        series.setDataState(SeriesType.create(SeriesKind.SWE));
	        listSnow.add(series);
	    }
	    series = this.getSnowCoveredAreaSeries().getSeries();
	    if (series  != null)
	    {
	        series.setDataState(SeriesType.create(SeriesKind.SNOW_COVERED_AREA));
	        listSnow.add(series);
	    }

	    series = this.getColdContentSeries().getSeries();
	    if (series != null)
	    {
	        series.setDataState(SeriesType.create(SeriesKind.COLD_CONTENT));
	        listSnow.add(series);
	    }

	    series = this.getColdContentAtiSeries().getSeries();
	    if (series != null)
	    {
	        series.setDataState(SeriesType.create(SeriesKind.COLD_CONTENT_ATI));
	        listSnow.add(series);
	    }

	    series = this.getMeltRateAtiSeries().getSeries();
	    if (series  != null )
	    {
	        series.setDataState(SeriesType.create(SeriesKind.MELT_RATE_ATI));
	        listSnow.add(series);
	    }

	    series = this.getLiquidWaterSeries().getSeries();
	    if (series  != null )
	    {
	        series.setDataState(SeriesType.create(SeriesKind.SNOW_LIQUID_WATER));
	        listSnow.add(series);
	    }

	    series = this.getInterceptionSeries().getSeries();
	    if (series  != null)
	    {
	        series.setDataState(SeriesType.create(SeriesKind.SNOW_ACCUMULATED_INTERCEPTION));
	        listSnow.add(series);
	    }

		return listSnow;
	}

	/**
	 * Returns the series types this element produces.
	 *
	 * @return the series types
	 */
	@Override
	public List<SeriesType> getDataSets(){
		// A fixed list of kinds, returned whether or not the matching series hold any data.
		List<SeriesType> listSnow = new ArrayList();

        listSnow.add(SeriesType.create(SeriesKind.LWASS));
        listSnow.add(SeriesType.create(SeriesKind.CUMULATIVE_LWASS));
        listSnow.add(SeriesType.create(SeriesKind.SWE));
        listSnow.add(SeriesType.create(SeriesKind.AIR_TEMPERATURE));
        listSnow.add(SeriesType.create(SeriesKind.COLD_CONTENT));
        listSnow.add(SeriesType.create(SeriesKind.COLD_CONTENT_ATI));
        listSnow.add(SeriesType.create(SeriesKind.MELT_RATE_ATI));
        listSnow.add(SeriesType.create(SeriesKind.SNOW_LIQUID_WATER));
        listSnow.add(SeriesType.create(SeriesKind.SNOW_ACCUMULATED_INTERCEPTION));


		return listSnow;
	}

    /**
	 * Applies the output unit system and the project setting to the output series.
	 */
	@Override
	public void refresh(){
		// The display unit system is read once and applied to nine series; the cumulative LWASS
		// series gets its output unit system in getLength instead.
		int units = this.getDisplayUnitSystem();
	    this.getAirTemperatureSeries().setOutputUnitSystem(units);
	    this.getOutputSeries().setOutputUnitSystem(units);
	    this.getInputSeries().setOutputUnitSystem(units);
	    this.getSnowCoveredAreaSeries().setOutputUnitSystem(units);
	    this.getInterceptionSeries().setOutputUnitSystem(units);
	    this.getColdContentSeries().setOutputUnitSystem(units);
	    this.getColdContentAtiSeries().setOutputUnitSystem(units);
	    this.getLiquidWaterSeries().setOutputUnitSystem(units);
	    this.getMeltRateAtiSeries().setOutputUnitSystem(units);
	    // The project's output unit setting goes to every series except air temperature.
	    this.getOutputSeries().applyProjectSetting(this.getProject().getSettings().getOutputUnitSystem());
	    this.getInputSeries().applyProjectSetting(this.getProject().getSettings().getOutputUnitSystem());
	    this.getSnowCoveredAreaSeries().applyProjectSetting(this.getProject().getSettings().getOutputUnitSystem());
	    this.getInterceptionSeries().applyProjectSetting(this.getProject().getSettings().getOutputUnitSystem());
	    this.getColdContentSeries().applyProjectSetting(this.getProject().getSettings().getOutputUnitSystem());
	    this.getColdContentAtiSeries().applyProjectSetting(this.getProject().getSettings().getOutputUnitSystem());
	    this.getLiquidWaterSeries().applyProjectSetting(this.getProject().getSettings().getOutputUnitSystem());
	    this.getMeltRateAtiSeries().applyProjectSetting(this.getProject().getSettings().getOutputUnitSystem());
	    this.getCumulativeLwassSeries().applyProjectSetting(this.getProject().getSettings().getOutputUnitSystem());
	}

	/**
	 * Resets the state series to zero at the given time.
	 *
	 * @param time the time step to reset
	 */
	@Override
	public void applyChange(TimeStep time){
        // Only the five state series are zeroed at this step; LWASS, cumulative LWASS,
        // interception, air temperature and snow-covered area keep their values.
        this.getInputSeries().setValue(time, 0.0);
        this.getColdContentSeries().setValue(time, 0.0);
        this.getColdContentAtiSeries().setValue(time, 0.0);
        this.getLiquidWaterSeries().setValue(time, 0.0);
        this.getMeltRateAtiSeries().setValue(time, 0.0);
    }	

	/**
	 * Finishes the output series and accumulates the cumulative LWASS series.
	 *
	 * @return always 0
	 */
	@Override
	public int getLength(){
		// Each state series receives the display unit system and is then invalidated; air
		// temperature and LWASS get units here, but LWASS is invalidated only at the end.
		int units = this.getDisplayUnitSystem();
	    this.getInterceptionSeries().applyOutputUnitSystem(units);
	    this.getInterceptionSeries().invalidate();
	    this.getColdContentSeries().applyOutputUnitSystem(units);
	    this.getColdContentSeries().invalidate();
	    this.getColdContentAtiSeries().applyOutputUnitSystem(units);
	    this.getColdContentAtiSeries().invalidate();
	    this.getLiquidWaterSeries().applyOutputUnitSystem(units);
	    this.getLiquidWaterSeries().invalidate();
	    this.getMeltRateAtiSeries().applyOutputUnitSystem(units);
	    this.getMeltRateAtiSeries().invalidate();
	    this.getInputSeries().applyOutputUnitSystem(units);
	    this.getInputSeries().invalidate();
	    this.getSnowCoveredAreaSeries().applyOutputUnitSystem(units);
	    this.getSnowCoveredAreaSeries().invalidate();
	    this.getAirTemperatureSeries().applyOutputUnitSystem(units);
	    this.getOutputSeries().applyOutputUnitSystem(units);
	    // The cumulative series is rebuilt only when isAvailable() reports it; otherwise only the
	    // other series are finished.
	    if (this.getCumulativeLwassSeries().isAvailable())
	    {
	        SimulationTimeSeries cumSeries = this.getCumulativeLwassSeries();
	        SimulationTimeSeries lwassSeries = this.getOutputSeries();
	        // The cumulative series takes LWASS's unit system, so the totals share the units of
	        // the increments summed into them.
	        cumSeries.setUnitSystem(lwassSeries.getUnitSystem());
	        cumSeries.setOutputUnitSystem(units);
	        double cum = 0;
	        LocalDateTime dt = this.getSimulation().getStartTime().getLocalDateTime();
	        // The starting total is 0, unless the cumulative series starts after the simulation
	        // start; in that case its own value at its first step becomes the offset, provided
	        // that value is not the missing marker.
	        if (cumSeries.getStartTime().isAfter(dt))
	        {
	            TimeStep ti = TimeStep.of(cumSeries.getStartTime(), cumSeries.getInterval());
	            double val = cumSeries.getValueAt(ti);
	            // -3.4028234663852886E38 marks a missing value
	            if (val != -3.4028234663852886E38)
	            {
	                cum = val;
	            }
	        }

	        // cData holds one more entry than LWASS: cData[0] is the starting total and cData[k+1]
	        // is the total after LWASS step k. Example: start 0 with LWASS [1.0, missing, 2.0]
	        // gives [0, 1.0, 1.0, 3.0], and a missing step carries the previous total forward.
	        double[] data = lwassSeries.getValues();
	        double[] cData = new double[data.length + 1];
	        cData[0] = cum;
	        for(int jj = 0; jj < data.length; jj++)
	        {
	            if (data[jj] != -3.4028234663852886E38)
	            {
	                cum += data[jj];
	            }
	            cData[jj + 1] = cum;
	        }
	        // The new values are written and the buffer refreshed before invalidation, so the
	        // series is finished from the rebuilt totals.
	        cumSeries.setValues(cData);
	        cumSeries.refreshBuffer();
	        cumSeries.invalidate();
	    }
	    // LWASS is invalidated only after its values have been read for the cumulative sum above.
	    this.getOutputSeries().invalidate();
	    return 0;
	}

	/**
	 * Stores the value of the requested series at the given time in the variable.
	 *
	 * @param time the time step to process
	 * @param data the variable to fill
	 * @param idx  the data index to populate
	 */
	@Override
	public void assignValue(TimeStep time, SpatialVariable data,int idx){
	 // Converts values back before storing them: depth series are multiplied by MM_PER_INCH, cold
	 // content ATI is turned from Fahrenheit to Celsius, and melt rate ATI is divided by its
	 // series factor; any other variable type leaves entry idx untouched.
	 switch (data.getType())
	    {
	        case AIR_TEMPERATURE:
	            data.setValue(idx,this.getAirTemperatureSeries().getValueAfter(time));
	            break;
	        case SWE:
	            // Example: 2.0 read from the SWE series is stored as 2.0 * 25.4 = 50.8.
	            data.setValue(idx,this.getInputSeries().getValueAfter(time) * MM_PER_INCH);
	            break;
	        case LIQUID_WATER_CONTENT:
	            data.setValue(idx,this.getLiquidWaterSeries().getValueAfter(time) * MM_PER_INCH);
	            break;
	        case COLD_CONTENT:
	            data.setValue(idx,this.getColdContentSeries().getValueAfter(time) * MM_PER_INCH);
	            break;
	        case COLD_CONTENT_ATI:
	            // Example: 41.0 becomes (41.0 - 32.0) * 5 / 9 = 5.0.
	            data.setValue(idx,((this.getColdContentAtiSeries().getValueAfter(time)-32.0) * 5.0)/9.0);
	            break;
	        case MELT_RATE_ATI:
	            // The same factor used to build getMeltRateAtiSeries, so dividing by it reverses
	            // that series' scaling.
	            double melt_ati_conv = UnitConversion.getFactor(0x00A1, 0x0105);
	            data.setValue(idx,this.getMeltRateAtiSeries().getValueAfter(time) / melt_ati_conv);
	            break;
	        default:
	            break;
	    }
	}

	/**
	 * Checks the parameters and reports each problem found.
	 *
	 * @return the number of problems counted
	 */
	@Override
	public int size(){
		// Each error adds one to the count; warnings are logged but add nothing.
		int count = 0;
	

	    // args carries only the element name, for messages about a single parameter; pattern and
	    // table messages use a two-entry array with the referenced name first and the element name
	    // second.
	    Object[] args = new Object[1];
	    args[0] = this.getName();

	    // px temperature: an undefined value or a defined value with an error code each add one
	    // error.
	    ParameterValue pvSwe = this.getSweCheck();
	    if (!pvSwe.isDefined())
	    {
	        this.logMessage(21168, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
	        count++;
	    }
	    else if (pvSwe.getErrorCode() != 0)
	    {
	        this.logMessage(21169, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
	        count++;
	    }
	    // Base temperature is checked the same way, and an undefined value is an error here as
	    // well.
	    ParameterValue pvSnowDepth = this.getSnowDepthCheck();
	    if (!pvSnowDepth.isDefined())
	    {
	        this.logMessage(21160, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
	        count++;
	    }
	    else if (pvSnowDepth.getErrorCode() != 0)
	    {
	        this.logMessage(21161, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
	        count++;
	    }

	    // Warns, without counting, only when both values are defined and the base temperature
	    // compares greater than the px temperature.
	    if (pvSwe.isDefined() && pvSnowDepth.isDefined()) {
	        if (pvSnowDepth.isGreaterThan((HmsParamBase) pvSwe)) {
	            this.logMessage(21193, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
	        }
	    }


	    // The wet melt rate is checked only under the FIXED_VALUE wet melt method, and an
	    // undefined value is then an error.
	    if (this.getMeltMethod().equals(WetMeltMethod.FIXED_VALUE))
	    {
	        ParameterValue pvFixedMelt = this.getFixedCheck();
	        if (!pvFixedMelt.isDefined())
	        {
	            this.logMessage(21164, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
	            count++;
	        }
	        else if (pvFixedMelt.getErrorCode() != 0)
	        {
	            this.logMessage(21165, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
	            count++;
	        }
	    }

	    // Under ANNUAL_PATTERN the wet melt pattern must resolve; errors from its own
	    // countErrors() are added, and read data whose lastDefined() is below 1 adds one more
	    // error.
	    if (this.getMeltMethod().equals(WetMeltMethod.ANNUAL_PATTERN))
	    {
	        AnnualPatternData pSeries = this.parameters.getWetMeltPatternFunction(true);
	        String pName = this.getDepthPatternName();
	        if (pSeries == null)
	        {
	            Object[] argDepth = new Object[2];
	            argDepth[0] = pName;
	            argDepth[1] = this.getName();
	            this.logMessage(21198, argDepth, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
	            count++;
	        }
	        else
	        {
	            count = count + pSeries.countErrors();
	            HecTimeArray time = new HecTimeArray();
	            HecDoubleArray data = new HecDoubleArray();
	            pSeries.readData(time, data);
	            if (data.lastDefined() < 1)
	            {
	                Object[] argDepth = new Object[2];
	                argDepth[0] = pName;
	                argDepth[1] = this.getName();
	                this.logMessage(21199, argDepth, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
	                count++;
	            }
	        }
	    }

	    // For the dry-melt precipitation limit and the three ATI values that follow, an undefined
	    // value only warns, while a defined value with an error code counts as an error.
	    ParameterValue pvInitSWE = this.getInitialCheck();
	    if (!pvInitSWE.isDefined())
	    {
	        this.logMessage(21162, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
	    }
	    else if (pvInitSWE.getErrorCode() != 0)
	    {
	        this.logMessage(21163, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
	        count++;
	    }

	    ParameterValue pvDensity = this.getDensityCheck();
	    if (!pvDensity.isDefined())
	    {
	        this.logMessage(21156, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
	    }
	    else if (pvDensity.getErrorCode() != 0)
	    {
	        this.logMessage(21157, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
	        count++;
	    }

	    ParameterValue pvMelt = this.getMeltCheck();
	    if (!pvMelt.isDefined())
	    {
	        this.logMessage(21166, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
	    }
	    else if (pvMelt.getErrorCode() != 0)
	    {
	        this.logMessage(21167, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
	        count++;
	    }

	    ParameterValue pvTemp = this.getTempCheck();
	    if (!pvTemp.isDefined())
	    {
	        this.logMessage(21158, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
	    }
	    else if (pvTemp.getErrorCode() != 0)
	    {
	        this.logMessage(21159, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
	        count++;
	    }

	    // The cold-rate table is checked whenever a name is set, whatever the dry melt method: it
	    // must resolve, its countInvalidFields() is added, it needs at least 2 ordinates, and it
	    // must pass isMonotonic(2, 0).
	    String sName = this.getColdContentPatternName();
	    if (sName != null && sName.length() > 0)
	    {
	        boolean ok = true;
	        HecDoubleArray xValues = new HecDoubleArray();
	        HecDoubleArray yValues = new HecDoubleArray();
	        DataObserver sSeries = this.parameters.getAtiColdRateFunction(true);
	        if (sSeries == null)
	        {
	            Object[] argDepth = new Object[2];
	            argDepth[0] = sName;
	            argDepth[1] = this.getName();
	            this.logMessage(21185, argDepth, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
	            count++;
	        }
	        else
	        {
	            count = count + sSeries.countInvalidFields();
	            int numValues = sSeries.readOrdinates(xValues, yValues);
	            if (numValues < 2)
	            {
	                Object[] argDepth = new Object[2];
	                argDepth[0] = sName;
	                argDepth[1] = this.getName();
	                this.logMessage(21186, argDepth, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
	                count++;
	            }
	            else
	            {
	                // A NullPointerException from the monotonic check counts as passing, so only a
	                // definite false result adds an error.
	                try
	                {
	                    ok = sSeries.isMonotonic(2, 0);
	                }

	                catch (NullPointerException ex)
	                {
	                    ok = true;
	                }
	                if (!ok)
	                {
	                    Object[] argDepth = new Object[2];
	                    argDepth[0] = sName;
	                    argDepth[1] = this.getName();
	                    this.logMessage(21182, argDepth, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
	                    count++;
	                }
	            }
	        }
	    }

	    // Liquid water capacity: undefined only warns, while an error code counts as an error.
	    ParameterValue pvLiquid = this.getLiquidCheck();
	    if (!pvLiquid.isDefined())
	    {
	        this.logMessage(21170, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
	    }
	    else if (pvLiquid.getErrorCode() != 0)
	    {
	        this.logMessage(21171, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
	        count++;
	    }


	    // The dry melt method picks the branch; ATI_FUNCTION needs a melt-rate table name (an
	    // empty name is an error) and then runs the same resolve, field, count and monotonic
	    // checks as the cold-rate table.
	    if (this.getPatternType().equals(SnowMethodType.ATI_FUNCTION))
	    {
	        String mName = this.getAtiPatternName();
	        if (mName != null && mName.length() != 0)
	        {

	            boolean ok = true;
	            HecDoubleArray xValues = new HecDoubleArray();
	            HecDoubleArray yValues = new HecDoubleArray();
	            DataObserver mSeries = this.parameters.getAtiMeltRateFunction(true);
	            if (mSeries == null)
	            {
	                Object[] argDepth = new Object[2];
	                argDepth[0] = mName;
	                argDepth[1] = this.getName();
	                this.logMessage(21183, argDepth, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
	                count++;
	            }
	            else
	            {
	                count = count + mSeries.countInvalidFields();
	                int numValues = mSeries.readOrdinates(xValues, yValues);
	                if (numValues < 2)
	                {
	                    Object[] argDepth = new Object[2];
	                    argDepth[0] = mName;
	                    argDepth[1] = this.getName();
	                    this.logMessage(21184, argDepth, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
	                    count++;
	                }
	                else
	                {
	                    try
	                    {
	                        ok = mSeries.isMonotonic(2, 0);
	                    }

	                    catch (NullPointerException ex)
	                    {
	                        ok = true;
	                    }
	                    if (!ok)
	                    {
	                        Object[] argDepth = new Object[2];
	                        argDepth[0] = mName;
	                        argDepth[1] = this.getName();
	                        this.logMessage(21181, argDepth, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
	                        count++;
	                    }
	                }
	            }
	        }
	        else
	        {
	            this.logMessage(21180, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
	            count++;
	        }
	    }

	    else if (this.getPatternType().equals(SnowMethodType.FIXED_VALUE))
	    {
	        // Under FIXED_VALUE an undefined dry melt rate is only a warning.
	        ParameterValue pvFixedMelt = this.getFixedCheck2();
	        if (!pvFixedMelt.isDefined())
	        {
	            this.logMessage(21194, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
	        }
	        else if (pvFixedMelt.getErrorCode() != 0)
	        {
	            this.logMessage(21195, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
	            count++;
	        }
	    }

	    else if (this.getPatternType().equals(SnowMethodType.ANNUAL_PATTERN))
	    {
	        // ANNUAL_PATTERN checks the dry melt rate pattern the same way the wet melt pattern is
	        // checked, naming the dry melt rate pattern in its messages.
	        AnnualPatternData pSeries = this.parameters.getDryMeltRatePatternFunction(true);
	        if (pSeries == null)
	        {
	            Object[] argDepth = new Object[2];
	            argDepth[0] = this.getMeltName();
	            argDepth[1] = this.getName();
	            this.logMessage(21196, argDepth, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
	            count++;
	        }
	        else
	        {
	            count = count + pSeries.countErrors();
	            HecTimeArray time = new HecTimeArray();
	            HecDoubleArray data = new HecDoubleArray();
	            pSeries.readData(time, data);
	            if (data.lastDefined() < 1)
	            {
	                Object[] argDepth = new Object[2];
	                argDepth[0] = this.getMeltName();
	                argDepth[1] = this.getName();
	                this.logMessage(21197, argDepth, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
	                count++;
	            }
	        }
	    }

	    else if (this.getPatternType().equals(SnowMethodType.UNDEFINED))
	    {
	        // UNDEFINED is an error; any other method value falls through with no dry-melt check.
	        this.logMessage(21200, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
	        count++;
	    }


	    // The ground melt pattern and rate are both fetched here, but only one is checked: the
	    // pattern when a name is set, otherwise the constant rate, where an undefined rate only
	    // warns.
	    String iName = this.getInitialName();
	    AnnualPatternData iSeries = this.parameters.getGroundMeltPatternFunction(true);
	    ParameterValue pvAnnual = this.getSnowCheck();

	    if (iName != null && iName.length() != 0)
	    {

	        if (iSeries == null)
	        {
	            Object[] argDepth = new Object[2];
	            argDepth[0] = iName;
	            argDepth[1] = this.getName();
	            this.logMessage(21189, argDepth, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
	            count++;
	        }
	        else
	        {
	            count = count + iSeries.countErrors();
	            HecTimeArray time = new HecTimeArray();
	            HecDoubleArray data = new HecDoubleArray();
	            iSeries.readData(time, data);
	            if (data.lastDefined() < 1)
	            {
	                Object[] argDepth = new Object[2];
	                argDepth[0] = iName;
	                argDepth[1] = this.getName();
	                this.logMessage(21190, argDepth, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
	                count++;
	            }
	        }
	    }
	    else
	    {
	        if (!pvAnnual.isDefined())
	        {
	            this.logMessage(21174, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
	        }
	        else if (pvAnnual.getErrorCode() != 0)
	        {
	            this.logMessage(21175, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
	            count++;
	        }
	    }

	    // Interception capacity is checked only when no interception pattern name is set, and then
	    // an undefined value is an error; the pattern itself is not checked here.
	    String cName = this.getAnnualPatternName();
	    ParameterValue pvCover = this.getCoverageCheck();

	    if (cName == null || cName.length() == 0)
	    {
	        if (!pvCover.isDefined())
	        {
	            this.logMessage(21172, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
	            count++;
	        }
	        else if (pvCover.getErrorCode() != 0)
	        {
	            this.logMessage(21173, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
	            count++;
	        }
	    }

	    // An undefined tree-line elevation is an error; the constructor gives it a value only for
	    // unit system codes 1 and 2.
	    ParameterValue pvCumulative = this.getCumulativeCheck();
	    if (!pvCumulative.isDefined())
	    {
	        this.logMessage(21154, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
	        count++;
	    }
	    else if (pvCumulative.getErrorCode() != 0)
	    {
	        this.logMessage(21155, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
	        count++;
	    }

		return count;
	}

	/**
	 * Writes the element header of the run report.
	 *
	 * @param writer the report writer
	 */
	@Override
	public synchronized void writeReport(PrintWriter writer){
		// Writes a blank line and the header naming the element type, and nothing more.
		writer.println();
	    writer.println("     Begin Snow: " + this.getElementType().toString());
	  
	}

	/**
	 * Returns the temperature index parameter block.
	 *
	 * @return the parameter block
	 */
	public TemperatureIndexParameters getTemperatureIndexParameters() {
	        // Returns the block itself rather than a copy, so any change made through it applies
	        // to this element directly.
	        return this.parameters;
	    }

	// The forms the band parameters and the editors use for the temperature index values.

	public TemperatureIndexParameters getMeltParameters() {
		// Another name for getTemperatureIndexParameters; both return the same block.
		return getTemperatureIndexParameters();
	}

	public ParameterValue getPxTemperature() {
		// px temperature; getSweCheck, getRainVsSnowTemperature and the editor getters return this
		// same value.
		return this.parameters.getPxTemperature();
	}

	public ParameterValue getBaseTemperature() {
		// Base temperature; getSnowDepthLimit and getSnowDepthCheck return this same value.
		return this.parameters.getBaseTemperature();
	}

	public WetMeltMethod getWetMeltMethod() {
		return this.parameters.getWetMeltMethod();
	}

	public ParameterValue getWetMeltRate() {
		return this.parameters.getWetMeltRate();
	}

	public ParameterValue getDryMeltRate() {
		return this.parameters.getDryMeltRate();
	}

	public ParameterValue getCcAtiDecayFactor() {
		return this.parameters.getCcAtiDecayFactor();
	}

	public ParameterValue getLiquidWaterCapacity() {
		return this.parameters.getLiquidWaterCapacity();
	}

	public ParameterValue getGroundMeltRate() {
		return this.parameters.getGroundMeltRate();
	}

	public String getGroundMeltPatternName() {
		return this.parameters.getGroundMeltPatternName();
	}

	    public ParameterValue getSnowDepthCheck() {
        // Each getter in this group feeds one check in size(); this one returns base temperature,
        // which is compared with the px temperature from getSweCheck.
        return this.parameters.getBaseTemperature();
    }

	public ParameterValue getSweCheck() {
        // px temperature; an undefined value is an error in size().
        return this.parameters.getPxTemperature();
    }

	public ParameterValue getInitialCheck() {
        // Dry-melt precipitation limit; an undefined value only warns in size().
        return this.parameters.getDryMeltPrecipLimit();
    }

    public ParameterValue getFixedCheck() {
        // Wet melt rate, checked only when the wet melt method is FIXED_VALUE.
        return this.parameters.getWetMeltRate();
    }

    public ParameterValue getMeltCheck() {
        // Cold-content ATI snow limit.
        return this.parameters.getCcAtiSnowLimit();
    }

     public ParameterValue getTempCheck() {
        // Cold-content ATI decay factor.
        return this.parameters.getCcAtiDecayFactor();
    }

    public ParameterValue getDensityCheck() {
        // Melt-rate ATI decay factor.
        return this.parameters.getMrAtiDecayFactor();
    }

    public ParameterValue getCumulativeCheck() {
        // Tree-line elevation, which size() requires to be defined.
        return this.parameters.getTreeLineElev();
    }

    public ParameterValue getCoverageCheck() {
        // Interception capacity, which size() checks only when no interception pattern name is
        // set.
        return this.parameters.getInterceptionCapacity();
    }

    public ParameterValue getLiquidCheck() {
        // Liquid water capacity.
        return this.parameters.getLiquidWaterCapacity();
    }

    public int getMeltCount() {
        // Ground melt method code as stored in the block.
        return this.parameters.getGroundMeltMethodCode();
    }

    public ParameterValue getSnowCheck() {
        // Ground melt rate, checked in size() only when no ground melt pattern is named.
        return this.parameters.getGroundMeltRate();
    }

	   public SnowMethodType  getPatternType() {
        // The dry melt rate method that selects the dry-melt branch of size().
        return this.parameters.getDryMeltRateMethod();
    }

	public ParameterValue getFixedCheck2() {
        // Dry melt rate constant, used by the FIXED_VALUE dry-melt branch.
        return this.parameters.getDryMeltRate();
    }

	protected String getUnitName() {
        // Elevation evaporation table name from the block.
        return this.parameters.getElevationEvaporationTableName();
    }

	protected String getInitialName() {
        // Ground melt pattern name; when it is non-empty, size() checks the pattern in place of
        // the constant rate.
        return this.parameters.getGroundMeltPatternName();
    }

	public WetMeltMethod getMeltMethod() {
        // The wet melt method that selects the wet-melt branch of size().
        return this.parameters.getWetMeltMethod();
    }

	protected String getDepthPatternName() {
        // Wet melt pattern name, used in the messages for the ANNUAL_PATTERN wet branch.
        return this.parameters.getWetMeltPattern();
    }

	protected String getAnnualPatternName() {
        // Interception capacity pattern name; when it is set, the interception capacity check is
        // skipped.
        return this.parameters.getInterceptionCapacityPatternName();
    }

	protected String getMeltName() {
        // Dry melt rate pattern name, used in the messages for the ANNUAL_PATTERN dry branch.
        return this.parameters.getDryMeltRatePatternName();
    }

	protected String getDepthFixedName() {
        // Returns the same wet melt pattern name as getDepthPatternName.
        return this.parameters.getWetMeltPattern();
    }

	protected String getColdContentPatternName() {
        // Cold-rate ATI table name; a non-empty name turns on the cold-rate table checks.
        return this.parameters.getMrAtiColdRateName();
    }

	protected String getAtiPatternName() {
        // Melt-rate ATI table name, required under the ATI_FUNCTION dry melt method.
        return this.parameters.getMrAtiMeltRateName();
    }

	protected String getSweTextName() {
        // Precipitation evaporation name from the block.
        return this.parameters.getPrecipEvaporationName();
    }

	protected String getSweUnitName() {
        // Temperature evaporation name from the block.
        return this.parameters.getTemperatureEvaporationName();
    }

    
    private List<SnowBandComponent> snowBandComponents() {
        // Collects, in listener order and into a new list, only those entries from
        // getListenersCopy that are SnowBandComponent instances.
        List<SnowBandComponent>  listStgV = new ArrayList<>();
        for (EnergyBudgetHelper em : getListenersCopy()) {
            if (em instanceof SnowBandComponent)
                listStgV.add((SnowBandComponent) em);
        }

        return listStgV;
    }
    @Override
    protected void notifyChanged() {
        // General listeners are notified before the band components are updated, so a band
        // component that is also a listener receives both the notification and the update.
        this.notifyListeners();

        List<SnowBandComponent> elements = this.snowBandComponents();
        for (SnowBandComponent i : elements){
            i.update();
        }
    }

    /**
     * Millimetres per inch (25.4); assignValue multiplies the SWE, liquid water and cold content
     * values by it.
     */
    private static double MM_PER_INCH = 25.4;

	/*
	 * The forms the snowmelt editors use for the temperature index parameters.
	 */

	public ParameterValue getRainVsSnowTemperature() {
		// Rain-versus-snow temperature is the block's px temperature.
		return this.parameters.getPxTemperature();
	}

	public ParameterValue getDryMeltRainRateLimit() {
		// This getter and the three after it all return the same dry-melt precipitation limit.
		return this.parameters.getDryMeltPrecipLimit();
	}

	public ParameterValue getDryMeltRainRateLimitValue() {
		return this.parameters.getDryMeltPrecipLimit();
	}

	public ParameterValue getDryMeltPrecipLimit() {
		return this.parameters.getDryMeltPrecipLimit();
	}

	public ParameterValue getDryMeltPrecipLimitParameter() {
		return this.parameters.getDryMeltPrecipLimit();
	}

	public SnowMethodType getDryMeltMethod() {
		// Same value as getDryMeltRateMethod and getPatternType.
		return this.parameters.getDryMeltRateMethod();
	}

	public String getMrAtiMeltRateTableName() {
		// This getter and the next both return the melt-rate ATI table name.
		return this.parameters.getMrAtiMeltRateName();
	}

	public String getMeltRateTableName() {
		return this.parameters.getMrAtiMeltRateName();
	}

	public String getMrAtiColdValueRateTableName() {
		// This getter and the next both return the cold-rate ATI table name.
		return this.parameters.getMrAtiColdRateName();
	}

	public String getColdRateTableName() {
		return this.parameters.getMrAtiColdRateName();
	}

	public ParameterValue getDryMeltRateConstant() {
		return this.parameters.getDryMeltRate();
	}

	public ParameterValue getCcAtiSnowRateLimit() {
		// This getter and the three after it all return the cold-content ATI snow limit.
		return this.parameters.getCcAtiSnowLimit();
	}

	public ParameterValue getCcAtiSnowRateLimitValue() {
		return this.parameters.getCcAtiSnowLimit();
	}

	public ParameterValue getCcAtiSnowLimit() {
		return this.parameters.getCcAtiSnowLimit();
	}

	public ParameterValue getCcAtiSnowLimitParameter() {
		return this.parameters.getCcAtiSnowLimit();
	}

	public ParameterValue getCcAtiMeltRateFactor() {
		// Returns the melt-rate ATI decay factor, as do the two getters after it.
		return this.parameters.getMrAtiDecayFactor();
	}

	public ParameterValue getMrAtiDecayFactor() {
		return this.parameters.getMrAtiDecayFactor();
	}

	public ParameterValue getMrAtiDecayFactorParameter() {
		return this.parameters.getMrAtiDecayFactor();
	}

	public ParameterValue getLiquidWaterHoldCapacity() {
		return this.parameters.getLiquidWaterCapacity();
	}

	public int getGroundMeltMethodIndex() {
		// This getter and the next both return the ground melt method code.
		return this.parameters.getGroundMeltMethodCode();
	}

	public int getGroundMeltIndex() {
		return this.parameters.getGroundMeltMethodCode();
	}

	public ParameterValue getGroundMeltConstant() {
		// Ground melt rate constant, the same value that getSnowCheck returns.
		return this.parameters.getGroundMeltRate();
	}

	public ParameterValue getBaseTemperatureValue() {
		return this.parameters.getBaseTemperature();
	}

	public ParameterValue getBaseTemperatureParameter() {
		return this.parameters.getBaseTemperature();
	}

	public ParameterValue getCcAtiDecayFactorValue() {
		return this.parameters.getCcAtiDecayFactor();
	}

	public ParameterValue getWetMeltRateValue() {
		return this.parameters.getWetMeltRate();
	}

	public ParameterValue getWetMeltRateParameter() {
		return this.parameters.getWetMeltRate();
	}

	public Subbasin getElement() {
		// Returns whatever getBasin() gives for this element.
		return getBasin();
	}

	public int setRainVsSnowTemperature(String text) {
		// This setter and the two after it all set px temperature and return the block's result
		// code.
		return this.parameters.setPxTemperature(text);
	}

	public int setPxTemperature(String text) {
		return this.parameters.setPxTemperature(text);
	}

	public int setPxTemperatureFromText(String text) {
		return this.parameters.setPxTemperature(text);
	}

	public int setBaseTemperature(String text) {
		// This setter and the next both set base temperature and return the block's result code.
		return this.parameters.setBaseTemperature(text);
	}

	public int setBaseTemperatureFromText(String text) {
		return this.parameters.setBaseTemperature(text);
	}

	public int setCcAtiDecayFactor(String text) {
		// This setter and the next both set the cold-content ATI decay factor.
		return this.parameters.setCcAtiDecayFactor(text);
	}

	public int setCcAtiDecayFactorFromText(String text) {
		return this.parameters.setCcAtiDecayFactor(text);
	}

	public int setWetMeltRate(String text) {
		// This setter and the next both set the wet melt rate.
		return this.parameters.setWetMeltRate(text);
	}

	public int setWetMeltRateFromText(String text) {
		return this.parameters.setWetMeltRate(text);
	}

	public int setDryMeltRainRateLimit(String text) {
		// This setter and the two after it all set the dry-melt precipitation limit.
		return this.parameters.setDryMeltPrecipLimit(text);
	}

	public int setDryMeltPrecipLimit(String text) {
		return this.parameters.setDryMeltPrecipLimit(text);
	}

	public int setDryMeltPrecipLimitFromText(String text) {
		return this.parameters.setDryMeltPrecipLimit(text);
	}

	public int setDryMeltRateConstant(String text) {
		// This setter and the two after it all set the dry melt rate constant.
		return this.parameters.setDryMeltRate(text);
	}

	public int setDryMeltRate(String text) {
		return this.parameters.setDryMeltRate(text);
	}

	public int setDryMeltRateFromText(String text) {
		return this.parameters.setDryMeltRate(text);
	}

	public int setCcAtiSnowRateLimit(String text) {
		// This setter and the two after it all set the cold-content ATI snow limit.
		return this.parameters.setCcAtiSnowLimit(text);
	}

	public int setCcAtiSnowLimit(String text) {
		return this.parameters.setCcAtiSnowLimit(text);
	}

	public int setCcAtiSnowLimitFromText(String text) {
		return this.parameters.setCcAtiSnowLimit(text);
	}

	public int setCcAtiMeltRateFactor(String text) {
		// Sets the melt-rate ATI decay factor, as do the two setters after it.
		return this.parameters.setMrAtiDecayFactor(text);
	}

	public int setMrAtiDecayFactor(String text) {
		return this.parameters.setMrAtiDecayFactor(text);
	}

	public int setMrAtiDecayFactorFromText(String text) {
		return this.parameters.setMrAtiDecayFactor(text);
	}

	public int setLiquidWaterHoldCapacity(String text) {
		// This setter and the two after it all set the liquid water capacity.
		return this.parameters.setLiquidWaterCapacity(text);
	}

	public int setLiquidWaterCapacity(String text) {
		return this.parameters.setLiquidWaterCapacity(text);
	}

	public int setLiquidWaterCapacityFromText(String text) {
		return this.parameters.setLiquidWaterCapacity(text);
	}

	public int setGroundMeltConstant(String text) {
		// This setter and the two after it all set the ground melt rate.
		return this.parameters.setGroundMeltRate(text);
	}

	public int setGroundMeltRate(String text) {
		return this.parameters.setGroundMeltRate(text);
	}

	public int setGroundMeltRateFromText(String text) {
		return this.parameters.setGroundMeltRate(text);
	}

	public int setWetMeltMethod(WetMeltMethod method) {
		// Returns the block's result code, which setMeltPatternType drops.
		return this.parameters.setWetMeltMethod(method);
	}

	public int setDryMeltMethod(SnowMethodType method) {
		// Sets the dry melt rate method, the same call that indexOfMode makes.
		return this.parameters.setDryMeltRateMethod(method);
	}

	public int setGroundMeltMethodIndex(int code) {
		// This setter and the next both set the ground melt method code and return the block's
		// result code.
		return this.parameters.setGroundMeltMethodCode(code);
	}

	public int setGroundMeltIndex(int code) {
		return this.parameters.setGroundMeltMethodCode(code);
	}

	public void setWetMeltRatePatternName(String name) {
		// This setter and the next both set the wet melt pattern name, as setDensityName does.
		this.parameters.setWetMeltPattern(name);
	}

	public void setWetMeltPatternName(String name) {
		this.parameters.setWetMeltPattern(name);
	}

	public void setDryMeltRatePatternName(String name) {
		// This setter and the next both set the dry melt rate pattern name, as setSnowTempName
		// does.
		this.parameters.setDryMeltRatePattern(name);
	}

	public void setDryMeltPatternName(String name) {
		this.parameters.setDryMeltRatePattern(name);
	}

	public void setGroundMeltPatternName(String name) {
		// Sets the ground melt pattern name, as setCoverageName does.
		this.parameters.setGroundMeltPattern(name);
	}

	public void setMrAtiMeltRateTableName(String name) {
		// This setter and the next both set the melt-rate ATI table name.
		this.parameters.setMrAtiMeltRateTable(name);
	}

	public void setMeltRateTableName(String name) {
		this.parameters.setMrAtiMeltRateTable(name);
	}

	public void setMrAtiColdValueRateTableName(String name) {
		// This setter and the next both set the cold-rate ATI table name, as setSweName does.
		this.parameters.setMrAtiColdRateTable(name);
	}

	public void setColdRateTableName(String name) {
		this.parameters.setMrAtiColdRateTable(name);
	}

	// The forms the elevation bands read the shared parameters by.

	public String getTemperatureEvaporationName() {
		// Each getter in this group reads straight from the shared block, so the bands see the
		// element's current values.
		return this.parameters.getTemperatureEvaporationName();
	}

	public ParameterValue getTreeLineElev() {
		// The tree-line elevation that the constructor sets for unit system codes 1 and 2.
		return this.parameters.getTreeLineElev();
	}

	public ParameterValue getInterceptionCapacity() {
		// The interception capacity that the constructor sets to 0.0.
		return this.parameters.getInterceptionCapacity();
	}

	public int getGroundMeltMethodCode() {
		return this.parameters.getGroundMeltMethodCode();
	}

	public SnowMethodType getDryMeltRateMethod() {
		return this.parameters.getDryMeltRateMethod();
	}

	public String getElevationEvaporationTableName() {
		return this.parameters.getElevationEvaporationTableName();
	}

	public String getDryMeltRatePatternName() {
		return this.parameters.getDryMeltRatePatternName();
	}

	public String getWetMeltPattern() {
		return this.parameters.getWetMeltPattern();
	}

	public String getMrAtiColdRateName() {
		return this.parameters.getMrAtiColdRateName();
	}

	public String getMrAtiMeltRateName() {
		return this.parameters.getMrAtiMeltRateName();
	}

	public String getPrecipEvaporationName() {
		return this.parameters.getPrecipEvaporationName();
	}
}
