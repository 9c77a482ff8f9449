/*
 * Holds the program's shared static text and settings. These are the descriptor strings that label
 * data series and paired-data tables, the working folder and the folders built from it, the GIS
 * file names, the name collators, and the locale and date format used to print and read
 * date-times. Everything is static and filled lazily: a folder getter builds its default path
 * under getWorkingDir() on first read and usually creates it, and getCollator() builds the strict
 * and the case-ignoring collator together. The formatting and parsing methods share one
 * SimpleDateFormat and set its pattern again on every call. setLocale replaces that format and
 * rebuilds the collators, so it should run before names are compared or dates shown in the new
 * locale.
 */
package hms.model.data;

import hec.heclib.dss.HecDSSFileAccess;
import hec.heclib.dss.HecDataManager;
import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.Collator;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.RuleBasedCollator;
import java.text.SimpleDateFormat;
import hms.util.TimeConverter;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Utility class holding the HMS data descriptor strings, the working and
 * output directories, the collators used for sorting and the date/time
 * formatting and parsing helpers.
 */
public class DataUtil
{
    /**
     * java.util logger object.
     */
    private final static Logger log = Logger.getLogger(DataUtil.class.getName());

    /**
     * The descriptor fields are static and not final, and the protected ones are visible to the
     * package and to subclasses. Code there could reassign one, and every getter and alias that
     * reads it would then return the new text. This group covers incremental, cumulative,
     * deviation, loss and excess precipitation, each loss and excess also in a cumulative form.
     */
    protected static String precipInc   = "PRECIP-INC";
    protected static String precipCum   = "PRECIP-CUM";
    protected static String precipStdDev  = "PRECIP-STAND DEV";
    protected static String precipLoss = "PRECIP-LOSS";
    protected static String precipLossCum = "PRECIP-LOSS-CUM";
    protected static String precipExcess = "PRECIP-EXCESS";
    protected static String precipExcessCum = "PRECIP-EXCESS-CUM";

    /**
     * Read by getPrecipLwass and getPrecipLwassCum, and through them by the lwass aliases near the
     * end (getLwassName, lwassPart, getCumulativeLwassName, cumulativeLwassPart).
     */
    protected static String precipLwass = "PRECIP-LWASS";
    protected static String precipLwassCum = "PRECIP-LWASS-CUM";

    /**
     * etPotential is also returned by getPotentialEtName, and et by evapotranspirationPart, so all
     * of those report the same text.
     */
    protected static String etPotential = "ET-POTENTIAL";
    protected static String etReference = "ET-REFERENCE";
    protected static String et = "ET";
    protected static String cropCoefficient = "CROP COEFFICIENT";

    protected static String solarRadiation = "SOLAR RADIATION";
    protected static String sunshineHours = "SUNSHINE HOURS";
    protected static String cloudCover = "CLOUD COVER";

    /**
     * Radiation descriptors keep the "RADIATION-" prefix with a suffix per component;
     * solarRadiation above is a separate text that radiationPart returns.
     */
    protected static String radiationNet = "RADIATION-NET";
    protected static String radiationLong = "RADIATION-LONG";
    protected static String radiationLongEmitted = "RADIATION-LONG-EMITTED";
    protected static String radiationShort = "RADIATION-SHORT"; 
    protected static String radiationShortMaximum = "RADIATION-SHORT-MAXIMUM"; 
    protected static String radiationShortNet = "RADIATION-SHORT-NET";

    protected static String windspeed = "WINDSPEED";
    protected static String concentration = "CONCENTRATION";
    protected static String relativeHumidity = "RELATIVE HUMIDITY";
    protected static String airPressure = "AIR PRESSURE";

    protected static String heatFluxLatent = "HEAT FLUX-LATENT";
    protected static String heatFluxMelt = "HEAT FLUX-MELT";
    protected static String heatFluxSensible = "HEAT FLUX-SENSIBLE";
    protected static String heatFluxPrecip = "HEAT FLUX-PRECIP";

    /**
     * flowDirect is what getDefaultTag returns, so changing it also changes the name used for a
     * transform's store.
     */
    protected static String flowDirect = "FLOW-DIRECT";
    protected static String flowAux = "FLOW-AUX";
    protected static String flowSurface = "FLOW-SURFACE";
    protected static String flowBase = "FLOW-BASE";
    /**
     * The plain "FLOW" text is reached by more names than any other: getFlow, flowPart,
     * getOutflowCPart, getFlowCPart and outflowName all end up here.
     */
    protected static String flow = "FLOW";
    protected static String flowCumulative = "FLOW-CUMULATIVE";

    /**
     * Upstream, combined, unregulated, local, simulated, residual and diversion flows; flowInUnreg
     * is also what getUnregulatedInflowFPart returns.
     */
    protected static String flowIn = "FLOW-IN";
    protected static String flowInUnreg = "FLOW-IN-UNREG";
    protected static String flowCombine = "FLOW-COMBINE";
    protected static String flowUnreg = "FLOW-UNREG";
    protected static String flowUnregCumulative = "FLOW-UNREG-CUMULATIVE";
    protected static String flowLocal = "FLOW-LOCAL";
    protected static String flowSim = "FLOW-SIM";
    protected static String flowLocalSim = "FLOW-LOCAL-SIM";
    protected static String flowResidual = "FLOW-RESIDUAL";
    protected static String flowDiversion= "FLOW-DIVERSION";
    protected static String flowDiversionUnreg = "FLOW-DIVERSION-UNREG";

    /**
     * Observed flow descriptors; the F-part getters at the end read these fields directly rather
     * than through their named getters.
     */
    protected static String flowObserved = "FLOW-OBSERVED";
    protected static String flowObservedCumulative = "FLOW-OBSERVED-CUMULATIVE";

    protected static String flowReference = "FLOW-REFERENCE";
    protected static String flowReferenceCumulative = "FLOW-REFERENCE-CUMULATIVE";
    protected static String flowReferenceResidual = "FLOW-REFERENCE-RESIDUAL";
    protected static String flowLoss = "FLOW-LOSS";

    /**
     * flowLag and flowK are the texts behind getInflowLagParameter and getOutflowKParameter.
     */
    protected static String flowVelocity = "FLOW-VELOCITY";
    protected static String flowLag = "FLOW-LAG";
    protected static String flowK = "FLOW-K";
    protected static String area = "AREA";

    /**
     * storage and elevation are each returned by two getters (getStorage and getStorageAlt,
     * getElevation and getElevationAlt) and by the pattern-parameter aliases.
     */
    protected static String storage = "STORAGE";
    protected static String elevation = "ELEVATION";
    protected static String elevationObserved = "ELEVATION-OBSERVED";
    protected static String elevationResidual = "ELEVATION-RESIDUAL";
    /**
     * stageTwAux and stageTailwater (below) are returned as the auxiliary and main tailwater parts
     * near the end.
     */
    protected static String stageTwAux = "STAGE-TW-AUX";
    protected static String stage = "STAGE";
    protected static String stageSim = "STAGE-SIM";
    protected static String stageObserved = "STAGE-OBSERVED";
    protected static String stageResidual = "STAGE-RESIDUAL";

    protected static String stageTailwater = "STAGE-TAILWATER";
    protected static String stageChannel = "STAGE-CHANNEL";
    protected static String stageUnreg = "STAGE-UNREG";

    /**
     * Sediment descriptors; the volume, bulk-flow, combine and out variants are not fields but
     * literals returned by their getters, so they cannot be reassigned.
     */
    protected static String erosion = "EROSION";
    protected static String diameterPercentFiner = "DIAMETER-PERCENT FINER";
    protected static String sedimentLoad = "SEDIMENT LOAD";
    protected static String sedimentLoadObserved = "SEDIMENT LOAD-OBSERVED";
    protected static String sedimentLoadResidual = "SEDIMENT LOAD-RESIDUAL";
    protected static String sedimentConc = "SEDIMENT CONC";
    protected static String sedimentAux = "SEDIMENT-AUX";
    protected static String sedimentBottom = "SEDIMENT-BOTTOM";
    protected static String sedimentDiv = "SEDIMENT-DIV";
    protected static String sedimentRetained = "SEDIMENT-RETAINED";
    protected static String sedimentBedActive = "SEDIMENT-BED-ACTIVE";
    protected static String sedimentBedInactive = "SEDIMENT-BED-INACTIVE";
    protected static String sedimentBed = "SEDIMENT-BED";
    protected static String sedimentSusp = "SEDIMENT-SUSP";

    /**
     * storageFlow and storageFlowAlt both hold "STORAGE-FLOW", so getStorageFlow,
     * getStorageFlowAlt and getStorageOutflowParameter all return equal strings and an equals test
     * cannot tell them apart.
     */
    protected static String storageFlow = "STORAGE-FLOW";
    protected static String elevationArea = "ELEVATION-AREA";
    protected static String elevationPerimeter = "ELEVATION-PERIMETER";
    protected static String elevationStorage = "ELEVATION-STORAGE";
    protected static String elevationWidth = "ELEVATION-WIDTH";
    protected static String storageFlowAlt = "STORAGE-FLOW";
    protected static String elevationFlow = "ELEVATION-FLOW";
    protected static String storageElevation = "STORAGE-ELEVATION";
    protected static String stageFlow = "STAGE-FLOW";

    /**
     * percentGraph backs getPercentTableParameter, cumulativeProbability backs
     * getProbabilityDistributionParameter, and flowUnitGraph backs getUnitHydrographParameter.
     */
    protected static String percentGraph = "PERCENT GRAPH";
    protected static String cumulativeProbability = "CUMULATIVE PROBABILITY";
    protected static String flowUnitGraph = "FLOW-UNIT GRAPH";

    protected static String elevationConveyance = "ELEVATION-CONVEYANCE";
    protected static String distanceElevation = "DISTANCE-ELEVATION";

    /**
     * Two-column table descriptors, each named by its two quantities joined with a hyphen.
     */
    protected static String elevationEvaporation = "ELEVATION-EVAPORATION";
    protected static String temperatureEvaporation = "TEMPERATURE-EVAPORATION";
    protected static String durationPrecip = "DURATION-PRECIP";
    protected static String precipEvaporation = "PRECIP-EVAPORATION";

    /**
     * Snow, canopy, soil and groundwater descriptors; percent here and percentAlt below both hold
     * "PERCENT", so getPercent, getPercentAlt, percentPart and getPercentPatternParameter return
     * the same text.
     */
    protected static String areaReductionFactor = "AREA-REDUCTION FACTOR";
    protected static String ati = "ATI";
    protected static String atiMeltrate = "ATI-MELTRATE";
    protected static String atiColdrate = "ATI-COLDRATE";
    protected static String heatDeficit = "HEAT DEFICIT";
    protected static String groundmelt = "GROUNDMELT";
    protected static String interceptionCapacity = "INTERCEPTION CAPACITY";
    protected static String evaporation = "EVAPORATION";
    protected static String percent = "PERCENT";
    protected static String storageCanopy = "STORAGE-CANOPY";
    protected static String excessCanopy = "EXCESS-CANOPY";
    protected static String etCanopy = "ET-CANOPY";
    protected static String storageSurface = "STORAGE-SURFACE";
    protected static String etSurface = "ET-SURFACE";
    protected static String infiltration = "INFILTRATION";
    protected static String moistureDeficit = "MOISTURE DEFICIT";
    protected static String recoveredDeficit = "RECOVERED DEFICIT";
    protected static String storageSoil = "STORAGE-SOIL";
    protected static String etSoil = "ET-SOIL";
    protected static String seepSoil = "SEEP-SOIL";
    protected static String percSoil = "PERC-SOIL";
    protected static String storageGw = "STORAGE-GW";
    protected static String outflowGw = "OUTFLOW-GW";
    protected static String percGw = "PERC-GW";
    protected static String saturationFraction = "SATURATION FRACTION";
    protected static String aquiferRecharge = "AQUIFER RECHARGE";
    protected static String interception = "INTERCEPTION";
    protected static String coldContent = "COLD CONTENT";
    protected static String liquidFraction = "LIQUID FRACTION";
    protected static String liquidWater = "LIQUID WATER";
    protected static String swe = "SWE";
    protected static String sweObserved = "SWE-OBSERVED";
    protected static String sweResidual = "SWE-RESIDUAL";
    protected static String snowCoveredAreaPercent = "SNOW COVERED AREA PERCENT";
    protected static String atiMelt = "ATI-MELT";
    protected static String atiCold = "ATI-COLD";
    protected static String temperature = "TEMPERATURE";
    protected static String albedoEffective = "ALBEDO-EFFECTIVE";
    protected static String albedoSnow = "ALBEDO-SNOW";
    protected static String meltRate = "MELT RATE";
    protected static String densitySnow = "DENSITY-SNOW";
    protected static String depthSnow = "DEPTH-SNOW";
    protected static String porositySnow = "POROSITY-SNOW";
    protected static String saturationSnow = "SATURATION-SNOW";

    /**
     * Temperature and snow-pack energy descriptors; the daily average, minimum and maximum
     * temperature C-part aliases read the AVERAGE, MINIMUM and MAXIMUM entries.
     */
    protected static String temperatureAir = "TEMPERATURE-AIR";
    protected static String temperatureDewpoint = "TEMPERATURE-DEWPOINT";
    protected static String temperatureRadiation = "TEMPERATURE-RADIATION";
    protected static String temperatureAverage = "TEMPERATURE-AVERAGE";
    protected static String temperatureMinimum = "TEMPERATURE-MINIMUM";
    protected static String temperatureMaximum = "TEMPERATURE-MAXIMUM";
    protected static String temperatureSnowPack = "TEMPERATURE-SNOW PACK";
    protected static String temperatureSurface = "TEMPERATURE-SURFACE";
    protected static String condensationSnowPack = "CONDENSATION-SNOW PACK";
    protected static String sublimationSnowPack = "SUBLIMATION-SNOW PACK";
    protected static String energySnowPack = "ENERGY-SNOW PACK";
    protected static String saturationSnowPack = "SATURATION-SNOW PACK";
    protected static String solarShadingCoefficient = "SOLAR SHADING COEFFICIENT";
    protected static String energySoil = "ENERGY-SOIL";
    protected static String energyTotal = "ENERGY-TOTAL";
    protected static String altitude = "ALTITUDE";
    protected static String percentAlt = "PERCENT";
    protected static String percentGate = "PERCENT-GATE";

    /**
     * Private, so only this class can read them. Each substance has a base text and -COMBINED,
     * -DIVERTED, -AUX and -POOL variants formed by appending that suffix to the base text.
     */
    private static String concNo2 = "CONC-NITROGEN-NO2";
    private static String concNo3 = "CONC-NITROGEN-NO3";
    private static String concNh4 = "CONC-NITROGEN-NH4";
    private static String concOrgN = "CONC-NITROGEN-ORGN";
    private static String concOrgP = "CONC-PHOSPHORUS-ORGP";
    private static String concInorgP = "CONC-PHOSPHORUS-INORGP";
    private static String concAlgae = "CONC-ALGAE";
    private static String concCbod = "CONC-BOD-CBOD";
    private static String concDo = "CONC-DISSOLVED OXYGEN";

    /**
     * Combined variants: the base text plus "-COMBINED", one for each of the nine substances
     * above.
     */
    private static String concNo2Combined = "CONC-NITROGEN-NO2-COMBINED";
    private static String concNo3Combined = "CONC-NITROGEN-NO3-COMBINED";
    private static String concNh4Combined = "CONC-NITROGEN-NH4-COMBINED";
    private static String concOrgNCombined = "CONC-NITROGEN-ORGN-COMBINED";
    private static String concOrgPCombined = "CONC-PHOSPHORUS-ORGP-COMBINED";
    private static String concInorgPCombined = "CONC-PHOSPHORUS-INORGP-COMBINED";
    private static String concAlgaeCombined = "CONC-ALGAE-COMBINED";
    private static String concCbodCombined = "CONC-BOD-CBOD-COMBINED";
    private static String concDoCombined = "CONC-DISSOLVED OXYGEN-COMBINED";

    /**
     * Diverted variants, the base text plus "-DIVERTED".
     */
    private static String concNo2Diverted = "CONC-NITROGEN-NO2-DIVERTED";
    private static String concNo3Diverted = "CONC-NITROGEN-NO3-DIVERTED";
    private static String concNh4Diverted = "CONC-NITROGEN-NH4-DIVERTED";
    private static String concOrgNDiverted = "CONC-NITROGEN-ORGN-DIVERTED";
    private static String concOrgPDiverted = "CONC-PHOSPHORUS-ORGP-DIVERTED";
    private static String concInorgPDiverted = "CONC-PHOSPHORUS-INORGP-DIVERTED";
    private static String concAlgaeDiverted = "CONC-ALGAE-DIVERTED";
    private static String concCbodDiverted = "CONC-BOD-CBOD-DIVERTED";
    private static String concDoDiverted = "CONC-DISSOLVED OXYGEN-DIVERTED";

    /**
     * Auxiliary variants, the base text plus "-AUX".
     */
    private static String concNo2Aux = "CONC-NITROGEN-NO2-AUX";
    private static String concNo3Aux = "CONC-NITROGEN-NO3-AUX";
    private static String concNh4Aux = "CONC-NITROGEN-NH4-AUX";
    private static String concOrgNAux = "CONC-NITROGEN-ORGN-AUX";
    private static String concOrgPAux = "CONC-PHOSPHORUS-ORGP-AUX";
    private static String concInorgPAux = "CONC-PHOSPHORUS-INORGP-AUX";
    private static String concAlgaeAux = "CONC-ALGAE-AUX";
    private static String concCbodAux = "CONC-BOD-CBOD-AUX";
    private static String concDoAux = "CONC-DISSOLVED OXYGEN-AUX";

    /**
     * Pool variants, the base text plus "-POOL".
     */
    private static String concNo2Pool = "CONC-NITROGEN-NO2-POOL";
    private static String concNo3Pool = "CONC-NITROGEN-NO3-POOL";
    private static String concNh4Pool = "CONC-NITROGEN-NH4-POOL";
    private static String concOrgNPool = "CONC-NITROGEN-ORGN-POOL";
    private static String concOrgPPool = "CONC-PHOSPHORUS-ORGP-POOL";
    private static String concInorgPPool = "CONC-PHOSPHORUS-INORGP-POOL";
    private static String concAlgaePool = "CONC-ALGAE-POOL";
    private static String concCbodPool = "CONC-BOD-CBOD-POOL";
    private static String concDoPool = "CONC-DISSOLVED OXYGEN-POOL";

    // Working and output directories
    protected static String workingDir      =  null;
    /**
     * A null or empty folder field makes its getter build a default under the working directory.
     * Fields that start at "." are not empty, so getOptimizerDir, getBasinStatesDir, getMapsDir,
     * getGisDir and getTerrainDir return "." until their setter is called.
     */
    protected static String datavarDir      =  "";
    protected static String forecastDir     =  "";
    protected static String montecarloDir   =  "";
    protected static String optimizerDir    =  ".";
    protected static String frequencyDir    =  "";
    protected static String resultsDir      =  "";
    protected static String basinStatesDir  =  ".";
    protected static String mapsDir     =  ".";
    protected static String gisDir      =  ".";
    /**
     * Starts null; getRegionsDir fills it with a path under the working directory but never
     * creates the folder.
     */
    protected static String regionsDir      = null;
    protected static String reservedDir     =  ".";
    protected static String terrainDir      =  ".";
    protected static String reservedPath    =  "";
    protected static String reservedName    =  "";


    // Collators and locales used for sorting and date formatting
    private static Collator collator = null;
    /**
     * PRIMARY-strength copy of collator, built only inside getCollator at the same moment as
     * collator; looselyEquals reads it.
     */
    private static Collator looseCollator = null;
    /**
     * Null until setLocale receives a non-null locale. getLocale, the date format and the collator
     * fallback use it in preference to defaultLocale.
     */
    private static Locale overrideLocale = null;
    /**
     * Captured once by the static initializer, so a later Locale.setDefault call does not change
     * what this class treats as the default.
     */
    private static Locale defaultLocale  = null;
    /**
     * Shared by formatDateTime and parseDateTime and created lazily or by setLocale. Both methods
     * change its pattern and leniency on every call, so each one sets both before formatting or
     * parsing.
     */
    protected static SimpleDateFormat dateFormat = null;

    /**
     * GIS raster and SQLite file names, assigned once in the static initializer and read only
     * through their getters.
     */
    private static String elevationTif;
    private static String reconditionedTif;
    private static String sinkfillTif;
    private static String sinklocsTif;
    private static String flowdirTif;
    private static String demsd8Tif;
    private static String flowaccumTif;
    private static String streamsTif;
    private static String strBinTif;
    private static String toGisSqlite;
    private static String fromGisSqlite;
    private static String sqliteType;
    private static String sqliteExt;

    /**
     * Runs once when the class loads, before any static method, so the locale and the file-name
     * fields are set whenever a getter reads them.
     */
    static
    {
        defaultLocale = Locale.getDefault();

        elevationTif = "elevation.tif";
        reconditionedTif = "reconditioned.tif";
        sinkfillTif = "sinkfill.tif";
        sinklocsTif = "sinklocs.tif";
        flowdirTif = "flowdir.tif";
        demsd8Tif = "demsd8.tif";
        flowaccumTif = "flowaccum.tif";
        streamsTif = "streams.tif";
        strBinTif = "str_bin.tif";
        toGisSqlite = "toGIS.sqlite";
        fromGisSqlite = "fromGIS.sqlite";
        sqliteType = "SQLITE";
        sqliteExt = ".sqlite";

    }


    /**
     * Default constructor.
     */
    public DataUtil()
    {
        // Sets the raw user.dir without canonicalizing it, unlike getWorkingDir and setWorkingDir,
        // and replaces any folder set earlier by setWorkingDir. Every member is static, so no
        // instance is needed to use them.
        workingDir = System.getProperty("user.dir");
    }

  
  /**
   * Access method for obtaining a descriptor string.
   * @return desriptor String
   */
  public static String getPrecipInc() { return precipInc; }

  public static String getPrecipStdDev() { return precipStdDev; }

  public static String getPrecipLoss() { return precipLoss; }

  public static String getPrecipExcessCum() { return precipExcessCum; }

  public static String getPrecipLossCum() { return precipLossCum; }

  public static String getPrecipCum() { return precipCum; }

  public static String getEtPotential() { return etPotential; }
  
  public static String getEtReference() { return etReference; }

  public static String getCropCoefficient() { return cropCoefficient; }

  public static String getEt() { return et; }

  public static String getSolarRadiation() { return solarRadiation; }

  public static String getSunshineHours() { return sunshineHours; }

  public static String getCloudCover() { return cloudCover; }
  
  public static String getRadiationNet() { return radiationNet; }

  public static String getRadiationLong() { return radiationLong; }

  public static String getRadiationLongEmitted() { return radiationLongEmitted; }

  public static String getRadiationShortNet() { return radiationShortNet; }

  public static String getRadiationShort() { return radiationShort; }

  public static String getRadiationShortMaximum() { return radiationShortMaximum; }

  public static String getWindspeed() { return windspeed; }

  public static String getConcentration() { return concentration; }

  public static String getRelativeHumidity() { return relativeHumidity; }

  public static String getAirPressure() { return airPressure; }

  /**
   * Returns string descriptor for precip excess.
   */
  public static String getPrecipExcess()
  {
    return precipExcess;
  }

  /**
   * Returns string descriptor for direct runoff.
   */
  public static String getFlowDirect()
  {
    return flowDirect;
  }
  
  /**
   * Returns string descriptor for auxillary runoff.
   */
  public static String getFlowAux()
  {
    return flowAux;
  }

  /**
   * Also returned by getAuxiliaryTailwaterPart.
   */
  public static String getStageTwAux() { return stageTwAux; }

  /**
   * Returns String descriptor for direct surface runoff
   */
  public static String getFlowSurface()
  {
    return flowSurface;
  }

  public static String getFlowBase()
  {
    return flowBase;
  }
    /**
     * Returns String descriptor for aquifer recharge
     */
    public static String getAquiferRecharge()
    {
        return aquiferRecharge;
    }

    /**
     * Returns String descriptor for saturation fraction
     */
    public static String getSaturationFraction()
    {
        return saturationFraction;
    }
    
    /**
     * Returns String descriptor for storage-flow rating data
     * pair
     */
    public static String getStorageFlow()
    {
        return storageFlow;
    }

    /**
     * Returns String descriptor for flow diversion;
     */
    public static String getFlowDiversion()
    {
        return flowDiversion;
    }

    /**
     * Returns String descriptor for flow diversion unregulated;
     */
    public static String getFlowDiversionUnreg()
    {
        return flowDiversionUnreg;
    }
     /**
     * Returns String descriptor for flow lag
     */
    public static String getFlowLag()
    {
        return flowLag;
    }

    /**
     * Returns String descriptor for flow attenuation coefficient
     */
    public static String getFlowK()
    {
        return flowK;
    }

  /**
   * Access method for obtaining a descriptor string.
   * @return desriptor String
   */
  public static String getFlow() { return flow; }

  /**
   * Access method for obtaining a descriptor string.
   * @return desriptor String
   */
  public static String getFlowCumulative() { return flowCumulative; }

  /**
   * Returns string descriptor for unregulated flow.
   */
  public static String getFlowUnreg()
  {
    return flowUnreg;
  }


  /**
   * Returns string descriptor for unregulated cumulative flow.
   */
  public static String getFlowUnregCumulative()
  {
    return flowUnregCumulative;
  }

  /**
   * Access method for obtaining a descriptor string.
   * @return desriptor String
   */
  public static String getFlowReference() { return flowReference; }

  /**
   * Access method for obtaining a descriptor string.
   * @return desriptor String
   */
  public static String getFlowReferenceCumulative() { return flowReferenceCumulative; }

  /**
   * Access method for obtaining a descriptor string.
   * @return desriptor String
   */
  public static String getFlowReferenceResidual() { return flowReferenceResidual; }

  /**
   * Returns string descriptor for velocity.
   */
  public static String getFlowVelocity()
  {
    return flowVelocity;
  }

  /**
   * Access method for obtaining a descriptor string.
   * @return desriptor String
   */
  public static String getFlowLoss() { return flowLoss; }

  /**
   * Returns string descriptor for upstream flow.
   */
  public static String getFlowIn()
  {
    return flowIn;
  }

  /**
   * Returns string descriptor for unregulated upstream flow.
   */
  public static String getFlowInUnreg()
  {
    return flowInUnreg;
  }

  /**
   * Returns string descriptor for combined flow.
   */
  public static String getFlowCombine()
  {
    return flowCombine;
  }

  /**
   * Returns string descriptor for local flow.
   */
  public static String getFlowLocal()
  {
    return flowLocal;
  }

  /**
   * Access method for obtaining a descriptor string.
   * @return desriptor String
   */
  public static String getFlowResidual() { return flowResidual; }
  
  /**
   * Access method for obtaining a descriptor string.
   * @return desriptor String
   */
  public static String getFlowSim() { return flowSim; }

  /**
   * Access method for obtaining a descriptor string.
   * @return desriptor String
   */
  public static String getFlowLocalSim() { return flowLocalSim; }

  /**
   * Access method for obtaining a descriptor string.
   * @return desriptor String
   */
  public static String getFlowObserved() { return flowObserved; }

  /**
   * Returns string descriptor for observed cumulative flow.
   */
  public static String getFlowObservedCumulative()
  {
    return flowObservedCumulative;
  }

  /**
   * Returns string descriptor for observed stage.
   */
  public static String getStageObserved()
  {
    return stageObserved;
  }

  /**
   * Returns string descriptor for stage residual.
   */
  public static String getStageResidual()
  {
    return stageResidual;
  }
  
  /**
   * Returns string descriptor for tailwater.
   */
  public static String getStageTailwater()
  {
    return stageTailwater;
  }

  /**
   * Returns string descriptor for storage.
   */
  public static String getStorage()
  {
    return storage;
  }
  
  /**
   * Returns string descriptor for storage.
   */
  public static String getStorageAlt()
  {
    // Same field as getStorage, so both getters always agree.
    return storage;
  }
  
  /**
   * Returns string descriptor for elevation.
   */
  public static String getElevation()
  {
    return elevation;
  }
  
  /**
   * Returns string descriptor for elevation.
   */
  public static String getElevationAlt()
  {
    // Same field as getElevation; getElevationPatternParameter returns this text too.
    return elevation;
  }

  /**
   * Returns string descriptor for observed elevation.
   */
  public static String getElevationObserved()
  {
    return elevationObserved;
  }

  /**
   * Access method for obtaining a descriptor string.
   * @return desriptor String
   */
  public static String getElevationResidual() { return elevationResidual; }

  /**
   * Returns string descriptor for stage.
   */
  public static String getStage()
  {
    return stage;
  }
  
  /**
   * Returns string descriptor for unregulated stage.
   */
  public static String getStageUnreg()
  {
    return stageUnreg;
  }

  /**
   * Returns string descriptor for channel stage.
   */
  public static String getStageChannel()
  {
    return stageChannel;
  }

  /**
   * Access method for obtaining a descriptor string.
   * @return desriptor String
   */
  public static String getStageSim() { return stageSim; }

  /**
   * Returns string descriptor for percent.
   */
  public static String getPercentAlt()
  {
    // Reads percentAlt, which holds the same "PERCENT" text as getPercent.
    return percentAlt;
  }

  /**
   * Returns string descriptor for gate percent.
   */
  public static String getPercentGate()
  {
    return percentGate;
  }

  /**
   * Returns string descriptor for altitude.
   */
  public static String getAltitude()
  {
    return altitude;
  }

  /**
   * Returns string descriptor for area.
   */
  public static String getArea()
  {
    return area;
  }

  /**
   * Returns string descriptor for sedimentDiameter.
   */
  public static String getDiameterPercentFiner()
  {
    return diameterPercentFiner;
  }

  /**
   * Returns string descriptor for sedimentErosion.
   */
  public static String getErosion()
  {
    return erosion;
  }

  /**
   * Returns string descriptor for sedimentLoad.
   */
  public static String getSedimentLoad()
  {
    return sedimentLoad;
  }

  /**
   * Returns string descriptor for Volume.
   */
  public static String getSedimentVolume()
  {
    // A fresh literal instead of a field, so this text cannot be changed by reassigning a
    // descriptor.
    return "SEDIMENT VOLUME";
  }

  /**
   * Returns string descriptor for Bulk.
   */
  public static String getBulkFlow()
  {
    return "BULK FLOW";
  }

  /**
   * Returns string descriptor for sedimentLoadObserved.
   */
  public static String getSedimentLoadObserved()
  {
    return sedimentLoadObserved;
  }

  /**
   * Access method for obtaining a descriptor string.
   * @return desriptor String
   */
  public static String getSedimentLoadResidual() { return sedimentLoadResidual; }

  /**
   * Returns string descriptor for sedimentConcentration.
   */
  public static String getSedimentConc()
  {
    return sedimentConc;
  }

  /**
   * Returns string descriptor for sedimentAuxillary.
   */
  public static String getSedimentAux()
  {
    return sedimentAux;
  }

  /**
   * Returns string descriptor for sedimentBottom.
   */
  public static String getSedimentBottom()
  {
    return sedimentBottom;
  }

  /**
   * Returns string descriptor for Load.
   */
  public static String getSedimentLoadCombine()
  {
    // The combine and out sediment texts are the load, volume and bulk-flow texts with "-COMBINE"
    // or "-OUT" appended.
    return "SEDIMENT LOAD-COMBINE";
  }

  /**
   * Returns string descriptor for Volume.
   */
  public static String getSedimentVolumeCombine()
  {
    return "SEDIMENT VOLUME-COMBINE";
  }

  /**
   * Returns string descriptor for Bulk.
   */
  public static String getBulkFlowCombine()
  {
    return "BULK FLOW-COMBINE";
  }

  /**
   * Returns string descriptor for sedimentDiv.
   */
  public static String getSedimentDiv()
  {
    return sedimentDiv;
  }

  /**
   * Returns string descriptor for sedimentRetained.
   */
  public static String getSedimentRetained()
  {
    return sedimentRetained;
  }

  /**
   * Returns string descriptor for Load.
   */
  public static String getSedimentLoadOut()
  {
    return "SEDIMENT LOAD-OUT";
  }

  /**
   * Returns string descriptor for Volume.
   */
  public static String getSedimentVolumeOut()
  {
    return "SEDIMENT VOLUME-OUT";
  }

  /**
   * Returns string descriptor for Bulk.
   */
  public static String getBulkFlowOut()
  {
    return "BULK FLOW-OUT";
  }

  /**
   * Returns string descriptor for sedimentBedActive.
   */
  public static String getSedimentBedActive()
  {
    return sedimentBedActive;
  }

  /**
   * Returns string descriptor for sedimentBedInactive.
   */
  public static String getSedimentBedInactive()
  {
    return sedimentBedInactive;
  }

  /**
   * Returns string descriptor for sedimentBed.
   */
  public static String getSedimentBed()
  {
    return sedimentBed;
  }

  /**
   * Returns string descriptor for sedimentSusp.
   */
  public static String getSedimentSusp()
  {
    return sedimentSusp;
  }

  /**
   * Returns string descriptor for reservoir elevation-area pair.
   */
  public static String getElevationArea()
  {
    return elevationArea;
  }
  /**
   * Returns string descriptor for reservoir elevation-storage pair.
   */
  public static String getElevationStorage()
  {
    return elevationStorage;
  }
  /**
   * Returns string descriptor for reservoir elevation-perimeter pair.
   */
  public static String getElevationPerimeter()
  {
    return elevationPerimeter;
  }
  /**
   * Returns string descriptor for storage-flow table.
   */
  public static String getStorageFlowAlt()
  {
    // Returns the same "STORAGE-FLOW" text as getStorageFlow.
    return storageFlowAlt;
  }

    /**
     * Returns string descriptor for stage-flow table
     */
    public static String getStageFlow()
    {
        return stageFlow;
    }
  /**
   * Returns string descriptor for elevation-width table.
   */
  public static String getElevationWidth()
  {
    return elevationWidth;
  }

  /**
   * Returns string descriptor for elevation-flow table.
   */
  public static String getElevationFlow()
  {
    return elevationFlow;
  }

  /**
   * Returns string descriptor for storage-elevation table.
   */
  public static String getStorageElevation()
  {
    return storageElevation;
  }


  public static String getPercentGraph() { return percentGraph; }
  public static String getCumulativeProbability()
  {
    return cumulativeProbability;
  }
  public static String getFlowUnitGraph()
  {
    return flowUnitGraph;
  }
  public static String getElevationConveyance()
  {
    return elevationConveyance;
  }
  public static String getDistanceElevation() { return distanceElevation; }
  public static String getStorageCanopy()
  {
    return storageCanopy;
  }
  public static String getExcessCanopy()
  {
    return excessCanopy;
  }

  public static String getEtCanopy()
  {
    return etCanopy;
  }

  public static String getStorageSurface()
  {
    return storageSurface;
  }

  public static String getEtSurface()
  {
    return etSurface;
  }

  public static String getInfiltration()
  {
    return infiltration;
  }

  public static String getMoistureDeficit()
  {
    return moistureDeficit;
  }

  public static String getRecoveredDeficit()
  {
    return recoveredDeficit;
  }

  public static String getStorageSoil()
  {
    return storageSoil;
  }

  public static String getEtSoil()
  {
    return etSoil;
  }

  public static String getSeepSoil()
  {
    return seepSoil;
  }

  public static String getPercSoil()
  {
    return percSoil;
  }

  public static String getStorageGw()
  {
    return storageGw;
  }

  public static String getOutflowGw()
  {
    return outflowGw;
  }

  public static String getPercGw()
  {
    return percGw;
  }

  /**
   * Returns string descriptor for lwass precip.
   */
  public static String getPrecipLwass()
  {
    return precipLwass;
  }

  /**
   * Returns string descriptor for lwass precip cum.
   */
  public static String getPrecipLwassCum()
  {
    return precipLwassCum;
  }

  /**
   * Returns string descriptor for canopy interception.
   */
  public static String getInterception()
  {
    return interception;
  }

  /**
   * Returns string descriptor for cold content.
   */
  public static String getColdContent()
  {
    return coldContent;
  }

  /**
   * Returns string descriptor for liquid fraction.
   */
  public static String getLiquidFraction()
  {
    return liquidFraction;
  }

  /**
   * Returns string descriptor for liquid water.
   */
  public static String getLiquidWater()
  {
    return liquidWater;
  }

  /**
   * Returns string descriptor for swe.
   */
  public static String getSwe()
  {
    return swe;
  }

  /**
   * Returns string descriptor for observed swe.
   */
  public static String getSweObserved()
  {
    return sweObserved;
  }

  /**
   * Access method for obtaining a descriptor string.
   * @return desriptor String
   */
  public static String getSweResidual() { return sweResidual; }

  /**
   * Returns string descriptor for snow covered area percent.
   */
  public static String getSnowCoveredAreaPercent()
  {
    return snowCoveredAreaPercent;
  }

  /**
   * Returns string descriptor for atiMelt.
   */
  public static String getAtiMelt()
  {
    return atiMelt;
  }

  /**
   * Returns string descriptor for atiCold.
   */
  public static String getAtiCold()
  {
    return atiCold;
  }

  /**
   * Returns string descriptor for evaporation-elevation pair.
   */
  public static String getElevationEvaporation() { return elevationEvaporation; }

  /**
   * Returns string descriptor for evaporation-temperature pair.
   */
  public static String getTemperatureEvaporation() { return temperatureEvaporation; }

  /**
   * Returns string descriptor for durationPrecip table.
   */
  public static String getDurationPrecip()
  {
    return durationPrecip;
  }

  /**
   * Returns string descriptor for preciEvaporation table.
   */
  public static String getPrecipEvaporation()
  {
    return precipEvaporation;
  }

  /**
   * Returns string descriptor for area reduction factor.
   */
  public static String getAreaReductionFactor()
  {
    return areaReductionFactor;
  }

  /**
   * Returns string descriptor for atiMeltrate.
   */
  public static String getAtiMeltrate()
  {
    return atiMeltrate;
  }

  /**
   * Returns string descriptor for atiColdRate.
   */
  public static String getAtiColdrate()
  {
    return atiColdrate;
  }

  /**
   * Returns string descriptor for gridded groundmelt.
   */
  public static String getGroundmelt()
  {
    return groundmelt;
  }

  /**
   * Returns string descriptor for evaporation.
   */
  public static String getEvaporation()
  {
    return evaporation;
  }

  /**
   * Returns string descriptor for percent.
   */
  public static String getPercent()
  {
    return percent;
  }

  /**
   * Returns string descriptor for temperature.
   */
  public static String getTemperature()
  {
    return temperature;
  }

  /**
   * Returns string descriptor for albedoEffective.
   */
  public static String getAlbedoEffective()
  {
    return albedoEffective;
  }

  /**
   * Returns string descriptor for albedoSnow.
   */
  public static String getAlbedoSnow()
  {
    return albedoSnow;
  }

  /**
   * Returns string descriptor for meltRate.
   */
  public static String getMeltRate()
  {
    return meltRate;
  }

  /**
   * Returns string descriptor for densitySnow.
   */
  public static String getDensitySnow()
  {
    return densitySnow;
  }

  /**
   * Returns string descriptor for depthSnow.
   */
  public static String getDepthSnow()
  {
    return depthSnow;
  }

  /**
   * Returns string descriptor for porositySnow.
   */
  public static String getPorositySnow()
  {
    return porositySnow;
  }

  /**
   * Returns string descriptor for saturationSnow.
   */
  public static String getSaturationSnow()
  {
    return saturationSnow;
  }

  /**
   * Returns string descriptor for temperatureAir.
   */
  public static String getTemperatureAir()
  {
    return temperatureAir;
  }

  /**
   * Returns string descriptor for temperatureRadiation.
   */
  public static String getTemperatureRadiation()
  {
    return temperatureRadiation;
  }

  /**
   * Returns string descriptor for temperatureDewpoint.
   */
  public static String getTemperatureDewpoint()
  {
    return temperatureDewpoint;
  }

  /**
   * Returns string descriptor for temperatureAverage.
   */
  public static String getTemperatureAverage()
  {
    return temperatureAverage;
  }

  /**
   * Returns string descriptor for temperatureMinimum.
   */
  public static String getTemperatureMinimum()
  {
    return temperatureMinimum;
  }

  /**
   * Returns string descriptor for temperatureMaximum.
   */
  public static String getTemperatureMaximum()
  {
    return temperatureMaximum;
  }

  /**
   * Returns string descriptor for snow pack temperature.
   */
  public static String getTemperatureSnowPack()
  {
    return temperatureSnowPack;
  }

  /**
   * Returns string descriptor for surface temperature.
   */
  public static String getTemperatureSurface()
  {
    return temperatureSurface;
  }

  /**
   * Returns string descriptor for snow pack condensation.
   */
  public static String getCondensationSnowPack()
  {
    return condensationSnowPack;
  }

  /**
   * Returns string descriptor for snow pack sublimation.
   */
  public static String getSublimationSnowPack()
  {
    return sublimationSnowPack;
  }

  /**
   * Returns string descriptor for snow pack energy.
   */
  public static String getEnergySnowPack()
  {
    return energySnowPack;
  }

  /**
   * Returns string descriptor for snow pack saturation.
   */
  public static String getSaturationSnowPack()
  {
    return saturationSnowPack;
  }

  /**
   * Returns string descriptor for solar shading coefficient.
   */
  public static String getSolarShadingCoefficient()
  {
    return solarShadingCoefficient;
  }
  
  /**
   * Returns string descriptor for heatFluxLatent.
   */
  public static String getHeatFluxLatent()
  {
    return heatFluxLatent;
  }
  
  /**
   * Returns string descriptor for heatFluxMelt.
   */
  public static String getHeatFluxMelt()
  {
    return heatFluxMelt;
  }
    
  /**
   * Returns string descriptor for heatFluxSensible.
   */
  public static String getHeatFluxSensible()
  {
    return heatFluxSensible;
  }

  /**
   * Returns string descriptor for heatFluxPrecip.
   */
  public static String getHeatFluxPrecip()
  {
    return heatFluxPrecip;
  }
  
  /**
   * Returns string descriptor for heatDeficit.
   */
  public static String getHeatDeficit()
  {
    return heatDeficit;
  }
  
  /**
   * Returns string descriptor for ati.
   */
  public static String getAti()
  {
    return ati;
  }

  /**
   * Returns string descriptor for diverted nitrite concentration.
   */
  public static String getConcNo2Diverted()
  {
    return concNo2Diverted;
  }


  public static String getConcNo3Diverted() { return concNo3Diverted; }


  public static String getConcNh4Diverted() { return concNh4Diverted; }


  public static String getConcOrgNDiverted() { return concOrgNDiverted; }


  public static String getConcOrgPDiverted() { return concOrgPDiverted; }


  public static String getConcInorgPDiverted() { return concInorgPDiverted; }


  public static String getConcAlgaeDiverted() { return concAlgaeDiverted; }


  public static String getConcCbodDiverted() { return concCbodDiverted; }


  public static String getConcDoDiverted() { return concDoDiverted; }

  /**
   * Returns string descriptor for combined nitrite concentration.
   */
  public static String getConcNo2Combined()
  {
    return concNo2Combined;
  }


  public static String getConcNo3Combined() { return concNo3Combined; }


  public static String getConcNh4Combined() { return concNh4Combined; }


  public static String getConcOrgNCombined() { return concOrgNCombined; }


  public static String getConcOrgPCombined() { return concOrgPCombined; }


  public static String getConcInorgPCombined() { return concInorgPCombined; }


  public static String getConcAlgaeCombined() { return concAlgaeCombined; }


  public static String getConcCbodCombined() { return concCbodCombined; }


  public static String getConcDoCombined() { return concDoCombined; }

  /**
   * Returns string descriptor for pool nitrite concentration.
   */
  public static String getConcNo2Pool()
  {
    return concNo2Pool;
  }


  public static String getConcNo3Pool() { return concNo3Pool; }


  public static String getConcNh4Pool() { return concNh4Pool; }


  public static String getConcOrgNPool() { return concOrgNPool; }


  public static String getConcOrgPPool() { return concOrgPPool; }


  public static String getConcInorgPPool() { return concInorgPPool; }


  public static String getConcAlgaePool() { return concAlgaePool; }


  public static String getConcCbodPool() { return concCbodPool; }


  public static String getConcDoPool() { return concDoPool; }

  /**
   * Returns string descriptor for nitrite concentration.
   */
  public static String getConcNo2()
  {
    return concNo2;
  }


  public static String getConcNo3() { return concNo3; }


  public static String getConcNh4() { return concNh4; }


  public static String getConcOrgN() { return concOrgN; }


  public static String getConcOrgP() { return concOrgP; }


  public static String getConcInorgP() { return concInorgP; }


  public static String getConcAlgae() { return concAlgae; }


  public static String getConcCbod() { return concCbod; }


  public static String getConcDo() { return concDo; }


    /**
     * The GIS file-name getters return bare names with no folder; callers join them to a directory
     * such as getGisDir or getTerrainDir.
     */
    public static String getElevationTif()
    {
        return elevationTif;
    }

    public static String getReconditionedTif()
    {
        return reconditionedTif;
    }
    
    public static String getSinkfillTif()
    {
        return sinkfillTif;
    }
    
    public static String getSinklocsTif()
    {
        return sinklocsTif;
    }
    
    public static String getFlowaccumTif()
    {
        return flowaccumTif;
    }
    
    public static String getFlowdirTif()
    {
        return flowdirTif;
    }
    
    public static String getDemsd8Tif()
    {
        return demsd8Tif;
    }
    
    public static String getStreamsTif()
    {
        return streamsTif;
    }
    
    public static String getStrBinTif()
    {
        return strBinTif;
    }
    
    public static String getToGisSqlite()
    {
        return toGisSqlite;
    }

    public static String getFromGisSqlite()
    {
        return fromGisSqlite;
    }

    /** The GIS layer file kept in each basin's map storage folder (as the break-point layer reads it). */
    public static String getLayerFileName()
    {
        // Goes through getToGisSqlite, so the layer file and the toGIS database name are the same
        // text.
        return getToGisSqlite();
    }

    /** The folder that holds the basins' map storage folders: the GIS directory. */
    public static String getBasinFolder()
    {
        // gisDir starts at ".", so this returns "." until setGisDir is called.
        return getGisDir();
    }
    
    public static String getSqliteType()
    {
        return sqliteType;
    }
    
    public static String getSqliteExt()
    {
        return sqliteExt;
    }
    
  /**
   * Gets the current working directory.
   * @return String working directory
   */
  public static String getWorkingDir()
  {
    // Filled lazily from user.dir. getCanonicalPath resolves "." and ".." segments into an
    // absolute path; if it throws IOException, the raw property value is kept instead.
    if(workingDir == null)
    {
      String dir = System.getProperty("user.dir");
      File dirFile = new File(dir);
      try
      {
        workingDir = dirFile.getCanonicalPath();
      }
      catch (IOException ioEx)
      {
        workingDir = dir;
      }
    }

    // Guards against an empty user.dir, so every folder built from this base starts from "."
    // rather than from an empty string.
    if(workingDir == null || workingDir.length() == 0)
      workingDir = ".";

    return workingDir;
  }

  /**
   * Gets the current datavar directory.
   * @return String datavar directory
   */
  public static String getDatavarDir()
  {
    // The first read joins "datavar" to the working directory, stores the result, and creates the
    // folder and any missing parents. The result of mkdirs is ignored, so the path is returned
    // even when creation fails. Because the path is cached, a later setWorkingDir does not move
    // it.
    if( (datavarDir == null) || (datavarDir.length() == 0))
    {
      // If not set, create default directory name
      datavarDir = FileUtil.joinPath(getWorkingDir(), "datavar");
      File file = new File(datavarDir);
      if (!file.exists())
      { // Create it
        file.mkdirs();
      }
    }

    return datavarDir;
  }

  /**
   * Gets the current forecast directory.
   * @return String forecast directory
   */
  public static String getForecastDir()
  {
    // Same lazy default and caching as getDatavarDir, with "forecast" under the working directory.
    if( (forecastDir == null) || (forecastDir.length() == 0))
    {
      // If not set, create default directory name
      forecastDir = FileUtil.joinPath(getWorkingDir(), "forecast");
      File file = new File(forecastDir);
      if (!file.exists())
      { // Create it
        file.mkdirs();
      }
    }
    return forecastDir;
  }

  /**
   * Gets the current montecarlo directory.
   * @return String montecarlo directory
   */
  public static String getMontecarloDir()
  {
    // Same lazy default and caching with "montecarlo"; getMonteCarloDirectory forwards here.
    if( (montecarloDir == null) || (montecarloDir.length() == 0))
    {
      // If not set, create default directory name
      montecarloDir = FileUtil.joinPath(getWorkingDir(), "montecarlo");
      File file = new File(montecarloDir);
      if (!file.exists())
      { // Create it
        file.mkdirs();
      }
    }
    return montecarloDir;
  }

  /**
   * Gets the current optimizer directory.
   * @return String optimizer directory
   */
  public static String getOptimizerDir()
  {
    // optimizerDir starts at ".", so this branch runs only after the field is set to null or "" by
    // other code in the package; setOptimizerDir never leaves it empty for a non-empty argument.
    if( (optimizerDir == null) || (optimizerDir.length() == 0))
    {
      // If not set, create default directory name
      optimizerDir = FileUtil.joinPath(getWorkingDir(), "optimizer");
      File file = new File(optimizerDir);
      if (!file.exists())
      { // Create it
        file.mkdirs();
      }
    }
    return optimizerDir;
  }

  /**
   * Gets the current frequency directory.
   * @return String frequency directory
   */
  public static String getFrequencyDir()
  {
    if( (frequencyDir == null) || (frequencyDir.length() == 0))
    {
      // If not set, create default directory name
      frequencyDir = FileUtil.joinPath(getWorkingDir(), "frequency");
      File file = new File(frequencyDir);
      if (!file.exists())
      { // Create it
        file.mkdirs();
      }
    }
    return frequencyDir;
  }

  /**
   * Gets the current ensemble directory.
   * @return String ensemble directory
   */
  public static String getEnsembleDir()
  {
    // Built on every call rather than cached, so it follows the current working directory.
    // createDirectories does nothing when the folder already exists; any IOException is logged as
    // a warning and the path is still returned.
    Path dir = Paths.get(getWorkingDir(), "ensemble");
    try
    {
      Files.createDirectories(dir);
    }
    catch (IOException ioEx)
    {
      log.log(Level.WARNING, ioEx, ioEx::getMessage);
    }
    return dir.toString();
  }

  /**
   * Gets the current results directory.
   * @return String results directory
   */
  public static String getResultsDir()
  {
    // Lazy "results" folder under the working directory, cached after the first read; unlike
    // getResultDirectory, it uses the project working directory.
    if( (resultsDir == null) || (resultsDir.length() == 0))
    {
      // If not set, create default directory name
      resultsDir = FileUtil.joinPath(getWorkingDir(), "results");
      File file = new File(resultsDir);
      if (!file.exists())
      { // Create it
        file.mkdirs();
      }
    }
    return resultsDir;
  }

  /**
   * Gets the current basin states directory.
   * @return String basin states directory
   */
  public static String getBasinStatesDir()
  {
    // basinStatesDir starts at ".", so getStateDirectory and basinStatesDirectory return "." until
    // setBasinStatesDir is called.
    if( (basinStatesDir == null) || (basinStatesDir.length() == 0))
    {
      // If not set, create default directory name
      basinStatesDir = FileUtil.joinPath(getWorkingDir(), "basinStates");
      File file = new File(basinStatesDir);
      if (!file.exists())
      { // Create it
        file.mkdirs();
      }
    }
    return basinStatesDir;
  }

  /**
   * Gets the current maps directory.
   * @return String maps directory
   */
  public static String getMapsDir()
  {
    if( (mapsDir == null) || (mapsDir.length() == 0))
    {
      // If not set, create default directory name
      mapsDir = FileUtil.joinPath(getWorkingDir(), "maps");
      File file = new File(mapsDir);
      if (!file.exists())
      { // Create it
        file.mkdirs();
      }
    }
    return mapsDir;
  }

  /**
   * Gets the current gis directory.
   * @return String gis directory
   */
  public static String getGisDir()
  {
    // Feeds getBasinFolder; gisDir starts at ".", so that is the result until setGisDir runs.
    if( (gisDir == null) || (gisDir.length() == 0))
    {
      // If not set, create default directory name
      gisDir = FileUtil.joinPath(getWorkingDir(), "gis");
      File file = new File(gisDir);
      if (!file.exists())
      { // Create it
        file.mkdirs();
      }
    }

    return gisDir;
  }

  /**
   * Gets the current regions directory.
   * @return String regions directory
   */
  public static String getRegionsDir()
  {
    // Only builds the path; the regions folder is never created here, so callers must create it
    // before writing.
    if( (regionsDir == null) || (regionsDir.length() == 0))
    {
      regionsDir = FileUtil.joinPath(getWorkingDir(), "regions");
    }
    return regionsDir;
  }

  /**
   * Gets the current terrain directory.
   * @return String terrain directory
   */
  public static String getTerrainDir()
  {
    // terrainDir starts at ".", so this default is used only after the field is emptied by other
    // code.
    if( (terrainDir == null) || (terrainDir.length() == 0))
    {
      // If not set, create default directory name
      terrainDir = FileUtil.joinPath(getWorkingDir(), "terrain");
      File file = new File(terrainDir);
      if (!file.exists())
      { // Create it
        file.mkdirs();
      }
    }
    return terrainDir;
  }

  /**
   * Gets the current data directory.
   * @return String data directory
   */
  public static String getDataDir()
  {
    // Like getEnsembleDir: recomputed on every call, created if missing, and on failure a warning
    // is logged while the path is still returned.
    Path dir = Paths.get(getWorkingDir(), "data");
    try
    {
      Files.createDirectories(dir);
    }
    catch (IOException ioEx)
    {
      log.log(Level.WARNING, ioEx, ioEx::getMessage);
    }
    return dir.toString();
  }

  public static String getBasinIntersectsDir()
  {
    // Joined on every call and never created.
    return FileUtil.joinPath(getWorkingDir(), "basinIntersects");
  }


  /**
   * A new identifier no other call returns, for naming temporary files.
   */
  public static String generateId()
  {
    // A random version-4 UUID as its 36-character text with hyphens, suitable as a file-name
    // fragment.
    return java.util.UUID.randomUUID().toString();
  }


  /**
   * Synchronized on the class together with openMessageFile. Reads the workingDir field directly
   * rather than through getWorkingDir, so the user.dir default is not applied here.
   */
  public synchronized static void initMessageFile(boolean DeleteOldFiles)
  {
    // Needs ProjectDataRegistry to hold a project; any exception from reading it, from building
    // the name or from the delete is caught below and logged as a warning.
    String name = ProjectDataRegistry.getProject().name();
    name = FileUtil.buildSafeFileName(name, ".out");
    String fileName = FileUtil.joinPath(workingDir, name);
    try
    {
      if (DeleteOldFiles)
      {
        // Deleting first lets openMessageFile create a fresh, empty file. If the delete throws,
        // openMessageFile is skipped and only a warning is logged.
        Files.deleteIfExists(Path.of(fileName));
      }
      // openMessageFile swaps whatever extension it receives for ".out", so the name built above
      // reaches it in that form.
      openMessageFile(fileName);
    }
    catch (Exception ex)
    {
      DataUtil.log.warning(ex.getMessage());
    }
  }

  public synchronized static void openMessageFile(String pathname)
  {
    // The path becomes whatever FileUtil.stripExtension leaves, plus ".out", so callers may pass a
    // project or DSS file name and still get the message file beside it.
    String name = FileUtil.stripExtension(pathname) + ".out";
    Path outFile = Path.of(name);
    try
    {
      if (Files.notExists(outFile))
      {
        Files.createFile(outFile);
      }
      // A file that exists but cannot be written is reported as a warning in the display list; the
      // method still goes on to register it.
      if (!Files.isWritable(outFile))
      {
        ErrorProcessor.notifyError(10168, new Object[] {name}, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
      }
    }
    catch (IOException | SecurityException ex)
    {
      // Creation or permission failures are reported instead of thrown, so callers never see an
      // exception from this method.
      ErrorProcessor.notifyError(10173, new Object[] {name}, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
    }
    // Runs after every outcome above, so the HEC library is pointed at this path even when the
    // file could not be created or written.
    HecDataManager.setMessageFile(name);
    // The message level is 9 while a project is loaded and 2 otherwise.
    HecDSSFileAccess.setMessageLevel(ProjectDataRegistry.isLoaded() ? 9 : 2);
  }

  /**
   * The argument must not be null, because new File(null) throws NullPointerException. Folders
   * derived from workingDir that were already cached keep their old paths, since their getters
   * return the cached value.
   */
  public static void setWorkingDir(String directory)
  {
    File dirFile = new File(directory);
    try
    {
      DataUtil.workingDir = dirFile.getCanonicalPath();
    }
    catch (IOException ioEx)
    {
      DataUtil.workingDir = directory;
    }
  }

  /**
   * Like every folder setter, this stores a canonical path, falling back to the raw text on
   * IOException. It never creates the folder, and the getter skips creation for a non-empty value,
   * so a folder set here must already exist or be made by the caller.
   */
  public static void setDatavarDir(String directory)
  {
    File dirFile = new File(directory);
    try
    {
      DataUtil.datavarDir = dirFile.getCanonicalPath();
    }
    catch (IOException ioEx)
    {
      DataUtil.datavarDir = directory;
    }
  }

  public static void setMontecarloDir(String directory)
  {
    File dirFile = new File(directory);
    try
    {
      DataUtil.montecarloDir = dirFile.getCanonicalPath();
    }
    catch (IOException ioEx)
    {
      DataUtil.montecarloDir = directory;
    }
  }

  public static void setFrequencyDir(String directory)
  {
    File dirFile = new File(directory);
    try
    {
      DataUtil.frequencyDir = dirFile.getCanonicalPath();
    }
    catch (IOException ioEx)
    {
      DataUtil.frequencyDir = directory;
    }
  }

  /**
   * Takes effect on the next getForecastDir call, which then returns this path unchanged.
   */
  public static void setForecastDir(String directory)
  {
    File dirFile = new File(directory);
    try
    {
      DataUtil.forecastDir = dirFile.getCanonicalPath();
    }
    catch (IOException ioEx)
    {
      DataUtil.forecastDir = directory;
    }
  }

  public static void setOptimizerDir(String directory)
  {
    File dirFile = new File(directory);
    try
    {
      DataUtil.optimizerDir = dirFile.getCanonicalPath();
    }
    catch (IOException ioEx)
    {
      DataUtil.optimizerDir = directory;
    }
  }

  public static void setResultsDir(String directory)
  {
    File dirFile = new File(directory);
    try
    {
      DataUtil.resultsDir = dirFile.getCanonicalPath();
    }
    catch (IOException ioEx)
    {
      DataUtil.resultsDir = directory;
    }
  }

  public static void setBasinStatesDir(String directory)
  {
    File dirFile = new File(directory);
    try
    {
      DataUtil.basinStatesDir = dirFile.getCanonicalPath();
    }
    catch (IOException ioEx)
    {
      DataUtil.basinStatesDir = directory;
    }
  }

  public static void setMapsDir(String directory)
  {
    File dirFile = new File(directory);
    try
    {
      DataUtil.mapsDir = dirFile.getCanonicalPath();
    }
    catch (IOException ioEx)
    {
      DataUtil.mapsDir = directory;
    }
  }

  /**
   * Also changes getBasinFolder, which reads the same field.
   */
  public static void setGisDir(String directory)
  {
    File dirFile = new File(directory);
    try
    {
      DataUtil.gisDir = dirFile.getCanonicalPath();
    }
    catch (IOException ioEx)
    {
      DataUtil.gisDir = directory;
    }
  }

  public static void setTerrainDir(String directory)
  {
    File dirFile = new File(directory);
    try
    {
      DataUtil.terrainDir = dirFile.getCanonicalPath();
    }
    catch (IOException ioEx)
    {
      DataUtil.terrainDir = directory;
    }
  }

  /**
   * Builds a fresh collator on every call; getCollator keeps one cached. The rules put letters
   * first, each lowercase just before its uppercase at tertiary level, then space, hyphen,
   * underscore, and last the digits. For example "ab" sorts before "a-b", "a-b" before "a_b", and
   * "a_b" before "a1".
   */
  public static Collator createCollator()
  {
    Collator coll = null;
    try
    {
      //@format:off
      String rules = "<a,A<b,B<c,C<d,D<e,E<f,F<g,G<h,H<i,I"
          .concat("<j,J<k,K<l,L<m,M<n,N<o,O<p,P<q,Q")
          .concat("<r,R<s,S<t,T<u,U<v,V<w,W<x,X<y,Y<z,Z")
          .concat("<' '<'-'<'_'")
          .concat("<0<1<2<3<4<5<6<7<8<9");
      //@format:on
      coll = new RuleBasedCollator(rules);
      // Canonical decomposition makes a precomposed accented letter compare equal to the same
      // letter followed by a combining accent.
      coll.setDecomposition(Collator.CANONICAL_DECOMPOSITION);
      coll.setStrength(Collator.TERTIARY);   // case and accents significant
    }

    catch (ParseException pEx)
    {
      // Used only if the rule text fails to parse. It falls back to the override locale's
      // collator, or the default one, with the same decomposition and strength, so locale matters
      // to sorting only on this path.
      var collator = (overrideLocale != null) ? Collator.getInstance(overrideLocale)
          : Collator.getInstance(defaultLocale);
      coll = collator;
      coll.setDecomposition(Collator.CANONICAL_DECOMPOSITION);
      coll.setStrength(Collator.TERTIARY);
    }
    return coll;
  }

  /**
   * Returns one cached instance. A caller that changes its strength or decomposition changes it
   * for every other caller until resetCollator builds a new one.
   */
  public static Collator getCollator()
  {
    if (collator == null)
    {
      collator = createCollator();
      // A separate copy, so lowering its strength leaves the strict collator untouched;
      // copyCollator throws IllegalArgumentException if the collator is not a RuleBasedCollator.
      looseCollator = copyCollator(collator);
      // With PRIMARY strength "Basin" and "BASIN" compare equal, while the TERTIARY collator keeps
      // them apart.
      looseCollator.setStrength(Collator.PRIMARY); // ignore case
    }
    return collator;
  }

  // Other names the callers use for the descriptors, folders and comparisons above.

  public static String getAreaReductionFactorParameter() { return getAreaReductionFactor(); }

  /**
   * Like the aliases around it, this forwards to the named getter and returns the same text; the
   * spelling of the method (ColdRate) differs from the getter (Coldrate).
   */
  public static String getAtiColdRateParameter() { return getAtiColdrate(); }

  public static String getAtiMeltRateParameter() { return getAtiMeltrate(); }

  /**
   * Returns the plain "ELEVATION" text, not an elevation table descriptor such as ELEVATION-AREA.
   */
  public static String getElevationPatternParameter() { return getElevation(); }

  public static String getDiameterPercentParameter() { return getDiameterPercentFiner(); }

  public static String getDistanceElevationParameter() { return getDistanceElevation(); }

  public static String getElevationAreaParameter() { return getElevationArea(); }

  public static String getElevationConveyanceParameter() { return getElevationConveyance(); }

  public static String getElevationEvaporationParameter() { return getElevationEvaporation(); }

  public static String getElevationStorageParameter() { return getElevationStorage(); }

  public static String getElevationPerimeterParameter() { return getElevationPerimeter(); }

  public static String getElevationWidthParameter() { return getElevationWidth(); }

  public static String getGroundmeltPatternParameter() { return getGroundmelt(); }

  /**
   * Also reached through getDefaultCPart below, so both return "FLOW-DIVERSION".
   */
  public static String getInflowDiversionParameter() { return getFlowDiversion(); }

  /** The C part of the inflow-diversion table a diverter reads by its diversion type. */
  public static String getDefaultCPart() { return getInflowDiversionParameter(); }

  public static String getInflowLagParameter() { return getFlowLag(); }

  public static String getOutflowKParameter() { return getFlowK(); }

  /**
   * getPercentPatternParameter returns "PERCENT", while getPercentTableParameter below returns
   * "PERCENT GRAPH".
   */
  public static String getPercentPatternParameter() { return getPercent(); }

  public static String getDurationPrecipParameter() { return getDurationPrecip(); }

  public static String getPrecipEvaporationParameter() { return getPrecipEvaporation(); }

  public static String getPercentTableParameter() { return getPercentGraph(); }

  public static String getProbabilityDistributionParameter() { return getCumulativeProbability(); }

  public static String getStageFlowParameter() { return getStageFlow(); }

  /**
   * Same text as getStorageFlowAlt, since both fields hold "STORAGE-FLOW".
   */
  public static String getStorageOutflowParameter() { return getStorageFlow(); }

  public static String getStoragePatternParameter() { return getStorage(); }

  public static String getTemperatureEvaporationParameter() { return getTemperatureEvaporation(); }

  public static String getUnitHydrographParameter() { return getFlowUnitGraph(); }

  /**
   * Each "Part" alias returns exactly its getter's text; for example humidityPart and
   * getHumidityPart both give "RELATIVE HUMIDITY".
   */
  public static String airPressurePart() { return getAirPressure(); }

  public static String altitudePart() { return getAltitude(); }

  public static String concentrationPart() { return getConcentration(); }

  public static String cropCoefficientPart() { return getCropCoefficient(); }

  public static String humidityPart() { return getRelativeHumidity(); }

  public static String percentPart() { return getPercent(); }

  public static String windspeedPart() { return getWindspeed(); }

  public static String evapotranspirationPart() { return getEt(); }

  public static String sunshineHoursPart() { return getSunshineHours(); }

  public static String sedimentLoadPart() { return getSedimentLoad(); }

  public static String radiationPart() { return getSolarRadiation(); }

  public static String cumulativePrecipPart() { return getPrecipCum(); }

  public static String incrementalPrecipPart() { return getPrecipInc(); }

  public static String flowPart() { return getFlow(); }

  public static String stagePart() { return getStage(); }

  public static String snowWaterPart() { return getSwe(); }

  public static String temperaturePart() { return getTemperature(); }

  /**
   * getOutflowCPart, getFlowCPart, flowPart and outflowName all return "FLOW" through getFlow.
   */
  public static String getOutflowCPart() { return getFlow(); }

  public static String getCumulativeOutflowCPart() { return getFlowCumulative(); }

  public static String getUnregulatedOutflowCPart() { return getFlowUnreg(); }

  public static String getCumulativeUnregulatedOutflowCPart() { return getFlowUnregCumulative(); }

  public static String getStageCPart() { return getStage(); }

  public static String getUnregulatedStageCPart() { return getStageUnreg(); }

  public static String getUnregulatedInflowFPart() { return getFlowInUnreg(); }

  /**
   * getSweName, swePart and snowWaterPart all return the "SWE" text.
   */
  public static String getSweName() { return getSwe(); }

  public static String swePart() { return getSwe(); }

  public static String getSnowAlbedoName() { return getAlbedoSnow(); }

  public static String getLiquidWaterName() { return getLiquidWater(); }

  public static String snowLiquidPart() { return getLiquidWater(); }

  public static String getHeatDeficitName() { return getHeatDeficit(); }

  public static String getLwassName() { return getPrecipLwass(); }

  public static String lwassPart() { return getPrecipLwass(); }

  public static String getCumulativeLwassName() { return getPrecipLwassCum(); }

  public static String cumulativeLwassPart() { return getPrecipLwassCum(); }

  public static String getAtiName() { return getAti(); }

  /**
   * getAirTemperatureName, airTempPart and getAirTemperatureCPart all return "TEMPERATURE-AIR",
   * while temperaturePart returns plain "TEMPERATURE".
   */
  public static String getAirTemperatureName() { return getTemperatureAir(); }

  public static String airTempPart() { return getTemperatureAir(); }

  public static String getHumidityPart() { return getRelativeHumidity(); }

  public static String getDewPointPart() { return getTemperatureDewpoint(); }

  public static String getRadiationTemperatureName() { return getTemperatureRadiation(); }

  public static String coveredAreaPart() { return getSnowCoveredAreaPercent(); }

  public static String snowDepthPart() { return getDepthSnow(); }

  public static String windSpeedPart() { return getWindspeed(); }


  /** The part naming a transform's store, which holds direct runoff. */
  public static String getDefaultTag() { return getFlowDirect(); }

  public static String getSedimentLoadCPart() { return getSedimentLoad(); }

  /**
   * The volume and bulk-flow C parts come from literals, not fields.
   */
  public static String getSedimentVolumeCPart() { return getSedimentVolume(); }

  public static String getBulkFlowCPart() { return getBulkFlow(); }

  public static String getFlowCPart() { return getFlow(); }

  public static String getReferenceCPart() { return getFlowReference(); }

  public static String getResidualCPart() { return getFlowResidual(); }

  public static String getCumulativeCPart() { return getFlowCumulative(); }

  public static String getAirTemperatureCPart() { return getTemperatureAir(); }

  public static String getDailyAverageTemperatureCPart() { return getTemperatureAverage(); }

  public static String getDailyMinimumTemperatureCPart() { return getTemperatureMinimum(); }

  public static String getDailyMaximumTemperatureCPart() { return getTemperatureMaximum(); }

  public static String getCanopyExcessName() { return getExcessCanopy(); }

  public static String getCanopyEtName() { return getEtCanopy(); }

  public static String getPotentialEtName() { return getEtPotential(); }

  public static String getCanopyStorageName() { return getStorageCanopy(); }

  /**
   * The soil and groundwater "Label" aliases return the same descriptors as getStorageSoil,
   * getPercSoil, getSaturationFraction, getPercGw, getStorageGw and getOutflowGw.
   */
  public static String soilStorageLabel() { return getStorageSoil(); }

  public static String soilPercolationLabel() { return getPercSoil(); }

  public static String saturationFractionLabel() { return getSaturationFraction(); }

  public static String gwPercolationLabel() { return getPercGw(); }

  public static String gwStorageLabel() { return getStorageGw(); }

  public static String gwFlowLabel() { return getOutflowGw(); }

  public static String combinedInflowName() { return getFlowCombine(); }

  public static String surfaceFlowName() { return getFlowSurface(); }

  public static String baseflowName() { return getFlowBase(); }

  public static String outflowName() { return getFlow(); }

  public static String cumulativeOutflowName() { return getFlowCumulative(); }

  public static String stageName() { return getStage(); }

  public static String sedimentConcentrationName() { return getSedimentConc(); }

  public static String sedimentLoadName() { return getSedimentLoad(); }

  /** The user's default folder for documents, where projects go unless the user says otherwise. */
  public static String getDefaultDirectory() {
    // Asks Swing's FileSystemView for the platform's default user folder; it does not depend on
    // the working directory.
    return javax.swing.filechooser.FileSystemView.getFileSystemView().getDefaultDirectory().getPath();
  }

  /**
   * These directory aliases all return getWorkingDir(), so the project, DSS, base, last and
   * preferred folders are one folder and all follow setWorkingDir.
   */
  public static String getProjectDirectory() { return getWorkingDir(); }

  public static String getWorkingDirectory() { return getWorkingDir(); }

  public static String getDssDirectory() { return getWorkingDir(); }

  public static String getBaseDirectory() { return getWorkingDir(); }

  public static String getLastDirectory() { return getWorkingDir(); }

  public static String getPreferredDirectory() { return getWorkingDir(); }

  public static String getDefaultDssDirectory() { return getWorkingDir(); }

  public static String getDataLocation() { return getWorkingDir(); }

  /**
   * Both aliases go through getDataDir, so the data folder is created on every call if missing.
   */
  public static String getDataDirectory() { return getDataDir(); }

  public static String dataDirectory() { return getDataDir(); }

  /**
   * Forwards to getMontecarloDir, which is cached after the first call.
   */
  public static String getMonteCarloDirectory() { return getMontecarloDir(); }

  public static String getOptimDirectory() { return getOptimizerDir(); }

  public static String optimizerDirectory() { return getOptimizerDir(); }

  public static String getForecastDirectory() { return getForecastDir(); }

  /**
   * basinStatesDir starts at ".", so this returns "." until setBasinStatesDir is called.
   */
  public static String getStateDirectory() { return getBasinStatesDir(); }

  public static String basinStatesDirectory() { return getBasinStatesDir(); }

  /**
   * Prints date and time, unlike the one-argument formatTime, which prints only hours and minutes.
   */
  public static String formatTime(HecTime time, boolean includesSeconds) { return formatDateTime(time, includesSeconds); }

  /** The program's results folder, not the open project's (ProjectCopier reads it once to leave it out of copies). */
  public static String getResultDirectory() { return FileUtil.joinPath(System.getProperty("user.dir"), "results"); }

  /**
   * These folders are joined on every call from the current working directory and are never
   * created here.
   */
  public static String getInputDirectory() { return FileUtil.joinPath(getWorkingDir(), "input"); }

  public static String getOutputDirectory() { return FileUtil.joinPath(getWorkingDir(), "output"); }

  public static String getBackupDirectory() { return FileUtil.joinPath(getWorkingDir(), "backup"); }

  public static String getLogDirectory() { return FileUtil.joinPath(getWorkingDir(), "log"); }

  public static String getTempDirectory() { return FileUtil.joinPath(getWorkingDir(), "temp"); }

  public static String getArchiveDirectory() { return FileUtil.joinPath(getWorkingDir(), "archive"); }

  /**
   * Every Collator alias returns the one cached instance from getCollator, so they all share the
   * same strict rules and any change made through one of them.
   */
  public static Collator getInstance() { return getCollator(); }

  public static Collator getNameComparer() { return getCollator(); }

  public static Collator getNameMatcher() { return getCollator(); }

  public static Collator nameMatcher() { return getCollator(); }

  public static Collator names() { return getCollator(); }

  public static Collator getPathnameComparator() { return getCollator(); }

  public static Collator getStringOps() { return getCollator(); }

  public static Collator getStringHelper() { return getCollator(); }

  public static Collator getComparer() { return getCollator(); }

  public static Collator getStringComparer() { return getCollator(); }

  public static Collator nameComparer() { return getCollator(); }

  public static Collator equalityCheck() { return getCollator(); }

  public static Collator defaultMatcher() { return getCollator(); }

  public static Collator nameOrdering() { return getCollator(); }

  public static Collator getSortOrder() { return getCollator(); }

  public static Collator getDisplayNameComparator() { return getCollator(); }

  /**
   * Strict comparison: "Basin" and "basin" are not equal here, but looselyEquals treats them as
   * equal.
   */
  public static boolean namesEqual(String left, String right) { return getCollator().equals(left, right); }

  public static boolean equalsCollated(String left, String right) { return getCollator().equals(left, right); }

  /**
   * Both locale aliases return the override locale when one is set, and the captured default
   * otherwise.
   */
  public static Locale getActiveLocale() { return getLocale(); }

  public static Locale getNumberLocale() { return getLocale(); }

  public static Collator nameComparator()
  {
    return getCollator();
  }

  public static Collator getNameComparator()
  {
    return getCollator();
  }

  public static Collator getNameCollator()
  {
    return getCollator();
  }

  public static Collator comparator()
  {
    return getCollator();
  }

  public static Collator getComparator()
  {
    return getCollator();
  }

  public static Collator getStringComparator()
  {
    return getCollator();
  }

  public static Collator stringComparator()
  {
    return getCollator();
  }

  public static Collator collator()
  {
    return getCollator();
  }

  /**
   * Only collator is cleared; getCollator sees null and rebuilds both collator and looseCollator,
   * so the loose one never outlives the strict one it was copied from.
   */
  public static Collator resetCollator()
  {
    collator = null;
    return getCollator();
  }

  public static boolean looselyEquals(String left, String right)
  {
    // for string equality, ignore case accents
    getCollator();
    // The getCollator call above is what makes sure looseCollator exists before it is read.
    return looseCollator.equals(left, right);
  }

  /**
   * Rebuilds from getRules so the copy is independent of the original. If the rules fail to parse,
   * it uses the locale collator with the original's decomposition and strength; any collator that
   * is not rule-based throws IllegalArgumentException naming its class.
   */
  private static Collator copyCollator(Collator collator)
  {
    if (collator instanceof RuleBasedCollator rCollator)
    {
      Collator coll2;
      try
      {
        var rules = rCollator.getRules();
        var rbc = new RuleBasedCollator(rules);
        coll2 = rbc;
        coll2.setDecomposition(rCollator.getDecomposition());
        coll2.setStrength(rCollator.getStrength());
      }
      catch (ParseException pEx)
      {
        var localeCollator = Collator.getInstance(overrideLocale != null ? overrideLocale : defaultLocale);
        coll2 = localeCollator;
        coll2.setDecomposition(rCollator.getDecomposition());
        coll2.setStrength(rCollator.getStrength());
      }
      return coll2;
    }
    throw new IllegalArgumentException("Collator type " + collator.getClass() + " not supported");
  }

  /**
   * The override locale comes first, so once setLocale has been called this result no longer
   * reflects the captured default.
   */
  public static Locale getLocale()
  {
    if (overrideLocale != null)
    { return overrideLocale; }
    return defaultLocale;
  }

  public static String format(HecTime time, boolean includesSeconds)
  {
    return formatDateTime(time, includesSeconds);
  }

  /**
   * Converts through TimeConverter.toHecTime and then prints exactly as the HecTime overload does.
   */
  public static String format(LocalDateTime time, boolean includesSeconds)
  {
    return formatDateTime(TimeConverter.toHecTime(time), includesSeconds);
  }

  /**
   * Creates the shared format on first use, with the override locale when set and the captured
   * default otherwise; the locale decides the month abbreviations that "MMM" prints.
   */
  public static String formatDateTime(HecTime time, boolean includesSeconds)
  {
    if (dateFormat == null)
    {
      if (overrideLocale != null)
      {
        dateFormat = (SimpleDateFormat) DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM,
            overrideLocale);
      }
      else
      {
        dateFormat
            = (SimpleDateFormat) DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, defaultLocale);
      }
    }
    // Prints a two-digit day, the month abbreviation, a four-digit year, a comma and a 24-hour
    // time; seconds are added only on request.
    String tp = "ddMMMyyyy, HH:mm";
    if (includesSeconds)
    {
      tp = "ddMMMyyyy, HH:mm:ss";
    }
    dateFormat.applyPattern(tp);

    // parseDateTime leaves the shared format lenient; this puts it back to strict before
    // formatting.
    dateFormat.setLenient(false);

    java.util.Date jDate = null;
    java.util.Calendar Cal = java.util.Calendar.getInstance();

    // get offset in minutes that Java uses
    int gmtOffsetMinutes = (Cal.get(java.util.Calendar.ZONE_OFFSET) / 60000);
    Cal.setTime(time.getJavaDate(gmtOffsetMinutes));

    // The daylight offset depends on the instant, so it is read only after the calendar holds the
    // time. A DST_OFFSET of 3600000 adds 60, and the final conversion then uses -240 minutes in
    // the example above.
    int DstOffsetMinutes = (Cal.get(java.util.Calendar.DST_OFFSET) / 60000);

    jDate = time.getJavaDate(gmtOffsetMinutes + DstOffsetMinutes);

    String text = dateFormat.format(jDate);
    return (text);
  }

  /**
   * Takes the HecTime's local date-time as is, with no zone or daylight adjustment, and prints
   * hours and minutes.
   */
  public static String formatTime(HecTime time)
  {
    var dt = time.getLocalDateTime();
    var formatter = DateTimeFormatter.ofPattern("HH:mm");
    var formattedDate = formatter.format(dt);
    return formattedDate;
  }

  /**
   * DateTimeFormatter.ofPattern uses the JVM's default formatting locale, not the override locale,
   * so the month abbreviation may differ from formatDateTime's.
   */
  public static String formatDate(HecTime time)
  {
    LocalDateTime dt = time.getLocalDateTime();
    var formatter = DateTimeFormatter.ofPattern("ddMMMyyyy");
    var formattedDate = formatter.format(dt);
    return formattedDate;
  }

  /**
   * The text must not be null, since indexOf is called on it. Parsing tries the shared format,
   * then the captured default locale, then Locale.US, and finally HecTime's own parser; the first
   * attempt that succeeds sets aTime.
   */
  public static HecTime parseDateTime(String text)
  {
    if (dateFormat == null)
    {
      // Created with getLocale(), the same choice formatDateTime makes, when no format exists yet.
      dateFormat = (SimpleDateFormat) DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, getLocale());
    }
    // allow colon to be optional as well as comma
    // supported:
    // ddMMMyyyy HH:mm
    // ddMMMyyyy, HH:mm
    // ddMMMyyyy HHmm
    // ddMMMyyyy, HHmm
    if (text.indexOf(":") < 0)
    {
      if (text.indexOf(",") < 0)
      {
        dateFormat.applyPattern("ddMMMyyyy HHmm");
      }
      else
      {
        dateFormat.applyPattern("ddMMMyyyy, HHmm");
      }
    }
    else if (text.indexOf(",") < 0)
    {
      dateFormat.applyPattern("ddMMMyyyy HH:mm");
    }
    else
    {
      dateFormat.applyPattern("ddMMMyyyy, HH:mm");
    }

    // Lenient parsing lets out-of-range fields roll over; for example hour 25 becomes 01 on the
    // next day. The shared format stays lenient until formatDateTime resets it.
    dateFormat.setLenient(true);

    // Returned as constructed only when the first parse fails and defaultLocale is null, because
    // then no fallback runs.
    HecTime aTime = new HecTime(1);
    Date jDate = null;

    try
    {
      jDate = dateFormat.parse(text);

      Calendar cal = Calendar.getInstance();
      cal.setTime(jDate);
      // two-digit year: parse again with a short year pattern
      if (cal.get(Calendar.YEAR) < 100)
      {
        if (text.indexOf(":") < 0)
        {
          if (text.indexOf(",") < 0)
          {
            dateFormat.applyPattern("ddMMMyy HHmm");
          }
          else
          {
            dateFormat.applyPattern("ddMMMyy, HHmm");
          }
        }
        else if (text.indexOf(",") < 0)
        {
          dateFormat.applyPattern("ddMMMyy HH:mm");
        }
        else
        {
          dateFormat.applyPattern("ddMMMyy, HH:mm");
        }
        jDate = dateFormat.parse(text);
        cal.setTime(jDate);
      }

      // Set the date with offset minutes
      aTime.set(jDate, (cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET)) / 60000);
    }
    catch (ParseException pEx)
    {
      //try with default locale if the first parse fails
      if (defaultLocale != null)
      {
        // A local format, so this attempt does not change the shared one. It picks its pattern by
        // the same colon and comma tests.
        SimpleDateFormat deFormat
            = (SimpleDateFormat) DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, defaultLocale);
        // allow colon to be optional as well as comma
        // supported:
        // ddMMMyyyy HH:mm
        // ddMMMyyyy, HH:mm
        // ddMMMyyyy HHmm
        // ddMMMyyyy, HHmm
        if (text.indexOf(":") < 0)
        {
          if (text.indexOf(",") < 0)
          {
            deFormat.applyPattern("ddMMMyyyy HHmm");
          }
          else
          {
            deFormat.applyPattern("ddMMMyyyy, HHmm");
          }
        }
        else if (text.indexOf(",") < 0)
        {
          deFormat.applyPattern("ddMMMyyyy HH:mm");
        }
        else
        {
          deFormat.applyPattern("ddMMMyyyy, HH:mm");
        }
        deFormat.setLenient(true);
        try
        {
          jDate = deFormat.parse(text);

          Calendar cal = Calendar.getInstance();
          cal.setTime(jDate);
          // two-digit year: parse again with a short year pattern
          if (cal.get(Calendar.YEAR) < 100)
          {
            if (text.indexOf(":") < 0)
            {
              if (text.indexOf(",") < 0)
              {
                deFormat.applyPattern("ddMMMyy HHmm");
              }
              else
              {
                deFormat.applyPattern("ddMMMyy, HHmm");
              }
            }
            else if (text.indexOf(",") < 0)
            {
              deFormat.applyPattern("ddMMMyy HH:mm");
            }
            else
            {
              deFormat.applyPattern("ddMMMyy, HH:mm");
            }
            jDate = deFormat.parse(text);
            cal.setTime(jDate);
          }
          // Set the date with offset minutes
          aTime.set(jDate, (cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET)) / 60000);
        }
        catch (ParseException pEx2)
        {
          //try with en-US locale if default fails
          SimpleDateFormat enFormat = (SimpleDateFormat) DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
              DateFormat.MEDIUM, Locale.US);
          // allow colon to be optional as well as comma
          // supported:
          // ddMMMyyyy HH:mm
          // ddMMMyyyy, HH:mm
          // ddMMMyyyy HHmm
          // ddMMMyyyy, HHmm
          if (text.indexOf(":") < 0)
          {
            if (text.indexOf(",") < 0)
            {
              enFormat.applyPattern("ddMMMyyyy HHmm");
            }
            else
            {
              enFormat.applyPattern("ddMMMyyyy, HHmm");
            }
          }
          else if (text.indexOf(",") < 0)
          {
            enFormat.applyPattern("ddMMMyyyy HH:mm");
          }
          else
          {
            enFormat.applyPattern("ddMMMyyyy, HH:mm");
          }
          enFormat.setLenient(true);
          try
          {
            jDate = enFormat.parse(text);

            Calendar cal = Calendar.getInstance();
            cal.setTime(jDate);
            // two-digit year: parse again with a short year pattern
            if (cal.get(Calendar.YEAR) < 100)
            {
              if (text.indexOf(":") < 0)
              {
                if (text.indexOf(",") < 0)
                {
                  enFormat.applyPattern("ddMMMyy HHmm");
                }
                else
                {
                  enFormat.applyPattern("ddMMMyy, HHmm");
                }
              }
              else if (text.indexOf(",") < 0)
              {
                enFormat.applyPattern("ddMMMyy HH:mm");
              }
              else
              {
                enFormat.applyPattern("ddMMMyy, HH:mm");
              }
              jDate = enFormat.parse(text);
              cal.setTime(jDate);
            }
            // Set the date with offset minutes
            aTime.set(jDate, (cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET)) / 60000);
          }
          catch (ParseException pEx3)
          {
            //try do-it yourself
            try
            {
              // The first nine characters are taken as the date and everything from index 10 on as
              // the time, so the character at index 9 is skipped as a separator. For a
              // 14-character text the date is characters 0–8 and the time 10–13; text shorter than
              // ten characters throws and the result is marked undefined.
              String part1 = text.substring(0, 9).trim();
              String part2 = text.substring(10).trim();

              var dt = new HecTime(part1, part2);
              // Copies the parsed value only when HecTime could make sense of both parts;
              // otherwise the result is marked undefined rather than left as constructed.
              if (dt.isDefined())
              { aTime.set(dt); }
              else
              { aTime.setUndefined(); }
            }
            catch (StringIndexOutOfBoundsException exc)
            {
              aTime.setUndefined();
            }
          }
        }
      }
    }
    return (aTime);
  }

  /**
   * A null locale is ignored and leaves every setting as it was. A new format is built for the
   * locale, and the collators are rebuilt, although the locale affects them only if their rule
   * text fails to parse.
   */
  public static void setLocale(Locale locale)
  {
    if (locale != null)
    {
      overrideLocale = locale;
      dateFormat = (SimpleDateFormat) DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM,
          overrideLocale);
      resetCollator();
    }
  }

  // Descriptor strings under the names the gages and elements use.
  public static String getObservedFlowFPart() { return flowObserved; }
  public static String getResidualFlowFPart() { return flowResidual; }
  /**
   * Returns the observed cumulative flow text, not flowCumulative.
   */
  public static String getCumulativeFlowFPart() { return flowObservedCumulative; }
  public static String getObservedStageFPart() { return stageObserved; }
  public static String getResidualStageFPart() { return stageResidual; }
  public static String getObservedSedimentFPart() { return sedimentLoadObserved; }
  public static String getResidualSedimentFPart() { return sedimentLoadResidual; }
  public static String getObservedElevationFPart() { return elevationObserved; }
  public static String getResidualElevationFPart() { return elevationResidual; }
  public static String bottomSedimentPart() { return sedimentBottom; }
  public static String suspendedSedimentPart() { return sedimentSusp; }
  public static String auxiliarySedimentPart() { return sedimentAux; }
  /**
   * Returns the same "SEDIMENT-DIV" text as getSedimentDiv.
   */
  public static String getDivertedSedimentParameter() { return sedimentDiv; }
  public static String getMainTailwaterPart() { return stageTailwater; }
  /**
   * Same text as getStageTwAux; getMainTailwaterPart above matches getStageTailwater.
   */
  public static String getAuxiliaryTailwaterPart() { return stageTwAux; }
}
