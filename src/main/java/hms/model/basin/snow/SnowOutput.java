/*
 * Wraps an energy-budget snow pack model (packState) for one subbasin or one elevation band: it
 * passes in parameters, state and meteorology and copies the model's results into output time
 * series. findIndex reads saved state records into ParameterValue fields. setAutoUpdate then sets
 * the pack either from those saved values or from the elevation band's initial values. start fixes
 * the unit system and results manager of every output series and loads the band parameters into
 * the pack. computeStep advances the pack one interval; restoreState adds the step's outflow,
 * condensation and sublimation to running totals that saveState zeroes, and
 * setAirTemperature(TimeStep) and setInputSeries write pack values into the twenty-seven series,
 * which private accessors build lazily on first use.
 */
package hms.model.basin.snow;

import hec.heclib.dss.DssDataType;
import hec.heclib.dss.HecDataConversion;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParameterValue;
import hms.R;
import hms.geo.ErrorTable;
import hms.model.ModelException;
import hms.model.TimeStep;
import hms.model.basin.MetProvider;
import hms.model.basin.Subbasin;
import hms.model.basin.surface.ComponentSource;
import hms.model.data.DataUtil;
import hms.model.data.DssRecord;
import hms.model.data.FlowSeries;
import hms.model.data.SeriesKind;
import hms.model.data.SimulationTimeSeries;
import hms.model.data.SpatialVariable;
import hms.model.data.UnitConversion;
import hms.model.met.MetParameters;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.List;

/**
 * This class implements snow accumulation and melt using an energy budget.
 */
public class SnowOutput extends SnowModelBase {

    /**
     * Source of the method parameters that loadParameters and loadPatternParameters copy into the
     * pack. release sets it to null, after which start would throw NullPointerException when it
     * reaches loadParameters.
     */
    private BandInterface band;
    /**
     * Null unless the band constructor ran. setAutoUpdate throws ModelException while it is null,
     * and start copies elevation and slope into the pack only when it is set.
     */
    private EnergyBudgetElevationBand elevationBand;
    /**
     * The pack model that every getter and setter here delegates to. It is package-private, so
     * classes in this package can reach it directly, and the band constructor replaces it with a
     * pack named with the band number.
     */
    SnowPackModel2 packState;
    private final MetProvider weather;
    /**
     * Snapshot of pack state taken by clearResults and written back by resetAccumulators. Nothing
     * else reads or writes these seven fields; the same-named variables in setAutoUpdate are
     * locals.
     */
    private double snowAlbedo;
    private double liquidWater;
    private double snowDepth;
    private double snowWaterEquivalent;
    private double packTemperature;
    private double surfaceTemperature;
    private double packEnergy;
    /**
     * Saved state values that setAutoUpdate reads when it restores a pack. The constructors build
     * each one with the element's computation index, and findIndex replaces each one that has a
     * record with a new one built and parsed with index 2.
     */
    private ParameterValue albedoSeries;
    private ParameterValue liquidWaterSeries;
    private ParameterValue depthSeries;
    private ParameterValue sweSeries;
    private ParameterValue packTempSeries;
    private ParameterValue surfaceTempSeries;
    private ParameterValue packEnergySeries;

    /**
     * Supplies the element name, computation index, subbasin and display unit system used
     * throughout.
     */
    private final ElementState context;
    
    /**
     * Output series, each null until its private accessor of the same name builds it on first use;
     * no method reads these fields except those accessors.
     */
    private SimulationTimeSeries surfaceTempData;
    private SimulationTimeSeries snowAlbedoData;
    private SimulationTimeSeries effectiveAlbedoData;
    private SimulationTimeSeries meltRateData;
    private SimulationTimeSeries condensationData;
    private SimulationTimeSeries sublimationData;
    private SimulationTimeSeries saturationData;
    private SimulationTimeSeries packEnergyData;
    private SimulationTimeSeries packTempData;
    private SimulationTimeSeries snowDensityData;
    private SimulationTimeSeries porosityData;
    private SimulationTimeSeries snowDepthData;
    private SimulationTimeSeries liquidFractionData;
    private SimulationTimeSeries liquidWaterData;
    private SimulationTimeSeries sweData;
    private SimulationTimeSeries lwassData;
    private SimulationTimeSeries airTempData;
    private SimulationTimeSeries airPressureData;
    private SimulationTimeSeries humidityData;
    private SimulationTimeSeries windSpeedData;
    private SimulationTimeSeries meltHeatData;
    private SimulationTimeSeries latentHeatData;
    private SimulationTimeSeries sensibleHeatData;
    private SimulationTimeSeries precipHeatData;
    private SimulationTimeSeries longWaveData;
    private SimulationTimeSeries emittedLongWaveData;
    private SimulationTimeSeries netRadiationData;
    /**
     * Running totals since the last saveState. restoreState adds the pack's positive water,
     * negative water and outflow on each call, and setAirTemperature(TimeStep) records the totals
     * into the condensation, sublimation and lwass series.
     */
    private double packCondensationTotal;
    private double packSublimationTotal;
    private double liquidWaterTotal;
    /**
     * Last precipMin passed to computeStep, which getSurfaceTemperature returns unchanged; it is
     * 0.0 until the first step.
     */
    private double pendingInput;

    /**
     * Construct a snow output object based on the specified element, band and
     * weather data.
     * 
     * @param cs
     *            the <code>ElementState</code> that names this snow pack and
     *            supplies the computation index
     * @param bi
     *            the <code>BandInterface</code> whose parameters are loaded
     *            into the snow pack model
     * @param mp
     *            the <code>MetProvider</code> which defines the weather
     */

    public SnowOutput(ElementState cs, BandInterface bi, MetProvider mp) {
        context = cs;
        band = bi;
        weather = mp;
        elevationBand = null;
        // A pack named after the element alone; the band constructor replaces it with one named
        // element_band.
        packState = new SnowPackModel2(cs,cs.getName());
        // The element's computation index is the second argument of every initial ParameterValue,
        // while findIndex later swaps in values built with 2.
        int comp = context.getIndex();
        albedoSeries = new ParameterValue(R.snowAlbedo, comp);
        liquidWaterSeries = new ParameterValue(R.liquidWater, comp);
        depthSeries = new ParameterValue(R.snowDepth, comp);
        sweSeries = new ParameterValue(R.swe, comp);
        packTempSeries = new ParameterValue(R.snowTemperature, comp);
        // Surface temperature and pack temperature use the same R.snowTemperature key; only the
        // record findIndex parses into each one tells them apart.
        surfaceTempSeries = new ParameterValue(R.snowTemperature, comp);
        packEnergySeries = new ParameterValue(R.packEnergy, comp);
    }

    /**
     * This constructor is meant to be used by elevation bands in a basin model.
     * 
     * @param cs
     *            the <code>ElementState</code> that names this snow pack and
     *            supplies the computation index
     * @param bi
     *            the <code>BandInterface</code> object associated with this
     *            snow model
     * @param ec
     *            the <code>EnergyBudgetElevationBand</code> whose method
     *            parameters control the snow calculations
     * @param mp
     *            the <code>MetProvider</code> which defines the weather
     */
    protected SnowOutput(ElementState cs, BandInterface bi, EnergyBudgetElevationBand ec,
            MetProvider mp) {
        // The delegated constructor runs first and sets context, band and weather. It also builds
        // a pack named after the element alone, which the pack built below replaces.
        this(cs, bi, mp);
        elevationBand = ec;
        // For element "Sub1" and band number 3 the pack is named "Sub1_3", so each band gets its
        // own pack name.
        String name = cs.getName() + "_" + ec.getBandNumber();
        packState = new SnowPackModel2(cs,name);

        int comp = context.getIndex();
        albedoSeries = new ParameterValue(R.snowAlbedo, comp);
        liquidWaterSeries = new ParameterValue(R.liquidWater, comp);
        depthSeries = new ParameterValue(R.snowDepth, comp);
        sweSeries = new ParameterValue(R.swe, comp);
        packTempSeries = new ParameterValue(R.snowTemperature, comp);
        surfaceTempSeries = new ParameterValue(R.snowTemperature, comp);
        packEnergySeries = new ParameterValue(R.packEnergy, comp);
    }

    /**
     * Drops the band and pack references; any later call that reaches packState or band then
     * throws NullPointerException.
     */
    public void release() {
        band = null;
        packState = null;
    }

    @Override
    public SnowMethod getMethod() {

        // setAutoUpdate and findIndex compare this constant with getType to decide whether saved
        // state belongs to this method.
        return SnowMethod.ENERGY_BUDGET;
    }

    @Override
    public void setBasinParameters(ComponentSource cs) {
        // Hands the subbasin's component source straight to the pack model.
        packState.setBasin(cs);
    }

    /**
     * This method completes a computational interval.
     * 
     * @param t
     *            the time at the beginning of the interval
     * @param hours
     *            the duration of the interval in hours
     * @param evap
     *            passed to the snow pack model step
     * @param precipMin
     *            stored and later returned by {@link #getSurfaceTemperature()}
     * @return 0 if step was computed without problem.
     */

    @Override
    public int computeStep(LocalDateTime t, double hours,
            double evap, double precipMin
             ) {

        int rc = 0;
        // The interval end is t plus hours converted to whole seconds. Hours 0.25 gives 900 s, and
        // hours 1.0001 gives 3600.36, which truncates to 3600 s, so fractions of a second are
        // dropped.
        LocalDateTime end =t.plusSeconds((int) (3600. * hours));
        // Meteorology for the step comes from the provider given at construction.
        MetParameters m = weather.getMet();
        // Point meteorology is pushed into the pack model only for a non-gridded subbasin; for a
        // gridded one these values are left as they were. The band's met holds only the air
        // temperature (BandedEnergyBudgetSnow.collectValues hands the radiation, wind, pressure and
        // humidity to the pack directly; conductivity and band elevation are band parameters). The
        // air temperature (the precipitation range minimum) is set in both cases, and always before
        // the pack step runs.
        if (!getBasin().isGridded()) {
            packState.setLatitude(m.getLatitude());
            packState.setAirTemperature(m.getAirTemperature());
        }
        packState.setAirTemperature(m.getPrecipitationMin());
        // Advances the pack to the interval end with the interval length and the evap argument.
        // Every input set above, or by the band's setters below, must already be in the pack when
        // this runs.
        packState.step(end, hours, evap);
        // precipMin never reaches the pack; it is only kept for getSurfaceTemperature.
        pendingInput = precipMin;
        // rc is never changed, so a step that returns at all returns 0.
        return rc;
    }

    @Override
    public void clearResults() {
        
        // Copies seven pack values into the snapshot fields through these pairings: liquidWater
        // takes getSnowEnergy, snowDepth takes getSnowWater and packTemperature takes
        // getAlbedoValue.
        snowAlbedo= packState.getSnowAlbedo();
        liquidWater = packState.getSnowEnergy();
        snowDepth = packState.getSnowWater();
        snowWaterEquivalent = packState.getSweMm();
        packTemperature = packState.getAlbedoValue();
        surfaceTemperature = packState.getSurfaceTemperature();
        packEnergy = packState.getPackEnergy();
        
    }

    @Override
    public void resetAccumulators() {
        // Writes the snapshot back through pack setters whose names differ from the getters that
        // filled it: snowDepth goes to setSnowCover and packTemperature to setAlbedoMin. What the
        // round trip restores is therefore decided by those pack setters.
        packState.setSnowAlbedo(snowAlbedo);
        packState.setSnowCover(snowDepth);
        packState.setLiquidWater(liquidWater);
        packState.setSwe(snowWaterEquivalent);
        packState.setAlbedoMin(packTemperature);
        packState.setSurfaceTemperature(surfaceTemperature);
        packState.setPackEnergy(packEnergy);
    }

    /**
     * Does nothing; series and parameters are set up in start instead.
     */
    @Override
    public void prepareRun() {

    }

    @Override
    public boolean isRunComplete() {
        // Reports completion unconditionally.
        return true;
    }

    @Override
    public void start() {
        // The element's display unit system, applied to all twenty-seven series below.
        int interval = intervalCount();
        airTempData().setOutputUnitSystem(interval);
        lwassData().setOutputUnitSystem(interval);
        sweData().setOutputUnitSystem(interval);
        airPressureData().setOutputUnitSystem(interval);
        humidityData().setOutputUnitSystem(interval);
        windSpeedData().setOutputUnitSystem(interval);
        snowAlbedoData().setOutputUnitSystem(interval);
        effectiveAlbedoData().setOutputUnitSystem(interval);
        meltRateData().setOutputUnitSystem(interval);
        condensationData().setOutputUnitSystem(interval);
        sublimationData().setOutputUnitSystem(interval);
        packEnergyData().setOutputUnitSystem(interval);
        saturationData().setOutputUnitSystem(interval);
        packTempData().setOutputUnitSystem(interval);
        snowDensityData().setOutputUnitSystem(interval);
        snowDepthData().setOutputUnitSystem(interval);
        liquidFractionData().setOutputUnitSystem(interval);
        liquidWaterData().setOutputUnitSystem(interval);
        porosityData().setOutputUnitSystem(interval);
        surfaceTempData().setOutputUnitSystem(interval);
        latentHeatData().setOutputUnitSystem(interval);
        sensibleHeatData().setOutputUnitSystem(interval);
        precipHeatData().setOutputUnitSystem(interval);
        meltHeatData().setOutputUnitSystem(interval);
        longWaveData().setOutputUnitSystem(interval);
        emittedLongWaveData().setOutputUnitSystem(interval);
        netRadiationData().setOutputUnitSystem(interval);
        // Each series is bound to the results manager of the run that owns this subbasin's basin
        // model; the same call chain is evaluated again for every series.
        airTempData().setResultsManager(getBasin().getBasinModel().getRun().getResultsManager());
        lwassData().setResultsManager(getBasin().getBasinModel().getRun().getResultsManager());
        sweData().setResultsManager(getBasin().getBasinModel().getRun().getResultsManager());
        airPressureData().setResultsManager(getBasin().getBasinModel().getRun().getResultsManager());
        humidityData().setResultsManager(getBasin().getBasinModel().getRun().getResultsManager());
        windSpeedData().setResultsManager(getBasin().getBasinModel().getRun().getResultsManager());
        snowAlbedoData().setResultsManager(getBasin().getBasinModel().getRun().getResultsManager());
        effectiveAlbedoData().setResultsManager(getBasin().getBasinModel().getRun().getResultsManager());
        meltRateData().setResultsManager(getBasin().getBasinModel().getRun().getResultsManager());
        condensationData().setResultsManager(getBasin().getBasinModel().getRun().getResultsManager());
        sublimationData().setResultsManager(getBasin().getBasinModel().getRun().getResultsManager());
        packEnergyData().setResultsManager(getBasin().getBasinModel().getRun().getResultsManager());
        saturationData().setResultsManager(getBasin().getBasinModel().getRun().getResultsManager());
        packTempData().setResultsManager(getBasin().getBasinModel().getRun().getResultsManager());
        snowDensityData().setResultsManager(getBasin().getBasinModel().getRun().getResultsManager());
        snowDepthData().setResultsManager(getBasin().getBasinModel().getRun().getResultsManager());
        liquidFractionData().setResultsManager(getBasin().getBasinModel().getRun().getResultsManager());
        liquidWaterData().setResultsManager(getBasin().getBasinModel().getRun().getResultsManager());
        porosityData().setResultsManager(getBasin().getBasinModel().getRun().getResultsManager());
        surfaceTempData().setResultsManager(getBasin().getBasinModel().getRun().getResultsManager());
        latentHeatData().setResultsManager(getBasin().getBasinModel().getRun().getResultsManager());
        sensibleHeatData().setResultsManager(getBasin().getBasinModel().getRun().getResultsManager());
        precipHeatData().setResultsManager(getBasin().getBasinModel().getRun().getResultsManager());
        meltHeatData().setResultsManager(getBasin().getBasinModel().getRun().getResultsManager());
        longWaveData().setResultsManager(getBasin().getBasinModel().getRun().getResultsManager());
        emittedLongWaveData().setResultsManager(getBasin().getBasinModel().getRun().getResultsManager());
        netRadiationData().setResultsManager(getBasin().getBasinModel().getRun().getResultsManager());
        // Parameters load before pattern parameters. Both calls set the albedo decay method from
        // the band, and the second then adds the annual pattern only when that method is chosen.
        loadParameters();
        loadPatternParameters();

        // If this is part of an elevation band, transfer elevation data to the
        // model
        if (elevationBand != null) {
            // For an elevation band only, the band elevation given to the pack is the subbasin's
            // elevation value.
            packState.setBandElevation(getBasin().getElevation().getValue());
            // dx, dy and the slope in degrees are all read from the band's slope parameter.
            double dx = elevationBand.getSlope().getQuantity().value();
            double dy = elevationBand.getSlope().getQuantity().value();
            packState.setDxDy(dx, dy);
            double slopeDegrees = elevationBand.getSlope().getQuantity().value();
            // Converts degrees to radians before the pack sees the value: 30 degrees gives
            // 2π·30/360 ≈ 0.5236.
            double slopeRadians = 2.0*Math.PI*slopeDegrees/360.0;
            packState.setBandSlope(slopeRadians);
        }
    }

    @Override
    protected Subbasin getBasin() {
        // The subbasin comes from the element state, not from a field of this class.
        return context.getBasin();
    }

    /**
     * If update is true and the elevation band holds a saved state, the snow
     * pack is set from the stored albedo, liquid water, surface temperature,
     * pack energy, snow depth, SWE and pack temperature values; otherwise it is
     * set from the elevation band's initial values.
     * 
     * @param update
     */
    @Override
    public void setAutoUpdate(boolean update) {

        // Saved state from another snow method cannot seed this pack. Warning 23100 names the
        // saved type's label and the subbasin, and update is cleared so that the band's initial
        // values are used instead.
        if (update) {

            if (this.getType() != this.getMethod()) {
                notifyBasinError(23100, new Object[] {
                        this.getType().getLabel(), getBasin().getName() },
                        ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                update = false;
            }
        }

        // Saved state is used only when update survived the type check, the band exists and
        // isInitialized holds. Otherwise the initial-value branch runs, unless the band is
        // missing.
        if (update && elevationBand != null && isInitialized()) {

            // Albedo, liquid water, surface temperature and pack energy are set first, then pack
            // temperature, snow depth and SWE, all taken from the parsed ParameterValues.
            this.setSnowAlbedoState(albedoSeries.getQuantity().value());
            this.setLiquidWaterState(liquidWaterSeries.getQuantity().value());
            this.setSurfaceTempState(surfaceTempSeries.getQuantity().value());
            this.setPackEnergyState(packEnergySeries.getQuantity().value());
            double swe = sweSeries.getQuantity().value();
            double snowDepth = depthSeries.getQuantity().value();
            double packTemperature = packTempSeries.getQuantity().value();
            this.setPackTempState(packTemperature);
            this.setSnowDepthState(snowDepth);
            this.setSwePackState(swe);
        } else if (elevationBand == null) {

            // Reached whenever elevationBand is null, whatever update is, so this method only
            // works on objects built with the band constructor. The error is shown in the display
            // list and ModelException stops the caller.
            ErrorProcessor.notifyError(
                    "Programmer Error: elevation band is not defined in EnergyBudgetSnowPack.initializeState()",
                    ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            throw new ModelException();
        } else {

            double albedo = 0.0;
            double liquidWater = 0.0;
            double packEnergy = 0.0;

            // Compute the snow pack parameters from the band data.
            double snowDepth = 0.0;
            // Snow depth is read first because every later initial value depends on it. An
            // unspecified band value keeps the default of zero.
            if (elevationBand.getSnowDepth().isSpecified()) {

                snowDepth = elevationBand.getSnowDepth().getQuantity().value();
            }
            this.setSnowDepthState(snowDepth);

            double waterFraction = 0.0;
            if (elevationBand.getLiquidWater().isSpecified()) {

                waterFraction = elevationBand.getLiquidWater().getQuantity().value();
            }
            // Liquid water is depth times the water fraction: depth 500 and fraction 0.03 give 15,
            // and zero depth gives zero.
            liquidWater = snowDepth * waterFraction;
            this.setLiquidWaterState(liquidWater);

            double packTemperature = 0.0;
            // With zero snow depth the pack temperature stays zero even when the band specifies
            // one; surface temperature and SWE follow the same rule below.
            if (snowDepth > 0.0 && elevationBand.getPackTemperature().isSpecified()) {

                // the pack temperature is passed to the model as given
                packTemperature = elevationBand.getPackTemperature().getQuantity().value();

            }
            this.setPackTempState(packTemperature);

            // The albedo defaults to the pack model's value
            albedo = packState.getSnowAlbedo();
            // A band albedo overrides the pack's default only when there is snow; with zero depth
            // the pack keeps its own albedo.
            if (snowDepth > 0.0 && elevationBand.getAlbedo().isSpecified()) {

                albedo = elevationBand.getAlbedo().getQuantity().value();
            }
            this.setSnowAlbedoState(albedo);

            double surfaceTemperature = 0.0;
            if (snowDepth > 0.0 && elevationBand.getSurfaceTemperature().isSpecified()) {

                surfaceTemperature = elevationBand.getSurfaceTemperature().getQuantity().value();
            }
            this.setSurfaceTempState(surfaceTemperature);

            double swe = 0.0;
            if (snowDepth > 0.0 && elevationBand.getSwe().isSpecified()) {

                swe = elevationBand.getSwe().getQuantity().value();
            }
            this.setSwePackState(swe);

            // Pack energy
            packEnergy = 0.0;

            // Pack energy stays zero with no snow. For non-negative SWE it is 3.33456645E08 times
            // depth·fraction/1000: depth 500 and fraction 0.04 give 0.02, so the energy is about
            // 6.669E06.
            if (snowDepth > 0.0) {
                if (swe < 0.0) {
                    // A negative SWE multiplies swe both by the pack's heat factor and by a second
                    // term in depth·fraction/1000, then adds the two products.
                    packEnergy = swe * packState.computeHeatFactor() +
                            swe * (2.0897283E06 * (snowDepth * waterFraction / 1000.0));
                } else {
                    packEnergy = 3.33456645E08 * (snowDepth * waterFraction / 1000.0);
                }
            }
            // Pack energy is set last, after every other initial value it depends on.
            this.setPackEnergyState(packEnergy);
            // The pack's flags are reset only once the whole initial state has been written to it.
            packState.resetFlags();
        }
    }

    boolean hasPack() {
        // Reports the pack's isFrozen result.
        return packState.isFrozen();
    }

    /**
     * Set band elevation, cell sizes and slope.
     * @param bandElevation The average elevation of the band
     * @param block the elevation band "block" representing the snow pack
     */
    protected void applyBandState(double bandElevation, ErrorTable block) {
        // Unlike start, which converts the band slope from degrees, this passes block.getSlope()
        // to the pack unchanged. dx and dy come from the block's own values.
        packState.setBandElevation(bandElevation);
        double dx = block.getDx();
        double dy = block.getDy();
        packState.setDxDy(dx, dy);
        double slopeRadians = block.getSlope();
        packState.setBandSlope(slopeRadians);
    }
    
    /**
     * Associate a snow shade curve with this snow pack
     * @param c snow shade curve for the subbasin
     */
    void applyState(ShadeCurve c){
        // Hands the shade curve to the pack's snow cover model setter.
        packState.setSnowCoverModel(c);
    }

    /**
     * Update the output series state.
     * 
     * @param timeStep
     *            the <code>TimeStep</code> that reports the time stamp and index
     *            of the instantaneous time series.
     */
    @Override
    public void setInputSeries(TimeStep timeStep) {
        // Writes instantaneous values at the step with setValue, while setAirTemperature(TimeStep)
        // uses setValueAfter.
        sweData().setValue(timeStep, packState.getSweMm()); //SWE
        snowAlbedoData().setValue(timeStep, packState.getSnowAlbedo());
        packEnergyData().setValue(timeStep, packState.getPackEnergy());
        // Density here is the return value of updateSnowCover, whereas setAirTemperature(TimeStep)
        // records getSnowMass for the same series.
        snowDensityData().setValue(timeStep,packState.updateSnowCover());
        // Snow depth in meters is scaled by 1000 for the MM series, so 0.35 is stored as 350.
        snowDepthData().setValue(timeStep, packState.getSnowWater()*1000.0);
        liquidFractionData().setValue(timeStep, packState.getSnowCoverage());
        liquidWaterData().setValue(timeStep,packState.getSnowEnergy()); 
        porosityData().setValue(timeStep, packState.getSnowFraction()); 
    }

    /**
     * Sets the snow water equivalent of the pack.
     */
    protected void setSnowDepthState(double swe) {
        // Writes to the pack's setSnowDepth, the same setter that setRelativeHumidity uses, so the
        // pack holds whichever of the two calls came later.
        packState.setSnowDepth(swe);
    }

    /**
     * Sets the liquid water of the pack.
     */
    protected void setLiquidWaterState(double liquidWater) {
        // setAutoUpdate sets this from either the saved record or the band's depth times its water
        // fraction.
        packState.setLiquidWater(liquidWater);
    }

    /**
     * Sets the energy of the pack.
     * @param packEnergy
     */
    protected void setPackEnergyState(double packEnergy) {
        // setAutoUpdate sets this after every other initial value.
        packState.setPackEnergy(packEnergy);
    }

    protected void setPackTempState(double packTemperature) {
        // getPackTemperature and writeTo read the pack temperature back through the pack's
        // getAlbedoValue.
        packState.setPackTemperature(packTemperature);
    }

    /**
     * Sets the surface temperature of the pack.
     */
    protected void setSurfaceTempState(double surfaceTemperature) {
        packState.setSurfaceTemperature(surfaceTemperature);
    }

    /**
     * Sets the albedo of the pack.
     */
    protected void setSnowAlbedoState(double albedo) {
        // On the initial-value path the albedo is either the band's value or the pack's current
        // getSnowAlbedo.
        packState.setSnowAlbedo(albedo);
    }

    protected void setSwePackState(double swe) {
        // Writes through setSwe, while getSnowWaterEquivalent reads getSweMm.
        packState.setSwe(swe);
    }

    public void setCondensationRate(double value) {
        // Passed to the pack's setElevation.
        packState.setElevation(value);
    }

    public void setSublimationRate(double value) {
        // Passed to the pack's setAirTemperature, which computeStep also calls before every step
        // with the met precipitation minimum.
        packState.setAirTemperature(value);
    }

    /**
     * @param d
     *            the value passed to the pack model, clamped to be
     *            non-negative
     */
    public void setAirTemperature(double d) {
        // Negative values become 0 before reaching the pack's setLatitude: -5 is passed as 0 and
        // 2.5 as 2.5. computeStep also calls setLatitude for a non-gridded subbasin.
        packState.setLatitude(Math.max(d, 0.0));
    }

    public void setSnowDepth(double d) {
        // Goes to setWindHeight, which loadParameters also sets from the band's thermal
        // conductivity.
        packState.setWindHeight(d);
    }

    public void setSnowWaterEquivalent(double d) {
        // Passed to the pack's setRadiationMin.
        packState.setRadiationMin(d);
    }

    public void setPrecipitation(double d) {
        // The pack's setPrecipitation also receives setLongwaveRadiation's value, and
        // getLongwaveRadiation reads getPrecipitation back.
        packState.setPrecipitation(d);
    }

    public void setLayerMass(double value) {
        // emittedLongWaveData records the pack's getLayerMass after each step.
        packState.setLayerMass(value);
    }

    public void setLayerEnergy(double value) {
        // getNetShortwaveRadiation and the net radiation series read this back through
        // getLayerEnergy.
        packState.setLayerEnergy(value);
    }

    /*
     * The band's meteorology for the step, set by BandedEnergyBudgetSnow.collectValues before the
     * step runs. The pack reads wind speed, air pressure and relative humidity with the height each
     * was measured at.
     */
    public void setWindSpeed(double windSpeed) {
        // Stored through setShortwaveRadiation; getWindSpeed and the wind speed series read it
        // back with getShortwaveRadiation.
        packState.setShortwaveRadiation(windSpeed);
    }

    public void setShortwaveRadiation(double shortwave) {
        // Passed to the pack's setSolarFactor.
        packState.setSolarFactor(shortwave);
    }

    public void setLongwaveRadiation(double longwave) {
        // Shares the pack's setPrecipitation with setPrecipitation, so the later call of the two
        // is what the pack holds.
        packState.setPrecipitation(longwave);
    }

    public void setAirPressure(double pressure) {
        // Stored through setHumidity, which getAtmosphericPressure and the air pressure series
        // read back.
        packState.setHumidity(pressure);
    }

    public void setRelativeHumidity(double relativeHumidity) {
        // Stored through setSnowDepth and read back by getHumidity and the humidity series;
        // setSnowDepthState writes the same pack value.
        packState.setSnowDepth(relativeHumidity);
    }

    /** Height of the humidity measurement. */
    public void setUpperHumidityLimit(double height) {
        // Passed to the pack's setWaterOutput.
        packState.setWaterOutput(height);
    }

    /** Height of the air temperature measurement. */
    public void setBasePressure(double height) {
        // Passed to the pack's setMeltRate.
        packState.setMeltRate(height);
    }

    /** Height of the wind speed measurement. */
    public void setBaseWindSpeed(double height) {
        // Passed to the pack's setSoilHeatFlux.
        packState.setSoilHeatFlux(height);
    }

  
    @Override
    public int findIndex(String method, List<ParsedLine> records) {

        // Records the saved method label as this object's type. Records are read only when that
        // type equals ENERGY_BUDGET.
        this.setType(SnowMethod.fromLabel(method));
        boolean shouldApply = this.getType().equals(this.getMethod());

        if (shouldApply) {

            for (ParsedLine record : records) {

                // Skips records another reader has already used, so no record is read twice.
                if (record.used) {
                    continue;
                }

                // Keys match ignoring case, so "liquidwater" also matches. Each match marks the
                // record used, replaces the constructor's ParameterValue with one built with index
                // 2, and parses the record's value into it.
                if (record.key.compareToIgnoreCase("LiquidWater") == 0) {

                    record.used = true;

                    liquidWaterSeries = new ParameterValue(R.liquidWater, 2);
                    liquidWaterSeries.parse(record.value, 2);
                    
                } else if (record.key.compareToIgnoreCase("PackEnergy") == 0) {

                    record.used = true;

                    packEnergySeries = new ParameterValue(R.packEnergy, 2);
                    packEnergySeries.parse(record.value, 2);
                    
                } else if (record.key.compareToIgnoreCase("PackTemperature") == 0) {

                    record.used = true;

                    packTempSeries = new ParameterValue(R.snowTemperature, 2);
                    packTempSeries.parse(record.value, 2);
                    
                } else if (record.key.compareToIgnoreCase("SnowAlbedo") == 0) {

                    record.used = true;

                    albedoSeries = new ParameterValue(R.snowAlbedo, 2);
                    albedoSeries.parse(record.value, 2);
                    
                } else if (record.key.compareToIgnoreCase("SnowDepth") == 0) {

                    record.used = true;

                    depthSeries = new ParameterValue(R.snowDepth, 2);
                    depthSeries.parse(record.value, 2);
                    
                } else if (record.key.compareToIgnoreCase("SWE") == 0) {

                    record.used = true;

                    sweSeries = new ParameterValue(R.swe, 2);
                    sweSeries.parse(record.value, 2);
                    
                } else if (record.key.compareToIgnoreCase("SurfaceTemperature") == 0) {

                    record.used = true;

                    surfaceTempSeries = new ParameterValue(R.snowTemperature, 2);
                    surfaceTempSeries.parse(record.value, 2);
                    
                } else if (record.key.compareToIgnoreCase("EndSnowPack") == 0) {

                    // end of the snow pack section
                    record.used = true;
                    // Stops at EndSnowPack, leaving later records unread and unmarked. With no
                    // such record the loop reads the whole list.
                    break;
                }
            }

            // The flag is set even when no key matched.
            this.setFlagSet(true);
        } else {

            // When the saved method differs, applyEndRecords handles the records instead.
            this.applyEndRecords(records);
        }

        // Returns 0 on both paths.
        return 0;
    }

    /**
     * Writes out the state variables that model facets of the snow pack.
     * 
     * @param out
     *            the output stream
     */
    @Override
    public void writeTo(PrintWriter out) {

        // The base class writes first, then the seven indented state lines and the closing line
        // follow.
        super.writeTo(out);

        // write the indented values
        out.println("        Liquid Water: " + packState.getSnowEnergy());

        // Each value comes from the same pack getter that clearResults uses for the matching
        // snapshot field; for example, Pack Temperature comes from getAlbedoValue.
        out.println("        Pack Energy: " + packState.getPackEnergy());

        out.println("        Pack Temperature: " + packState.getAlbedoValue());

        out.println("        Snow Albedo: " + packState.getSnowAlbedo());

        out.println("        Snow Depth: " + packState.getSnowWater());

        out.println("        SWE: " + packState.getSweMm());

        out.println("        Surface Temperature: " + packState.getSurfaceTemperature());

        // Closing line of the snow pack section in the output.
        out.println("      End Snow Pack: ");
    }

    /**
     * Returns the total of the outflow accumulated since the totals were
     * last reset.
     * 
     * @return the accumulated outflow total.
     */
    @Override
    public double getAccumulatedInterception() {
        // Sum of getOutflow over the restoreState calls since saveState: outflows of 2 and 3 give
        // 5.
        return liquidWaterTotal;
    }

    /**
    * @return the air temperature of the pack model
    */
   protected double getSnowDepthInput() {
       // The same getAirTemp value that the air temperature series records.
       return packState.getAirTemp();
   } 
    
    /**
     * Returns the albedo as a decimal fraction.
     * 
     * @return the albedo as a decimal fraction.
     */
    public double getSnowAlbedo() {
        return packState.getSnowAlbedo();
    }


    /**
     * @return the effective albedo of the pack model
     */
    public double getLiquidWaterOut() {
        // The same getAlbedo value that the effective albedo series records.
        return packState.getAlbedo();
    }
    
    /**
     * Returns the liquid water content of the snow pack.
     * 
     * @return the liquid water content of the snow pack.
     */
    protected double getLiquidWater() {
        // Read through getSnowEnergy, matching setInputSeries, writeTo and clearResults.
        return packState.getSnowEnergy();
    }

    /**
     * Returns the snow pack depth in meters.
     * 
     * @return the snow pack depth in meters.
     */
    protected double getSnowDepth() {
        // setValue and the series scale this meter value by 1000 before reporting it.
        return packState.getSnowWater();
    }

    /**
     * Returns the temperature of the snow pack.
     * 
     * @return the temperature of the snow pack.
     */
    protected double getPackTemperature() {
        return packState.getAlbedoValue();
    }

    /**
     * Returns the condensation in the time step
     * 
     * @return the condensation in the time step
     */
    double getCondensation() {
        // setValue multiplies this by 1000 for PACK_CONDENSATION, so 0.0004 becomes 0.4;
        // restoreState adds it to packCondensationTotal.
        return packState.getPositiveWater();
    }

    /**
     * @return the sublimation in the time step
     */
    double getSublimation() {
        // setValue multiplies this by 1000 for PACK_SUBLIMATION; restoreState adds it to
        // packSublimationTotal.
        return packState.getNegativeWater();
    }

    /**
     * 
     * @return the surface temperature of the snow pack
     */
    protected double getSurfaceTemperature2() {
        return packState.getSurfaceTemperature();
    }

    double getPackDepthTerm() {
        // Returns the pack's getSnowFlag.
        return packState.getSnowFlag();
    }

    /**
     * 
     * @return the snow pack water equivalent
     */
    public double getSnowWaterEquivalent() {
        return packState.getSweMm();
    }

    /** The pack's snow water equivalent, millimeters, as the method's SWE record (SnowModel) takes it. */
    @Override
    public double getSwe() {
        return getSnowWaterEquivalent();
    }

    /**
     * @return the solar shading coefficient
     */
    protected double getSolarShading() {
        // The pack's getLastFlux, which setValue reports for SOLAR_SHADING_COEFFICIENT.
        return packState.getLastFlux();
    }

    /**
     * 
     * @return the pack energy
     */
    protected double getPackEnergy() {
        return packState.getPackEnergy();
    }

    /**
     * @return the atmospheric pressure used by the pack model
     */
    protected double getAtmosphericPressure() {
        return packState.getHumidity();
    }

    /**
     * @return the wind speed used by the pack model
     */
    protected double getWindSpeed() {
        return packState.getShortwaveRadiation();
    }

    /**
     * @return the humidity used by the pack model
     */
    protected double getHumidity() {
        return packState.getSnowDepth();
    }

    /**
     * @return the long wave radiation of the pack model
     */
    protected double getLongwaveRadiation() {
        return packState.getPrecipitation();
    }

    /**
     * @return the net short wave radiation of the pack model
     */
    protected double getNetShortwaveRadiation() {
        return packState.getLayerEnergy();
    }

    /**
     * @return the last value passed to {@link #step}
     */
    @Override
    public double getSurfaceTemperature() {

        // Returns the stored precipMin rather than a pack value; the pack's own surface
        // temperature is available through getSurfaceTemperature2.
        return pendingInput;
    }

    @Override
    public double getMeltDepth() {

        // Outflow of the most recent pack step; restoreState adds the same value to
        // liquidWaterTotal.
        return packState.getOutflow();
    }

    @Override
    public void saveState() {
        // Zeroes the three running totals and touches no series.
        packCondensationTotal = 0.;
        packSublimationTotal = 0.;
        liquidWaterTotal = 0.;
    }
    
    /**
     * Stores the current values in the output series.
     */
    @Override
    public void setAirTemperature(TimeStep timeStep) {
        // Records pack values and the running totals with setValueAfter. The lwass, condensation
        // and sublimation series get totals rather than step values, so after outflows of 2 and 3
        // the lwass series shows 5.
        airTempData().setValueAfter(timeStep,packState.getAirTemp());
        lwassData().setValueAfter(timeStep,liquidWaterTotal);
        sweData().setValueAfter(timeStep,packState.getSweMm());
        condensationData().setValueAfter(timeStep,packCondensationTotal);
        sublimationData().setValueAfter(timeStep,packSublimationTotal);
        airPressureData().setValueAfter(timeStep,packState.getHumidity());
        humidityData().setValueAfter(timeStep,packState.getSnowDepth());
        windSpeedData().setValueAfter(timeStep,packState.getShortwaveRadiation());
        meltHeatData().setValueAfter(timeStep,packState.getLayerTemp());
        latentHeatData().setValueAfter(timeStep,packState.getLatentFlux());
        sensibleHeatData().setValueAfter(timeStep,packState.getSensibleFlux());
        precipHeatData().setValueAfter(timeStep,packState.getLayerIce());
        longWaveData().setValueAfter(timeStep,packState.getPrecipitation());
        emittedLongWaveData().setValueAfter(timeStep,packState.getLayerMass());
        netRadiationData().setValueAfter(timeStep,packState.getLayerEnergy());
        snowAlbedoData().setValueAfter(timeStep,packState.getSnowAlbedo());
        effectiveAlbedoData().setValueAfter(timeStep,packState.getAlbedo());
        this.meltRateData().setValueAfter(timeStep,packState.getSurfaceHeat());
        this.packEnergyData().setValueAfter(timeStep,packState.getPackEnergy());
        saturationData().setValueAfter(timeStep,packState.getLayerFraction());
        packTempData().setValueAfter(timeStep, packState.getAlbedoValue());
        snowDensityData().setValueAfter(timeStep, packState.getSnowMass());
        // Meters become millimeters here exactly as in setInputSeries.
        snowDepthData().setValueAfter(timeStep, packState.getSnowWater()*1000.0);
        liquidFractionData().setValueAfter(timeStep, packState.getSnowCoverage());
        liquidWaterData().setValueAfter(timeStep,packState.getSnowEnergy()); 
        porosityData().setValueAfter(timeStep, packState.getSnowFraction());
        this.surfaceTempData().setValueAfter(timeStep, packState.getSurfaceTemperature());
    }

    /**
     * Adds the current step's outflow, condensation and sublimation to the
     * totals.
     */
    @Override
    public void restoreState() {
        // Adds the latest step's outflow, positive water and negative water to the totals. Calling
        // this twice for one step counts that step twice.
        liquidWaterTotal = liquidWaterTotal + packState.getOutflow();
        packCondensationTotal = packCondensationTotal + packState.getPositiveWater();
        packSublimationTotal = packSublimationTotal + packState.getNegativeWater();
    }
    
    /**
     * Snow Albedo as a fraction.
     * 
     * @return the snowAlbedo
     */
    private SimulationTimeSeries snowAlbedoData() {
        // Checks once without the lock and again under it, so only one series is ever built even
        // if two threads arrive together; every accessor below follows this pattern.
        if (snowAlbedoData != null) {
            return snowAlbedoData;
        }

        synchronized (this) {
            if (snowAlbedoData == null) {
                // Albedo is a fraction, so both unit labels are blank and the factor is 1.0.
                snowAlbedoData = new FlowSeries(DssDataType.PER_AVER, 2, new UnitConversion(" ", " ",
                		1.0));
                snowAlbedoData.setRecordType(SeriesKind.SNOW_ALBEDO);
            }
        }
        return snowAlbedoData;
    }

    /**
     * Get value for storage.
     * 
     * @return the effectiveAlbedo
     */
    private SimulationTimeSeries effectiveAlbedoData() {
        if (effectiveAlbedoData != null) {
            return effectiveAlbedoData;
        }

        synchronized (this) {
            if (effectiveAlbedoData == null) {
                effectiveAlbedoData = new FlowSeries(DssDataType.PER_AVER, 2, new UnitConversion(" ", " ",
                		1.0));
                effectiveAlbedoData.setRecordType(SeriesKind.SNOW_EFFECTIVE_ALBEDO);
            }
        }
        return effectiveAlbedoData;
    }
    
    private SimulationTimeSeries meltRateData() {
        if (meltRateData != null) {
            return meltRateData;
        }

        synchronized (this) {
            if (meltRateData == null) {
                // The factor returned for codes 100 and 200 multiplies the M/S values for the FT/S
                // display.
                double conversion = HecDataConversion.conversionFactor(100, 200);
                meltRateData = new FlowSeries(DssDataType.PER_AVER, 2, new UnitConversion("M/S", "FT/S",
                        conversion));
                meltRateData.setRecordType(SeriesKind.SNOW_MELT_RATE);
            }
        }
        return meltRateData;
    }

    /**
     * Get value for storage.
     * @return the condensation
     */
    private SimulationTimeSeries condensationData() {
        if (condensationData != null) {
            return condensationData;
        }

        synchronized (this) {
            if (condensationData == null) {
                // PER_CUM fits the running total that setAirTemperature(TimeStep) writes into this
                // series.
                double conversion = UnitConversion.conversionFactor(101, 201);
                condensationData = new FlowSeries(DssDataType.PER_CUM, 2, new UnitConversion("MM", "IN",
                        conversion));
                condensationData.setRecordType(SeriesKind.SNOW_PACK_CONDENSATION);
            }
        }
        return condensationData;
    }

    /**
     * Get value for storage.
     * @return the sublimationTotal
     */
    private SimulationTimeSeries sublimationData() {
        if (sublimationData != null) {
            return sublimationData;
        }

        synchronized (this) {
            if (sublimationData == null) {
                double conversion = UnitConversion.conversionFactor(101, 201);
                sublimationData = new FlowSeries(DssDataType.PER_CUM, 2, new UnitConversion("MM", "IN",
                        conversion));
                sublimationData.setRecordType(SeriesKind.SNOW_PACK_SUBLIMATION);
            }
        }
        return sublimationData;
    }

    /**
     * Get value for storage.
     * @return the packEnergy
     */
    private SimulationTimeSeries packEnergyData() {
        if (packEnergyData != null) {
            return packEnergyData;
        }

        synchronized (this) {
            if (packEnergyData == null) {
                // Just convert from joules/sq. meter to BTU/sq.ft.
                double conversion = 1.0 / (1055.056 * HecDataConversion.conversionFactor(111, 211));
                // Stored as an instantaneous value; the factor divides by 1055.056 and by the
                // library factor for codes 111 and 211.
                packEnergyData = new FlowSeries(DssDataType.INST_VAL, 2, new UnitConversion("J/M2",
                        "BTU/FT2", conversion));
                packEnergyData.setRecordType(SeriesKind.SNOW_PACK_ENERGY);
            }
        }
        return packEnergyData;
    }

    /**
     * Get value for storage.
     * @return the saturation fraction
     */
    private SimulationTimeSeries saturationData() {
        if (saturationData != null) {
            return saturationData;
        }

        synchronized (this) {
            if (saturationData == null) {
                // The saturation fraction is unitless, so the factor is 1.0.
                saturationData = new FlowSeries(DssDataType.PER_AVER, 2, new UnitConversion(" ", " ",
                		1.0));
                saturationData.setRecordType(SeriesKind.SNOW_PACK_SATURATION_FRACTION);
            }
        }
        return saturationData;
    }

    /**
     * Get value for storage.
     */
    private SimulationTimeSeries packTempData() {
        if (packTempData != null) {
            return packTempData;
        }

        synchronized (this) {
            if (packTempData == null) {
                // Temperature series pass true instead of a numeric factor to the UnitConversion
                // constructor.
                packTempData = new FlowSeries(DssDataType.PER_AVER, 2, new UnitConversion("DEG C", "DEG F", true));
                packTempData.setRecordType(SeriesKind.SNOW_PACK_TEMPERATURE);
            }
        }
        return packTempData;
    }

    /**
     * Snow Density in kg/m3
     * 
     * @return the snowDensity
     */
    private SimulationTimeSeries snowDensityData() {
        if (snowDensityData != null) {
            return snowDensityData;
        }

        synchronized (this) {
            if (snowDensityData == null) {
                // The conversion is the factor for codes 170 and 270 divided by the one for 120
                // and 220.
                double volume = UnitConversion.conversionFactor(120, 220);
                double conversion = UnitConversion.conversionFactor(170, 270) / volume;
                snowDensityData = new FlowSeries(DssDataType.INST_VAL, 2, new UnitConversion("KG/M3", "LB/FT3",
                        conversion));
                snowDensityData.setRecordType(SeriesKind.SNOW_DENSITY);
            }
        }
        return snowDensityData;
    }

    /**
     * Get value for storage.
     * 
     * @return the snowPorosity
     */
    private SimulationTimeSeries porosityData() {
        if (porosityData != null) {
            return porosityData;
        }

        synchronized (this) {
            if (porosityData == null) {
                // Porosity is a volume ratio, so the factor is 1.
                porosityData = new FlowSeries(DssDataType.INST_VAL, 2, new UnitConversion("M3/M3", "FT3/FT3",
                        1.));
                porosityData.setRecordType(SeriesKind.SNOW_PACK_POROSITY);
            }
        }
        return porosityData;
    }

    /**
     * Get value for storage.
     */
    private SimulationTimeSeries snowDepthData() {
        if (snowDepthData != null) {
            return snowDepthData;
        }

        synchronized (this) {
            if (snowDepthData == null) {
                // The MM values come from meters scaled by 1000 in setInputSeries and
                // setAirTemperature(TimeStep).
                double conversion = UnitConversion.conversionFactor(101, 201);
                snowDepthData = new FlowSeries(DssDataType.INST_VAL, 2, new UnitConversion("MM", "IN",
                        conversion));
                snowDepthData.setRecordType(SeriesKind.SNOW_DEPTH);
            }
        }
        return snowDepthData;
    }

    /**
     * Get value for storage.
     * 
     * @return the liquidFractionData
     */
    private SimulationTimeSeries liquidFractionData() {
        if (liquidFractionData != null) {
            return liquidFractionData;
        }

        synchronized (this) {
            if (liquidFractionData == null) {
                // The liquid fraction, taken from the pack's getSnowCoverage, is unitless with
                // factor 1.
                liquidFractionData = new FlowSeries(DssDataType.INST_VAL, 2, new UnitConversion(" ", " ",
                        1.));
                liquidFractionData.setRecordType(SeriesKind.SNOW_LIQUID_FRACTION);
            }
        }
        return liquidFractionData;
    }

    /**
     * Get value for storage.
     * 
     * @return the liquidWaterData
     */
    private SimulationTimeSeries liquidWaterData() {
        if (liquidWaterData != null) {
            return liquidWaterData;
        }

        synchronized (this) {
            if (liquidWaterData == null) {
                // Receives the pack's getSnowEnergy value in MM.
                double conversion = UnitConversion.conversionFactor(101, 201);
                liquidWaterData = new FlowSeries(DssDataType.INST_VAL, 2, new UnitConversion("MM", "IN",
                        conversion));
                liquidWaterData.setRecordType(SeriesKind.SNOW_LIQUID_WATER);
            }
        }
        return liquidWaterData;
    }

    /**
     * Get value for storage.
     * 
     * @return the sweData
     */
    private SimulationTimeSeries sweData() {
        if (sweData != null) {
            return sweData;
        }

        synchronized (this) {
            if (sweData == null) {
                double conversion = UnitConversion.conversionFactor(101, 201);
                // Built as the base SimulationTimeSeries, unlike the FlowSeries used for most
                // other series.
                sweData = new SimulationTimeSeries(DssDataType.INST_VAL, 2, new UnitConversion("MM", "IN",
                        conversion));
                sweData.setRecordType(SeriesKind.SWE);
            }
        }
        return sweData;
    }

    /**
     * Get value for storage.
     * @return the surface temperature of the snow pack
     */
    private SimulationTimeSeries surfaceTempData() {
        if (surfaceTempData != null) {
            return surfaceTempData;
        }

        synchronized (this) {
            if (surfaceTempData == null) {
                // The surface temperature uses the same true-flag conversion as the pack and air
                // temperatures.
                surfaceTempData = new FlowSeries(DssDataType.PER_AVER, 2, new UnitConversion("DEG C",
                        "DEG F", true));
                surfaceTempData.setRecordType(SeriesKind.SNOW_SURFACE_TEMPERATURE);
            }
        }
        return surfaceTempData;
    }

    /**
     * Get value for storage.
     * @return the lwass
     */
    private SimulationTimeSeries lwassData() {
        if (lwassData != null) {
            return lwassData;
        }

        synchronized (this) {
            if (lwassData == null) {
                double conversion = UnitConversion.conversionFactor(101, 201);
                // Cumulative and built as the base SimulationTimeSeries; it holds
                // liquidWaterTotal.
                lwassData = new SimulationTimeSeries(DssDataType.PER_CUM, 2, new UnitConversion("MM", "IN",
                        conversion));
                lwassData.setRecordType(SeriesKind.LWASS);
            }
        }
        return lwassData;
    }

    /**
     * Get value for storage.
     */
    private SimulationTimeSeries airTempData() {
        if (airTempData != null) {
            return airTempData;
        }

        synchronized (this) {
            if (airTempData == null) {
                // The air temperature is the only series built as a DssRecord.
                airTempData = new DssRecord(DssDataType.PER_AVER, 2, new UnitConversion("DEG C", "DEG F",
                        true));
                airTempData.setRecordType(SeriesKind.AIR_TEMPERATURE);
            }
        }
        return airTempData;
    }

    /**
     * Get value for storage.
     * @return the airPressure
     */
    private SimulationTimeSeries airPressureData() {
        if (airPressureData != null) {
            return airPressureData;
        }

        synchronized (this) {
            if (airPressureData == null) {
                // The factor for codes 180 and 280 converts KPA to IN HG.
                double conversion = UnitConversion.conversionFactor(180, 280);
                airPressureData = new FlowSeries(DssDataType.PER_AVER, 2, new UnitConversion("KPA",
                        "IN HG", conversion));
                airPressureData.setRecordType(SeriesKind.AIR_PRESSURE);
            }
        }
        return airPressureData;
    }

    /** 
     * Get value for storage.
     * @return the humidity
     */
    private SimulationTimeSeries humidityData() {
        if (humidityData != null) {
            return humidityData;
        }

        synchronized (this) {
            if (humidityData == null) {
                // Humidity is in percent in both unit systems, so the factor is 1.0.
                humidityData = new FlowSeries(DssDataType.PER_AVER, 2, new UnitConversion("%", "%",
                		1.0));
                humidityData.setRecordType(SeriesKind.HUMIDITY);
            }
        }
        return humidityData;
    }

    /**
     * Get value for storage.
     * @return the windSpeed
     */
    private SimulationTimeSeries windSpeedData() {
        if (windSpeedData != null) {
            return windSpeedData;
        }

        synchronized (this) {
            if (windSpeedData == null) {
                // MPS to MPH
                double conversion = 2.236936292054402;
                // With this factor, 10 m/s is written as about 22.37 MPH.
                windSpeedData = new FlowSeries(DssDataType.PER_AVER, 2, new UnitConversion("M/S", "MPH",
                        conversion));
                windSpeedData.setRecordType(SeriesKind.WIND_SPEED);
            }
        }
        return windSpeedData;
    }

    /**
     * Get value for storage.
     * @return the meltHeatFlux
     */
    private SimulationTimeSeries meltHeatData() {
        if (meltHeatData != null) {
            return meltHeatData;
        }

        synchronized (this) {
            if (meltHeatData == null) {
                // All seven heat flux and radiation series share the WATT/M2 to LANG/MIN factor
                // for codes 150 and 250.
                double conversion = UnitConversion.conversionFactor(150, 250);
                meltHeatData = new FlowSeries(DssDataType.PER_AVER, 2, new UnitConversion("WATT/M2",
                        "LANG/MIN", conversion));
                meltHeatData.setRecordType(SeriesKind.SNOW_MELT_HEAT_FLUX);
            }
        }
        return meltHeatData;
    }

    /**
     * Get value for storage.
     * @return the latentHeatFlux
     */
    private SimulationTimeSeries latentHeatData() {
        if (latentHeatData != null) {
            return latentHeatData;
        }

        synchronized (this) {
            if (latentHeatData == null) {
                double conversion = UnitConversion.conversionFactor(150, 250);
                latentHeatData = new FlowSeries(DssDataType.PER_AVER, 2, new UnitConversion("WATT/M2",
                        "LANG/MIN", conversion));
                latentHeatData.setRecordType(SeriesKind.SNOW_LATENT_HEAT_FLUX);
            }
        }
        return latentHeatData;
    }

    /**
     * Get value for storage.
     * @return the sensibleHeatFlux
     */
    private SimulationTimeSeries sensibleHeatData() {
        if (sensibleHeatData != null) {
            return sensibleHeatData;
        }

        synchronized (this) {
            if (sensibleHeatData == null) {
                double conversion = UnitConversion.conversionFactor(150, 250);
                sensibleHeatData = new FlowSeries(DssDataType.PER_AVER, 2, new UnitConversion("WATT/M2",
                        "LANG/MIN", conversion));
                sensibleHeatData.setRecordType(SeriesKind.SNOW_SENSIBLE_HEAT_FLUX);
            }
        }
        return sensibleHeatData;
    }

    /**
     * Get value for storage.
     * @return the precipHeatFlux
     */
    private SimulationTimeSeries precipHeatData() {
        if (precipHeatData != null) {
            return precipHeatData;
        }

        synchronized (this) {
            if (precipHeatData == null) {
                double conversion = UnitConversion.conversionFactor(150, 250);
                precipHeatData = new FlowSeries(DssDataType.PER_AVER, 2, new UnitConversion("WATT/M2",
                        "LANG/MIN", conversion));
                precipHeatData.setRecordType(SeriesKind.SNOW_PRECIP_HEAT_FLUX);
            }
        }
        return precipHeatData;
    }

    /**
     * Get value for storage.
     * @return the longWaveRadiation
     */
    private SimulationTimeSeries longWaveData() {
        if (longWaveData != null) {
            return longWaveData;
        }

        synchronized (this) {
            if (longWaveData == null) {
                double conversion = UnitConversion.conversionFactor(150, 250);
                longWaveData = new FlowSeries(DssDataType.PER_AVER, 2, new UnitConversion("WATT/M2",
                        "LANG/MIN", conversion));
                longWaveData.setRecordType(SeriesKind.LONG_WAVE_RADIATION);
            }
        }
        return longWaveData;
    }

    /**
     * Get value for storage.
     * @return the emittedLongWave
     */
    private SimulationTimeSeries emittedLongWaveData() {
        if (emittedLongWaveData != null) {
            return emittedLongWaveData;
        }

        synchronized (this) {
            if (emittedLongWaveData == null) {
                double conversion = UnitConversion.conversionFactor(150, 250);
                emittedLongWaveData = new FlowSeries(DssDataType.PER_AVER, 2, new UnitConversion(
                        "WATT/M2", "LANG/MIN", conversion));
                emittedLongWaveData.setRecordType(SeriesKind.SNOW_EMITTED_LONG_WAVE);
            }
        }
        return emittedLongWaveData;
    }

    /**
     * Get value for storage.
     * 
     * @return the netRadiation
     */
    private SimulationTimeSeries netRadiationData() {
        if (netRadiationData != null) {
            return netRadiationData;
        }

        synchronized (this) {
            if (netRadiationData == null) {
                double conversion = UnitConversion.conversionFactor(150, 250);
                netRadiationData = new FlowSeries(DssDataType.PER_AVER, 2, new UnitConversion(
                        "WATT/M2", "LANG/MIN", conversion));
                netRadiationData.setRecordType(SeriesKind.NET_RADIATION);
            }
        }
        return netRadiationData;
    }

    @Override
    public void setNames(String filename, String location, String version) {

        // Every series gets the same file, location and version plus its own parameter name from
        // DataUtil, so the series differ only in that name.
        snowAlbedoData().setLocation(filename, location, DataUtil.getAlbedoSnow(), version);
        effectiveAlbedoData().setLocation(filename, location, DataUtil.getAlbedoEffective(), version);
        meltRateData().setLocation(filename, location, DataUtil.getMeltRate(), version);
        condensationData().setLocation(filename, location, DataUtil.getCondensationSnowPack(), version);
        sublimationData().setLocation(filename, location, DataUtil.getSublimationSnowPack(), version);
        packEnergyData().setLocation(filename, location, DataUtil.getEnergySnowPack(), version);
        saturationData().setLocation(filename, location, DataUtil.getSaturationSnowPack(), version);
        packTempData().setLocation(filename, location, DataUtil.getTemperatureSnowPack(), version);
        snowDensityData().setLocation(filename, location, DataUtil.getDensitySnow(), version);
        snowDepthData().setLocation(filename, location, DataUtil.getDepthSnow(), version);
        liquidFractionData().setLocation(filename, location, DataUtil.getLiquidFraction(), version);
        liquidWaterData().setLocation(filename, location, DataUtil.getLiquidWater(), version);
        porosityData().setLocation(filename, location, DataUtil.getPorositySnow(), version);
        lwassData().setLocation(filename, location, DataUtil.getPrecipLwass(), version);
        sweData().setLocation(filename, location, DataUtil.getSwe(), version);
        surfaceTempData().setLocation(filename, location, DataUtil.getTemperatureSurface(), version);
        airTempData().setLocation(filename, location, DataUtil.getTemperatureAir(), version);
        airPressureData().setLocation(filename, location, DataUtil.getAirPressure(), version);
        humidityData().setLocation(filename, location, DataUtil.getRelativeHumidity(), version);
        windSpeedData().setLocation(filename, location, DataUtil.getWindspeed(), version);
        latentHeatData().setLocation(filename, location, DataUtil.getHeatFluxLatent(), version);
        meltHeatData().setLocation(filename, location, DataUtil.getHeatFluxMelt(), version);
        sensibleHeatData().setLocation(filename, location, DataUtil.getHeatFluxSensible(), version);
        precipHeatData().setLocation(filename, location, DataUtil.getHeatFluxPrecip(), version);
        longWaveData().setLocation(filename, location, DataUtil.getRadiationLong(), version);
        emittedLongWaveData().setLocation(filename, location, DataUtil.getRadiationLongEmitted(), version);
        netRadiationData().setLocation(filename, location, DataUtil.getRadiationShortNet(), version);
    }

    @Override
    public void setTimeWindow(LocalDateTime start, LocalDateTime end, int sec) {

        // Gives all twenty-seven series the same start, end and interval in seconds.
        snowAlbedoData().setTimeWindow(start, end, sec);
        effectiveAlbedoData().setTimeWindow(start, end, sec);
        meltRateData().setTimeWindow(start, end, sec);
        condensationData().setTimeWindow(start, end, sec);
        sublimationData().setTimeWindow(start, end, sec);
        packEnergyData().setTimeWindow(start, end, sec);
        saturationData().setTimeWindow(start, end, sec);
        packTempData().setTimeWindow(start, end, sec);
        snowDensityData().setTimeWindow(start, end, sec);
        snowDepthData().setTimeWindow(start, end, sec);
        liquidFractionData().setTimeWindow(start, end, sec);
        liquidWaterData().setTimeWindow(start, end, sec);
        porosityData().setTimeWindow(start, end, sec);
        lwassData().setTimeWindow(start, end, sec);
        sweData().setTimeWindow(start, end, sec);
        surfaceTempData().setTimeWindow(start, end, sec);
        airTempData().setTimeWindow(start, end, sec);
        airPressureData().setTimeWindow(start, end, sec);
        humidityData().setTimeWindow(start, end, sec);
        windSpeedData().setTimeWindow(start, end, sec);
        meltHeatData().setTimeWindow(start, end, sec);
        latentHeatData().setTimeWindow(start, end, sec);
        sensibleHeatData().setTimeWindow(start, end, sec);
        precipHeatData().setTimeWindow(start, end, sec);
        longWaveData().setTimeWindow(start, end, sec);
        emittedLongWaveData().setTimeWindow(start, end, sec);
        netRadiationData().setTimeWindow(start, end, sec);
    }

    /**
     * Get the unit system the series are written in: the subbasin's.
     * @return the unit system
     */
    private int intervalCount() {
        // Returns the element's display unit system, which start and resetState pass to every
        // series.
        return context.getDisplayUnitSystem();
    }
    
    @Override
    public void resetState() {
        // Re-applies the display unit system with applyOutputUnitSystem, where start used
        // setOutputUnitSystem.
        int ci = this.intervalCount();
        airTempData().applyOutputUnitSystem(ci);
        lwassData().applyOutputUnitSystem(ci);
        sweData().applyOutputUnitSystem(ci);
        airPressureData().applyOutputUnitSystem(ci);
        humidityData().applyOutputUnitSystem(ci);
        windSpeedData().applyOutputUnitSystem(ci);
        snowAlbedoData().applyOutputUnitSystem(ci);
        effectiveAlbedoData().applyOutputUnitSystem(ci);
        meltRateData().applyOutputUnitSystem(ci);
        condensationData().applyOutputUnitSystem(ci);
        sublimationData().applyOutputUnitSystem(ci);
        packEnergyData().applyOutputUnitSystem(ci);
        saturationData().applyOutputUnitSystem(ci);
        packTempData().applyOutputUnitSystem(ci);
        snowDensityData().applyOutputUnitSystem(ci);
        snowDepthData().applyOutputUnitSystem(ci);
        liquidFractionData().applyOutputUnitSystem(ci);
        liquidWaterData().applyOutputUnitSystem(ci);
        porosityData().applyOutputUnitSystem(ci);
        surfaceTempData().applyOutputUnitSystem(ci);
        latentHeatData().applyOutputUnitSystem(ci);
        meltHeatData().applyOutputUnitSystem(ci);
        sensibleHeatData().applyOutputUnitSystem(ci);
        precipHeatData().applyOutputUnitSystem(ci);
        longWaveData().applyOutputUnitSystem(ci);
        emittedLongWaveData().applyOutputUnitSystem(ci);
        netRadiationData().applyOutputUnitSystem(ci);
    }
    
    /**
     * Load energy budget parameters for the current band.
     */
    public void loadParameters() {

        // Each band value goes into the pack through the setter on the same line; for example,
        // setAlbedoDecay takes the band's snow hydraulic conductivity.
        packState.setAlbedoMax(band.getNewSnowAlbedo().getQuantity().value());
        packState.setAlbedoDecayDays(band.getAlbedoRefreshDepth().getQuantity().value());
        
        packState.setAlbedoDecay(band.getSnowHydraulicConductivity().getQuantity().value());
        AlbedoDecayMethod efm = band.getAlbedoDecayMethod();
        packState.setAlbedoDecayMethod(efm);
        // FIXED_VALUE.equals(efm) is false for a null method, so a missing method sets a fixed
        // albedo of 0 instead of throwing.
        if (AlbedoDecayMethod.FIXED_VALUE.equals(efm)) {
            packState.setFixedAlbedo(band.getSlopeValue().getQuantity().value());
        } 
        else {
            packState.setFixedAlbedo(0.);
        }
        // The pairings continue here; for example, setWindHeight receives the band's thermal
        // conductivity, and setSnowDepth(double) can later write the same pack setter.
        packState.setSnowAgingRate(band.getEffectiveGroundDepth().getQuantity().value());
        packState.setHeatTransfer(band.getSnowThresholdTemperature().getQuantity().value());
        packState.setAlbedoBase(band.getMinSnowAlbedo().getQuantity().value());
        packState.setWindHeight(band.getSnowThermalConductivity().getQuantity().value());
        packState.setMaxWaterFraction(band.getRainThresholdTemperature().getQuantity().value());      
        packState.setMinAlbedo(band.getCapillaryRetention().getQuantity().value());
    }


    /**
     * Load energy budget pattern parameters for the current band.
     */
    public void loadPatternParameters() {
        AlbedoDecayMethod m = band.getAlbedoDecayMethod();
        packState.setAlbedoDecayMethod(m);
        // Only ANNUAL_PATTERN loads a pattern; any other method, or null, leaves the pack's
        // pattern as it was.
        if (m == AlbedoDecayMethod.ANNUAL_PATTERN) {
            packState.setAlbedoPattern(band.getAirTemperature());
        }
    }

    /**
     * Assign the current value of the requested attribute.
     */
    @Override
    public void setValue(SpatialVariable key, int timeStamp) {

        // Copies one attribute into key at timeStamp. Types not listed fall to default and leave
        // key unchanged, and a null type would make the switch throw NullPointerException.
        switch (key.getType()) {
        case ALBEDO:
            key.setValue(timeStamp, getSnowAlbedo());
            break;
        case ATMOSPHERIC_PRESSURE:
            key.setValue(timeStamp, getAtmosphericPressure());
            break;
        case WIND_SPEED:
            key.setValue(timeStamp, getWindSpeed());
            break;
        case HUMIDITY:
            key.setValue(timeStamp, getHumidity());
            break;
        case LONGWAVE_RADIATION:
            key.setValue(timeStamp, getLongwaveRadiation());
            break;
        case NET_SHORTWAVE_RADIATION:
            key.setValue(timeStamp, getNetShortwaveRadiation());
            break;
        case SNOW_DEPTH:
            // Meters are reported as millimeters, so 0.2 becomes 200.
            key.setValue(timeStamp, this.getSnowDepth()*1000.0);
            break;
        case LIQUID_WATER_CONTENT:
            key.setValue(timeStamp, getLiquidWater());
            break;
        case PACK_ENERGY:
            key.setValue(timeStamp, getPackEnergy());
            break;
        case PACK_TEMPERATURE:
            key.setValue(timeStamp, getPackTemperature());
            break;
        case PACK_CONDENSATION:
            // Condensation and sublimation are scaled by 1000, so 0.0004 becomes 0.4, while SWE
            // below is reported from getSweMm without scaling.
            key.setValue(timeStamp, getCondensation()*1000.0);
            break;
        case PACK_SUBLIMATION:
            key.setValue(timeStamp, getSublimation()*1000.0);
            break;
        case SURFACE_TEMPERATURE:
            key.setValue(timeStamp, getSurfaceTemperature2());
            break;
        case SWE:
            key.setValue(timeStamp, getSnowWaterEquivalent());
            break;
        case SOLAR_SHADING_COEFFICIENT:
            key.setValue(timeStamp, getSolarShading());
            break;
            default:
                break;
        }
    }
    
}
