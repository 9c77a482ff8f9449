/*
 * Defines the fixed set of summary statistics that can be reported for simulated and observed
 * series. Each constant carries an internal name, which toString returns, and a key that
 * getDisplayName resolves through Messages into a label. Two static lookups reverse these
 * mappings: fromInternalName compares against toString, and fromDisplayName compares against the
 * resolved label. Both scan the constants in declaration order, ignore case, return the first
 * match and return null when nothing matches. The constants are grouped by quantity, and each
 * group lists the base series followed by the variants that apply to it.
 */
package hms.model.data.summary;

import hms.Messages;

/**
 * Declaration order is significant because values() follows it and both lookups return the first
 * match in that order. Inserting a constant shifts the ordinal of every later constant, so any
 * code that stores or compares ordinals would see different values.
 */
public enum StatisticType {

    /**
     * Flow-like groups such as this one use eight entries: the base series, minimum, the time of
     * the minimum, maximum, the time of the maximum, volume, depth and average. Each _TIME entry
     * is a separate constant from the value it belongs to, so a minimum and its time are looked up
     * independently.
     */
    INFLOW("Inflow","STAT_Inflow_Label"),
    INFLOW_MINIMUM("Inflow Minimum","STAT_InflowMinimum_Label"),
    INFLOW_MINIMUM_TIME("Inflow Minimum Time","STAT_InflowMinimumTime_Label"),
    INFLOW_MAXIMUM("Inflow Maximum","STAT_InflowMaximum_Label"),
    INFLOW_MAXIMUM_TIME("Inflow Maximum Time","STAT_InflowMaximumTime_Label"),
    INFLOW_VOLUME("Inflow Volume","STAT_InflowVolume_Label"),
    INFLOW_DEPTH("Inflow Depth","STAT_InflowDepth_Label"),
    INFLOW_AVERAGE("Inflow Average","STAT_InflowAverage_Label"),

    /**
     * Mirrors the inflow group entry for entry, with Unregulated added to each internal name and
     * key, so code that walks the groups in parallel can rely on the same variants being present.
     */
    UNREGULATED_INFLOW("Unregulated Inflow","STAT_UnregulatedInflow_Label"),
    UNREGULATED_INFLOW_MINIMUM("Unregulated Inflow Minimum","STAT_UnregulatedInflowMinimum_Label"),
    UNREGULATED_INFLOW_MINIMUM_TIME("Unregulated Inflow Minimum Time","STAT_UnregulatedInflowMinimumTime_Label"),
    UNREGULATED_INFLOW_MAXIMUM("Unregulated Inflow Maximum","STAT_UnregulatedInflowMaximum_Label"),
    UNREGULATED_INFLOW_MAXIMUM_TIME("Unregulated Inflow Maximum Time","STAT_UnregulatedInflowMaximumTime_Label"),
    UNREGULATED_INFLOW_VOLUME("Unregulated Inflow Volume","STAT_UnregulatedInflowVolume_Label"),
    UNREGULATED_INFLOW_DEPTH("Unregulated Inflow Depth","STAT_UnregulatedInflowDepth_Label"),
    UNREGULATED_INFLOW_AVERAGE("Unregulated Inflow Average","STAT_UnregulatedInflowAverage_Label"),

    /**
     * Same eight-entry layout as inflow; the unregulated, diversion, channel loss, direct flow and
     * baseflow groups that follow repeat it.
     */
    OUTFLOW("Outflow","STAT_Outflow_Label"),
    OUTFLOW_MINIMUM("Outflow Minimum","STAT_OutflowMinimum_Label"),
    OUTFLOW_MINIMUM_TIME("Outflow Minimum Time","STAT_OutflowMinimumTime_Label"),
    OUTFLOW_MAXIMUM("Outflow Maximum","STAT_OutflowMaximum_Label"),
    OUTFLOW_MAXIMUM_TIME("Outflow Maximum Time","STAT_OutflowMaximumTime_Label"),
    OUTFLOW_VOLUME("Outflow Volume","STAT_OutflowVolume_Label"),
    OUTFLOW_DEPTH("Outflow Depth","STAT_OutflowDepth_Label"),
    OUTFLOW_AVERAGE("Outflow Average","STAT_OutflowAverage_Label"),

    UNREGULATED_OUTFLOW("Unregulated Outflow","STAT_UnregulatedOutflow_Label"),
    UNREGULATED_OUTFLOW_MINIMUM("Unregulated Outflow Minimum","STAT_UnregulatedOutflowMinimum_Label"),
    UNREGULATED_OUTFLOW_MINIMUM_TIME("Unregulated Outflow Minimum Time","STAT_UnregulatedOutflowMinimumTime_Label"),
    UNREGULATED_OUTFLOW_MAXIMUM("Unregulated Outflow Maximum","STAT_UnregulatedOutflowMaximum_Label"),
    UNREGULATED_OUTFLOW_MAXIMUM_TIME("Unregulated Outflow Maximum Time","STAT_UnregulatedOutflowMaximumTime_Label"),
    UNREGULATED_OUTFLOW_VOLUME("Unregulated Outflow Volume","STAT_UnregulatedOutflowVolume_Label"),
    UNREGULATED_OUTFLOW_DEPTH("Unregulated Outflow Depth","STAT_UnregulatedOutflowDepth_Label"),
    UNREGULATED_OUTFLOW_AVERAGE("Unregulated Outflow Average","STAT_UnregulatedOutflowAverage_Label"),

    DIVERSIONFLOW("Diversion Flow","STAT_DiversionFlow_Label"),
    DIVERSIONFLOW_MINIMUM("Diversion Flow Minimum","STAT_DiversionFlowMinimum_Label"),
    DIVERSIONFLOW_MINIMUM_TIME("Diversion Flow Minimum Time","STAT_DiversionFlowMinimumTime_Label"),
    DIVERSIONFLOW_MAXIMUM("Diversion Flow Maximum","STAT_DiversionFlowMaximum_Label"),
    DIVERSIONFLOW_MAXIMUM_TIME("Diversion Flow Maximum Time","STAT_DiversionFlowMaximumTime_Label"),
    DIVERSIONFLOW_VOLUME("Diversion Flow Volume","STAT_DiversionFlowVolume_Label"),
    DIVERSIONFLOW_DEPTH("Diversion Flow Depth","STAT_DiversionFlowDepth_Label"),
    DIVERSIONFLOW_AVERAGE("Diversion Flow Average","STAT_DiversionFlowAverage_Label"),

    CHANNELLOSS("Channel Loss","STAT_ChannelLoss_Label"),
    CHANNELLOSS_MINIMUM("Channel Loss Minimum","STAT_ChannelLossMinimum_Label"),
    CHANNELLOSS_MINIMUM_TIME("Channel Loss Minimum Time","STAT_ChannelLossMinimumTime_Label"),
    CHANNELLOSS_MAXIMUM("Channel Loss Maximum","STAT_ChannelLossMaximum_Label"),
    CHANNELLOSS_MAXIMUM_TIME("Channel Loss Maximum Time","STAT_ChannelLossMaximumTime_Label"),
    CHANNELLOSS_VOLUME("Channel Loss Volume","STAT_ChannelLossVolume_Label"),
    CHANNELLOSS_DEPTH("Channel Loss Depth","STAT_ChannelLossDepth_Label"),
    CHANNELLOSS_AVERAGE("Channel Loss Average","STAT_ChannelLossAverage_Label"),

    DIRECTFLOW("Direct Flow","STAT_DirectFlow_Label"),
    DIRECTFLOW_MINIMUM("Direct Flow Minimum","STAT_DirectFlowMinimum_Label"),
    DIRECTFLOW_MINIMUM_TIME("Direct Flow Minimum Time","STAT_DirectFlowMinimumTime_Label"),
    DIRECTFLOW_MAXIMUM("Direct Flow Maximum","STAT_DirectFlowMaximum_Label"),
    DIRECTFLOW_MAXIMUM_TIME("Direct Flow Maximum Time","STAT_DirectFlowMaximumTime_Label"),
    DIRECTFLOW_VOLUME("Direct Flow Volume","STAT_DirectFlowVolume_Label"),
    DIRECTFLOW_DEPTH("Direct Flow Depth","STAT_DirectFlowDepth_Label"),
    DIRECTFLOW_AVERAGE("Direct Flow Average","STAT_DirectFlowAverage_Label"),

    BASEFLOW("Baseflow","STAT_Baseflow_Label"),
    BASEFLOW_MINIMUM("Baseflow Minimum","STAT_BaseflowMinimum_Label"),
    BASEFLOW_MINIMUM_TIME("Baseflow Minimum Time","STAT_BaseflowMinimumTime_Label"),
    BASEFLOW_MAXIMUM("Baseflow Maximum","STAT_BaseflowMaximum_Label"),
    BASEFLOW_MAXIMUM_TIME("Baseflow Maximum Time","STAT_BaseflowMaximumTime_Label"),
    BASEFLOW_VOLUME("Baseflow Volume","STAT_BaseflowVolume_Label"),
    BASEFLOW_DEPTH("Baseflow Depth","STAT_BaseflowDepth_Label"),
    BASEFLOW_AVERAGE("Baseflow Average","STAT_BaseflowAverage_Label"),

    /**
     * Level-type groups such as pool elevation, storage and stage have only the five
     * minimum/maximum entries and no volume, depth or average variants.
     */
    POOL_ELEVATION("Pool Elevation","STAT_PoolElevation_Label"),
    POOL_ELEVATION_MINIMUM("Pool Elevation Minimum","STAT_PoolElevationMinimum_Label"),
    POOL_ELEVATION_MINIMUM_TIME("Pool Elevation Minimum Time","STAT_PoolElevationMinimumTime_Label"),
    POOL_ELEVATION_MAXIMUM("Pool Elevation Maximum","STAT_PoolElevationMaximum_Label"),
    POOL_ELEVATION_MAXIMUM_TIME("Pool Elevation Maximum Time","STAT_PoolElevationMaximumTime_Label"),

    /**
     * Observed groups add goodness-of-fit entries after the minimum/maximum block. Their display
     * keys drop the _Label suffix used elsewhere, so entries added to the message bundle must
     * match these exact spellings.
     */
    OBSERVED_POOL_ELEVATION("Observed Pool Elevation","STAT_ObservedPoolElevation_Label"),
    OBSERVED_POOL_ELEVATION_MINIMUM("Observed Pool Elevation Minimum","STAT_ObservedPoolElevationMinimum_Label"),
    OBSERVED_POOL_ELEVATION_MINIMUM_TIME("Observed Pool Elevation Minimum Time","STAT_ObservedPoolElevationMinimumTime_Label"),
    OBSERVED_POOL_ELEVATION_MAXIMUM("Observed Pool Elevation Maximum","STAT_ObservedPoolElevationMaximum_Label"),
    OBSERVED_POOL_ELEVATION_MAXIMUM_TIME("Observed Pool Elevation Maximum Time","STAT_ObservedPoolElevationMaximumTime_Label"),
    OBSERVED_POOL_ELEVATION_NASH_SUTCLIFFE("Observed Pool Elevation Nash Sutcliffe", "STAT_ObservedPoolElevationNashSutcliffe"),
    OBSERVED_POOL_ELEVATION_PERCENT_BIAS("Observed Pool Elevation Percent Bias", "STAT_ObservedPoolElevationPercentBias"),
    OBSERVED_POOL_ELEVATION_RMSESTDEV("Observed Pool Elevation RMSE Stdev", "STAT_ObservedPoolElevationRMSESTDEV"),
    OBSERVED_POOL_ELEVATION_MODIFIED_KLING_GUPTA("Observed Pool Elevation Modified Kling-Gupta", "STAT_ObservedPoolElevationModifiedKlingGupta"),
    OBSERVED_POOL_ELEVATION_CORRELATION_COEFFICIENT("Observed Pool Elevation Correlation Coefficient", "STAT_ObservedPoolElevationCorrelationCoefficient"),
    OBSERVED_POOL_ELEVATION_BIAS_RATIO("Observed Pool Elevation Bias Ratio", "STAT_ObservedPoolElevationBiasRatio"),
    OBSERVED_POOL_ELEVATION_VARIABILITY_RATIO("Observed Pool Elevation Variability Ratio", "STAT_ObservedPoolElevationVariabilityRatio"),

    /**
     * Storage follows the five-entry level layout used by pool elevation.
     */
    STORAGE("Storage","STAT_Storage_Label"),
    STORAGE_MINIMUM("Storage Minimum","STAT_StorageMinimum_Label"),
    STORAGE_MINIMUM_TIME("Storage Minimum Time","STAT_StorageMinimumTime_Label"),
    STORAGE_MAXIMUM("Storage Maximum","STAT_StorageMaximum_Label"),
    STORAGE_MAXIMUM_TIME("Storage Maximum Time","STAT_StorageMaximumTime_Label"),

    STAGE("Stage","STAT_Stage_Label"),
    STAGE_MINIMUM("Stage Minimum","STAT_StageMinimum_Label"),
    STAGE_MINIMUM_TIME("Stage Minimum Time","STAT_StageMinimumTime_Label"),
    STAGE_MAXIMUM("Stage Maximum","STAT_StageMaximum_Label"),
    STAGE_MAXIMUM_TIME("Stage Maximum Time","STAT_StageMaximumTime_Label"),

    /**
     * The unregulated stage group has the same five entries as stage, with no fit statistics; only
     * the observed stage group below adds them.
     */
    UNREGULATED_STAGE("Unregulated Stage","STAT_UnregulatedStage_Label"),
    UNREGULATED_STAGE_MINIMUM("Unregulated Stage Minimum","STAT_UnregulatedStageMinimum_Label"),
    UNREGULATED_STAGE_MINIMUM_TIME("Unregulated Stage Minimum Time","STAT_UnregulatedStageMinimumTime_Label"),
    UNREGULATED_STAGE_MAXIMUM("Unregulated Stage Maximum","STAT_UnregulatedStageMaximum_Label"),
    UNREGULATED_STAGE_MAXIMUM_TIME("Unregulated Stage Maximum Time","STAT_UnregulatedStageMaximumTime_Label"),

    /**
     * Same fit-statistic block as observed pool elevation, in the same order.
     */
    OBSERVED_STAGE("Observed Stage","STAT_ObservedStage_Label"),
    OBSERVED_STAGE_MINIMUM("Observed Stage Minimum","STAT_ObservedStageMinimum_Label"),
    OBSERVED_STAGE_MINIMUM_TIME("Observed Stage Minimum Time","STAT_ObservedStageMinimumTime_Label"),
    OBSERVED_STAGE_MAXIMUM("Observed Stage Maximum","STAT_ObservedStageMaximum_Label"),
    OBSERVED_STAGE_MAXIMUM_TIME("Observed Stage Maximum Time","STAT_ObservedStageMaximumTime_Label"),
    OBSERVED_STAGE_NASH_SUTCLIFFE("Observed Stage Nash Sutcliffe", "STAT_ObservedStageNashSutcliffe"),
    OBSERVED_STAGE_PERCENT_BIAS("Observed Stage Percent Bias", "STAT_ObservedStagePercentBias"),
    OBSERVED_STAGE_RMSESTDEV("Observed Stage RMSE Stdev", "STAT_ObservedStageRMSESTDEV"),
    OBSERVED_STAGE_MODIFIED_KLING_GUPTA("Observed Stage Modified Kling-Gupta", "STAT_ObservedStageModifiedKlingGupta"),
    OBSERVED_STAGE_CORRELATION_COEFFICIENT("Observed Stage Correlation Coefficient", "STAT_ObservedStageCorrelationCoefficient"),
    OBSERVED_STAGE_BIAS_RATIO("Observed Stage Bias Ratio", "STAT_ObservedStageBiasRatio"),
    OBSERVED_STAGE_VARIABILITY_RATIO("Observed Stage Variability Ratio", "STAT_ObservedStageVariabilityRatio"),

    /**
     * Depth-accumulation groups from here through LWASS have a maximum, its time, a total and a
     * volume, but no minimum or average.
     */
    PRECIPITATION("Precipitation","STAT_Precipitation_Label"),
    PRECIPITATION_MAXIMUM("Precipitation Maximum","STAT_PrecipitationMaximum_Label"),
    PRECIPITATION_MAXIMUM_TIME("Precipitation Maximum Time","STAT_PrecipitationMaximumTime_Label"),
    PRECIPITATION_TOTAL("Precipitation Total","STAT_PrecipitationTotal_Label"),
    PRECIPITATION_VOLUME("Precipitation Volume","STAT_PrecipitationVolume_Label"),

    LOSS("Loss","STAT_Loss_Label"),
    LOSS_MAXIMUM("Loss Maximum","STAT_LossMaximum_Label"),
    LOSS_MAXIMUM_TIME("Loss Maximum Time","STAT_LossMaximumTime_Label"),
    LOSS_TOTAL("Loss Total","STAT_LossTotal_Label"),
    LOSS_VOLUME("Loss Volume","STAT_LossVolume_Label"),

    EXCESS("Excess","STAT_Excess_Label"),
    EXCESS_MAXIMUM("Excess Maximum","STAT_ExcessMaximum_Label"),
    EXCESS_MAXIMUM_TIME("Excess Maximum Time","STAT_ExcessMaximumTime_Label"),
    EXCESS_TOTAL("Excess Total","STAT_ExcessTotal_Label"),
    EXCESS_VOLUME("Excess Volume","STAT_ExcessVolume_Label"),

    LWASS("LWASS","STAT_Lwass_Label"),
    LWASS_MAXIMUM("LWASS Maximum","STAT_LwassMaximum_Label"),
    LWASS_MAXIMUM_TIME("LWASS Maximum Time","STAT_LwassMaximumTime_Label"),
    LWASS_TOTAL("LWASS Total","STAT_LwassTotal_Label"),
    LWASS_VOLUME("LWASS Volume","STAT_LwassVolume_Label"),

    /**
     * SWE has a total but no volume entry, unlike precipitation, loss, excess and LWASS above it.
     */
    SWE("SWE","STAT_Swe_Label"),
    SWE_MAXIMUM("SWE Maximum","STAT_SweMaximum_Label"),
    SWE_MAXIMUM_TIME("SWE Maximum Time","STAT_SweMaximumTime_Label"),
    SWE_TOTAL("SWE Total","STAT_SweTotal_Label"),

    /**
     * The display keys for this group abbreviate Deficit to Def, although the constant names and
     * internal names spell it out.
     */
    MOISTURE_DEFICIT("Moisture Deficit","STAT_MoistureDef_Label"),
    MOISTURE_DEFICIT_MAXIMUM("Moisture Deficit Maximum","STAT_MoistureDefMaximum_Label"),
    MOISTURE_DEFICIT_MAXIMUM_TIME("Moisture Deficit Maximum Time","STAT_MoistureDefMaximumTime_Label"),
    MOISTURE_DEFICIT_TOTAL("Moisture Deficit Total","STAT_MoistureDefTotal_Label"),

    /**
     * Air temperature has only the minimum/maximum block; it has no total, volume or average
     * variant.
     */
    AIR_TEMP("Air Temperature","STAT_AirTemp_Label"),
    AIR_TEMP_MINIMUM("Air Temperature Minimum","STAT_AirTempMinimum_Label"),
    AIR_TEMP_MINIMUM_TIME("Air Temperature Minimum Time","STAT_AirTempMinimumTime_Label"),
    AIR_TEMP_MAXIMUM("Air Temperature Maximum","STAT_AirTempMaximum_Label"),
    AIR_TEMP_MAXIMUM_TIME("Air Temperature Maximum Time","STAT_AirTempMaximumTime_Label"),

    /**
     * Observed SWE combines the maximum/total layout of SWE with fit statistics and adds a
     * coefficient of determination, whose key uses the short form R2.
     */
    OBSERVED_SWE("Observed SWE","STAT_ObservedSwe_Label"),
    OBSERVED_SWE_MAXIMUM("Observed SWE Maximum","STAT_ObservedSweMaximum_Label"),
    OBSERVED_SWE_MAXIMUM_TIME("Observed SWE Maximum Time","STAT_ObservedSweMaximumTime_Label"),
    OBSERVED_SWE_TOTAL("Observed SWE Total","STAT_ObservedSweTotal_Label"),
    OBSERVED_SWE_NASH_SUTCLIFFE("Observed SWE Nash Sutcliffe", "STAT_ObservedSweNashSutcliffe"),
    OBSERVED_SWE_PERCENT_BIAS("Observed SWE Percent Bias", "STAT_ObservedSwePercentBias"),
    OBSERVED_SWE_RMSESTDEV("Observed SWE RMSE Stdev", "STAT_ObservedSweRMSESTDEV"),

    OBSERVED_SWE_COEFF_DETERMINATION("Observed SWE Coefficient of Determination", "STAT_ObservedSweR2"),
    OBSERVED_SWE_MODIFIED_KLING_GUPTA("Observed SWE Modified Kling-Gupta", "STAT_ObservedSweModifiedKlingGupta"),
    OBSERVED_SWE_CORRELATION_COEFFICIENT("Observed SWE Correlation Coefficient", "STAT_ObservedSweCorrelationCoefficient"),

    OBSERVED_SWE_BIAS_RATIO("Observed SWE Bias Ratio", "STAT_ObservedSweBiasRatio"),
    OBSERVED_SWE_VARIABILITY_RATIO("Observed SWE Variability Ratio", "STAT_ObservedSweVariabilityRatio"),


    /**
     * Observed flow is the largest group: the full eight flow variants plus the fit statistics.
     * Its RMSE constant is named OBSERVED_FLOW_RMSE_STDEV, with an extra underscore compared with
     * the other observed groups, so constant names cannot be built by pattern from a group prefix.
     */
    OBSERVED_FLOW("Observed Flow","STAT_ObservedFlow_Label"),
    OBSERVED_FLOW_MINIMUM("Observed Flow Minimum","STAT_ObservedFlowMinimum_Label"),
    OBSERVED_FLOW_MINIMUM_TIME("Observed Flow Minimum Time","STAT_ObservedFlowMinimumTime_Label"),
    OBSERVED_FLOW_MAXIMUM("Observed Flow Maximum","STAT_ObservedFlowMaximum_Label"),
    OBSERVED_FLOW_MAXIMUM_TIME("Observed Flow Maximum Time","STAT_ObservedFlowMaximumTime_Label"),
    OBSERVED_FLOW_VOLUME("Observed Flow Volume","STAT_ObservedFlowVolume_Label"),
    OBSERVED_FLOW_DEPTH("Observed Flow Depth","STAT_ObservedFlowDepth_Label"),
    OBSERVED_FLOW_AVERAGE("Observed Flow Average","STAT_ObservedFlowAverage_Label"),
    OBSERVED_FLOW_NASH_SUTCLIFFE("Observed Flow Nash Sutcliffe", "STAT_ObservedFlowNashSutcliffe"),
    OBSERVED_FLOW_PERCENT_BIAS("Observed Flow Percent Bias", "STAT_ObservedFlowPercentBias"),
    OBSERVED_FLOW_RMSE_STDEV("Observed Flow RMSE Stdev", "STAT_ObservedFlowRMSESTDEV"),

    OBSERVED_FLOW_COEFF_DETERMINATION("Observed Flow Coefficient of Determination", "STAT_ObservedFlowR2"),
    OBSERVED_FLOW_MODIFIED_KLING_GUPTA("Observed Flow Modified Kling-Gupta", "STAT_ObservedFlowModifiedKlingGupta"),
    OBSERVED_FLOW_CORRELATION_COEFFICIENT("Observed Flow Correlation Coefficient", "STAT_ObservedFlowCorrelationCoefficient"),

    OBSERVED_FLOW_BIAS_RATIO("Observed Flow Bias Ratio", "STAT_ObservedFlowBiasRatio"),
    OBSERVED_FLOW_VARIABILITY_RATIO("Observed Flow Variability Ratio", "STAT_ObservedFlowVariabilityRatio"),

    /**
     * Reference flow uses the plain eight-entry flow layout without any fit statistics.
     */
    REFERENCE_FLOW("Reference Flow","STAT_ReferenceFlow_Label"),
    REFERENCE_FLOW_MINIMUM("Reference Flow Minimum","STAT_ReferenceFlowMinimum_Label"),
    REFERENCE_FLOW_MINIMUM_TIME("Reference Flow Minimum Time","STAT_ReferenceFlowMinimumTime_Label"),
    REFERENCE_FLOW_MAXIMUM("Reference Flow Maximum","STAT_ReferenceFlowMaximum_Label"),
    REFERENCE_FLOW_MAXIMUM_TIME("Reference Flow Maximum Time","STAT_ReferenceFlowMaximumTime_Label"),
    REFERENCE_FLOW_VOLUME("Reference Flow Volume","STAT_ReferenceFlowVolume_Label"),
    REFERENCE_FLOW_DEPTH("Reference Flow Depth","STAT_ReferenceFlowDepth_Label"),
    REFERENCE_FLOW_AVERAGE("Reference Flow Average","STAT_ReferenceFlowAverage_Label"),

    /**
     * Bulk flow has only a volume and a maximum, and lists the volume first.
     */
    BULK_FLOW_VOLUME("Bulk Flow Volume","STAT_BulkFlowVolume_Label"),
    BULK_FLOW_MAXIMUM("Bulk Flow Maximum","STAT_BulkFlowMaximum_Label"),

    /**
     * The internal name here reads Average Sediment Concentration, with the variant before the
     * quantity, so code that matches internal names by suffix would miss it.
     */
    SEDIMENT_CONCENTRATION_AVERAGE("Average Sediment Concentration","STAT_SedimentConcentrationAverage_Label"),
    SEDIMENT_CONCENTRATION_MAXIMUM("Sediment Concentration Maximum","STAT_SedimentConcentrationMaximum_Label"),
    /**
     * Each sediment load grain class has a base entry and a maximum. SEDIMENT_LOAD_TOTAL_MAXIMUM
     * below uses the key STAT_SedimentLoadMaximum_Label, which has no Total in it.
     */
    SEDIMENT_LOAD_CLAY("Sediment Load Clay","STAT_SedimentLoadClay_Label"),
    SEDIMENT_LOAD_CLAY_MAXIMUM("Sediment Load Clay Maximum","STAT_SedimentLoadClayMaximum_Label"),
    SEDIMENT_LOAD_SILT("Sediment Load Silt","STAT_SedimentLoadSilt_Label"),
    SEDIMENT_LOAD_SILT_MAXIMUM("Sediment Load Silt Maximum","STAT_SedimentLoadSiltMaximum_Label"),
    SEDIMENT_LOAD_SAND("Sediment Load Sand","STAT_SedimentLoadSand_Label"),
    SEDIMENT_LOAD_SAND_MAXIMUM("Sediment Load Sand Maximum","STAT_SedimentLoadSandMaximum_Label"),
    SEDIMENT_LOAD_GRAVEL("Sediment Load Gravel","STAT_SedimentLoadGravel_Label"),
    SEDIMENT_LOAD_GRAVEL_MAXIMUM("Sediment Load Gravel Maximum","STAT_SedimentLoadGravelMaximum_Label"),
    SEDIMENT_LOAD_TOTAL("Sediment Load Total","STAT_SedimentLoadTotal_Label"),
    SEDIMENT_LOAD_TOTAL_MAXIMUM("Sediment Load Total Maximum","STAT_SedimentLoadMaximum_Label"),
    /**
     * Sediment outflow constants map to keys spelled SedimentFlow, while their internal names say
     * Sediment Outflow. The total entries use SedimentOutflow keys, and the last one ends in Max
     * rather than Maximum.
     */
    SEDIMENT_OUTFLOW_CLAY_VOLUME("Sediment Outflow Clay Volume","STAT_SedimentFlowClayVolume_Label"),
    SEDIMENT_OUTFLOW_CLAY_DEPTH("Sediment Outflow Clay Depth","STAT_SedimentFlowClayDepth_Label"),
    SEDIMENT_OUTFLOW_CLAY_MAXIMUM("Sediment Outflow Clay Maximum","STAT_SedimentFlowClayMaximum_Label"),
    SEDIMENT_OUTFLOW_SILT_VOLUME("Sediment Outflow Silt Volume","STAT_SedimentFlowSiltVolume_Label"),
    SEDIMENT_OUTFLOW_SILT_DEPTH("Sediment Outflow Silt Depth","STAT_SedimentFlowSiltDepth_Label"),
    SEDIMENT_OUTFLOW_SILT_MAXIMUM("Sediment Outflow Silt Maximum","STAT_SedimentFlowSiltMaximum_Label"),
    SEDIMENT_OUTFLOW_SAND_VOLUME("Sediment Outflow Sand Volume","STAT_SedimentFlowSandVolume_Label"),
    SEDIMENT_OUTFLOW_SAND_DEPTH("Sediment Outflow Sand Depth","STAT_SedimentFlowSandDepth_Label"),
    SEDIMENT_OUTFLOW_SAND_MAXIMUM("Sediment Outflow Sand Maximum","STAT_SedimentFlowSandMaximum_Label"),
    SEDIMENT_OUTFLOW_GRAVEL_VOLUME("Sediment Outflow Gravel Volume","STAT_SedimentFlowGravelVolume_Label"),
    SEDIMENT_OUTFLOW_GRAVEL_DEPTH("Sediment Outflow Gravel Depth","STAT_SedimentFlowGravelDepth_Label"),
    SEDIMENT_OUTFLOW_GRAVEL_MAXIMUM("Sediment Outflow Gravel Maximum","STAT_SedimentFlowGravelMaximum_Label"),
    SEDIMENT_OUTFLOW_TOTAL_VOLUME("Sediment Outflow Total Volume","STAT_SedimentOutflowVolume_Label"),
    SEDIMENT_OUTFLOW_TOTAL_DEPTH("Sediment Outflow Total Depth","STAT_SedimentOutflowDepth_Label"),
    SEDIMENT_OUTFLOW_TOTAL_MAXIMUM("Sediment Outflow Total Maximum","STAT_SedimentOutflowMax_Label");

    /**
     * Returned by toString and matched by fromInternalName. It differs from name(): INFLOW_MINIMUM
     * has the internal name Inflow Minimum, so Enum.valueOf cannot parse it.
     */
    private final String _internalName;
    /**
     * Holds only the bundle key. The label is looked up again on each getDisplayName call, so it
     * follows whatever Messages returns at that moment.
     */
    private final String _displayStringKey;

    /**
     * Enum constructors are implicitly private; the explicit modifier does not change how the
     * constants can be created.
     */
    private StatisticType( final String internalName,final String displayStringKey ){
        _internalName = internalName;
        _displayStringKey = displayStringKey;
    }

    /**
     * Resolves the key on every call. Because of this, fromDisplayName depends on the current
     * message bundle, and the same text may map to different constants under different bundles.
     */
    public String getDisplayName() {
        return Messages.getString(_displayStringKey);
    }
    /**
     * Reverses getDisplayName by resolving every constant's label until one equals the argument,
     * ignoring case. For example, if the Inflow Minimum key resolves to Inflow Minimum, then
     * passing inflow minimum returns INFLOW_MINIMUM. A null argument never matches, because
     * equalsIgnoreCase(null) is false, so the result is null.
     */
    public static StatisticType fromDisplayName(String displayName) {
        // Each iteration performs a Messages lookup, so a name near the end of the list, or one
        // with no match, costs one lookup per constant. If two keys resolved to the same text, the
        // constant declared earlier would always win.
        for (StatisticType statisticType : StatisticType.values()) {
            if (statisticType.getDisplayName().equalsIgnoreCase(displayName))
                return (statisticType);
        }
        // Reached when no label matches. Callers must handle null, since no exception is thrown.
        return null;
    }





    /**
     * Overriding toString makes string concatenation and any component that renders values through
     * toString show the internal name, for example Outflow Volume, rather than OUTFLOW_VOLUME.
     */
    @Override
    public String toString(){
        return _internalName;
    }

    /**
     * Reverses toString with a case-insensitive scan. For example, pool elevation maximum returns
     * POOL_ELEVATION_MAXIMUM. It does not consult Messages, so the result is the same under any
     * bundle.
     */
    public static StatisticType fromInternalName( final String internalName ){
        for( StatisticType statisticType : StatisticType.values() ){
            // Matches through toString rather than the field, so changing toString also changes
            // which strings this method accepts.
            if( statisticType.toString().equalsIgnoreCase( internalName ) ){
                return( statisticType );
            }
        }
        // Returned when no internal name matches, including for a null argument; there is no
        // fallback to name() or to display labels.
        return( null );
    }

}
