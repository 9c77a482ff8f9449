/*
 * Lists the kinds of paired data the program knows. Each constant carries a display name, a
 * default parameter (mostly taken from a DataUtil getter) and the PairedData class that holds data
 * of that kind. The display name doubles as the parse key: toString returns it and fromDisplayName
 * matches text against it, with two extra aliases and a fallback to UNKNOWN_PD. fromString and
 * toParameterType are thin entry points that delegate to fromDisplayName and NodeType.
 */
package hms.model.data;

import hms.NodeType;

public enum PairedDataType implements Measurable {
    AREA_REDUCTION_FACTOR("Area-Reduction Factor", DataUtil.getAreaReductionFactorParameter(), DataObserver.class),
    ATI_COLDRATE("ATI-Cold Rate", DataUtil.getAtiColdRateParameter(), DataObserver.class),
    ATI_MELTRATE("ATI-Melt Rate", DataUtil.getAtiMeltRateParameter(), DataObserver.class),
    DAILY_ELEVATION_PATTERN("Daily Elevation Pattern", DataUtil.getElevationPatternParameter(), DssPatternData.class),
    DIAMETER_PERCENT_TABLE("Diameter-Percent Finer", DataUtil.getDiameterPercentParameter(), DataObserver.class),
    DISTANCE_ELEVATION_TABLE("Distance-Elevation", DataUtil.getDistanceElevationParameter(), DataObserver.class),
    ELEVATION_AREA_TABLE("Elevation-Area", DataUtil.getElevationAreaParameter(), DataObserver.class),
    ELEVATION_CONVEYANCE_TABLE("Elevation-Conveyance", DataUtil.getElevationConveyanceParameter(), DataObserver.class),
    ELEVATION_EVAPORATION("Elevation-Percent Evaporation", DataUtil.getElevationEvaporationParameter(), DataObserver.class),
    ELEVATION_PATTERN("Elevation Pattern", DataUtil.getElevationPatternParameter(), PatternPairedData.class),
    ELEVATION_STORAGE_TABLE("Elevation-Storage", DataUtil.getElevationStorageParameter(), DataObserver.class),
    ELEVATION_PERIMETER_TABLE("Elevation-Wetted Perimiter", DataUtil.getElevationPerimeterParameter(), DataObserver.class),
    ELEVATION_WIDTH_TABLE("Elevation-Width", DataUtil.getElevationWidthParameter(), DataObserver.class),
    @Deprecated
    GROUNDMELT_PATTERN("Groundmelt Pattern", DataUtil.getGroundmeltPatternParameter(), PatternPairedData.class),
    INFLOW_DIVERSION_TABLE("Inflow-Diversion", DataUtil.getInflowDiversionParameter(), DataObserver.class),
    INFLOW_LAG_TABLE("Inflow-Lag", DataUtil.getInflowLagParameter(), DataObserver.class),
    OUTFLOW_K_TABLE("Outflow-K", DataUtil.getOutflowKParameter(), DataObserver.class),
    PERCENT_PATTERN("Percent Pattern", DataUtil.getPercentPatternParameter(), PatternPairedData.class),
    DURATION_PRECIP("Duration-Precipitation", DataUtil.getDurationPrecipParameter(), DataObserver.class),
    PRECIP_EVAPORATION("Precipitation-Percent Evaporation", DataUtil.getPrecipEvaporationParameter(), DataObserver.class),
    PERCENT_TABLE("Percent Graph", DataUtil.getPercentTableParameter(), DataObserver.class),
    PROBABILITY_DISTRIBUTION("Probability Distribution", DataUtil.getProbabilityDistributionParameter(), DataObserver.class),
    STAGE_FLOW_TABLE("Stage-Flow", DataUtil.getStageFlowParameter(), DataObserver.class),
    STORAGE_OUTFLOW_TABLE("Storage-Outflow", DataUtil.getStorageOutflowParameter(), DataObserver.class),
    STORAGE_PATTERN("Storage Pattern", DataUtil.getStoragePatternParameter(), PatternPairedData.class),
    TEMPERATURE_EVAPORATION("Temperature-Potential Evaporation", DataUtil.getTemperatureEvaporationParameter(), DataObserver.class),
    UHG_TABLE("Unit Hydrograph", DataUtil.getUnitHydrographParameter(), TimeStepPatternData.class),
    /**
     * The two parameter-value kinds share a literal default parameter instead of a DataUtil
     * getter, and differ only in their data class.
     */
    PARAMETER_VALUE("Parameter Value", "PARAMETER VALUE", DataRecord.class),
    PARAMETER_VALUE_PATTERN("Parameter Value Pattern", "PARAMETER VALUE", ParameterValuePairedData.class),
    /**
     * Returned by fromDisplayName when nothing matches. Its parameter is empty and its class is
     * null, so callers of getPairedDataClass must handle null for this constant.
     */
    UNKNOWN_PD("Unknown", "", (Class) null);

    private final String _name;
    private final String _defaultParameter;
    /**
     * Null only for UNKNOWN_PD; each other constant names a class.
     */
    private final Class<? extends PairedData> pairedDataClass;

    private PairedDataType(String name, String defaultParameter, Class<? extends PairedData> pairedDataClass) {
        this._name = name;
        this._defaultParameter = defaultParameter;
        this.pairedDataClass = pairedDataClass;
    }

    public Class<? extends PairedData> getPairedDataClass() {
        return this.pairedDataClass;
    }

    /**
     * Every constant reports the same data type, so the kind is told apart by the constant itself,
     * not by this value.
     */
    @Override
    public int getDataType() {
        return 1;
    }

    public String getDefaultParameter() {
        return this._defaultParameter;
    }

    @Override
    public String toString() {
        // Renaming a display name also changes which strings fromDisplayName accepts, since it
        // compares against this value.
        return this._name;
    }

    /**
     * Case-insensitive, first match in declaration order; for example "stage-flow" gives
     * STAGE_FLOW_TABLE. A null name passes the loop, because equalsIgnoreCase(null) is false, and
     * then throws NullPointerException at the alias checks.
     */
    public static PairedDataType fromDisplayName(String displayName) {
        for (PairedDataType type : values()) {
            if (type.toString().equalsIgnoreCase(displayName)) {
                return type;
            }
        }

        // Aliases with no constant of their own: "S-Graph" maps to PERCENT_TABLE and "Meltrate
        // Pattern" to PERCENT_PATTERN, in any case.
        if (displayName.equalsIgnoreCase("s-graph")) {
            return PERCENT_TABLE;
        } else {
            return displayName.equalsIgnoreCase("meltrate pattern") ? PERCENT_PATTERN : UNKNOWN_PD;
        }
    }

    public static PairedDataType fromString(String displayName) {
        return fromDisplayName(displayName);
    }

    /**
     * The matching node type is decided by NodeType.fromTableType.
     */
    public static NodeType toParameterType(PairedDataType type) {
        return NodeType.fromTableType(type);
    }
}
