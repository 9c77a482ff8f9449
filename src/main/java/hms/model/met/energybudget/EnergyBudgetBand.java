package hms.model.met.energybudget;

import hec.heclib.util.HecDouble;

import hms.ParameterValue;
import hms.UnitDimension;
import hms.model.ModelParameter;
import hms.model.Parameter;
import hms.model.basin.Subbasin;
import hms.model.basin.snow.BandMetParameter;
import hms.model.basin.snow.BandedEnergyBudgetSnow;
import hms.model.basin.snow.EnergyBudget;
import hms.model.basin.snow.EnergyBudgetElevationBand;
import hms.util.ParsedLine;

import java.util.ArrayList;
import java.util.List;

/**
 * Energy budget implementation of {@link SnowmeltBand}.
 * 
 * @see EnergyBudgetElevationBand
 */
@Deprecated
public class EnergyBudgetBand extends SnowmeltBand {
	/**
	 * Liquid water is a fraction from 0 to 1, not a depth. The conversion is done in
	 * parseProperties.
	 */
	private static final ModelParameter liquidWaterParam = new ModelParameter(
        BandMetParameter.LIQUID_WATER,
        new ParameterValue(0.0, 1.0, 3, UnitDimension.NON_DIMENSIONAL, "", ""));

	/**
	 * Pack energy has a template but no per-band field, so it is never set, copied or indexed.
	 */
	private static final ModelParameter packEnergyParam = new ModelParameter(
        BandMetParameter.PACK_ENERGY,
        new ParameterValue(0.0, 1e8, 4, UnitDimension.OTHER_DIMENSION, "J/M2", "BTU/FT2"));

	/**
	 * Pack and surface temperatures range from -100 to 45 C.
	 */
	private static final ModelParameter packTempParam = new ModelParameter(
        BandMetParameter.PACK_TEMPERATURE,
        new ParameterValue(-100.0, 45.0, 4, UnitDimension.TEMPERATURE, "C", "F"));

	private static final ModelParameter albedoParam = new ModelParameter(
        BandMetParameter.ALBEDO,
        new ParameterValue(0.0, 1.0, 3, UnitDimension.NON_DIMENSIONAL, "", ""));

	private static final ModelParameter snowDepthParam = new ModelParameter(
        BandMetParameter.SNOW_DEPTH,
        new ParameterValue(0.0, 10000.0, 4, UnitDimension.LENGTH_SHORT, "MM", "IN"));

	private static final ModelParameter sweParam = new ModelParameter(
        BandMetParameter.SWE,
        new ParameterValue(0.0, 20000.0, 4, UnitDimension.LENGTH_SHORT, "MM", "IN"));

	private static final ModelParameter surfaceTempParam = new ModelParameter(
        BandMetParameter.SURFACE_TEMPERATURE,
        new ParameterValue(-100.0, 45.0, 4, UnitDimension.TEMPERATURE, "C", "F"));

	/**
	 * Slope is a ratio from 0 to 5 with two decimals. Aspect runs from 0 to 360 degrees with one.
	 */
	private static final ModelParameter slopeParam = new ModelParameter(
        BandMetParameter.SLOPE,
        new ParameterValue(0.0, 5.0, 2, UnitDimension.NON_DIMENSIONAL, "M/M", "FT/FT"));

	private static final ModelParameter aspectParam = new ModelParameter(
        BandMetParameter.ASPECT,
        new ParameterValue(0.0, 360.0, 1, UnitDimension.NON_DIMENSIONAL, "DEG", "DEG"));

	private static List<Parameter<?>> parameters = new ArrayList<>();
	static {
		parameters.add(liquidWaterParam);
		parameters.add(packEnergyParam);
		parameters.add(packTempParam);
		parameters.add(albedoParam);
		parameters.add(snowDepthParam);
		parameters.add(sweParam);
		parameters.add(surfaceTempParam);
		parameters.add(slopeParam);
		parameters.add(aspectParam);
	}

	private SnowParameterSet state;
	private ModelParameter slope;
	private ModelParameter aspect;
	private ModelParameter albedo;
	private ModelParameter snowDepth;
	private ModelParameter liquidWater;
	private ModelParameter swe;
	private ModelParameter packTemp;
	private ModelParameter surfaceTemp;

	/**
	 * Creates a new instance of <code>EnergyBudgetBand</code>.
	 * 
	 * @param parent
	 *            the owning parent object
	 */
	public EnergyBudgetBand(SnowmeltElement parent) {
		super(parent);
		this.state = new SnowParameterSet(this);
		// Parameters take the parent's getUnitSystem() value as their index until setOrderIndex
		// re-indexes them.
		int index = getParent().getUnitSystem();
		slope = new ModelParameter(slopeParam, index);
		aspect = new ModelParameter(aspectParam, index);
		liquidWater = new ModelParameter(liquidWaterParam, index);
		packTemp = new ModelParameter(packTempParam, index);
		albedo = new ModelParameter(albedoParam, index);
		snowDepth = new ModelParameter(snowDepthParam, index);
		swe = new ModelParameter(sweParam, index);
		surfaceTemp = new ModelParameter(surfaceTempParam, index);
	}

	/**
	 * Creates a duplicate <code>EnergyBudgetBand</code> instance of the
	 * provided object for attachment to the supplied parent.
	 * 
	 * @param source
	 *            the <code>EnergyBudgetBand</code> to copy
	 * @param parent
	 *            the object to be used as the parent.
	 */
	public EnergyBudgetBand(EnergyBudgetBand source, SnowmeltElement parent) {
		super(source, parent);
		// State and parameters are rebuilt for this band, with this band as the state's owner.
		this.state = new SnowParameterSet(source.state, this);
		slope = new ModelParameter(source.getSlopeParam());
		aspect = new ModelParameter(source.getAspectParam());
		liquidWater = new ModelParameter(source.getLiquidWaterParam());
		packTemp = new ModelParameter(source.getPackTempParam());
		albedo = new ModelParameter(source.getAlbedoParam());
		snowDepth = new ModelParameter(source.getSnowDepthParam());
		swe = new ModelParameter(source.getSweParam());
		surfaceTemp = new ModelParameter(source.getSurfaceTempParam());
	}

	/**
	 * Releases the state parameters and then this band.
	 */
	@Override
	protected void release() {
		// State listeners are notified before the band itself is released.
		this.state.notifyListeners();
		super.release();
	}

	/**
	 * Parse a list of parsed lines and assign each value specified to the
	 * associated property field.
	 * 
	 * @param lines
	 *            the list of <code>ParsedLine</code> objects
	 */
	@Override
	protected void readProperties(List<ParsedLine> lines) {
		ParameterValue pv = new ParameterValue();
		ParameterValue lwc = new ParameterValue();
		for(ParsedLine line : lines) {
			if (line.used)
				continue;
			
			// Named band parameters are matched first. Anything not matched falls to the older
			// keys below.
			switch(BandMetParameter.fromName(line.key)) {
			case ALBEDO:
				setAlbedo(ModelParameter.parseHecDouble(line.value));
				line.used = true;
				break;
			case LIQUID_WATER:
				setLiquidWater(ModelParameter.parseHecDouble(line.value));
				line.used = true;
				break;
			case PACK_ENERGY:
				// Pack energy lines are consumed so they do not reach the state set, but their
				// value is not stored.
				line.used = true;
				break;
			case PACK_TEMPERATURE:
				setPackTemp(ModelParameter.parseHecDouble(line.value));
				line.used = true;
				break;
			case SNOW_DEPTH:
				setSnowDepth(ModelParameter.parseHecDouble(line.value));
				line.used = true;
				break;
			case SURFACE_TEMPERATURE:
				setSurfaceTemp(ModelParameter.parseHecDouble(line.value));
				line.used = true;
				break;
			case SWE:
				setSwe(ModelParameter.parseHecDouble(line.value));
				line.used = true;
				break;
			case SLOPE:
				setSlope(ModelParameter.parseHecDouble(line.value));
				line.used = true;
				break;
			case ASPECT:
				setAspect(ModelParameter.parseHecDouble(line.value));
				line.used = true;
				break;
			default:
				break;
			}

			if(line.used)
				continue;
			
			if (line.key.compareToIgnoreCase("Elevation") == 0) {
				// pv is reused for elevation, percent of subbasin and index precipitation, and
				// each parse replaces the previous value.
				pv.parse(line.value, 2);
				setElevation(pv.getValue());
				line.used = true;
			} else if (line.key.compareToIgnoreCase("PercentOfSubbasin") == 0) {
				pv.parse(line.value, 2);
				setPercentOfSubbasin(pv.getValue());
				line.used = true;
			} else if (line.key.compareToIgnoreCase("IndexPrecipitation") == 0) {
				pv.parse(line.value, 2);
				setIndexPrecipitation(pv.getValue());
				line.used = true;
			} else if (line.key.compareToIgnoreCase("LiquidWaterContent") == 0) {
				// Liquid water content is a depth. It is only held here and converted after the
				// loop, so the SWE line is seen wherever it sits.
				lwc.parse(line.value, 2);
				line.used = true;
			} else if (line.key.compareToIgnoreCase("EndElevationBand") == 0) {
				// An end marker in the list is consumed so it does not reach the state set.
				line.used = true;
			}
		}
		/* A liquid water content is stored as a fraction of the snow water equivalent */
		if (lwc.isDefined()) {
			// With no SWE, or SWE of zero, the fraction is set to 0.0 instead of dividing.
			if ((!getSweValue().isDefined())) {
				setLiquidWaterText("0.0");
			} else if (getSweValue().isDefined()) {
				if (getSweValue().doubleValue() == 0.0) {
					setLiquidWaterText("0.0");
				} else {
					// This is depth over SWE at four decimals: 50 mm of water in 200 mm SWE gives
					// 0.25. It overrides any LIQUID_WATER value read above.
					double WC = lwc.doubleValue() / getSweValue().doubleValue();
					setLiquidWater(new HecDouble(WC, 4));
				}
			}
		}
		// State parameters parse last and see only lines left unused.
		this.state.applyLines(lines);
	}

	/**
	 * Sets the string value of the specified parameter using the provided
	 * parameter value.
	 * 
	 * @param param
	 *            the points parameter whose value is to be specified
	 * @param value
	 *            the value to set for the parameter
	 * 
	 * @return a status code indicating the success or failure of the operation
	 */
	private int setParamText(Parameter<ParameterValue> param, String value) {
		boolean changed;
		try {
			// Unparsable text returns -3, and anything else returns 0. Listeners hear of it only
			// when parse reports a change.
			changed = param.parse(value);
		} catch (NumberFormatException nfe) {
			return -3;
		}
		if (changed)
			onVariableChanged(param);

		return 0;
	}

	/**
	 * Sets the value of the specified parameter using the provided value.
	 * 
	 * @param param
	 *            the points parameter whose value is to be specified
	 * @param value
	 *            the value to set for the parameter
	 * 
	 * @return a status code indicating the success or failure of the operation
	 */
	private int setParamValue(Parameter<ParameterValue> param, HecDouble value) {
		HecDouble current = param.getValue().getValue();
		// A value equal in number but different in precision counts as a change. For example, 0.5
		// at 3 decimals replaces 0.5 at 4.
		if (current.precision() == value.precision() && current.equals(value))
			return 0;
		int result = param.getValue().setValue(value);
		// onParamChanged runs even if setValue returned a non-zero status.
		onVariableChanged(param);
		return result;
	}

	/**
	 * Retrieves the slope parameter value.
	 * 
	 * @return the slope parameter value
	 */
	private ParameterValue getSlopeValue() {
		return new ParameterValue(getSlopeParam().getParams());
	}

	/**
	 * Sets the slope parameter using the provided value.
	 * 
	 * @param value
	 *            the new slope value
	 * 
	 * @return a status code indicating the success or failure of the operation
	 */
	private int setSlope(HecDouble value) {
		return setParamValue(getSlopeParam(), value);
	}

	/**
	 * Retrieves the slope parameter.
	 * 
	 * @return the slope parameter
	 */
	private synchronized ModelParameter getSlopeParam() {
		return slope;
	}

	/**
	 * Retrieves the aspect parameter value.
	 * 
	 * @return the aspect parameter value
	 */
	private ParameterValue getAspectValue() {
		return new ParameterValue(getAspectParam().getParams());
	}

	/**
	 * Sets the aspect parameter using the provided value.
	 * 
	 * @param pt
	 *            the new aspect value
	 * 
	 * @return a status code indicating the success or failure of the operation
	 */
	private int setAspect(HecDouble pt) {
		return setParamValue(getAspectParam(), pt);
	}

	/**
	 * Retrieves the aspect parameter.
	 * 
	 * @return the aspect parameter
	 */
	private synchronized ModelParameter getAspectParam() {
		return aspect;
	}

	/**
	 * Retrieves the albedo parameter value.
	 * 
	 * @return the albedo parameter value
	 */
	private ParameterValue getAlbedoValue() {
		return new ParameterValue(getAlbedoParam().getParams());
	}

	/**
	 * Sets the albedo parameter using the provided value.
	 * 
	 * @param pt
	 *            the new albedo value
	 * 
	 * @return a status code indicating the success or failure of the operation
	 */
	private int setAlbedo(HecDouble pt) {
		return setParamValue(getAlbedoParam(), pt);
	}

	/**
	 * Retrieves the albedo parameter.
	 * 
	 * @return the albedo parameter
	 */
	private synchronized ModelParameter getAlbedoParam() {
		return albedo;
	}

	/**
	 * Retrieves the liquid water parameter value.
	 * 
	 * @return the liquid water parameter value
	 */
	private ParameterValue getLiquidWaterValue() {
		return new ParameterValue(getLiquidWaterParam().getParams());
	}

	/**
	 * Sets the liquid water parameter using the provided string value.
	 * 
	 * @param str
	 *            the new liquid water parameter value string
	 * 
	 * @return a status code indicating the success or failure of the operation
	 */
	private int setLiquidWaterText(String str) {
		return setParamText(getLiquidWaterParam(), str);
	}

	/**
	 * Sets the liquid water parameter using the provided value.
	 * 
	 * @param hd
	 *            the new liquid water parameter value
	 * 
	 * @return a status code indicating the success or failure of the operation
	 */
	private int setLiquidWater(HecDouble hd) {
		return setParamValue(getLiquidWaterParam(), hd);
	}

	/**
	 * Retrieves the liquid water parameter.
	 * 
	 * @return the liquid water parameter
	 */
	private synchronized ModelParameter getLiquidWaterParam() {
		return liquidWater;
	}

	/**
	 * Retrieves the snow depth parameter value.
	 * 
	 * @return the snow depth parameter value
	 */
	private ParameterValue getSnowDepthValue() {
		return new ParameterValue(getSnowDepthParam().getParams());
	}

	/**
	 * Sets the snow depth parameter using the provided value.
	 * 
	 * @param hd
	 *            the new snow depth value
	 * 
	 * @return a status code indicating the success or failure of the operation
	 */
	private synchronized int setSnowDepth(HecDouble hd) {
		return setParamValue(getSnowDepthParam(), hd);
	}

	/**
	 * Retrieves the snow depth parameter.
	 * 
	 * @return the snow depth parameter
	 */
	private synchronized ModelParameter getSnowDepthParam() {
		return snowDepth;
	}

	/**
	 * Retrieves the pack temperature parameter value.
	 * 
	 * @return the pack temperature parameter value
	 */
	private ParameterValue getPackTempValue() {
		return new ParameterValue(getPackTempParam().getParams());
	}

	/**
	 * Sets the pack temperature parameter using the provided value.
	 * 
	 * @param hd
	 *            the new pack temperature value
	 * 
	 * @return a status code indicating the success or failure of the operation
	 */
	private int setPackTemp(HecDouble hd) {
		return setParamValue(getPackTempParam(), hd);
	}

	/**
	 * Retrieves the pack temperature parameter.
	 * 
	 * @return the pack temperature parameter
	 */
	private synchronized ModelParameter getPackTempParam() {
		return packTemp;
	}

	/**
	 * Retrieves the surface temperature parameter value.
	 * 
	 * @return the surface temperature parameter value
	 */
	private ParameterValue getSurfaceTempValue() {
		return new ParameterValue(getSurfaceTempParam().getParams());
	}

	/**
	 * Sets the surface temperature parameter using the provided value.
	 * 
	 * @param hd
	 *            the new surface temperature value
	 * 
	 * @return a status code indicating the success or failure of the operation
	 */
	private synchronized int setSurfaceTemp(HecDouble hd) {
		return setParamValue(getSurfaceTempParam(), hd);
	}

	/**
	 * Retrieves the surface temperature parameter.
	 * 
	 * @return the surface temperature parameter
	 */
	private synchronized ModelParameter getSurfaceTempParam() {
		return surfaceTemp;
	}

	/**
	 * Retrieves the snow water equivalent parameter value.
	 * 
	 * @return the snow water equivalent parameter value
	 */
	private ParameterValue getSweValue() {
		return new ParameterValue(getSweParam().getParams());
	}

	/**
	 * Sets the snow water equivalent parameter using the provided value.
	 * 
	 * @param hd
	 *            the new snow water equivalent value
	 * 
	 * @return a status code indicating the success or failure of the operation
	 */
	private int setSwe(HecDouble hd) {
		return setParamValue(getSweParam(), hd);
	}

	/**
	 * Retrieves the snow water equivalent parameter.
	 * 
	 * @return the snow water equivalent parameter
	 */
	private synchronized ModelParameter getSweParam() {
		return swe;
	}

	/**
	 * Sets the order index of this object. The order index describes the index
	 * of this object within the container of similar objects. The order index
	 * of this object is typically the value count.
	 * 
	 * @param val
	 *            the order index to set
	 */
	@Override
	public void setBandIndex(int val) {
		// Every per-band parameter gets the new index and the band's name as label. One left out
		// here keeps its construction index.
		super.setBandIndex(val);

		String name = getName();

		ModelParameter param = getSlopeParam();
		param.setIndex(val);
		param.setLabel(name);

		param = getAspectParam();
		param.setIndex(val);
		param.setLabel(name);

		param = getAlbedoParam();
		param.setIndex(val);
		param.setLabel(name);

		param = getSnowDepthParam();
		param.setIndex(val);
		param.setLabel(name);

		param = getLiquidWaterParam();
		param.setIndex(val);
		param.setLabel(name);

		param = getPackTempParam();
		param.setIndex(val);
		param.setLabel(name);

		param = getSweParam();
		param.setIndex(val);
		param.setLabel(name);

		param = getSurfaceTempParam();
		param.setIndex(val);
		param.setLabel(name);
	}
	
	protected void applyBasin(Subbasin sub) {
		// Nothing is applied unless the subbasin uses the banded energy budget snow method.
		if (sub.getBasinType() instanceof BandedEnergyBudgetSnow snow) {
			// This band is matched to the subbasin's band by name, and one is created if missing.
			EnergyBudgetElevationBand band = snow.getOrCreateBand(getName());
			band.setPrimarySeries(getPrimarySeries().getValue());
			band.setSecondarySeries(getSecondarySeries().getValue());
			band.setTertiarySeries(getTertiarySeries().getValue());
			
			band.setAspect(getAspectValue().getValue());
			band.setLiquidWater(getLiquidWaterValue().getValue());
			band.setPackTemperature(getPackTempValue().getValue());
			band.setSlope(getSlopeValue().getValue());
			band.setAlbedo(getAlbedoValue().getValue());
			band.setSnowDepth(getSnowDepthValue().getValue());
			band.setSwe(getSweValue().getValue());
			band.setSurfaceTemperature(getSurfaceTempValue().getValue());
			
			EnergyBudget b = band.getBandValues();
			// State values go into the band's EnergyBudget, keyed by subbasin name and
			// getUnitSystem().
			state.applyValues(b, sub.getIndex(), getUnitSystem());
		}
	}
}
