/*
 * Enumerates the kinds of data series, each carrying an internal name, a display string looked up
 * through Messages, and an integer order index whose thousands part is read as a category.
 * toString returns the internal name, so parse, fromName and orderOf look kinds up by that name,
 * while fromDisplayString matches the display text. Every lookup that finds nothing returns
 * UNKNOWN rather than null. getOrderIndexOfName works differently: it reads the last
 * space-separated word of a name as a GrainType and returns that grain's index, not a SeriesKind
 * order index.
 */
package hms.model.data;

import hms.model.basin.sediment.GrainType;
import hms.Messages;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Defines the possible data model type identifiers
 */
public enum SeriesKind {

    /**
     * Order indexes are not unique: AIR_PRESSURE and OBSERVED_FLOW are both 1010, and STORAGE and
     * RESERVOIR_ELEVATION are both 5100. An index alone therefore cannot identify a kind, and
     * sorting by it leaves tied kinds in whatever order the sort keeps.
     */
    AIR_PRESSURE                ("Air Pressure", Messages.getText("PE3_D_AirPressure"), 1010),
    AIR_TEMPERATURE             ("Air Temperature", Messages.getText("PE3_D_AirTemperature"), 1020),
    ALBEDO                      ("Albedo", Messages.getText("PE3_D_Albedo"), 3200),
    AQUIFER_RECHARGE            ("Aquifer Recharge", Messages.getText("PE3_D_AquiferRecharge"), 3720),
    AUXILIARY_FLOW              ("Auxiliary Flow", Messages.getText("PE3_D_AuxiliaryFlow"), 5300),
    BASEFLOW                    ("Baseflow", Messages.getText("PE3_D_Baseflow"), 3700),
    BASEFLOW1                   ("Baseflow Layer 1", Messages.getText("PE3_D_Baseflow1"), 3701),
    BASEFLOW2                   ("Baseflow Layer 2", Messages.getText("PE3_D_Baseflow2"), 3702),
    BASEFLOW3                   ("Baseflow Layer 3", Messages.getText("PE3_D_Baseflow3"), 3703),                    
    CHANNEL_LOSS                ("Channel Loss", Messages.getText("PE3_D_ChannelLoss"), 4200),
    CLOUD_COVER                 ("Cloud Cover", Messages.getText("PE3_D_CloudCover"), 1080),
    COLD_CONTENT                ("Cold Content", Messages.getText("PE3_D_ColdContent"), 3301),
    COLD_CONTENT_ATI            ("Cold Content ATI", Messages.getText("PE3_D_ColdContentATI"), 3302),
    COMBINED_INFLOW             ("Combined Inflow", Messages.getText("PE3_D_CombinedInflow"), 2010),
    COMBINED_UNREGULATED_INFLOW ("Combined Unregulated Inflow", Messages.getText("PE3_D_CombinedUnregulatedInflow"), 2011),
    CUMULATIVE_PRECIP           ("Cumulative Precip", Messages.getText("PE3_D_CumulativePrecip"), 1211),
    CUMULATIVE_LOSS             ("Cumulative Loss", Messages.getText("PE3_D_CumulativeLoss"), 3511),
    CUMULATIVE_EXCESS           ("Cumulative Excess", Messages.getText("PE3_D_CumulativeExcess"), 3411),
    CUMULATIVE_LWASS            ("Cumulative LWASS", Messages.getText("PE3_D_CumulativeLWASS"), 3309),
    DAILY_AVERAGE_TEMPERATURE   ("Daily Average Temperature", Messages.getText("PE3_D_DailyAverageTemperature"), 1021),
    DAILY_MINIMUM_TEMPERATURE   ("Daily Minimum Temperature", Messages.getText("PE3_D_DailyMinimumTemperature"), 1022),
    DAILY_MAXIMUM_TEMPERATURE   ("Daily Maximum Temperature", Messages.getText("PE3_D_DailyMaximumTemperature"), 1023),
    DEW_POINT_TEMPERATURE       ("Dew Point Temperature", Messages.getText("PE3_D_DewPointTemperature"), 1030),
    DIRECT_RUNOFF               ("Direct Runoff", Messages.getText("PE3_D_DirectRunoff"), 3600),
    DIVERTED_FLOW               ("Diverted Flow", Messages.getText("PE3_D_DivertedFlow"), 6010),
    UNREGULATED_DIVERTED_FLOW   ("Unregulated Diverted Flow",Messages.getText("PE3_D_UnregulatedDivertedFlow"), 6011),
    GATE_OPENING                ("Gate Opening", Messages.getText("PE3_D_GateOpening"), 5300),
    HUMIDITY                    ("Relative Humidity", Messages.getText("PE3_D_RelativeHumidity"), 1040),
    INCREMENTAL_PRECIP          ("Incremental Precip", Messages.getText("PE3_D_IncrementalPrecip"), 2100),
    LOCAL_FLOW                  ("Local Flow", Messages.getText("PE3_D_LocalFlow"), 2500),
    LWASS                       ("LWASS", Messages.getText("PE3_D_LWASS"), 3380),
    MELT_RATE_ATI               ("Melt Rate ATI", Messages.getText("PE3_D_MeltRateATI"), 3303),
    ATI                         ("ATI", Messages.getText("PE3_D_SnowAti"), 3304),
    /**
     * OBSERVED_FLOW through RESIDUAL_SEDIMENT have indexes in the 1000s, so getCategory puts them
     * in group 1 with AIR_PRESSURE and WIND_SPEED. OBSERVED_STAGE at 1022 ties with
     * DAILY_MINIMUM_TEMPERATURE.
     */
    OBSERVED_FLOW               ("Observed Flow", Messages.getText("PE3_D_ObservedFlow"), 1010),
    RESIDUAL_FLOW               ("Residual Flow", Messages.getText("PE3_D_ResidualFlow"), 1011),
    CUMULATIVE_OBSERVED_FLOW    ("Cumulative Observed Flow", Messages.getText("PE3_D_CumulativeObservedFlow"), 1012),
    OBSERVED_RESERVOIR_ELEVATION("Observed Reservoir Elevation", Messages.getText("PE3_D_ObservedReservoirElevation"), 4100),
    RESIDUAL_RESERVOIR_ELEVATION("Residual Reservoir Elevation", Messages.getText("PE3_D_ResidualReservoirElevation"), 4101),
    OBSERVED_STAGE              ("Observed Stage", Messages.getText("PE3_D_ObservedStage"), 1022),
    RESIDUAL_STAGE              ("Residual Stage", Messages.getText("PE3_D_ResidualStage"), 1023),
    OBSERVED_SWE                ("Observed SWE", Messages.getText("PE3_D_ObservedSwe"), 1044),
    RESIDUAL_SWE                ("Residual SWE", Messages.getText("PE3_D_ResidualSwe"), 1045),
    SNOW_COVERED_AREA           ("Snow Covered Area", Messages.getText("PE3_D_SnowCoveredArea"), 1046),
    OBSERVED_SEDIMENT           ("Observed Sediment", Messages.getText("PE3_D_ObservedSediment"), 1180),
    RESIDUAL_SEDIMENT           ("Residual Sediment", Messages.getText("PE3_D_ResidualSediment"), 1181),
    OUTFLOW                     ("Outflow", Messages.getText("PE3_D_Outflow"), 7000),
    CUMULATIVE_OUTFLOW          ("Cumulative Outflow", Messages.getText("PE3_D_CumulativeOutflow"), 7001),
    UNREGULATED_OUTFLOW         ("Unregulated Outflow",Messages.getText("PE3_D_UnregulatedOutflow"), 7002),
    CUMULATIVE_UNREGULATED_OUTFLOW
                                ("Cumulative Unregulated Outflow", Messages.getText("PE3_D_CumulativeUnregulatedOutflow"), 7003),
    REFERENCE_FLOW              ("Reference Flow", Messages.getText("PE3_D_ReferenceFlow"), 7100),
    RESIDUAL_REFERENCE_FLOW     ("Residual Reference Flow", Messages.getText("PE3_D_ResidualReferenceFlow"), 7101),
    CUMULATIVE_REFERENCE_FLOW   ("Cumulative Reference Flow", Messages.getText("PE3_D_CumulativeReferenceFlow"), 7102),
    POTENTIAL_ET                ("Potential ET", Messages.getText("PE3_D_PotentialEt"), 2110),
    REFERENCE_ET                ("Reference ET", Messages.getText("PE3_D_ReferenceEt"), 1100),
    PRECIP_EXCESS               ("Precip Excess", Messages.getText("PE3_D_PrecipExcess"), 3410),
    PRECIP_LOSS                 ("Precip Loss", Messages.getText("PE3_D_PrecipLoss"), 3510),
    PRECIP_STANDARD_DEV         ("Precip Standard Deviation", Messages.getText("PE3_D_PrecipStandardDev"), 3512),
    RESERVOIR_AREA              ("Reservoir Area", Messages.getText("PE3_D_ReservoirArea"), 5200),
    RESERVOIR_ELEVATION         ("Reservoir Elevation", Messages.getText("PE3_D_ReservoirElevation"), 5100),
    SOIL_SATURATION_FRACTION    ("Soil Saturation Fraction", Messages.getText("PE3_D_SaturationFraction"), 3550),
    UPPER_SOIL_SATURATION_FRACTION
                                ("Upper Soil Saturation Fraction", Messages.getText("PE3_D_UpperSaturationFraction"), 3551),
    LOWER_SOIL_SATURATION_FRACTION
                                ("Lower Soil Saturation Fraction",Messages.getText("PE3_D_LowerSaturationFraction"), 3552),
    SEDIMENT_CONCENTRATION      ("Sediment Concentration", Messages.getText("PE3_D_SedimentConcentration"), 8400),
    SEDIMENT_LOAD               ("Sediment Load", Messages.getText("PE3_D_SedimentLoad"), 8300),
    SEDIMENT_VOLUME             ("Sediment Volume", Messages.getText("PE3_D_SedimentVolume"), 8200),
    BULK_FLOW                   ("Bulk Flow", Messages.getText("PE3_D_BulkFlow"), 8150),
    /**
     * Apart from UNKNOWN, SIMULATED_FLOW (810) and SIMULATED_LOCAL_FLOW (811) are the only entries
     * below 1000, so getCategory returns 0 for them: 810 / 1000 = 0.
     */
    SIMULATED_FLOW              ("Simulated Flow", Messages.getText("PE3_D_FlowSim"), 810),
    SIMULATED_LOCAL_FLOW        ("Simulated Local Flow", Messages.getText("PE3_D_FlowLocalSim"), 811),
    RADIATION_TEMPERATURE       ("Radiation Temperature", Messages.getText("PE3_D_RadiationTemperature"), 3323),
    SNOW_ACCUMULATED_INTERCEPTION
                                ("Snow Accumulated Interception", Messages.getText("PE3_D_SnowAccumulatedIntercetion"), 3322),
    /**
     * These snow entries reuse 3301 to 3304, which COLD_CONTENT, COLD_CONTENT_ATI, MELT_RATE_ATI
     * and ATI already carry. SNOW_MELT_HEAT_FLUX repeats CUMULATIVE_LWASS's 3309.
     */
    SNOW_ALBEDO                 ("Snow Albedo", Messages.getText("PE3_D_SnowAlbedo"), 3301),
    SNOW_EFFECTIVE_ALBEDO       ("Snow Effective Albedo", Messages.getText("PE3_D_SnowEffectiveAlbedo"), 3302),
    SNOW_DENSITY                ("Snow Density", Messages.getText("PE3_D_SnowDensity"), 3303),
    SNOW_DEPTH                  ("Snow Depth", Messages.getText("PE3_D_SnowDepth"), 3304),
    SNOW_EMITTED_LONG_WAVE      ("Snow Emitted Long-Wave", Messages.getText("PE3_D_SnowEmittedLongWaveRadiation"), 3305),
    SNOW_LATENT_HEAT_FLUX       ("Snow Latent Heat Flux", Messages.getText("PE3_D_SnowLatentHeatFlux"), 3306),
    SNOW_LIQUID_FRACTION        ("Snow Liquid Fraction", Messages.getText("PE3_D_LiquidFraction"), 3307),
    SNOW_LIQUID_WATER           ("Snow Liquid Water", Messages.getText("PE3_D_LiquidWater"), 3308),
    SNOW_MELT_HEAT_FLUX         ("Snow Melt Heat Flux", Messages.getText("PE3_D_SnowMeltHeatFlux"), 3309),
    SNOW_MELT_RATE              ("Snow Melt Rate", Messages.getText("PE3_D_SnowMeltRate"), 3310),
    SNOW_NET_SHORT_WAVE         ("Snow Net Short-Wave", Messages.getText("PE3_D_SnowNetShortWaveRadiation"), 3311),
    SNOW_PACK_CONDENSATION      ("Snow Pack Condensation", Messages.getText("PE3_D_SnowPackCondensation"), 3312),
    SNOW_PACK_SUBLIMATION       ("Snow Pack Sublimation", Messages.getText("PE3_D_SnowPackSublimation"), 3313),
    SNOW_PACK_ENERGY            ("Snow Pack Energy", Messages.getText("PE3_D_SnowPackEnergy"), 3314),
    SNOW_PACK_POROSITY          ("Snow Pack Porosity", Messages.getText("PE3_D_SnowPackPorosity"), 3315),
    SNOW_PACK_TEMPERATURE       ("Snow Pack Temperature", Messages.getText("PE3_D_SnowPackTemperature"), 3316),
    SNOW_PACK_SATURATION_FRACTION
                                ("Snow Pack Saturation Fraction", Messages.getText("PE3_D_SnowSaturation"), 3317),
    SNOW_SENSIBLE_HEAT_FLUX     ("Snow Sensible Heat Flux", Messages.getText("PE3_D_SnowSensibleHeatFlux"), 3318),
    SNOW_PRECIP_HEAT_FLUX       ("Snow Precip Heat Flux", Messages.getText("PE3_D_SnowPrecipHeatFlux"), 3319),
    SNOW_SURFACE_TEMPERATURE    ("Snow Surface Temperature", Messages.getText("PE3_D_SnowSurfaceTemperature"), 3320),
    SNOW_HEAT_DEFICIT           ("Snow Heat Deficit", Messages.getText("PE3_D_SnowHeatDeficit"), 3321),
    /**
     * SOLAR_SHADING_COEFFICIENT has the same 3322 as SNOW_ACCUMULATED_INTERCEPTION.
     */
    SOLAR_SHADING_COEFFICIENT   ("Solar Shading Coefficient", Messages.getText("PE3_D_SolarShadingCoefficient"), 3322),
    SWE                         ("SWE", Messages.getText("PE3_D_SWE"), 3350),
    STAGE                       ("Stage", Messages.getText("PE3_D_Stage"), 2200),
    STAGE_SIM                   ("Simulated Stage", Messages.getText("PE3_D_StageSim"), 2210),
    UNREGULATED_STAGE           ("Unregulated Stage", Messages.getText("PE3_D_UnregulatedStage"), 2205),
    STORAGE                     ("Storage", Messages.getText("PE3_D_Storage"), 5100),
    /**
     * Shares 7002 with UNREGULATED_OUTFLOW, so both fall in category 7 together with OUTFLOW.
     */
    TWO_D_SURFACE_FLOW          ("2D Surface Flow", Messages.getText("PE3_D_SurfaceFlow"), 7002),
    TAILWATER_STAGE             ("Tailwater Stage", Messages.getText("PE3_D_TailwaterStage"), 5200),
    AUX_TAILWATER_STAGE         ("Auxiliary Tailwater Stage", Messages.getText("PE3_D_AuxTailwaterStage"), 5211),
    CHANNEL_STAGE               ("Channel Stage", Messages.getText("PE3_D_ChannelStage"), 4201),

    TEMPERATURE                 ("Temperature", Messages.getText("PE3_D_Temperature"), 2500),

    CANOPY_STORAGE              ("Canopy Storage", Messages.getText("PE3_D_CanopyStorage"), 3210),
    SURFACE_STORAGE             ("Surface Storage", Messages.getText("PE3_D_SurfaceStorage"), 3410),
    SOIL_STORAGE                ("Soil Storage", Messages.getText("PE3_D_SoilStorage"), 3561),
    LOWER_SOIL_STORAGE          ("Lower Soil Storage",Messages.getText("PE3_D_LowerSoilStorage"), 3563),
    UPPER_SOIL_STORAGE          ("Upper Soil Storage", Messages.getText("PE3_D_UpperSoilStorage"), 3562),
    GW1_STORAGE                 ("GW1 Storage", Messages.getText("PE3_D_GW1Storage"), 3571),
    GW2_STORAGE                 ("GW2 Storage", Messages.getText("PE3_D_GW2Storage"), 3581),
    CANOPY_EXCESS               ("Canopy Excess", Messages.getText("PE3_D_CanopyOverflow"), 3220),
    CANOPY_ET                   ("Canopy ET", Messages.getText("PE3_D_CanopyET"), 3230),
    SURFACE_ET                  ("Surface ET", Messages.getText("PE3_D_SurfaceET"), 3410),
    SOIL_ET                     ("Soil ET", Messages.getText("PE3_D_SoilET"), 3573),
    INFILTRATION                ("Infiltration", Messages.getText("PE3_D_SoilInfil"), 3515),
    SOIL_PERCOLATION            ("Soil Percolation",Messages.getText("PE3_D_SoilPerc"), 3525),
    SOIL_SEEPAGE                ("Soil Seepage", Messages.getText("PE3_D_SoilSeep"), 3520),
    GW1_PERCOLATION             ("GW1 Percolation", Messages.getText("PE3_D_GW1Perc"), 3573),
    GW2_PERCOLATION             ("GW2 Percolation", Messages.getText("PE3_D_GW2Perc"), 3583),
    GW1_RELEASE                 ("GW1 Release", Messages.getText("PE3_D_GW1Release"), 3572),
    GW2_RELEASE                 ("GW2 Release", Messages.getText("PE3_D_GW2Release"), 3582),
    DEFICIT_RECOVERY            ("Deficit Recovery", Messages.getText("PE3_D_RecoveredDeficit"), 3541),
    MOISTURE_DEFICIT            ("Moisture Deficit", Messages.getText("PE3_D_MoistureDeficit"), 3540),
    BOTTOM_SEDIMENT             ("Bottom Sediment", Messages.getText("PE3_D_BottomSediment"), 8220),

    COMBINED_SEDIMENT_LOAD      ("Combined Sediment Load", Messages.getText("PE3_D_CombinedSediment"), 8100),
    COMBINED_SEDIMENT_VOLUME    ("Combined Sediment Volume", Messages.getText("PE3_D_CombinedSedimentVolume"), 8110),
    COMBINED_BULK_FLOW          ("Combined Bulk Flow", Messages.getText("PE3_D_CombinedBulkFlow"), 8140),
    DIVERTED_SEDIMENT           ("Diverted Sediment", Messages.getText("PE3_D_DivertedSediment"), 8400),
    RETAINED_SEDIMENT           ("Retained Sediment", Messages.getText("PE3_D_RetainedSediment"), 8220),
    /**
     * AUXILIARY_SEDIMENT, DIVERTED_SEDIMENT and SEDIMENT_CONCENTRATION all carry 8400, and
     * RETAINED_SEDIMENT shares 8220 with BOTTOM_SEDIMENT.
     */
    AUXILIARY_SEDIMENT          ("Auxiliary Sediment", Messages.getText("PE3_D_AuxiliarySediment"), 8400),

    ACTIVE_BED_SEDIMENT         ("Active Bed Sediment", Messages.getText("PE3_D_ActiveBedSediment"), 8210),
    INACTIVE_BED_SEDIMENT       ("Inactive Bed Sediment", Messages.getText("PE3_D_InactiveBedSediment"), 8211),
    TOTAL_BED_SEDIMENT          ("Total Bed Sediment", Messages.getText("PE3_D_TotalBedSediment"), 8222),

    SUSPENDED_SEDIMENT          ("Suspended Sediment", Messages.getText("PE3_D_SuspendedSediment"), 8300),
    FLOW_VELOCITY               ("Flow Velocity", Messages.getText("PE3_D_FlowVelocity"), 4300),
    NET_RADIATION               ("Net Radiation", Messages.getText("PE3_D_NetRadiation"), 1403),
    LONG_WAVE_RADIATION         ("Long-Wave Radiation", Messages.getText("PE3_D_LongWaveRadiation"), 1401),
    SHORT_WAVE_RADIATION        ("Short-Wave Radiation", Messages.getText("PE3_D_ShortWaveRadiation"), 1402),
    DAILY_MAXIMUM_SHORTWAVE_RADIATION
                                ("Daily Maximum Short-Wave Radiation", Messages.getText("PE3_D_DailyMaximumShortWaveRadiation"), 1404),

    RESERVOIR_EVAPORATION       ("Reservoir Evaporation", Messages.getText("PE3_D_Evaporation"), 5200),
    WIND_SPEED                  ("Wind Speed", Messages.getText("PE3_D_WindSpeed"), 1070),
    /**
     * UNKNOWN is the fallback returned by parse, fromName and fromDisplayString. Its index of -1
     * is what orderOf reports for an unrecognised name. getCategory gives 0 for it because Java
     * integer division truncates toward zero: -1 / 1000 = 0.
     */
    UNKNOWN                     ("Unknown", "", -1);

    private static List<SeriesKind> _commonTypes;
    private static final Set<SeriesKind> _meteorologyTypes;
    private static List<SeriesKind> _snowTypes;
    private static List<SeriesKind> _sedimentTypes;
    /**
     * Returned by toString and compared, ignoring case, by parse. It is the spaced form such as
     * "Air Pressure", not the constant name AIR_PRESSURE.
     */
    private final String internalName;
    /**
     * Filled from Messages.getText as the enum constants are created during class initialization,
     * so each kind keeps the text obtained at that moment.
     */
    private final String displayString;
    /**
     * Sort key for the kind and the source of getCategory's group number.
     */
    private final int orderIndex;

    static {
        _meteorologyTypes = new HashSet<>();
    }

    /**
     * Convenience method to access a SeriesKind with a given internal name.
     * @param name the internal name of the SeriesKind
     * @return a SeriesKind with a matching internal name, or UNKNOWN if there is no match.
     */
    public static SeriesKind parse(String name){
        // Default answer when neither the name loop nor the sediment checks below find a match.
        SeriesKind result = UNKNOWN;
        SeriesKind kinds[] = SeriesKind.values();
        // Walks the constants in declaration order and compares against toString, which is the
        // internal name, ignoring case. "air pressure" returns AIR_PRESSURE, but the constant name
        // "AIR_PRESSURE" matches nothing here and falls through to the checks below.
        for(SeriesKind kind : kinds){
            if(kind.toString().equalsIgnoreCase(name)){
                return kind;
            }
        }
        // name must not be null: equalsIgnoreCase simply returns false for null in the loop above,
        // but this call then throws NullPointerException. The exact text "Combined Sediment"
        // matches no internal name, so it is mapped here to COMBINED_SEDIMENT_LOAD.
        if(name.equals("Combined Sediment")){
            return COMBINED_SEDIMENT_LOAD;
        }
        // Substring tests against display strings follow. The combined kinds are tried before
        // SEDIMENT_LOAD and SEDIMENT_VOLUME, so a name containing a combined kind's display string
        // resolves to that combined kind even if it also contains a plain kind's. Within each
        // pair, load is tried before volume.
        if(name.contains(COMBINED_SEDIMENT_LOAD.getDisplayString())){
            return COMBINED_SEDIMENT_LOAD;
        }
        if(name.contains(COMBINED_SEDIMENT_VOLUME.getDisplayString())){
            return COMBINED_SEDIMENT_VOLUME;
        }
        if(name.contains(SEDIMENT_LOAD.getDisplayString())){
            return SEDIMENT_LOAD;
        }
        if(name.contains(SEDIMENT_VOLUME.getDisplayString())){
            return SEDIMENT_VOLUME;
        }

        return result;
    }

    /**
     * Matches the display string rather than the internal name, ignoring case, and the first match
     * in declaration order wins. A null argument matches nothing, because equalsIgnoreCase returns
     * false for null, so it yields UNKNOWN.
     */
    public static SeriesKind fromDisplayString(String displayString){
        for(SeriesKind kind : SeriesKind.values()){
            if(kind.getDisplayString().equalsIgnoreCase(displayString)){
                return kind;
            }
        }
        return UNKNOWN;
    }

    /**
     *
     * @param internalName the SeriesKind internal name.
     * @param displayString the SeriesKind display String.
     * @param orderIndex the SeriesKind order index.
     */
    private SeriesKind(String internalName, String displayString, int orderIndex) {
        this.internalName = internalName;
        this.displayString = displayString;
        this.orderIndex = orderIndex;
    }

    /**
     * Returns the text fetched from Messages at class initialization. parse uses this text for its
     * sediment substring checks.
     */
    public String getDisplayString() {
        return displayString;
    }

    /**
     * Same value as getDisplayString; both read the stored display string.
     */
    public String getLabel() {
        return displayString;
    }

    /**
     * Alias for parse, so it shares the case-insensitive internal-name match, the sediment
     * fallbacks and the UNKNOWN result.
     */
    public static SeriesKind fromName(String name) {
        return parse(name);
    }

    /** The order index of the kind with the given internal name. */
    public static int orderOf(String name) {
        // Resolves through parse, so an unrecognised name yields UNKNOWN's -1. For example,
        // orderOf("Snow Depth") finds SNOW_DEPTH and returns 3304.
        return parse(name).getOrderIndex();
    }

    @Override
    public String toString() {
        // Returns the internal name rather than the constant name, which is why parse and orderOf
        // work on strings like "Snow Depth".
        return internalName;
    }

    public int getOrderIndex(){
        return orderIndex;
    }

    /** The group the kind is listed in: the thousands of its order index. */
    public int getCategory(){
        // Integer division keeps only the thousands: 3304 / 1000 = 3, 8400 / 1000 = 8 and 810 /
        // 1000 = 0.
        return orderIndex / 1000;
    }

    public static int getOrderIndexOfName(String name){
        // Splits on single spaces and keeps the last word, so for "A B C" the word "C" is used. A
        // name with no spaces is used whole. split drops trailing empty strings, so "A B C " still
        // ends in "C". A null name throws NullPointerException here.
        String[] names = name.split(" ");  // space between name and kind
        String grainName = names[names.length-1];
        // The result is the GrainType's index, not a SeriesKind order index; how the word is
        // resolved is left entirely to GrainType.fromName.
        GrainType grainType = GrainType.fromName(grainName);
        return grainType.getIndex();
    }
}
