/*
 * Runs a temperature-index snow pack for one elevation band. start converts the subbasin's
 * parameters to inches, feet and degrees F and passes them and the pattern series to sc.
 * computeStep converts the step's precipitation and air temperature and passes them to
 * sc.runTimeStep, and the setters near the end record the state into eight lazily created result
 * series. setAutoUpdate picks the initial state, taking either the values findIndex read
 * (millimeters and degrees C, as writeTo writes them) or the band's own values. clearResults and
 * resetAccumulators snapshot and restore six state values; saveState, restoreState and
 * setAirTemperature zero, grow and record a running outflow total.
 */
package hms.model.basin.snow;

import hec.heclib.dss.DssDataType;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParameterDefs;
import hms.ParameterValue;
import hms.model.ModelStateException;
import hms.model.TimeStep;
import hms.model.basin.MetProvider;
import hms.model.basin.Subbasin;
import hms.model.data.AnnualPatternData;
import hms.model.data.DataUtil;
import hms.model.data.DssRecord;
import hms.model.data.FlowSeries;
import hms.model.data.SeriesKind;
import hms.model.data.SimulationTimeSeries;
import hms.model.data.SpatialVariable;
import hms.model.data.UnitConversion;
import hms.util.FileUtil;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.List;

/**
 * Implementation of temperature-index method of snow-pack model.
 */
public class TemperatureIndexSnowPack extends SnowModelBase {
    /**
     * Gives getBasin its subbasin and getOutputUnitSystem its display unit system.
     */
    private final ElementState basin;
    private final BasinParameters basinparams;
    /**
     * Elevation band that supplies the elevation and the fallback initial state. The public
     * constructor leaves it null, which makes setAutoUpdate throw and leaves the elevation unset
     * in loadParameters.
     */
    private AlternateModelOwner eband;
    private final SnowPackModel sc;
    /**
     * Source of the met air temperature returned by getBasinArea.
     */
    private final MetProvider bandModel;
    /**
     * Snapshot taken by clearResults and put back by resetAccumulators; each is 0.0 until the
     * first clearResults.
     */
    private double savedInterception, savedColdContent, savedColdContentAti, savedLiquidWater, savedMeltRateAti, savedSwe;
    /**
     * Initial values read by findIndex, in millimeters and degrees C; each stays null until its
     * key is read.
     */
    private ParameterValue interceptionInput, coldContentInput, coldContentAtiInput, liquidWaterInput, meltRateAtiInput, sweInput;
    /**
     * Sum of sc.getOutflow() over the restoreState calls since the last saveState; written to the
     * LWASS series.
     */
    private double accumulatedInterception;
    /**
     * Result series, each created on first use by its getter and set back to null by dispose.
     */
    private SimulationTimeSeries interceptionData, coldContentData, coldContentAtiData, liquidWaterData, meltRateAtiData, sweData,
            liquidWaterStorageData, airTemperatureData;
    /**
     * tmpAtiAdjust from the last computeStep whose code was not negative; returned by
     * getSurfaceTemperature.
     */
    private double lastAdjustment;

    /**
     * @param basin      the basin
     * @param params     the parameters
     * @param bandModel the banded basin model
     */
    public TemperatureIndexSnowPack(ElementState basin, BasinParameters params, MetProvider bandModel) {
        this.basin = basin;
        basinparams = params;
        eband = null;
        this.bandModel = bandModel;
        // sc is built from the same ElementState that getBasin reads.
        sc = new SnowPackModel(this.basin);
    }

    /**
     * eband is assigned only after the public constructor returns, so that constructor still sees
     * it as null.
     */
    protected TemperatureIndexSnowPack(ElementState basin, BasinParameters params, AlternateModelOwner eband, MetProvider bandModel) {
        this(basin, params, bandModel);
        this.eband = eband;
    }

    public void initializeState() {
        // No default initial state defaults are defined.
    }

    /**
     * Starts the pack bare: no interception, cold content, liquid water, melt rate ATI or SWE,
     * and a cold content ATI at freezing (32 F). A grid cell applies these before its own values.
     */
    public void applyDefaults() {
        // Interception is stored through setColdContent and cold content through setHeatDeficit.
        // The setters, getters and writeTo below use the same pairing.
        sc.setColdContent(0.0);
        sc.setHeatDeficit(0.0);
        sc.setSnowTemp(32.0);
        sc.setRetainedWater(0.0);
        sc.setAti(0.0);
        sc.setSweq(0.0);
        // Marks the state as set, so isInitialized returns true afterwards.
        setFlagSet(true);
    }

    /**
     * Releases the result series.
     */
    public void dispose() {
        // A nulled series is rebuilt by its getter on next use without its earlier location or
        // time window, so setNames and setTimeWindow have to run again.
        interceptionData = null;
        coldContentData = null;
        coldContentAtiData = null;
        liquidWaterData = null;
        meltRateAtiData = null;
        sweData = null;
        liquidWaterStorageData = null;
        airTemperatureData = null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public SnowMethod getMethod() {
        return SnowMethod.TEMPERATURE_INDEX;
    }

    /**
     * Sets input names for profile keys.
     *
     * @param aPart the A part
     * @param bPart the B part
     * @param fPart the optional F part
     */
    @Override
    public void setNames(String aPart, String bPart, String fPart) {
        // Every series gets the same A, B and F parts and its own C part from DataUtil. Going
        // through the getters also creates any series that does not exist yet.
        getInterceptionData().setLocation(aPart, bPart, DataUtil.getInterception(), fPart);
        getColdContentData().setLocation(aPart, bPart, DataUtil.getColdContent(), fPart);
        getColdContentAtiData().setLocation(aPart, bPart, DataUtil.getAtiCold(), fPart);
        getLiquidWaterData().setLocation(aPart, bPart, DataUtil.getLiquidWater(), fPart);
        getLwassData().setLocation(aPart, bPart, DataUtil.getPrecipLwass(), fPart);
        getMeltRateAtiData().setLocation(aPart, bPart, DataUtil.getAtiMelt(), fPart);
        getSweData().setLocation(aPart, bPart, DataUtil.getSwe(), fPart);
        getAirTemperatureData().setLocation(aPart, bPart, DataUtil.getTemperatureAir(), fPart);
    }

    @Override
    public void setTimeWindow(LocalDateTime start, LocalDateTime end, int interval) {
        // All eight series get the same start, end and interval.
        getInterceptionData().setTimeWindow(start, end, interval);
        getColdContentData().setTimeWindow(start, end, interval);
        getColdContentAtiData().setTimeWindow(start, end, interval);
        getLiquidWaterData().setTimeWindow(start, end, interval);
        getLwassData().setTimeWindow(start, end, interval);
        getMeltRateAtiData().setTimeWindow(start, end, interval);
        getSweData().setTimeWindow(start, end, interval);
        getAirTemperatureData().setTimeWindow(start, end, interval);
    }

    private SimulationTimeSeries getInterceptionData() {
        if (interceptionData == null) {
            // Interception is a PER_CUM series that converts millimeters to inches with the same
            // factor as the other depth series.
            double factor = hms.model.data.UnitConversion.getConversionFactor(101, 201);
            interceptionData = new FlowSeries(DssDataType.PER_CUM, 1, new UnitConversion("MM", "IN", factor));
            interceptionData.setRecordType(SeriesKind.SNOW_ACCUMULATED_INTERCEPTION);
        }
        return interceptionData;
    }

    private SimulationTimeSeries getColdContentAtiData() {
        if (coldContentAtiData == null) {
            coldContentAtiData = new FlowSeries(DssDataType.INST_VAL, 1, new UnitConversion("DEG C", "DEG F", true));
            coldContentAtiData.setRecordType(SeriesKind.COLD_CONTENT_ATI);
        }
        return coldContentAtiData;
    }

    private SimulationTimeSeries getColdContentData() {
        if (coldContentData == null) {
            double factor = hms.model.data.UnitConversion.getConversionFactor(101, 201);
            coldContentData = new FlowSeries(DssDataType.INST_VAL, 1, new UnitConversion("MM", "IN", factor));
            coldContentData.setRecordType(SeriesKind.COLD_CONTENT);
        }
        return coldContentData;
    }

    private SimulationTimeSeries getLiquidWaterData() {
        if (liquidWaterData == null) {
            double factor = hms.model.data.UnitConversion.getConversionFactor(101, 201);
            liquidWaterData = new hms.model.data.FlowSeries(DssDataType.INST_VAL, 1, new hms.model.data.UnitConversion("MM", "IN", factor));
            liquidWaterData.setRecordType(SeriesKind.SNOW_LIQUID_WATER);
        }
        return liquidWaterData;
    }

    private SimulationTimeSeries getMeltRateAtiData() {
        if (meltRateAtiData == null) {
            // Melt rate ATI uses the factor for codes 161 and 261, the same factor setValue
            // divides by for MELT_RATE_ATI.
            double factor = hms.model.data.UnitConversion.getConversionFactor(161, 261);
            meltRateAtiData = new FlowSeries(DssDataType.INST_VAL, 1, new hms.model.data.UnitConversion("DEGC-DAY", "DEGF-DAY", factor));
            meltRateAtiData.setRecordType(SeriesKind.MELT_RATE_ATI);
        }
        return meltRateAtiData;
    }

    private SimulationTimeSeries getSweData() {
        if (sweData == null) {
            double factor = hms.model.data.UnitConversion.getConversionFactor(101, 201);
            // SWE is a plain SimulationTimeSeries, unlike the FlowSeries used for interception,
            // cold content, cold content ATI, liquid water and melt rate ATI.
            sweData = new hms.model.data.SimulationTimeSeries(DssDataType.INST_VAL, 1, new hms.model.data.UnitConversion("MM", "IN", factor));
            sweData.setRecordType(SeriesKind.SWE);
        }
        return sweData;
    }

    private SimulationTimeSeries getLwassData() {
        if (liquidWaterStorageData == null) {
            double factor = hms.model.data.UnitConversion.getConversionFactor(101, 201);
            // Holds accumulatedInterception, which only setAirTemperature writes.
            liquidWaterStorageData = new SimulationTimeSeries(DssDataType.PER_CUM, 1, new hms.model.data.UnitConversion("MM", "IN", factor));
            liquidWaterStorageData.setRecordType(SeriesKind.LWASS);
        }
        return liquidWaterStorageData;
    }

    private SimulationTimeSeries getAirTemperatureData() {
        if (airTemperatureData == null) {
            // Air temperature is a PER_AVER DssRecord; only setAirTemperature writes it, using
            // getBasinArea's value.
            airTemperatureData = new DssRecord(DssDataType.PER_AVER, 2, new UnitConversion("DEG C", "DEG F", true));
            airTemperatureData.setRecordType(SeriesKind.AIR_TEMPERATURE);
        }
        return airTemperatureData;
    }

    protected void loadParameters() {
        // The values are in the subbasin's unit system and the pack computes in inches and
        // degrees F: a metric subbasin's millimeters (mm/DegC-day for the melt rates), meters and
        // degrees C are converted.
        boolean metric = getBasin().getUnitSystem() == 2;
        // Depths are divided by 25.4 and melt rates by 45.72 (25.4 × 1.8); in the other unit
        // system both divisors are 1.0. Example: a metric melt limit of 12.7 becomes 0.5.
        int temperatureUnits = metric ? 130 : 230;
        double depth = metric ? 25.4 : 1.0;
        double rate = metric ? 45.72 : 1.0;
        sc.setBaseTemp(FileUtil.convertTemperature(basinparams.getBaseTemp().getValue().value(), temperatureUnits, 230));
        sc.setRainTemp(FileUtil.convertTemperature(basinparams.getRainTemp().getValue().value(), temperatureUnits, 230));
        sc.setWetMeltLimit(basinparams.getWetMeltLimit().getValue().value() / depth);
        sc.setMeltLimit(basinparams.getMeltLimit().getValue().value() / depth);
        // HeatExchangeRate, AtiDecay and RetentionPct are passed on unconverted.
        sc.setHeatExchangeRate(basinparams.getHeatExchangeRate().getValue().value());
        sc.setAtiDecay(basinparams.getAtiDecay().getValue().value());
        // The freeze threshold and the band elevation are divided by 0.3048, so a metric 304.8
        // becomes 1000.0.
        sc.setFreezeThreshold(basinparams.getFreezeThreshold().getValue().value() / (metric ? 0.3048 : 1.0));
        // Without a band, the elevation setter is never called.
        if (eband != null) {
            sc.setElevation(eband.getElevation().getValue().value() / (metric ? 0.3048 : 1.0));
        }
        sc.setColdTimeOffset(basinparams.getColdTimeOffset().getValue().value() / depth);
        sc.setRetentionPct(basinparams.getRetentionPct().getValue().value());
        // The dry default applies only for sublimation method 2; any other method sets it to 0.0.
        if (basinparams.getSublimationMethod() == 2) {
            sc.setDryDefault(basinparams.getDryDefault().getValue().value() / depth);
        } else {
            sc.setDryDefault(0.0);
        }
        SnowMethodType dryMeltMethod = basinparams.getDryMeltMethod();
        // setDryMeltMethod and setWetMeltMethod are called again with the same values in
        // loadPatternSettings.
        sc.setDryMeltMethod(dryMeltMethod);
        // A fixed rate is used only when its method is FIXED_VALUE and is zeroed otherwise.
        // Example: a metric rate of 4.572 becomes 0.1.
        if (dryMeltMethod.equals(SnowMethodType.FIXED_VALUE)) {
            sc.setDryFixedRate(basinparams.getDryFixedRate().getValue().value() / rate);
        } else {
            sc.setDryFixedRate(0.0);
        }
        WetMeltMethod wetMeltMethod = basinparams.getWetMeltMethod();
        sc.setWetMeltMethod(wetMeltMethod);
        if (wetMeltMethod.equals(WetMeltMethod.FIXED_VALUE)) {
            sc.setWetMeltRate(basinparams.getWetMeltRate().getValue().value() / rate);
        } else {
            sc.setWetMeltRate(0.0);
        }
    }

    protected void loadPatternSettings() {
        // Sublimation method 1 takes the pattern series, and any other method clears it to null.
        // This matches loadParameters, where only method 2 uses the dry default.
        if (basinparams.getSublimationMethod() == 1) {
            sc.setSublimationSeries(basinparams.getSublimationSeries());
        } else {
            sc.setSublimationSeries((AnnualPatternData) null);
        }
        SnowMethodType dryMeltMethod = basinparams.getDryMeltMethod();
        sc.setDryMeltMethod(dryMeltMethod);
        // Only ANNUAL_PATTERN and ATI_FUNCTION load a series; any other dry method leaves what was
        // set before.
        switch (dryMeltMethod) {
        case ANNUAL_PATTERN:
            sc.setDryPatternSeries(basinparams.getDryPatternSeries());
            break;
        case ATI_FUNCTION:
            sc.setAtiSeries(basinparams.getAtiSeries());
            break;
        }
        WetMeltMethod wetMeltMethod = basinparams.getWetMeltMethod();
        sc.setWetMeltMethod(wetMeltMethod);
        // The wet pattern is loaded only for ANNUAL_PATTERN and is not cleared otherwise.
        if (wetMeltMethod == WetMeltMethod.ANNUAL_PATTERN) {
            sc.setWetPatternSeries(basinparams.getWetPatternSeries());
        }
        // These four series are loaded whatever methods are chosen.
        sc.setAtiWetSeries(basinparams.getAtiWetSeries());
        sc.setProportionSeries(basinparams.getProportionSeries());
        sc.setPrecipSeries(basinparams.getPrecipSeries());
        sc.setInterceptSeries(basinparams.getInterceptSeries());
    }

    /**
     * Stores through setHeatDeficit, while setInterception below stores through setColdContent.
     * These setters take the pack's inches and degrees F and apply no conversion.
     */
    protected void setColdContent(double cc) {
        sc.setHeatDeficit(cc);
    }

    protected void setColdContentAti(double cca) {
        sc.setSnowTemp(cca);
    }

    protected void setInterception(double intercept) {
        sc.setColdContent(intercept);
    }

    protected void setLiquidWater(double lw) {
        sc.setRetainedWater(lw);
    }

    protected void setMeltRateAti(double mra) {
        sc.setAti(mra);
    }

    protected void setSwe(double swe) {
        sc.setSweq(swe);
    }

    /**
     * Writes the snow-pack state to the supplied PrintWriter.
     *
     * @param writer the print writer
     */
    @Override
    public void writeTo(PrintWriter writer) {
        // Values are written in millimeters or degrees C, the units findIndex reads and
        // setAutoUpdate converts back. Example: an interception of 2.0 is written as 50.8, and a
        // snow temperature of 41.0 as 5.0.
        super.writeTo(writer);
        writer.println("        Interception: " + sc.getColdContent() * 25.4);
        writer.println("        Cold Content: " + sc.getHeatDeficit() * 25.4);
        writer.println("        Cold Content ATI: " + (sc.getSnowTemp() - 32.0) * 5.0 / 9.0);
        writer.println("        Liquid Water: " + sc.getRetainedWater() * 25.4);
        // The melt rate is scaled by 5/9 with no 32 offset; setAutoUpdate multiplies by 9/5 to
        // undo it, so 18.0 is written as 10.0.
        writer.println("        Melt Rate ATI: " + sc.getAti() * 5.0 / 9.0);
        writer.println("        SWE: " + sc.getSweq() * 25.4);
        writer.println("      End Snow Pack;");
    }

    /**
     * Reads the snow-pack properties from the parsed lines.
     *
     * @param key the snow-pack method label
     * @param lines the parsed lines
     * @return always 0
     */
    @Override
    public int findIndex(String key, List<ParsedLine> lines) {
        // The type is stored even when the label is not TEMPERATURE_INDEX; setAutoUpdate later
        // reports that mismatch as a warning.
        setType(SnowMethod.fromLabel(key));
        // Check if the snow pack method matches this method, else skip this method's processing.
        if (getType().equals(getMethod())) {
            // Found header for SnowPack component.
            for (ParsedLine line : lines) {
                // Lines already consumed are skipped, and unlisted keys stay unused for other
                // readers. A repeated key replaces the earlier value, because a new ParameterValue
                // is built each time.
                if (line.used) {
                    continue;
                }
                if (line.key.compareToIgnoreCase("Interception") == 0) {
                    line.used = true;
                    interceptionInput = new ParameterValue(ParameterDefs.SNOWPACK_INTERCEPTION, 2);
                    interceptionInput.setFromString(line.value, 2);
                } else if (line.key.compareToIgnoreCase("ColdContent") == 0) {
                    line.used = true;
                    coldContentInput = new ParameterValue(ParameterDefs.SNOWPACK_COLD_CONTENT, 2);
                    coldContentInput.setFromString(line.value, 2);
                } else if (line.key.compareToIgnoreCase("ColdContentATI") == 0) {
                    line.used = true;
                    coldContentAtiInput = new ParameterValue(ParameterDefs.SNOWPACK_COLD_CONTENT_ATI, 2);
                    coldContentAtiInput.setFromString(line.value, 2);
                } else if (line.key.compareToIgnoreCase("LiquidWater") == 0) {
                    line.used = true;
                    liquidWaterInput = new ParameterValue(ParameterDefs.SNOWPACK_LIQUID_WATER, 2);
                    liquidWaterInput.setFromString(line.value, 2);
                } else if (line.key.compareToIgnoreCase("MeltRateATI") == 0) {
                    line.used = true;
                    // The melt rate ATI is built directly with a 0.0 to 1000.0 range and precision
                    // 2, not from ParameterDefs.
                    meltRateAtiInput = new ParameterValue(SnowBandRefType.MELT_RATE_ATI, 0.0, 1000.0, 4, hms.UnitDimension.OTHER_DIMENSION, "DEGC-DAY", "DEGF-DAY");
                    meltRateAtiInput.setPrecision(2);
                    meltRateAtiInput.setFromString(line.value, 2);
                } else if (line.key.compareToIgnoreCase("SWE") == 0) {
                    line.used = true;
                    sweInput = new ParameterValue(ParameterDefs.SNOWPACK_SWE, 2);
                    sweInput.setFromString(line.value, 2);
                } else if (line.key.compareToIgnoreCase("EndSnowPack") == 0) {
                    line.used = true;
                    // Stops at the pack's end marker and leaves the later lines to the second
                    // loop.
                    break;
                }
            }
            // Set only when the method matched. In the other case applyEndRecords clears the flag,
            // so setAutoUpdate never uses values read by the second loop alone.
            setFlagSet(true);
        } else {
            // Skip processing.
            applyEndRecords(lines);
        }
        // Reads the remaining state values up to the end of the band.
        for (ParsedLine line : lines) {
            // Runs in both cases and reads state keys that follow the pack block, up to EndBand,
            // into the same fields as the first loop.
            if (line.used) {
                continue;
            }
            if (line.key.compareToIgnoreCase("Interception") == 0) {
                line.used = true;
                interceptionInput = new ParameterValue(ParameterDefs.SNOWPACK_INTERCEPTION, 2);
                interceptionInput.setFromString(line.value, 2);
            } else if (line.key.compareToIgnoreCase("ColdContent") == 0) {
                line.used = true;
                coldContentInput = new ParameterValue(ParameterDefs.SNOWPACK_COLD_CONTENT, 2);
                coldContentInput.setFromString(line.value, 2);
            } else if (line.key.compareToIgnoreCase("ColdContentATI") == 0) {
                line.used = true;
                coldContentAtiInput = new ParameterValue(ParameterDefs.SNOWPACK_COLD_CONTENT_ATI, 2);
                coldContentAtiInput.setFromString(line.value, 2);
            } else if (line.key.compareToIgnoreCase("LiquidWater") == 0) {
                line.used = true;
                liquidWaterInput = new ParameterValue(ParameterDefs.SNOWPACK_LIQUID_WATER, 2);
                liquidWaterInput.setFromString(line.value, 2);
            } else if (line.key.compareToIgnoreCase("MeltRateATI") == 0) {
                line.used = true;
                meltRateAtiInput = new ParameterValue(SnowBandRefType.MELT_RATE_ATI, 0.0, 1000.0, 4, hms.UnitDimension.OTHER_DIMENSION, "DEGC-DAY", "DEGF-DAY");
                meltRateAtiInput.setPrecision(2);
                meltRateAtiInput.setFromString(line.value, 2);
            } else if (line.key.compareToIgnoreCase("SWE") == 0) {
                line.used = true;
                sweInput = new ParameterValue(ParameterDefs.SNOWPACK_SWE, 2);
                sweInput.setFromString(line.value, 2);
            } else if (line.key.compareToIgnoreCase("EndBand") == 0) {
                line.used = true;
                break;
            }
        }
        return 0;
    }

    @Override
    public void start() {
        // The subbasin's unit system is the output unit system of every series.
        int unitSystem = getOutputUnitSystem();
        getAirTemperatureData().setOutputUnitSystem(unitSystem);
        getLwassData().setOutputUnitSystem(unitSystem);
        getSweData().setOutputUnitSystem(unitSystem);
        getInterceptionData().setOutputUnitSystem(unitSystem);
        getColdContentData().setOutputUnitSystem(unitSystem);
        getColdContentAtiData().setOutputUnitSystem(unitSystem);
        getLiquidWaterData().setOutputUnitSystem(unitSystem);
        getMeltRateAtiData().setOutputUnitSystem(unitSystem);
        // Each series first gets the subbasin unit system, then the project unit system.
        getAirTemperatureData().applyOutputUnitSystem(getBasin().getBasinModel().getProject().getUnitSystem());
        getLwassData().applyOutputUnitSystem(getBasin().getBasinModel().getProject().getUnitSystem());
        getSweData().applyOutputUnitSystem(getBasin().getBasinModel().getProject().getUnitSystem());
        getInterceptionData().applyOutputUnitSystem(getBasin().getBasinModel().getProject().getUnitSystem());
        getColdContentData().applyOutputUnitSystem(getBasin().getBasinModel().getProject().getUnitSystem());
        getColdContentAtiData().applyOutputUnitSystem(getBasin().getBasinModel().getProject().getUnitSystem());
        getLiquidWaterData().applyOutputUnitSystem(getBasin().getBasinModel().getProject().getUnitSystem());
        getMeltRateAtiData().applyOutputUnitSystem(getBasin().getBasinModel().getProject().getUnitSystem());
        // Parameters and patterns are reloaded on every start, so changes to basinparams take
        // effect on the next run; the series are set up first.
        loadParameters();
        loadPatternSettings();
    }

    @Override
    protected Subbasin getBasin() {
        return basin.getBasin();
    }

    @Override
    public void setAutoUpdate(boolean doUpdate) {
        // A stored type other than TEMPERATURE_INDEX raises warning 23150 with the label and
        // subbasin name, and the state then comes from the band instead.
        if (doUpdate && getType() != getMethod()) {
            notifyBasinError(23150, new Object[]{getType().getLabel(), getBasin().getName()}, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            doUpdate = false;
        }
        // Uses the six values from findIndex. Each key must have been read, or its field is still
        // null here. They are in millimeters and degrees C, as writeTo wrote them.
        if (doUpdate && eband != null && isInitialized()) {
            // Example: an interception of 50.8 becomes 2.0, and a melt rate ATI of 10.0 becomes
            // 18.0.
            sc.setColdContent(interceptionInput.getValue().value() / 25.4);
            sc.setHeatDeficit(coldContentInput.getValue().value() / 25.4);
            sc.setSnowTemp(FileUtil.convertTemperature(coldContentAtiInput.getValue().value(), 130, 230));
            sc.setRetainedWater(liquidWaterInput.getValue().value() / 25.4);
            sc.setAti(meltRateAtiInput.getValue().value() * 9.0 / 5.0);
            sc.setSweq(sweInput.getValue().value() / 25.4);
        } else if (eband == null) {
            ErrorProcessor.notifyError("Programmer Error: elevation band is not defined in TemperatureIndexSnowPack.initializeState()",
                    ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            throw new ModelStateException();
        } else {
            // Interception falls back to 0.0 when the band gives no value. The other five values
            // are read without that check. A metric subbasin's values are converted, as in
            // loadParameters.
            boolean metric = getBasin().getUnitSystem() == 2;
            // Example: a metric band SWE of 127.0 becomes 5.0; in the other unit system the
            // divisor is 1.0 and values pass unchanged.
            double depth = metric ? 25.4 : 1.0;
            if (eband.getCumulativeInterception().hasValue()) {
                sc.setColdContent(eband.getCumulativeInterception().getValue().value() / depth);
            } else {
                sc.setColdContent(0.0);
            }
            sc.setHeatDeficit(eband.getInitialColdContentValue().getValue().value() / depth);
            sc.setSnowTemp(FileUtil.convertTemperature(eband.getColdContentAtiValue().getValue().value(), metric ? 130 : 230, 230));
            sc.setRetainedWater(eband.getLiquidWaterContentValue().getValue().value() / depth);
            // The melt rate is multiplied by 9/5 for metric and left as is otherwise.
            sc.setAti(eband.getMeltRateAtiValue().getValue().value() * (metric ? 9.0 / 5.0 : 1.0));
            sc.setSweq(eband.getSweValue().getValue().value() / depth);
        }
    }

    boolean isDataValid() {
        return sc.isInitialized();
    }

    /**
     * @param ts the time step
     */
    @Override
    public void setInputSeries(TimeStep ts) {
        // Writes five state values at ts with setValue. Interception, LWASS and air temperature
        // are written only in setAirTemperature, which uses setValueAfter.
        getSweData().setValue(ts, sc.getSweq());
        getColdContentData().setValue(ts, sc.getHeatDeficit());
        getColdContentAtiData().setValue(ts, sc.getSnowTemp());
        getLiquidWaterData().setValue(ts, sc.getRetainedWater());
        getMeltRateAtiData().setValue(ts, sc.getAti());
    }

    /**
     * Saves the current state so that resetAccumulators() can restore it.
     */
    @Override
    public void clearResults() {
        // Values are copied in the pack's own units, so resetAccumulators needs no conversion.
        savedInterception = sc.getColdContent();
        savedColdContent = sc.getHeatDeficit();
        savedColdContentAti = sc.getSnowTemp();
        savedLiquidWater = sc.getRetainedWater();
        savedMeltRateAti = sc.getAti();
        savedSwe = sc.getSweq();
    }

    @Override
    public void resetAccumulators() {
        // Before any clearResults call the saved fields hold Java's default 0.0, so this zeroes
        // the state, including the 32.0 snow temperature set by applyDefaults.
        sc.setColdContent(savedInterception);
        sc.setHeatDeficit(savedColdContent);
        sc.setSnowTemp(savedColdContentAti);
        sc.setRetainedWater(savedLiquidWater);
        sc.setAti(savedMeltRateAti);
        sc.setSweq(savedSwe);
    }

    @Override
    public void prepareRun() {
    }

    @Override
    public boolean isRunComplete() {
        return true;
    }

    public double getBasinArea() {
        // Returns the met air temperature. computeStep converts it, and setAirTemperature records
        // it unconverted.
        return bandModel.getMet().getAirTemperature();
    }

    @Override
    public int computeStep(LocalDateTime ts, double dt, double precip, double tmpAtiAdjust) {
        // dt is in hours: 0.25 adds 900 seconds, and the int cast drops any fraction of a second.
        LocalDateTime newDate = ts.plusSeconds((int) (dt * 3600.0));
        precip /= 25.4; //convert precip to english units
        // The air temperature is converted with the codes loadParameters uses for a metric
        // subbasin, whatever the subbasin's unit system.
        double tmp = FileUtil.convertTemperature(getBasinArea(), 130, 230);
        int ec = sc.runTimeStep(newDate, dt, tmp, precip);
        // On a negative code lastAdjustment keeps the previous step's value.
        if (ec < 0) {
                return ec; //stop on errors
        }
        lastAdjustment = tmpAtiAdjust;
        return ec;
    }

    /**
     * @return the accumulated interception
     */
    public double getAccumulatedInterception() {
        return accumulatedInterception;
    }

    protected double getInterception() {
        return sc.getColdContent();
    }

    protected double getColdContent() {
        return sc.getHeatDeficit();
    }

    protected double getColdContentAti() {
        return sc.getSnowTemp();
    }

    protected double getLiquidWater() {
        return sc.getRetainedWater();
    }

    protected double getMeltRateAti() {
        return sc.getAti();
    }

    public double getSwe() {
        return sc.getSweq();
    }

    double getStoredColdContentAti() {
        return sc.snowCoverPercent();
    }

    /**
     * Returns the unit system the series are written in: the subbasin's.
     *
     * @return the unit system
     */
    private int getOutputUnitSystem() {
        return basin.getDisplayUnitSystem();
    }

    @Override
    public void resetState() {
        // Unlike start, this only calls applyOutputUnitSystem, and with the display unit system
        // rather than the project's.
        int unitSystem = getOutputUnitSystem();
        getAirTemperatureData().applyOutputUnitSystem(unitSystem);
        getLwassData().applyOutputUnitSystem(unitSystem);
        getSweData().applyOutputUnitSystem(unitSystem);
        getInterceptionData().applyOutputUnitSystem(unitSystem);
        getColdContentData().applyOutputUnitSystem(unitSystem);
        getColdContentAtiData().applyOutputUnitSystem(unitSystem);
        getLiquidWaterData().applyOutputUnitSystem(unitSystem);
        getMeltRateAtiData().applyOutputUnitSystem(unitSystem);
    }

    @Override
    public double getMeltDepth() {
        // Example: an outflow of 0.1 is returned as 2.54.
        return sc.getOutflow() * 25.4;
    }

    @Override
    public double getSurfaceTemperature() {
        // Returns the tmpAtiAdjust kept by computeStep, or 0.0 before any successful step.
        return lastAdjustment;
    }

    /**
     * Resets the accumulated outflow.
     */
    @Override
    public void saveState() {
        // Must come before the restoreState calls whose outflow it should total; otherwise the
        // previous total carries over.
        accumulatedInterception = 0.0;
    }

    /**
     * Adds the current outflow to the accumulated value.
     */
    @Override
    public void restoreState() {
        // Unlike getMeltDepth, this adds the outflow without the 25.4 factor.
        accumulatedInterception += sc.getOutflow();
    }

    @Override
    public void setAirTemperature(TimeStep step) {
        // Records the running outflow total as it stands when called.
        getLwassData().setValueAfter(step, accumulatedInterception);
        getAirTemperatureData().setValueAfter(step, getBasinArea());
        getSweData().setValueAfter(step, sc.getSweq());
        getInterceptionData().setValueAfter(step, sc.getColdContent());
        getColdContentData().setValueAfter(step, sc.getHeatDeficit());
        getColdContentAtiData().setValueAfter(step, sc.getSnowTemp());
        getLiquidWaterData().setValueAfter(step, sc.getRetainedWater());
        getMeltRateAtiData().setValueAfter(step, sc.getAti());
    }

    @Override
    public void setBasinParameters(hms.model.basin.surface.ComponentSource source) {
    }

    /**
     * @param variable the variable
     * @param row the row
     */
    @Override
    public void setValue(SpatialVariable variable, int row) {
        // Values are set in millimeters and degrees C. Interception has no case and, like any
        // other type, is left unset. Example: a snow temperature of 41.0 is set as 5.0.
        switch (variable.getType()) {
        case COLD_CONTENT:
            variable.setValue(row, getColdContent() * 25.4); //inches to millimeters
            break;
        case COLD_CONTENT_ATI:
            variable.setValue(row, (getColdContentAti() - 32.0) * 5.0 / 9.0);
            break;
        case LIQUID_WATER_CONTENT:
            variable.setValue(row, getLiquidWater() * 25.4);
            break;
        case MELT_RATE_ATI:
            double factor = hms.model.data.UnitConversion.getConversionFactor(161, 261);
            // Divides by the melt-rate series factor, whereas writeTo scales the same value by
            // 5/9.
            variable.setValue(row, getMeltRateAti() / factor);
            break;
        case SWE:
            variable.setValue(row, getSwe() * 25.4);
            break;
        default: // No other operations to perform.
            break;
        }
    }
}
