/*
 * Keeps snow-pack state for a subbasin: an energy-budget parameter set, plus nineteen time series
 * for weather inputs, pack state and liquid water output (LWASS), each created on first use.
 * assignText and setPeriod give every series its location and time window. refresh sets display
 * units and the results manager on every series except the cumulative LWASS one. During a run,
 * applyChange writes zeros into five state series at a step, and assignValue copies values out to
 * spatial variables. getLength then writes the series, builds cumulative LWASS as a running sum of
 * LWASS, and invalidates what it wrote; size checks the parameters and counts the errors.
 */
package hms.model.basin.snow;

import hec.heclib.dss.DssDataType;
import hec.heclib.dss.HecDataConversion;
import hec.heclib.util.HecDouble;
import hec.heclib.util.HecDoubleArray;
import hec.heclib.util.HecTimeArray;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ParameterValue;
import hms.model.Parameter;
import hms.model.ModelParameter;
import hms.model.TimeStep;
import hms.model.basin.Subbasin;
import hms.model.data.AnnualPatternData;
import hms.model.data.FlowSeries;
import hms.model.data.PairedDataType;
import hms.model.data.DataUtil;
import hms.model.data.FlowSeries;
import hms.model.data.HmsTimeSeries;
import hms.model.data.SeriesKind;
import hms.model.data.SeriesType;
import hms.model.data.SimulationTimeSeries;
import hms.model.data.SpatialVariable;
import hms.model.data.UnitConversion;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

public abstract class SnowModel extends ElementState {

	/**
	 * Every parameter getter and setter below forwards to this budget. It is final and assigned in
	 * both constructors, so it is never null once the object exists.
	 */
	private final EnergyBudget params;
	/**
	 * Each series field starts null and is filled at most once, by its own getter. Code in this
	 * class always reaches the series through those getters, never by reading the field directly.
	 */
	private SimulationTimeSeries albedoSeries;
	private SimulationTimeSeries liquidWaterSeries;
	private SimulationTimeSeries snowDepthSeries;
	private SimulationTimeSeries surfaceTemperatureSeries;
	private SimulationTimeSeries packEnergySeries;
	private SimulationTimeSeries packTemperatureSeries;
	private SimulationTimeSeries packCondensationSeries;
	private SimulationTimeSeries packSublimationSeries;
	private SimulationTimeSeries shadingSeries;
	private SimulationTimeSeries sweSeries;
	private SimulationTimeSeries coveredAreaSeries;
	private SimulationTimeSeries airTemperatureSeries;
	private SimulationTimeSeries airPressureSeries;
	private SimulationTimeSeries humiditySeries;
	private SimulationTimeSeries longWaveSeries;
	private SimulationTimeSeries shortWaveSeries;
	private SimulationTimeSeries windSpeedSeries;
	private SimulationTimeSeries lwassSeries;
	private SimulationTimeSeries cumulativeLwassSeries;

	/**
	 * Builds a fresh energy budget bound to this model; the series are not created here but on
	 * first use.
	 */
	public SnowModel(Subbasin o) {
		super(o);
		this.params = new EnergyBudget(this);
	}

	/**
	 * Copies only the parameters, by building a new budget from the source's budget and binding it
	 * to this model. No series field is copied, so the copy's series are created afresh when first
	 * requested.
	 */
	public SnowModel(SnowModel aSnow, Subbasin aParent) {
		super(aSnow, aParent);
		this.params = new EnergyBudget(aSnow.params, this);
	}

	protected SimulationTimeSeries getAlbedo() {
		// Fast path with no locking once the series exists. The null check repeated inside the
		// lock stops two threads that both saw null from each building a series.
		if (albedoSeries != null)
			return albedoSeries;
		synchronized (this) {
			if (albedoSeries == null) {
				// Albedo is stored as an instantaneous, dimensionless value; a factor of 1.0 means
				// displayed values equal stored ones.
				albedoSeries = new FlowSeries(DssDataType.INST_VAL, 2,
						new UnitConversion(" ", " ", 1.0));
				albedoSeries.setRecordType(SeriesKind.ALBEDO);
			}
		}
		return albedoSeries;
	}

	protected SimulationTimeSeries getLiquidWater() {
		if (liquidWaterSeries != null)
			return liquidWaterSeries;
		synchronized (this) {
			if (liquidWaterSeries == null) {
				// Looks up the multiplying factor between the two unit codes and uses it for the
				// MM to IN conversion below; the same lookup recurs in the other depth-type
				// series.
				double factor = UnitConversion.factor(101, 201);
				liquidWaterSeries = new FlowSeries(DssDataType.INST_VAL, 2,
						new UnitConversion("MM", "IN", factor));
				liquidWaterSeries.setRecordType(SeriesKind.SNOW_LIQUID_WATER);
			}
		}
		return liquidWaterSeries;
	}

	protected SimulationTimeSeries getSnowDepth() {
		if (snowDepthSeries != null)
			return snowDepthSeries;
		synchronized (this) {
			if (snowDepthSeries == null) {
				double factor = UnitConversion.factor(101, 201);
				snowDepthSeries = new FlowSeries(DssDataType.INST_VAL, 2,
						new UnitConversion("MM", "IN", factor));
				snowDepthSeries.setRecordType(SeriesKind.SNOW_DEPTH);
			}
		}
		return snowDepthSeries;
	}

	/**
	 * getLabel holds the snow surface temperature, as a period average.
	 */
	private SimulationTimeSeries getLabel() {
		if (surfaceTemperatureSeries != null)
			return surfaceTemperatureSeries;
		synchronized (this) {
			if (surfaceTemperatureSeries == null) {
				surfaceTemperatureSeries = new FlowSeries(DssDataType.PER_AVER, 2,
						new UnitConversion("DEG C", "DEG F", true));
				surfaceTemperatureSeries.setRecordType(SeriesKind.SNOW_SURFACE_TEMPERATURE);
			}
		}
		return surfaceTemperatureSeries;
	}

	protected SimulationTimeSeries getPackEnergy() {
		if (packEnergySeries != null)
			return packEnergySeries;
		synchronized (this) {
			if (packEnergySeries == null) {
				// J/M2 to BTU/FT2: divided by 1055.056 J per BTU and by the square feet in a square
				// metre.
				double f = 1.0 / (1055.056 * HecDataConversion.conversionFactor(111, 211));
				packEnergySeries = new FlowSeries(DssDataType.INST_VAL, 2,
						new UnitConversion("J/M2", "BTU/FT2", f));
				packEnergySeries.setRecordType(SeriesKind.SNOW_PACK_ENERGY);
			}
		}
		return packEnergySeries;
	}

	/**
	 * Pack temperature is a period-average series, converted between degrees C and F like the
	 * other temperatures.
	 */
	private SimulationTimeSeries getPackTemperature() {
		if (packTemperatureSeries != null)
			return packTemperatureSeries;
		synchronized (this) {
			if (packTemperatureSeries == null) {
				packTemperatureSeries = new FlowSeries(DssDataType.PER_AVER, 2,
						new UnitConversion("DEG C", "DEG F", true));
				packTemperatureSeries.setRecordType(SeriesKind.SNOW_PACK_TEMPERATURE);
			}
		}
		return packTemperatureSeries;
	}

	/**
	 * getBands holds the pack condensation. It is PER_CUM, a per-period cumulative amount, unlike
	 * the instantaneous depth series.
	 */
	private SimulationTimeSeries getBands() {
		if (packCondensationSeries != null)
			return packCondensationSeries;
		synchronized (this) {
			if (packCondensationSeries == null) {
				double factor = UnitConversion.factor(101, 201);
				packCondensationSeries = new FlowSeries(DssDataType.PER_CUM, 2,
						new UnitConversion("MM", "IN", factor));
				packCondensationSeries.setRecordType(SeriesKind.SNOW_PACK_CONDENSATION);
			}
		}
		return packCondensationSeries;
	}

	/**
	 * Pack sublimation uses the same period-cumulative type and the same MM to IN conversion as
	 * the condensation series.
	 */
	private SimulationTimeSeries getPackSublimation() {
		if (packSublimationSeries != null)
			return packSublimationSeries;
		synchronized (this) {
			if (packSublimationSeries == null) {
				double factor = UnitConversion.factor(101, 201);
				packSublimationSeries = new FlowSeries(DssDataType.PER_CUM, 2,
						new UnitConversion("MM", "IN", factor));
				packSublimationSeries.setRecordType(SeriesKind.SNOW_PACK_SUBLIMATION);
			}
		}
		return packSublimationSeries;
	}

	/**
	 * The shading coefficient is dimensionless and instantaneous, with a conversion factor of 1.0.
	 */
	private SimulationTimeSeries getShadingCoefficient() {
		if (shadingSeries != null)
			return shadingSeries;
		synchronized (this) {
			if (shadingSeries == null) {
				shadingSeries = new FlowSeries(DssDataType.INST_VAL, 2,
						new UnitConversion(" ", " ", 1.0));
				shadingSeries.setRecordType(SeriesKind.SOLAR_SHADING_COEFFICIENT);
			}
		}
		return shadingSeries;
	}

	@Override
	public SimulationTimeSeries getInputSeries() {
		// The input series is snow water equivalent. Unlike most series here it is a plain
		// SimulationTimeSeries rather than a FlowSeries.
		if (sweSeries != null)
			return sweSeries;
		synchronized (this) {
			if (sweSeries == null) {
				double factor = UnitConversion.factor(101, 201);
				sweSeries = new SimulationTimeSeries(DssDataType.INST_VAL, 2,
						new UnitConversion("MM", "IN", factor));
				sweSeries.setRecordType(SeriesKind.SWE);
			}
		}
		return sweSeries;
	}

	/**
	 * Covered area is a percentage, so the conversion in both unit systems is 1.0. This getter is
	 * public, while most of the other series getters are private or protected.
	 */
	public SimulationTimeSeries getCoveredArea() {
		if (coveredAreaSeries != null)
			return coveredAreaSeries;
		synchronized (this) {
			if (coveredAreaSeries == null) {
				coveredAreaSeries = new FlowSeries(DssDataType.INST_VAL, 2,
						new UnitConversion("%", "%", 1.0));
				coveredAreaSeries.setRecordType(SeriesKind.SNOW_COVERED_AREA);
			}
		}
		return coveredAreaSeries;
	}

	/**
	 * Air temperature, pressure, humidity, radiation and wind speed are all period-average series.
	 * They are read back during a run through assignValue.
	 */
	private SimulationTimeSeries getAirTemperature() {
		if (airTemperatureSeries != null)
			return airTemperatureSeries;
		synchronized (this) {
			if (airTemperatureSeries == null) {
				airTemperatureSeries = new FlowSeries(DssDataType.PER_AVER, 2,
						new UnitConversion("DEG C", "DEG F", true));
				airTemperatureSeries.setRecordType(SeriesKind.AIR_TEMPERATURE);
			}
		}
		return airTemperatureSeries;
	}

	private SimulationTimeSeries getAirPressure() {
		if (airPressureSeries != null)
			return airPressureSeries;
		synchronized (this) {
			if (airPressureSeries == null) {
				// Pressure converts KPA to IN HG with a factor looked up between its two unit
				// codes.
				double factor = UnitConversion.factor(180, 280);
				airPressureSeries = new FlowSeries(DssDataType.PER_AVER, 2,
						new UnitConversion("KPA", "IN HG", factor));
				airPressureSeries.setRecordType(SeriesKind.AIR_PRESSURE);
			}
		}
		return airPressureSeries;
	}

	private SimulationTimeSeries getHumidity() {
		if (humiditySeries != null)
			return humiditySeries;
		synchronized (this) {
			if (humiditySeries == null) {
				humiditySeries = new FlowSeries(DssDataType.PER_AVER, 2,
						new UnitConversion("%", "%", 1.0));
				humiditySeries.setRecordType(SeriesKind.HUMIDITY);
			}
		}
		return humiditySeries;
	}

	/**
	 * Long-wave and short-wave radiation share the same WATT/M2 to LANG/MIN factor.
	 */
	private SimulationTimeSeries getLongWaveRadiation() {
		if (longWaveSeries != null)
			return longWaveSeries;
		synchronized (this) {
			if (longWaveSeries == null) {
				double factor = UnitConversion.factor(150, 250);
				longWaveSeries = new FlowSeries(DssDataType.PER_AVER, 2,
						new UnitConversion("WATT/M2", "LANG/MIN", factor));
				longWaveSeries.setRecordType(SeriesKind.LONG_WAVE_RADIATION);
			}
		}
		return longWaveSeries;
	}

	private SimulationTimeSeries getShortWaveRadiation() {
		if (shortWaveSeries != null)
			return shortWaveSeries;
		synchronized (this) {
			if (shortWaveSeries == null) {
				double factor = UnitConversion.factor(150, 250);
				shortWaveSeries = new FlowSeries(DssDataType.PER_AVER, 2,
						new UnitConversion("WATT/M2", "LANG/MIN", factor));
				shortWaveSeries.setRecordType(SeriesKind.SHORT_WAVE_RADIATION);
			}
		}
		return shortWaveSeries;
	}

	/**
	 * Wind speed converts KPH to MPH with a looked-up factor.
	 */
	private SimulationTimeSeries getWindSpeed() {
		if (windSpeedSeries != null)
			return windSpeedSeries;
		synchronized (this) {
			if (windSpeedSeries == null) {
				double factor = UnitConversion.factor(190, 290);
				windSpeedSeries = new FlowSeries(DssDataType.PER_AVER, 2,
						new UnitConversion("KPH", "MPH", factor));
				windSpeedSeries.setRecordType(SeriesKind.WIND_SPEED);
			}
		}
		return windSpeedSeries;
	}

	@Override
	public SimulationTimeSeries getOutputSeries() {
		// The output series is LWASS, a period average in MM or IN. getLength reads its values to
		// build the cumulative series.
		if (lwassSeries != null)
			return lwassSeries;
		synchronized (this) {
			if (lwassSeries == null) {
				double factor = UnitConversion.factor(101, 201);
				lwassSeries = new SimulationTimeSeries(DssDataType.PER_AVER, 2,
						new UnitConversion("MM", "IN", factor));
				lwassSeries.setRecordType(SeriesKind.LWASS);
			}
		}
		return lwassSeries;
	}

	/**
	 * The cumulative LWASS series is INST_CUM. Its values are written only by getLength, from the
	 * running sum of LWASS.
	 */
	private SimulationTimeSeries getCumulativeLwass() {
		if (cumulativeLwassSeries != null)
			return cumulativeLwassSeries;
		synchronized (this) {
			if (cumulativeLwassSeries == null) {
				double factor = UnitConversion.factor(101, 201);
				cumulativeLwassSeries = new SimulationTimeSeries(DssDataType.INST_CUM, 2,
						new UnitConversion("MM", "IN", factor));
				cumulativeLwassSeries.setRecordType(SeriesKind.CUMULATIVE_LWASS);
			}
		}
		return cumulativeLwassSeries;
	}

	public EnergyBudget getParams() {
		return this.params;
	}

	// The forms the parameter editors use for the energy budget values.

	public EnergyBudget getEnergyBudget() {
		return getParams();
	}

	public ParameterValue getRainThresholdTemperature() {
		// The getters from here to getEffectiveGroundDepth each forward to the energy budget and
		// return its value object.
		return getParams().getRainThresholdTemp();
	}

	public ParameterValue getSnowThresholdTemperature() {
		return getParams().getSnowThresholdTemp();
	}

	public AlbedoMethod getAlbedoMethod() {
		return getParams().getAlbedoMethod();
	}

	public ParameterValue getNewSnowAlbedo() {
		return getParams().getNewSnowAlbedo();
	}

	public ParameterValue getMinSnowAlbedo() {
		return getParams().getMinSnowAlbedo();
	}

	public ParameterValue getAlbedoRefreshDepth() {
		// The refresh-depth getter on the budget is named getRefreshDepthValue, not
		// getRefreshDepth.
		return getParams().getRefreshDepthValue();
	}

	public AlbedoDecayMethod getAlbedoDecayMethod() {
		return getParams().getAlbedoDecayMethod();
	}

		public ParameterValue getSnowThermalConductivity() {
		return getParams().getThermalConductivity();
	}

	public ParameterValue getCapillaryRetention() {
		return getParams().getCapillaryRetention();
	}

	public ParameterValue getSnowHydraulicConductivity() {
		return getParams().getHydraulicConductivity();
	}

	public ParameterValue getEffectiveGroundDepth() {
		return getParams().getGroundDepth();
	}

	@Override
	public void setIndex(int aPrecision) {
		// setIndex only passes the precision on to the parameter set; no series is touched.
		getParams().setPrecision(aPrecision);
	}

	/**
	 * size validates the parameters and returns the number of errors found, not a count of
	 * elements. Each error is reported to the display list with its own message code, and warnings
	 * are reported but not counted, so a result of 0 can still come with warnings.
	 */
	@Override
	public int size() {
		int problems = 0;
		Object[] args = new Object[1];
		args[0] = getElementName();

		ParameterValue s = getSnowThresholdTemperature();
		// Each parameter gets the same two-step check: an invalid value is one error, and
		// otherwise a nonzero getCount is another. A parameter can add at most one to the count.
		if (!s.isValid()) {
			report(49302, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			problems++;
		} else if (s.getCount() != 0) {
			report(49303, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			problems++;
		}

		ParameterValue u = getRainThresholdTemperature();
		if (!u.isValid()) {
			report(49304, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			problems++;
		} else if (u.getCount() != 0) {
			report(49305, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			problems++;
		}
		// The threshold comparison runs only when both values are valid. For example, rain 0 and
		// snow 2 gives u less than s, a warning, and no change to problems.
		if (s.isValid() && u.isValid() && u.isLessThan(s)) {
			report(49306, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
		}

		ParameterValue v = getNewSnowAlbedo();
		if (!v.isValid()) {
			report(49307, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			problems++;
		} else if (v.getCount() != 0) {
			report(49308, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			problems++;
		}

		ParameterValue w = getMinSnowAlbedo();
		if (!w.isValid()) {
			report(49309, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			problems++;
		} else if (w.getCount() != 0) {
			report(49310, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			problems++;
		}
		// Same pattern for albedo: a minimum of 0.9 against a new-snow value of 0.8 triggers the
		// warning, but the count stays the same.
		if (w.isValid() && v.isValid() && w.isGreaterThan(v)) {
			report(49311, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
		}

		// getSlopeValue returns the budget's decay coefficient, so this block checks that
		// coefficient.
		ParameterValue n = getSlopeValue();
		if (!n.isValid()) {
			report(49312, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			problems++;
		} else if (n.getCount() != 0) {
			report(49313, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			problems++;
		}

		ParameterValue u1 = getSnowThermalConductivity();
		if (!u1.isValid()) {
			report(49316, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			problems++;
		} else if (u1.getCount() != 0) {
			report(49317, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			problems++;
		}

		ParameterValue u2 = getCapillaryRetention();
		if (!u2.isValid()) {
			report(49318, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			problems++;
		} else if (u2.getCount() != 0) {
			report(49319, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			problems++;
		}

		ParameterValue u3 = getSnowHydraulicConductivity();
		if (!u3.isValid()) {
			report(49320, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			problems++;
		} else if (u3.getCount() != 0) {
			report(49321, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			problems++;
		}

		ParameterValue u4 = getEffectiveGroundDepth();
		if (!u4.isValid()) {
			report(49322, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			problems++;
		} else if (u4.getCount() != 0) {
			report(49323, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			problems++;
		}

		// Only two decay methods add checks: FIXED_VALUE checks the refresh depth, and
		// ANNUAL_PATTERN checks the named pattern. Any other method skips both.
		AlbedoDecayMethod albedoDecayMethod = getAlbedoDecayMethod();
		if (AlbedoDecayMethod.FIXED_VALUE.equals(albedoDecayMethod)) {
			ParameterValue u5 = getAlbedoRefreshDepth();
			if (!u5.isValid()) {
				report(49314, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				problems++;
			} else if (u5.getCount() != 0) {
				report(49315, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				problems++;
			}
		} else if (AlbedoDecayMethod.ANNUAL_PATTERN.equals(albedoDecayMethod)) {
			// Looks up the annual pattern record the budget refers to; a null result means none
			// could be found.
			AnnualPatternData t = params.getRecordForRead(true);
			String snowName = getSnowName();
			if (t == null) {
				// args is replaced with a three-element array because this message needs the
				// pattern name, the element name and the unit system.
				args = new Object[3];
				args[0] = snowName;
				args[1] = getElementName();
				// A basin unit system of 1 is shown as English; any other value is shown as
				// Metric.
				args[2] = getBasin().getUnitSystem() == 1 ? "English" : "Metric";
				report(49300, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				problems++;
			} else {
				// Errors the pattern counts on its own are added to this model's total before its
				// values are checked.
				problems += t.countErrors();
				HecTimeArray times = new HecTimeArray();
				HecDoubleArray values = new HecDoubleArray();
				t.load(times, values);
				// The pattern's times and values are loaded, and an error is added when
				// lastDefined() on the values is below 1.
				if (values.lastDefined() < 1) {
					args = new Object[2];
					args[0] = snowName;
					args[1] = getElementName();
					report(49301, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
					problems++;
				}
			}
		}
		return problems;
	}

	@Override
	public List<ModelParameter> getModelParameters() {
		// Each of these three list methods returns a new ArrayList filled from the budget. Adding
		// to or removing from the returned list leaves the budget's own list unchanged.
		List<ModelParameter> parameterList = new ArrayList<>();
		parameterList.addAll(params.budgetParameterList());
		return parameterList;
	}

	@Override
	public List<Parameter<?>> getParameters() {
		List<Parameter<?>> stateList = new ArrayList<>();
		stateList.addAll(params.parameterList());
		return stateList;
	}

	@Override
	public List<ModelParameter> getSourceParameters() {
		List<ModelParameter> seriesList = new ArrayList<>();
		seriesList.addAll(params.parameterListCopy());
		return seriesList;
	}

	@Override
	public List<HmsTimeSeries> getTimeSeries() {
		// Collects only the series that currently exist, tagging each with the data state for its
		// kind. A getter that returns null data is simply skipped, so the list can hold anywhere
		// from none to all nineteen.
		List<HmsTimeSeries> subList = new ArrayList<>();

		HmsTimeSeries airTempSer = getAirTemperature().getSeries();
		if (airTempSer != null) {
			airTempSer.setDataState(SeriesType.forKind(SeriesKind.AIR_TEMPERATURE));
			subList.add(airTempSer);
		}
		HmsTimeSeries lwassSer = getOutputSeries().getSeries();
		if (lwassSer != null) {
			lwassSer.setDataState(SeriesType.forKind(SeriesKind.LWASS));
			subList.add(lwassSer);
		}
		HmsTimeSeries cLwassSer = getCumulativeLwass().getSeries();
		if (cLwassSer != null) {
			cLwassSer.setDataState(SeriesType.forKind(SeriesKind.CUMULATIVE_LWASS));
			subList.add(cLwassSer);
		}
		HmsTimeSeries sweSer = getInputSeries().getSeries();
		if (sweSer != null) {
			sweSer.setDataState(SeriesType.forKind(SeriesKind.SWE));
			subList.add(sweSer);
		}
		HmsTimeSeries coverSer = getCoveredArea().getSeries();
		if (coverSer != null) {
			coverSer.setDataState(SeriesType.forKind(SeriesKind.SNOW_COVERED_AREA));
			subList.add(coverSer);
		}
		HmsTimeSeries windSer = getWindSpeed().getSeries();
		if (windSer != null) {
			windSer.setDataState(SeriesType.forKind(SeriesKind.WIND_SPEED));
			subList.add(windSer);
		}
		HmsTimeSeries airSer = getAirPressure().getSeries();
		if (airSer != null) {
			airSer.setDataState(SeriesType.forKind(SeriesKind.AIR_PRESSURE));
			subList.add(airSer);
		}
		HmsTimeSeries humidSer = getHumidity().getSeries();
		if (humidSer != null) {
			humidSer.setDataState(SeriesType.forKind(SeriesKind.HUMIDITY));
			subList.add(humidSer);
		}
		HmsTimeSeries useries = getLongWaveRadiation().getSeries();
		if (useries != null) {
			useries.setDataState(SeriesType.forKind(SeriesKind.LONG_WAVE_RADIATION));
			subList.add(useries);
		}
		HmsTimeSeries vseries = getShortWaveRadiation().getSeries();
		if (vseries != null) {
			vseries.setDataState(SeriesType.forKind(SeriesKind.SHORT_WAVE_RADIATION));
			subList.add(vseries);
		}
		// The albedo series' data is tagged SNOW_EFFECTIVE_ALBEDO, while the series itself was
		// built with record type ALBEDO.
		HmsTimeSeries wseries = getAlbedo().getSeries();
		if (wseries != null) {
			wseries.setDataState(SeriesType.forKind(SeriesKind.SNOW_EFFECTIVE_ALBEDO));
			subList.add(wseries);
		}
		HmsTimeSeries eseries = getPackEnergy().getSeries();
		if (eseries != null) {
			eseries.setDataState(SeriesType.forKind(SeriesKind.SNOW_PACK_ENERGY));
			subList.add(eseries);
		}
		HmsTimeSeries fseries = getPackTemperature().getSeries();
		if (fseries != null) {
			fseries.setDataState(SeriesType.forKind(SeriesKind.SNOW_PACK_TEMPERATURE));
			subList.add(fseries);
		}
		HmsTimeSeries gseries = getBands().getSeries();
		if (gseries != null) {
			gseries.setDataState(SeriesType.forKind(SeriesKind.SNOW_PACK_CONDENSATION));
			subList.add(gseries);
		}
		HmsTimeSeries hseries = getPackSublimation().getSeries();
		if (hseries != null) {
			hseries.setDataState(SeriesType.forKind(SeriesKind.SNOW_PACK_SUBLIMATION));
			subList.add(hseries);
		}
		HmsTimeSeries dseries = getLabel().getSeries();
		if (dseries != null) {
			dseries.setDataState(SeriesType.forKind(SeriesKind.SNOW_SURFACE_TEMPERATURE));
			subList.add(dseries);
		}
		HmsTimeSeries bseries = getLiquidWater().getSeries();
		if (bseries != null) {
			bseries.setDataState(SeriesType.forKind(SeriesKind.SNOW_LIQUID_WATER));
			subList.add(bseries);
		}
		HmsTimeSeries aseries = getSnowDepth().getSeries();
		if (aseries != null) {
			aseries.setDataState(SeriesType.forKind(SeriesKind.SNOW_DEPTH));
			subList.add(aseries);
		}
		HmsTimeSeries iseries = getShadingCoefficient().getSeries();
		if (iseries != null) {
			iseries.setDataState(SeriesType.forKind(SeriesKind.SOLAR_SHADING_COEFFICIENT));
			subList.add(iseries);
		}
		return subList;
	}

	@Override
	public List<SeriesType> getDataSets() {
		// Returns a fixed list of series kinds, independent of which series hold data; each call
		// builds a new list.
		List<SeriesType> buf = new ArrayList<>();
		buf.add(SeriesType.forKind(SeriesKind.LWASS));
		buf.add(SeriesType.forKind(SeriesKind.CUMULATIVE_LWASS));
		buf.add(SeriesType.forKind(SeriesKind.SWE));
		buf.add(SeriesType.forKind(SeriesKind.AIR_TEMPERATURE));
		buf.add(SeriesType.forKind(SeriesKind.WIND_SPEED));
		buf.add(SeriesType.forKind(SeriesKind.AIR_PRESSURE));
		buf.add(SeriesType.forKind(SeriesKind.HUMIDITY));
		buf.add(SeriesType.forKind(SeriesKind.LONG_WAVE_RADIATION));
		buf.add(SeriesType.forKind(SeriesKind.SHORT_WAVE_RADIATION));
		buf.add(SeriesType.forKind(SeriesKind.SNOW_EFFECTIVE_ALBEDO));
		buf.add(SeriesType.forKind(SeriesKind.SNOW_PACK_ENERGY));
		buf.add(SeriesType.forKind(SeriesKind.SNOW_PACK_TEMPERATURE));
		buf.add(SeriesType.forKind(SeriesKind.SNOW_PACK_CONDENSATION));
		buf.add(SeriesType.forKind(SeriesKind.SNOW_PACK_SUBLIMATION));
		buf.add(SeriesType.forKind(SeriesKind.SNOW_SURFACE_TEMPERATURE));
		buf.add(SeriesType.forKind(SeriesKind.SNOW_DEPTH));
		buf.add(SeriesType.forKind(SeriesKind.SNOW_LIQUID_WATER));
		buf.add(SeriesType.forKind(SeriesKind.SOLAR_SHADING_COEFFICIENT));
		return buf;
	}

	@Override
	public void assignText(String a, String b, String f) {
		// Gives all nineteen series their location. The three strings are passed through
		// unchanged, and only the DataUtil part differs per series.
		getAlbedo().setLocation(a, b, DataUtil.getAlbedoSnow(), f);
		getLiquidWater().setLocation(a, b, DataUtil.snowLiquidPart(), f);
		getPackEnergy().setLocation(a, b, DataUtil.getEnergySnowPack(), f);
		getPackTemperature().setLocation(a, b, DataUtil.getTemperatureSnowPack(), f);
		getBands().setLocation(a, b, DataUtil.getCondensationSnowPack(), f);
		getPackSublimation().setLocation(a, b, DataUtil.getSublimationSnowPack(), f);
		getShadingCoefficient().setLocation(a, b, DataUtil.getSolarShadingCoefficient(), f);
		getSnowDepth().setLocation(a, b, DataUtil.snowDepthPart(), f);
		getInputSeries().setLocation(a, b, DataUtil.swePart(), f);
		getCoveredArea().setLocation(a, b, DataUtil.coveredAreaPart(), f);
		getLabel().setLocation(a, b, DataUtil.getTemperatureSurface(), f);
		getAirTemperature().setLocation(a, b, DataUtil.airTempPart(), f);
		getAirPressure().setLocation(a, b, DataUtil.airPressurePart(), f);
		getWindSpeed().setLocation(a, b, DataUtil.windSpeedPart(), f);
		getHumidity().setLocation(a, b, DataUtil.humidityPart(), f);
		getLongWaveRadiation().setLocation(a, b, DataUtil.getRadiationLong(), f);
		getShortWaveRadiation().setLocation(a, b, DataUtil.getRadiationShort(), f);
		getOutputSeries().setLocation(a, b, DataUtil.lwassPart(), f);
		getCumulativeLwass().setLocation(a, b, DataUtil.cumulativeLwassPart(), f);
	}

	@Override
	public void setPeriod(LocalDateTime start, LocalDateTime end, int tEnd) {
		// Applies the same start, end and tEnd to all nineteen series, so they share one time
		// window.
		getAlbedo().setTimeWindow(start, end, tEnd);
		getLiquidWater().setTimeWindow(start, end, tEnd);
		getPackEnergy().setTimeWindow(start, end, tEnd);
		getPackTemperature().setTimeWindow(start, end, tEnd);
		getBands().setTimeWindow(start, end, tEnd);
		getPackSublimation().setTimeWindow(start, end, tEnd);
		getSnowDepth().setTimeWindow(start, end, tEnd);
		getInputSeries().setTimeWindow(start, end, tEnd);
		getCoveredArea().setTimeWindow(start, end, tEnd);
		getLabel().setTimeWindow(start, end, tEnd);
		getShadingCoefficient().setTimeWindow(start, end, tEnd);
		getAirTemperature().setTimeWindow(start, end, tEnd);
		getAirPressure().setTimeWindow(start, end, tEnd);
		getWindSpeed().setTimeWindow(start, end, tEnd);
		getHumidity().setTimeWindow(start, end, tEnd);
		getLongWaveRadiation().setTimeWindow(start, end, tEnd);
		getShortWaveRadiation().setTimeWindow(start, end, tEnd);
		getOutputSeries().setTimeWindow(start, end, tEnd);
		getCumulativeLwass().setTimeWindow(start, end, tEnd);
	}

	@Override
	public void refresh() {
		// Reads the display unit system once and applies it to eighteen series. The cumulative
		// LWASS series is not touched here; getLength gives it units and a results manager itself.
		int p = getDisplayUnitSystem();
		getInputSeries().setOutputUnitSystem(p);
		getCoveredArea().setOutputUnitSystem(p);
		getAirTemperature().setOutputUnitSystem(p);
		getAirPressure().setOutputUnitSystem(p);
		getWindSpeed().setOutputUnitSystem(p);
		getHumidity().setOutputUnitSystem(p);
		getShortWaveRadiation().setOutputUnitSystem(p);
		getLongWaveRadiation().setOutputUnitSystem(p);
		getShadingCoefficient().setOutputUnitSystem(p);
		getOutputSeries().setOutputUnitSystem(p);
		getAlbedo().setOutputUnitSystem(p);
		getLiquidWater().setOutputUnitSystem(p);
		getPackEnergy().setOutputUnitSystem(p);
		getPackTemperature().setOutputUnitSystem(p);
		getBands().setOutputUnitSystem(p);
		getPackSublimation().setOutputUnitSystem(p);
		getSnowDepth().setOutputUnitSystem(p);
		getLabel().setOutputUnitSystem(p);

		// Each of the same eighteen series gets the current simulation's results manager, looked
		// up again on every line.
		getInputSeries().setResultsManager(getModel().getSimulation().getResultsManager());
		getCoveredArea().setResultsManager(getModel().getSimulation().getResultsManager());
		getAirTemperature().setResultsManager(getModel().getSimulation().getResultsManager());
		getAirPressure().setResultsManager(getModel().getSimulation().getResultsManager());
		getWindSpeed().setResultsManager(getModel().getSimulation().getResultsManager());
		getHumidity().setResultsManager(getModel().getSimulation().getResultsManager());
		getLongWaveRadiation().setResultsManager(getModel().getSimulation().getResultsManager());
		getShortWaveRadiation().setResultsManager(getModel().getSimulation().getResultsManager());
		getShadingCoefficient().setResultsManager(getModel().getSimulation().getResultsManager());
		getOutputSeries().setResultsManager(getModel().getSimulation().getResultsManager());
		getAlbedo().setResultsManager(getModel().getSimulation().getResultsManager());
		getLiquidWater().setResultsManager(getModel().getSimulation().getResultsManager());
		getPackEnergy().setResultsManager(getModel().getSimulation().getResultsManager());
		getPackTemperature().setResultsManager(getModel().getSimulation().getResultsManager());
		getBands().setResultsManager(getModel().getSimulation().getResultsManager());
		getPackSublimation().setResultsManager(getModel().getSimulation().getResultsManager());
		getSnowDepth().setResultsManager(getModel().getSimulation().getResultsManager());
		getLabel().setResultsManager(getModel().getSimulation().getResultsManager());
	}

	@Override
	public void applyChange(TimeStep t) {
		// Writes 0.0 at step t into exactly five series: SWE, albedo, liquid water, pack energy
		// and snow depth. The other series keep whatever they held at that step.
		getInputSeries().setValue(t, 0.0);
		getAlbedo().setValue(t, 0.0);
		getLiquidWater().setValue(t, 0.0);
		getPackEnergy().setValue(t, 0.0);
		getSnowDepth().setValue(t, 0.0);
	}

	/**
	 * Writes results after a run and always returns 0. The snow-state series are written in the
	 * display unit system and invalidated; the covered-area and weather series get precision set
	 * and their buffers refreshed; and the cumulative LWASS series is rebuilt from LWASS.
	 */
	@Override
	public int getLength() {
		int p = getDisplayUnitSystem();
		getAlbedo().applyOutputUnitSystem(p);
		getAlbedo().invalidate();
		getLiquidWater().applyOutputUnitSystem(p);
		getLiquidWater().invalidate();
		getPackEnergy().applyOutputUnitSystem(p);
		getPackEnergy().invalidate();
		getPackTemperature().applyOutputUnitSystem(p);
		getPackTemperature().invalidate();
		getBands().applyOutputUnitSystem(p);
		getBands().invalidate();
		getPackSublimation().applyOutputUnitSystem(p);
		getPackSublimation().invalidate();
		getSnowDepth().applyOutputUnitSystem(p);
		getSnowDepth().invalidate();
		getLabel().applyOutputUnitSystem(p);
		getLabel().invalidate();
		getShadingCoefficient().applyOutputUnitSystem(p);
		getShadingCoefficient().invalidate();
		getInputSeries().applyOutputUnitSystem(p);
		getInputSeries().invalidate();
		getCoveredArea().setPrecision(p);
		// The covered-area and meteorological series are refreshed from their buffers, while the
		// computed snow-state series above are written and then invalidated.
		getCoveredArea().refreshBuffer();
		getAirTemperature().setPrecision(p);
		getAirTemperature().refreshBuffer();
		getAirPressure().setPrecision(p);
		getAirPressure().refreshBuffer();
		getWindSpeed().setPrecision(p);
		getWindSpeed().refreshBuffer();
		getHumidity().setPrecision(p);
		getHumidity().refreshBuffer();
		getLongWaveRadiation().setPrecision(p);
		getLongWaveRadiation().refreshBuffer();
		getShortWaveRadiation().setPrecision(p);
		getShortWaveRadiation().refreshBuffer();
		// LWASS is written here; it is invalidated at the end, after the cumulative series has been
		// built from it.
		getOutputSeries().applyOutputUnitSystem(p);

		// The cumulative series gets its results manager here because refresh does not set one for
		// it.
		SimulationTimeSeries cSeries = getCumulativeLwass();
		cSeries.setResultsManager(getModel().getSimulation().getResultsManager());
		SimulationTimeSeries inputSeries = getOutputSeries();
		// The cumulative series takes LWASS's unit system, so the running sum is in the same units
		// as the values it adds up.
		cSeries.setUnitSystem(inputSeries.getUnitSystem());
		cSeries.setOutputUnitSystem(p);

		// start from the stored cumulative value when the series begins after the run start
		double total = 0.0;
		LocalDateTime simStart = getBasin().getRun().getControl().getTimeWindow().getStartTime().getLocalDateTime();
		// Only when the cumulative series starts after the run start does its stored value at that
		// first step seed the total; otherwise the sum starts at zero.
		if (cSeries.getStartTime().isAfter(simStart)) {
			double current = cSeries.getValueAt(TimeStep.create(cSeries.getStartTime(), cSeries.getInterval()));
			// -3.4028234663852886E38 is the negative of the largest float value. It is compared
			// exactly, so only that sentinel is excluded and any other value seeds the total.
			if (current != -3.4028234663852886E38)
				total = current;
		}

		// running sum of the LWASS values, skipping undefined ones
		double[] istack = inputSeries.getValues();
		// The cumulative array is one slot longer than LWASS: slot 0 holds the starting total, and
		// slot z+1 holds the total after LWASS value z.
		double[] cstack = new double[istack.length + 1];
		cstack[0] = total;

		// Worked example: LWASS [2, undefined, 3] with a start of 0 gives [0, 2, 2, 5]; with a
		// stored start of 10 it gives [10, 12, 12, 15]. An undefined value repeats the previous
		// total rather than breaking the sum.
		for (int z = 0; z < istack.length; z++) {
			if (istack[z] != -3.4028234663852886E38)
				total += istack[z];
			cstack[z + 1] = total;
		}
		// The values are set first and then the buffer is refreshed, so the refresh sees the new
		// running sum before the series is invalidated.
		cSeries.setValues(cstack);
		cSeries.refreshBuffer();
		cSeries.invalidate();
		// LWASS is invalidated only now because the loop above needed its values in the output
		// unit system.
		getOutputSeries().invalidate();
		return 0;
	}

	@Override
	public void reset() {
		// reset replaces the inherited handler with a new SnowOutputs bound to this model.
		handler = new SnowOutputs(this);
	}

	@Override
	public synchronized void writeReport(PrintWriter tw) {
		// Prints a blank line and then the header naming the element type; nothing else is written
		// here.
		tw.println();
		tw.println("     Begin Snow: " + getElementType().toString());
	}

	public void setAlbedoMethod(AlbedoMethod aAlbedoMethod) {
		// The setters from here on forward to the budget. Those that return an int pass back the
		// budget's result unchanged.
		params.setAlbedoMethod(aAlbedoMethod);
	}

	public int setNewSnowAlbedo(String aNewSnowAlbedo) {
		return params.setNewSnowAlbedo(aNewSnowAlbedo);
	}

	public int setMinSnowAlbedo(String aMinSnowAlbedo) {
		return params.setMinSnowAlbedo(aMinSnowAlbedo);
	}

	public int setRefreshDepth(String aRefreshDepth) {
		return params.setRefreshDepth(aRefreshDepth);
	}

	public int setDecayCoef(String aDecayCoef) {
		return params.setDecayCoef(aDecayCoef);
	}

	public int setAlbedoDecayMethod(AlbedoDecayMethod aAlbedoDecayMethod) {
		return params.setAlbedoDecayMethod(aAlbedoDecayMethod);
	}

	public void setAlbedoPattern(String aPattern) {
		params.setAlbedoPattern(aPattern);
	}

	public int setRainThresholdTemp(String aRainThresholdTemp) {
		return params.setRainThresholdTemp(aRainThresholdTemp);
	}

	public int setSnowThresholdTemp(String aSnowThresholdTemp) {
		return params.setSnowThresholdTemp(aSnowThresholdTemp);
	}

	public int setGroundDepth(String aGroundDepth) {
		return params.setGroundDepth(aGroundDepth);
	}

	public int setCapillaryRetention(String aCapillaryRetention) {
		return params.setCapillaryRetention(aCapillaryRetention);
	}

	public int setHydraulicConductivity(String aHydraulicConductivity) {
		return params.setHydraulicConductivity(aHydraulicConductivity);
	}

	public int setThermalConductivity(String aThermalConductivity) {
		return params.setThermalConductivity(aThermalConductivity);
	}

	@Override
	public ParameterValue getValueOf(Parameter<?> aParameter) {
		// Both generic accessors forward to the budget, which selects the value by parameter type.
		return params.getParameterValue(aParameter);
	}

	@Override
	public int setNumericValue(Parameter<?> aParameter, HecDouble aValue) {
		return params.setValueByType(aParameter, aValue);
	}

	/**
	 * getStore returns the albedo method, the same value getAlbedoMethod returns.
	 */
	public AlbedoMethod getStore() {
		return params.getAlbedoMethod();
	}

	protected String getSnowName() {
		// getSnowName returns the name of the albedo pattern; size uses it in its pattern
		// messages.
		return params.getAlbedoPattern();
	}

	/** The albedo decay coefficient. */
	public ParameterValue getSlopeValue() {
		return params.getDecayCoef();
	}

	@Override
	public void assignValue(TimeStep timeStep, SpatialVariable spatialVariable, int cellIndex) {
		// Copies the value of the series that matches the variable's type at the given step into
		// one cell. Types not listed fall to default and leave the cell unchanged.
		switch (spatialVariable.getType()) {
		case AIR_TEMPERATURE:
			spatialVariable.setValue(cellIndex, getAirTemperature().getValueAfter(timeStep));
			break;
		case ATMOSPHERIC_PRESSURE:
			spatialVariable.setValue(cellIndex, getAirPressure().getValueAfter(timeStep));
			break;
		case WIND_SPEED:
			spatialVariable.setValue(cellIndex, getWindSpeed().getValueAfter(timeStep));
			break;
		case HUMIDITY:
			spatialVariable.setValue(cellIndex, getHumidity().getValueAfter(timeStep));
			break;
		case LONGWAVE_RADIATION:
			spatialVariable.setValue(cellIndex, getLongWaveRadiation().getValueAfter(timeStep));
			break;
		case NET_SHORTWAVE_RADIATION:
			spatialVariable.setValue(cellIndex, getShortWaveRadiation().getValueAfter(timeStep));
			break;
		case ALBEDO:
			spatialVariable.setValue(cellIndex, getAlbedo().getValueAfter(timeStep));
			break;
		case SNOW_DEPTH:
			// Snow depth, pack condensation and pack sublimation are multiplied by 1000 before
			// being stored, so a depth of 0.25 becomes 250. All other values are copied unscaled.
			spatialVariable.setValue(cellIndex, getSnowDepth().getValueAfter(timeStep) * 1000);
			break;
		case LIQUID_WATER_CONTENT:
			spatialVariable.setValue(cellIndex, getLiquidWater().getValueAfter(timeStep));
			break;
		case PACK_ENERGY:
			spatialVariable.setValue(cellIndex, getPackEnergy().getValueAfter(timeStep));
			break;
		case PACK_TEMPERATURE:
			spatialVariable.setValue(cellIndex, getPackTemperature().getValueAfter(timeStep));
			break;
		case PACK_CONDENSATION:
			spatialVariable.setValue(cellIndex, (1000 * getBands().getValueAfter(timeStep)));
			break;
		case PACK_SUBLIMATION:
			spatialVariable.setValue(cellIndex, 1000 * getPackSublimation().getValueAfter(timeStep));
			break;
		case SURFACE_TEMPERATURE:
			spatialVariable.setValue(cellIndex, getLabel().getValueAfter(timeStep));
			break;
		case SWE:
			spatialVariable.setValue(cellIndex, getInputSeries().getValueAfter(timeStep));
			break;
		case SOLAR_SHADING_COEFFICIENT:
			spatialVariable.setValue(cellIndex, getShadingCoefficient().getValueAfter(timeStep));
			break;
		default:
			break;
		}
	}

	@Override
	public int validate(final String oldPattern, final String newPattern, final PairedDataType dataPattern) {
		// Starts from the parent's result and adds one when this model's albedo pattern is
		// renamed.
		int result = super.validate(oldPattern, newPattern, dataPattern);
		if (dataPattern.equals(PairedDataType.PARAMETER_VALUE_PATTERN)) {
			String pPattern = params.getAlbedoPattern();
			// A renaming applies only when a parameter-value pattern is being renamed and this
			// model names a non-blank albedo pattern equal to the old name under the shared
			// comparer. For example, a parent result of 2 plus a match gives 3, with the pattern
			// now set to newPattern.
			if (pPattern != null && !pPattern.isBlank() && DataUtil.getComparer().equals(oldPattern, pPattern)) {
				params.setAlbedoPattern(newPattern);
				result++;
			}
		}
		return result;
	}

}
