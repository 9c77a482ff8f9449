/*
 * Holds the snow-state settings of one elevation band in a banded energy-budget snow basin, on top
 * of the band settings inherited from BasinSettings. Nine static specs act as templates, and the
 * constructors build this band's own ModelParameters from eight of them. An EnergyBudget in
 * bandValues holds band-level method values, and where one of those is invalid or undefined the
 * getter overrides fall back to the owning BandedEnergyBudgetSnow. Values come in from parsed file
 * lines in loadParameters or through computeValue, and fireChange passes band-parameter changes on
 * to listeners of type BandParameterListener. countErrors checks both the stored values and the
 * fallback values, and writeBandInfo prints them.
 */
package hms.model.basin.snow;

import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ParameterValue;
import hms.UnitDimension;
import hms.model.ModelParameter;
import hms.model.Parameter;
import hms.model.ParameterOwner;
import hms.model.basin.MetProvider;
import hms.model.data.AnnualPatternData;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Represents the Hydrologic Element Basin Energy Budget Elevation Band
 */
public class EnergyBudgetElevationBand extends BasinSettings implements BandInterface{
	
	/**
	 * The static specs are only templates: the constructor and createParameter build new
	 * ModelParameters from them, and no code here sets the specs themselves.
	 */
	private static final ModelParameter liquidWaterSpec = new ModelParameter(BandMetParameter.LIQUID_WATER,
			new ParameterValue( 0.0, 1.0, 3, UnitDimension.NON_DIMENSIONAL, "", "" ));
	
	private static final ModelParameter packEnergySpec = new ModelParameter(BandMetParameter.PACK_ENERGY,
			new ParameterValue(0.0, 1.0e8, 4, UnitDimension.OTHER_DIMENSION, "J/M2", "BTU/FT2"));
	
	private static final ModelParameter packTemperatureSpec = new ModelParameter( BandMetParameter.PACK_TEMPERATURE,
			new ParameterValue( -100.0, 45.0, 4, UnitDimension.TEMPERATURE, "C", "F") );
	
	private static final ModelParameter albedoSpec = new ModelParameter( BandMetParameter.ALBEDO,
			new ParameterValue(0.0, 1.0, 3, UnitDimension.NON_DIMENSIONAL, "", "") );
	
	private static final ModelParameter snowDepthSpec = new ModelParameter( BandMetParameter.SNOW_DEPTH,
			new ParameterValue(0.0, 10000.0, 4, UnitDimension.LENGTH_SHORT, "MM", "IN" ) );
	
	private static final ModelParameter sweSpec = new ModelParameter( BandMetParameter.SWE,
			new ParameterValue(0.0, 20000.0, 4, UnitDimension.LENGTH_SHORT, "MM", "IN") );
	
	private static final ModelParameter surfaceTemperatureSpec = new ModelParameter( BandMetParameter.SURFACE_TEMPERATURE,
			new ParameterValue(-100.0, 45.0, 4, UnitDimension.TEMPERATURE, "C", "F") );
	
	private static final ModelParameter slopeSpec = new ModelParameter( BandMetParameter.SLOPE,
			new ParameterValue(0.0, 5.0, 2, UnitDimension.NON_DIMENSIONAL, "M/M", "FT/FT") );
	
	private static final ModelParameter aspectSpec = new ModelParameter( BandMetParameter.ASPECT,
			new ParameterValue(0.0, 360.0, 1, UnitDimension.NON_DIMENSIONAL, "DEG", "DEG") );
	
	/**
	 * Holds every spec, pack energy included. The static block below fills it once, and
	 * createParameter and isParameterName scan it by label in this order.
	 */
	private static List<Parameter<?>> parameterList = new ArrayList<Parameter<?>>();
	
	static{
		parameterList.add(liquidWaterSpec);
		parameterList.add(packEnergySpec);
		parameterList.add(packTemperatureSpec);
		parameterList.add(albedoSpec);
		parameterList.add(snowDepthSpec);
		parameterList.add(sweSpec);
		parameterList.add(surfaceTemperatureSpec);
		parameterList.add(slopeSpec);
		parameterList.add(aspectSpec);
	}

	/**
	 * Band-level method values such as thresholds, conductivities and albedo decay settings. Each
	 * getter override near the end of the class reads here first and goes to the basin only when
	 * the band's value is invalid or undefined.
	 */
	private EnergyBudget bandValues;
	
	/**
	 * These are this band's own parameters, built from the matching specs. Most of the class
	 * reaches them through the synchronized private getters below, but updateIndex uses the fields
	 * directly.
	 */
	private ModelParameter slopeParameter;
	private ModelParameter aspectParameter;
	private ModelParameter albedoParameter;
	private ModelParameter snowDepthParameter;
	private ModelParameter liquidWaterParameter;
	private ModelParameter sweParameter;
	private ModelParameter packTemperatureParameter;
	private ModelParameter surfaceTemperatureParameter;
	
	
	
	/**
	 * Constructs a EnergyBudgetElevationBand
	 */
	public EnergyBudgetElevationBand(BandedEnergyBudgetSnow basin){
		// The superclass has to store the basin first, because the band count is read from it just
		// below.
		super(basin);
		
		bandValues = new EnergyBudget(this);
		
		// The basin's band count becomes the scheme argument of every parameter built here. For
		// example, with three bands each ModelParameter below is constructed with 3.
		int scheme = this.getBasin().getBandCount();
		
		slopeParameter = new ModelParameter(slopeSpec, scheme);
		aspectParameter = new ModelParameter(aspectSpec, scheme);
		
		liquidWaterParameter = new ModelParameter(liquidWaterSpec, scheme);
		packTemperatureParameter = new ModelParameter(packTemperatureSpec, scheme);
		albedoParameter = new ModelParameter(albedoSpec, scheme);
		snowDepthParameter = new ModelParameter(snowDepthSpec, scheme);
		sweParameter = new ModelParameter(sweSpec, scheme);
		surfaceTemperatureParameter = new ModelParameter(surfaceTemperatureSpec, scheme);
	}
	
	/**
	 * Copy constructor
	 */
	public EnergyBudgetElevationBand(EnergyBudgetElevationBand source, BandedEnergyBudgetSnow target){
		super(source, target);
		// Each field gets a new EnergyBudget or ModelParameter built from the source's. The new
		// EnergyBudget is also handed this band rather than the source band.
		this.bandValues = new EnergyBudget(source.bandValues, this);
		this.slopeParameter = new ModelParameter(source.getSlopeParameter());
		this.aspectParameter = new ModelParameter(source.getAspectParameter());
		
		this.liquidWaterParameter = new ModelParameter(source.getLiquidWaterParameter());
		this.packTemperatureParameter = new ModelParameter(source.getPackTemperatureParameter());
		this.albedoParameter = new ModelParameter(source.getAlbedoParameter());
		this.snowDepthParameter = new ModelParameter(source.getSnowDepthParameter());
		this.sweParameter = new ModelParameter(source.getSweParameter());
		this.surfaceTemperatureParameter= new ModelParameter(source.getSurfaceTemperatureParameter());
	}
	
	@Override
	protected void dispose(){
		// Clears the listeners on bandValues before the inherited teardown runs.
		bandValues.clearListeners();
		super.dispose();
	}

	@Override
	public ElementSet createElementSet(MetProvider metProvider) {
		// This band is passed in twice, filling two of SnowOutput's roles, next to the basin and
		// the met provider.
		return new SnowOutput(this.getBasin(), this, this, metProvider);
	}
	
	@Override 
	protected void writeBandInfo(PrintWriter pw) {
		pw.println();
		pw.println("     Elevation Band: " + getBandName());
		super.writeBandInfo(pw);
		getSlopeParameter().writeSummary(pw);
		getAspectParameter().writeSummary(pw);
		getAlbedoParameter().writeSummary(pw);
		getLiquidWaterParameter().writeSummary(pw);
		getSweParameter().writeSummary(pw);
		getSnowDepthParameter().writeSummary(pw);
		getPackTemperatureParameter().writeSummary(pw);
		getSurfaceTemperatureParameter().writeSummary(pw);
		bandValues.printParams(pw);
		pw.println("     End Elevation Band:");
	}
	
	@Override
	protected void loadParameters(List<ParsedLine> params) {
		// temp is reused for each of the three band-geometry values. obey keeps the
		// LiquidWaterContent value until the loop ends, because that value can only be turned into
		// a state once SWE is known.
		ParameterValue temp = new ParameterValue();
		ParameterValue obey = new ParameterValue();
		
		for(ParsedLine pl : params) {
			// Lines already marked used are skipped, and every branch that consumes a line marks
			// it.
			if(pl.used) continue;
			
			// A key whose BandMetParameter has a case here is stored through the matching setter.
			// A key that lands in default drops through to the name checks below.
			switch(BandMetParameter.fromKey(pl.key)) {
			case ALBEDO:
				
				setAlbedo(ModelParameter.ofValue(pl.value));
				pl.used = true;
				continue;
			case LIQUID_WATER:
				setLiquidWater(ModelParameter.ofValue(pl.value));
				pl.used = true;
				continue;
			case PACK_ENERGY:
				pl.used = true;
				continue;
				
			case PACK_TEMPERATURE:
				setPackTemperature(ModelParameter.ofValue(pl.value));
				pl.used = true;
				continue;
			case SNOW_DEPTH:
				setSnowDepth(ModelParameter.ofValue(pl.value));
				pl.used = true;
				continue;
				
			case SURFACE_TEMPERATURE:
				setSurfaceTemperature(ModelParameter.ofValue(pl.value));
				pl.used = true;
				continue;
				
			case SWE:
				setSwe(ModelParameter.ofValue(pl.value));
				pl.used = true;
				continue;
			case SLOPE:
				setSlope(ModelParameter.ofValue(pl.value));
				pl.used = true;
				continue;
				
			case ASPECT:
				setAspect(ModelParameter.ofValue(pl.value));
				pl.used = true;
				continue;
				
			default:
			}
			
			if(pl.used) continue;
			
			// The name checks ignore case. Each geometry value is parsed with 2 as setFromText's
			// second argument and passed on as a HecDouble.
			if(pl.key.compareToIgnoreCase("BandElevation")==0){
				temp.setFromText(pl.value, 2);
				setElevation(temp.toHecDouble());
				pl.used = true;
			}
			else if(pl.key.compareToIgnoreCase("PercentOfSubbasin")==0){
				temp.setFromText(pl.value, 2);
				setPercent(temp.toHecDouble());
				pl.used = true;
			}
			else if(pl.key.compareToIgnoreCase("IndexPrecipitation")==0){
				temp.setFromText(pl.value, 2);
				setIndexPrecip(temp.toHecDouble());
				pl.used = true;
			}
			else if(pl.key.compareToIgnoreCase("LiquidWaterContent")==0){
				obey.setFromText(pl.value, 2);
				pl.used = true;
				//	Keep the liquid-water content to derive the liquid-water state from it below.
			} 
			else if(pl.key.compareToIgnoreCase("EndElevationBand")==0){
				// The end marker only needs to be consumed; it carries no value.
				pl.used = true;
			}
		}
		
		//set the liquid-water state from the liquid-water content and the SWE
		if(obey.isValid()){
			// This runs after the loop so SWE is already read, whatever order the lines came in,
			// and it overwrites any LIQUID_WATER value the loop set. A missing or zero SWE gives a
			// state of 0.0 instead of a division. Otherwise the state is content over SWE: a
			// content of 5 with a SWE of 50 gives 0.1.
			if(!getSwe().isValid()){
				this.setLiquidWater("0.0");
			} else{
				if(getSwe().isValid() && getSwe().getDoubleValue() == 0) {
					setLiquidWater("0.0");
				} else {
					double lwState = obey.getDoubleValue() / getSwe().getDoubleValue();
					this.setLiquidWater(new HecDouble(lwState, 4));
				}
			}
		}
		
		// bandValues receives the same list, with this band's lines already marked used, so it can
		// read its own records from it.
		bandValues.applyRecords(params);
	}

	public ParameterValue getSlope() {
		// Each public getter wraps the current value in a new ParameterValue. Each setter returns
		// the int result of the inherited applyStringValue or applyHecValue helper.
		return new ParameterValue(getSlopeParameter().getParameterValue());
	}
	
	public int setSlope(String value) {
		return applyStringValue(getSlopeParameter(), value);
	}
	
	public int setSlope(HecDouble value) {
		return applyHecValue(getSlopeParameter(), value);
	}
	
	private synchronized ModelParameter getSlopeParameter( ) {
		return slopeParameter;
	}
	
	
	public ParameterValue getAspect() {
		return new ParameterValue(getAspectParameter().getParameterValue());
	}
	
	public int setAspect(String value) {
		return applyStringValue(getAspectParameter(), value);
	}
	
	public int setAspect(HecDouble value) {
		return applyHecValue(getAspectParameter(), value);
	}
	
	private synchronized ModelParameter getAspectParameter( ) {
		return aspectParameter;
	}
	
	
	
	public ParameterValue getAlbedo() {
		return new ParameterValue(getAlbedoParameter().getParameterValue());
	}
	
	public int setAlbedo(String value) {
		return applyStringValue(getAlbedoParameter(), value);
	}
	
	public int setAlbedo(HecDouble value) {
		return applyHecValue(getAlbedoParameter(), value);
	}
	
	private synchronized ModelParameter getAlbedoParameter( ) {
		return albedoParameter;
	}
	
	
	
	public ParameterValue getLiquidWater() {
		return new ParameterValue(getLiquidWaterParameter().getParameterValue());
	}
	
	/**
	 * The String form is what loadParameters uses to set a state of 0.0 when SWE is missing or
	 * zero.
	 */
	public int setLiquidWater(String value) {
		return applyStringValue(getLiquidWaterParameter(), value);
	}
	
	public int setLiquidWater(HecDouble value) {
		return applyHecValue(getLiquidWaterParameter(), value);
	}
	
	private synchronized ModelParameter getLiquidWaterParameter( ) {
		return liquidWaterParameter;
	}
	
	
	
	public ParameterValue getSnowDepth() {
		return new ParameterValue(getSnowDepthParameter().getParameterValue());
	}
	
	public synchronized int setSnowDepth(String value) {
		return applyStringValue(getSnowDepthParameter(), value);
	}
	
	public synchronized int setSnowDepth(HecDouble value) {
		return applyHecValue(getSnowDepthParameter(), value);
	}
	
	private synchronized ModelParameter getSnowDepthParameter( ) {
		return snowDepthParameter;
	}
	
	
	
	public ParameterValue getPackTemperature() {
		return new ParameterValue(getPackTemperatureParameter().getParameterValue());
	}
	
	public int setPackTemperature(String value){
		return applyStringValue(getPackTemperatureParameter(), value);
	}
	
	public int setPackTemperature(HecDouble value) {
		return applyHecValue(getPackTemperatureParameter(), value);
	}
	
	private synchronized ModelParameter getPackTemperatureParameter( ) {
		return packTemperatureParameter;
	}
	
	
	
	public ParameterValue getSurfaceTemperature() {
		return new ParameterValue(getSurfaceTemperatureParameter().getParameterValue());
	}
	
	public int setSurfaceTemperature(String value) {
		return applyStringValue(getSurfaceTemperatureParameter(), value);
	}
	
	public synchronized int setSurfaceTemperature(HecDouble value) {
		return applyHecValue(getSurfaceTemperatureParameter(), value);
	}
	
	private synchronized ModelParameter getSurfaceTemperatureParameter( ) {
		return surfaceTemperatureParameter;
	}
	
	
	
	public ParameterValue getSwe() {
		return new ParameterValue(getSweParameter().getParameterValue());
	}
		
	public int setSwe(String value) {
		return applyStringValue(getSweParameter(), value);
	}
	
	public int setSwe(HecDouble value) {
		return applyHecValue(getSweParameter(), value);
	}
	
	private synchronized ModelParameter getSweParameter( ) {
		return sweParameter;
	}
	
	@Override
	protected void fireChange(Parameter<?> parameter) {
		// The inherited notification runs first. Only band met parameter kinds then get the
		// per-kind dispatch below.
		super.fireChange(parameter);
		if (parameter.getKind() instanceof BandMetParameter) {
			// One ParameterValue is built for each change, and every listener receives that same
			// instance.
			ParameterValue p = new ParameterValue((ParameterValue) parameter.getValue());
			BandMetParameter bandParam = (BandMetParameter) parameter.getKind();
			for (SnowBandListener listener : getListenersCopy()) {
				try {
					// A listener that is not a BandParameterListener fails this cast and is
					// skipped. A plain SnowBandListener therefore never receives band-parameter
					// callbacks.
					BandParameterListener bandListener = (BandParameterListener) listener;
					switch (bandParam) {
					case ALBEDO:
						bandListener.onAlbedo(p);
						break;
					case LIQUID_WATER:
						bandListener.onLiquidWater(p);
						break;
					case PACK_ENERGY:
						bandListener.onPackEnergy(p);
						break;
					case PACK_TEMPERATURE:
						bandListener.onPackTemperature(p);
						break;
					case SNOW_DEPTH:
						bandListener.onSnowDepth(p);
						break;
					case SURFACE_TEMPERATURE:
						bandListener.onSurfaceTemperature(p);
						break;
					case SWE:
						bandListener.onSwe(p);
						break;
					case SLOPE:
						bandListener.onSlope(p);
						break;
					case ASPECT:
						bandListener.onAspect(p);
						break;
					default:
						break;
					}
				} catch (ClassCastException ex) {
					continue;
				}
			}
		}
	}
	
	@Override
	protected void updateIndex(int scheme) {
		// Updates the inherited values, the precision of bandValues and all eight band parameters
		// with the same scheme.
		super.updateIndex(scheme);
		bandValues.setPrecision(scheme);
		
		slopeParameter.setIndex(scheme);
		aspectParameter.setIndex(scheme);
		
		albedoParameter.setIndex(scheme);
		snowDepthParameter.setIndex(scheme);
		liquidWaterParameter.setIndex(scheme);
		sweParameter.setIndex(scheme);
		packTemperatureParameter.setIndex(scheme);
		surfaceTemperatureParameter.setIndex(scheme);
	}
	
	/**
	 * Examines Elevation Band data and count the number of errors
	 * 
	 * @return	The number of errors
	 */
	@Override 
	protected int countErrors() {
		// Starts from the inherited count and adds one for each failed check. Each check reports
		// one id of a pair, the first when the value is invalid and the second when it is valid
		// but flagged. The band and basin names are passed as the message arguments.
		int errors = super.countErrors();
		
		//	Snow water equivalent
		Object[] obja = new Object[2];
		obja[0] = getBandName();
		obja[1] = getBasin().getName();
		ParameterValue value = getSwe();
		// elev holds the SWE value only when SWE is valid and unflagged; otherwise it stays 0.0,
		// which turns off the missing-value checks for the four state values below.
		double elev = 0.0;
		if (!value.isValid()) {
			getBasin().getErrorHandler().report(22208, obja, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			errors += 1;
		} else if (value.getFlag() != 0) {
			getBasin().getErrorHandler().report(22209, obja, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			errors += 1;
		} else {
			elev = value.getHecDouble().value();
		}

		value = getAlbedo();
		// A missing state value counts only when the band holds snow. With a SWE of 0 an invalid
		// albedo is not an error, and with a SWE of 12 it is. A value that is present is checked
		// for a flag in both cases.
		if (elev > 0.0 && !value.isValid()) {
			getBasin().getErrorHandler().report(22200, obja, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			errors += 1;
		} else if (value.isValid() && value.getFlag() != 0) {
			getBasin().getErrorHandler().report(22201, obja, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			errors += 1;
		}
			
		value = getLiquidWater();
		if (elev > 0.0 && !value.isValid()) {
			getBasin().getErrorHandler().report(22202, obja, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			errors += 1;
		} else if (value.isValid() && value.getFlag() != 0) {
			getBasin().getErrorHandler().report(22203, obja, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			errors += 1;
		}
			
		value = getSnowDepth();
		if (elev > 0.0 && !value.isValid()) {
			getBasin().getErrorHandler().report(22204, obja, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			errors += 1;
		} else if (value.isValid() && value.getFlag() != 0) {
			getBasin().getErrorHandler().report(22205, obja, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			errors += 1;
		}
			
		value = getPackTemperature();
		if (elev > 0.0 && !value.isValid()) {
			getBasin().getErrorHandler().report(22206, obja, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			errors += 1;
		} else if (value.isValid() && value.getFlag() != 0) {
			getBasin().getErrorHandler().report(22207, obja, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			errors += 1;
		}
			
		value = getSurfaceTemperature();
		if (elev > 0.0 && !value.isValid()) {
			getBasin().getErrorHandler().report(22210, obja, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			errors += 1;
		} else if (value.isValid() && value.getFlag() != 0) {
			getBasin().getErrorHandler().report(22211, obja, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			errors += 1;
		}
			
		// From here on each value is required whatever the SWE, and each getter may return the
		// basin's value when the band has none.
		value = getSnowThresholdTemperature();
		if (!value.isValid()) {
			getBasin().getErrorHandler().report(22218, obja, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			errors += 1;
		} else if (value.getFlag() != 0) {
			getBasin().getErrorHandler().report(22219, obja, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			errors += 1;
		}
			
		value = getSnowHydraulicConductivity();
		if (!value.isValid()) {
			getBasin().getErrorHandler().report(22220, obja, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			errors += 1;
		} else if (value.getFlag() != 0) {
			getBasin().getErrorHandler().report(22221, obja, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			errors += 1;
		}
			
		value = getNewSnowAlbedo();
		if (!value.isValid()) {
			getBasin().getErrorHandler().report(22222, obja, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			errors += 1;
		} else if (value.getFlag() != 0) {
			getBasin().getErrorHandler().report(22223, obja, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			errors += 1;
		}
			
		value = getRainThresholdTemperature();
		if (!value.isValid()) {
			getBasin().getErrorHandler().report(22224, obja, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			errors += 1;
		} else if (value.getFlag() != 0) {
			getBasin().getErrorHandler().report(22225, obja, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			errors += 1;
		}
			
		value = getCapillaryRetention();
		if (!value.isValid()) {
			getBasin().getErrorHandler().report(22226, obja, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			errors += 1;
		} else if (value.getFlag() != 0) {
			getBasin().getErrorHandler().report(22227, obja, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			errors += 1;
		}
			
		value = getEffectiveGroundDepth();
		if (!value.isValid()) {
			getBasin().getErrorHandler().report(22228, obja, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			errors += 1;
		} else if (value.getFlag() != 0) {
			getBasin().getErrorHandler().report(22229, obja, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			errors += 1;
		}
			
		// Slope and aspect are also required; they come only from this band's own parameters, with
		// no fallback to the basin.
		value = getSlope();
		if (!value.isValid()) {
			getBasin().getErrorHandler().report(22230, obja, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			errors += 1;
		} else if (value.getFlag() != 0) {
			getBasin().getErrorHandler().report(22231, obja, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			errors += 1;
		}
		value = getAspect();
		if (!value.isValid()) {
			getBasin().getErrorHandler().report(22232, obja, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			errors += 1;
		} else if (value.getFlag() != 0) {
			getBasin().getErrorHandler().report(22233, obja, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			errors += 1;
		}
		
		return errors;
	}

	/*
	 * The forms the met model's energy budget band copies its band settings with: elevation,
	 * percent of the subbasin and index precipitation, in that order.
	 */
	public int setPrimarySeries(HecDouble value) {
		return setElevation(value);
	}

	public int setSecondarySeries(HecDouble value) {
		return setPercent(value);
	}

	public int setTertiarySeries(HecDouble value) {
		return setIndexPrecip(value);
	}

	/**
	 * Returns the field itself, so a caller works on the same EnergyBudget that the fallback
	 * getters below read.
	 */
	public EnergyBudget getBandValues() {
		return bandValues;
	}

	/**
	 * The band's value wins, and an invalid one is replaced by the basin's. The cast depends on
	 * the basin passed to the constructors. Most of the overrides below follow this same pattern.
	 */
	@Override
	public ParameterValue getNewSnowAlbedo() {
		ParameterValue value = bandValues.getNewSnowAlbedo();
		if (!value.isValid()) {
			value = ((BandedEnergyBudgetSnow) getBasin()).getNewSnowAlbedo();
		}
		return value;
	}

	@Override
	public ParameterValue getMinSnowAlbedo() {
		ParameterValue value = bandValues.getMinSnowAlbedo();
		if (!value.isValid()) {
			value = ((BandedEnergyBudgetSnow) getBasin()).getMinSnowAlbedo();
		}
		return value;
	}
	
	@Override
	public ParameterValue getSlopeValue() {
		// Reads the band's decay coefficient, and falls back to the basin's getSlopeValue when
		// that coefficient is invalid.
		ParameterValue value = bandValues.getDecayCoef();
		if (!value.isValid()) {
			value = ((BandedEnergyBudgetSnow) getBasin()).getSlopeValue();
		}
		return value;
	}
	
	@Override
	public ParameterValue getAlbedoRefreshDepth() {
		ParameterValue value = bandValues.getRefreshDepthValue();
		if (!value.isValid()) {
			value = ((BandedEnergyBudgetSnow) getBasin()).getAlbedoRefreshDepth();
		}
		return value;
	}
	
	@Override
	public AlbedoDecayMethod getAlbedoDecayMethod() {
		AlbedoDecayMethod seriesP;
		// Here the band defers to the basin when its method is UNDEFINED, rather than when a value
		// is invalid.
		if (bandValues.getAlbedoDecayMethod() != AlbedoDecayMethod.UNDEFINED) {
			seriesP = bandValues.getAlbedoDecayMethod();
		} else {
			seriesP = ((BandedEnergyBudgetSnow) getBasin()).getAlbedoDecayMethod();
		}
		return seriesP;
	}
	
	@Override
	public AnnualPatternData getAirTemperature() {
		// Returns the band's pattern record when the band's albedo pattern name is non-empty.
		// Otherwise it returns the basin's record when the basin's snow name is non-empty, and
		// null when neither name is set.
		AnnualPatternData airTemperature = null;
		String algorithm = bandValues.getAlbedoPattern();
		if (algorithm != null && !algorithm.isEmpty()) {
			airTemperature = bandValues.getRecordForRead(true);
		} else {
			String name = ((BandedEnergyBudgetSnow) getBasin()).getSnowName();
			if (name != null && !name.isEmpty()) {
				airTemperature = ((BandedEnergyBudgetSnow) getBasin()).getParams().getRecordForRead(true);
			}
		}
		return airTemperature;
	}
	
	@Override
	public ParameterValue getSnowThresholdTemperature() {
		ParameterValue value = bandValues.getSnowThresholdTemp();
		if (!value.isValid()) {
			value = ((BandedEnergyBudgetSnow) getBasin()).getSnowThresholdTemperature();
		}
		return value;
	}
	
	@Override
	public ParameterValue getSnowHydraulicConductivity() {
		ParameterValue value = bandValues.getHydraulicConductivity();
		if (!value.isValid()) {
			value = ((BandedEnergyBudgetSnow) getBasin()).getSnowHydraulicConductivity();
		}
		return value;
	}
	
	@Override
	public ParameterValue getRainThresholdTemperature() {
		ParameterValue value = bandValues.getRainThresholdTemp();
		if (!value.isValid()) {
			value = ((BandedEnergyBudgetSnow) getBasin()).getRainThresholdTemperature();
		}
		return value;
	}
	
	@Override
	public ParameterValue getSnowThermalConductivity() {
		ParameterValue value = bandValues.getThermalConductivity();
		if (!value.isValid()) {
			value = ((BandedEnergyBudgetSnow) getBasin()).getSnowThermalConductivity();
		}
		return value;
	}
	
	@Override
	public ParameterValue getCapillaryRetention() {
		ParameterValue value = bandValues.getCapillaryRetention();
		if (!value.isValid()) {
			value = ((BandedEnergyBudgetSnow) getBasin()).getCapillaryRetention();
		}
		return value;
	}
	
	@Override
	public ParameterValue getEffectiveGroundDepth() {
		ParameterValue value = bandValues.getGroundDepth();
		if (!value.isValid()) {
			value = ((BandedEnergyBudgetSnow) getBasin()).getEffectiveGroundDepth();
		}
		return value;
	}
	
	public void initParams(int scheme) {
		// Gives each of the eight band parameters the same scheme as its precision and the band
		// name as its label.
		String label = getBandName();
		ModelParameter p = getSlopeParameter();
		p.setPrecision(scheme);
		p.setLabel(label);
		
		p = getAspectParameter();
		p.setPrecision(scheme);
		p.setLabel(label);
		
		p = getAlbedoParameter();
		p.setPrecision(scheme);
		p.setLabel(label);
		
		p = getSnowDepthParameter();
		p.setPrecision(scheme);
		p.setLabel(label);
		
		p = getLiquidWaterParameter();
		p.setPrecision(scheme);
		p.setLabel(label);
		
		p = getPackTemperatureParameter();
		p.setPrecision(scheme);
		p.setLabel(label);
		
		p = getSweParameter();
		p.setPrecision(scheme);
		p.setLabel(label);
		
		p = getSurfaceTemperatureParameter();
		p.setPrecision(scheme);
		p.setLabel(label);
		
	}

	@Override
	public List<ModelParameter> getLinkedItems() {
		// Adds the six snow-state parameters to the inherited list. Slope and aspect are not added
		// here or in the two similar methods below.
		List<ModelParameter> params = super.getLinkedItems();

		params.add(getAlbedoParameter());
		params.add(getSnowDepthParameter());
		params.add(getLiquidWaterParameter());
		params.add(getPackTemperatureParameter());
		params.add(getSweParameter());
		params.add(getSurfaceTemperatureParameter());

		return params;
	}

	@Override
	public List<Parameter<?>> getLinkedElements() {
		List<Parameter<?>> params = super.getLinkedElements();

		params.add(getAlbedoParameter());
		params.add(getSnowDepthParameter());
		params.add(getLiquidWaterParameter());
		params.add(getPackTemperatureParameter());
		params.add(getSweParameter());
		params.add(getSurfaceTemperatureParameter());

		return params;
	}
	
	@Override
	public List<ModelParameter> getUpstreams(){
		List<ModelParameter> params = super.getUpstreams();

		params.add(getAlbedoParameter());
		params.add(getSnowDepthParameter());
		params.add(getLiquidWaterParameter());
		params.add(getPackTemperatureParameter());
		params.add(getSweParameter());
		params.add(getSurfaceTemperatureParameter());

		return params;
	}
	
	@Override
	public int computeValue(Parameter<?> parameter, HecDouble value) {
		// Returns the inherited count plus one for each band value set here; for example, an
		// ALBEDO kind on an inherited count of 0 returns 1. A non-band kind gets only the
		// inherited result, and a band kind with no case throws.
		int i = super.computeValue(parameter, value);
		if (parameter.getKind() instanceof BandMetParameter) {
			BandMetParameter p = (BandMetParameter) parameter.getKind();
			switch (p) {
			case ALBEDO:
				setAlbedo(value);
				i++;
				break;

			case LIQUID_WATER:
				setLiquidWater(value);
				i++;
				break;

			case PACK_ENERGY:
				break;

			case PACK_TEMPERATURE:
				setPackTemperature(value);
				i++;
				break;

			case SNOW_DEPTH:
				setSnowDepth(value);
				i++;
				break;

			case SURFACE_TEMPERATURE:
				setSurfaceTemperature(value);
				i++;
				break;

			case SWE:
				setSwe(value);
				i++;
				break;
			case SLOPE:
				setSlope(value);
				i++;
				break;
			case ASPECT:
				setAspect(value);
				i++;
				break;
			default:
				throw new IllegalArgumentException("parameter type = " + p);
			}
		}
		return i;
	}

	@Override
	public ParameterValue getPrecipValue(Parameter<?> parameter) {
		// A non-band kind, and a PACK_ENERGY kind, get this default ParameterValue back.
		ParameterValue result = new ParameterValue();
		if (parameter.getKind() instanceof BandMetParameter) {
			BandMetParameter p = (BandMetParameter) parameter.getKind();
			switch (p) {
			case ALBEDO:
				result = getAlbedo();
				break;

			case LIQUID_WATER:
				result = getLiquidWater();
				break;

			case PACK_ENERGY:
				break;

			case PACK_TEMPERATURE:
				result = getPackTemperature();
				break;

			case SNOW_DEPTH:
				result = getSnowDepth();
				break;

			case SURFACE_TEMPERATURE:
				result = getSurfaceTemperature();
				break;

			case SWE:
				result = getSwe();
				break;
			case SLOPE:
				result = getSlope();
				break;
			case ASPECT:
				result = getAspect();
				break;
			default:
				throw new IllegalArgumentException("parameter type = " + p);
			}
		}
		return result;
	}
	
	@Override
	public ParameterOwner transform(ModelParameter parameter) {
		// Returns this band for band met parameter kinds and null for any other kind.
		EnergyBudgetElevationBand owner = null;
		if (parameter.getKind() instanceof BandMetParameter) {
			owner = this;
		}
		return owner;
	}
	
	public static Parameter<?> createParameter(String name, int scheme) {
		// Labels are matched ignoring case, and a new ModelParameter with the given scheme is
		// built from the first matching spec. A name with no match throws rather than returning
		// null.
		for (Parameter p : parameterList) {
			if (p.getLabel().equalsIgnoreCase(name) && p instanceof ModelParameter) {
				return new ModelParameter((ModelParameter) p, scheme);
			}
		}
		throw new IllegalArgumentException(name + " is not a valid EnergyBudgetElevationBand parameter");
	}
	
	public static boolean isParameterName(String name) {
		// Uses the same case-insensitive label scan as createParameter over the same list, so a
		// name that passes here does not throw there.
		for (Parameter<?> p : parameterList) {
			if (p.getLabel().equalsIgnoreCase(name)) {
				return true;
			}
		}
		return false;
	}
}
