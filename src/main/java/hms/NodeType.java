/*
 * Names every kind of node the application's tree works with and ties some of them to a grid
 * DataType, a GageType or a PairedDataType. Three private helpers each build a new EnumMap on
 * every call. The get and has methods look this constant up in the matching map, and the get
 * methods fall back to that type's UNKNOWN value. The static from-methods scan the entries for the
 * first value equal to the argument and return its key, or UNDEFINED. Giving a new constant a data
 * type means adding one put to the right helper, with a value no other key already uses.
 */
package hms;

import java.util.EnumMap;
import java.util.Map;

import hms.model.data.PairedDataType;
import hms.model.data.gage.GageType;
import hms.model.data.grid.DataType;

/**
 *
 * HMS types of nodes used in the application.
 *
 */
public enum NodeType {
  /**
   * Returned by fromGridType, fromGageType and fromTableType when no mapped value equals the
   * argument; it has no grid, gage or table type itself.
   */
  UNDEFINED,
  PROJECT,
  TERRAIN_MANAGER,
  TERRAIN,
  BASIN_MANAGER,
  BASIN,
  ZONE_CONFIGURATION,
  ZONE,
  BREAK_POINT,
  BASIN_ELEMENT,
  SUBBASIN,
  DISCRETIZATION,
  TWO_D_CONNECTION,
  TWO_D_CONNECTION_RESULT_FOLDER,
  SNOW,
  SNOW_ELEVATION_BAND,
  CANOPY,
  CANOPY_2,
  SURFACE,
  SURFACE_2,
  LOSS_RATE,
  LOSS_RATE_2,
  TRANSFORM,
  KW_CHANNEL,
  KW_COLLECTOR,
  KW_SUB_COLLECTOR,
  KW_PLANE_1,
  KW_PLANE_2,
  BASEFLOW,
  EROSION,
  REACH,
  ROUTE,
  CHANNELLOSS,
  CHANNELSEDIMENT,
  JUNCTION,
  SOURCE,
  SOURCE_FLOW,
  SOURCE_SEDIMENT,
  SINK,
  DIVERSION,
  DIVERSION_FLOW,
  DIVERSION_SEDIMENT,
  RESERVOIR,
  RESERVOIR_STRUCT_ZONE,
  RESERVOIR_STRUCT_RULE,
  RESERVOIR_STRUCT_STORAGE_OBJECTIVE,
  RESERVOIR_STRUCT_OUTLET,
  RESERVOIR_STRUCT_DAMTOP,
  RESERVOIR_STRUCT_SPILLWAY,
  RESERVOIR_STRUCT_SPILLWAY_GATE,
  RESERVOIR_STRUCT_PUMP,
  RESERVOIR_STRUCT_DAMBREAK,
  RESERVOIR_STRUCT_DAMSEEPAGE,
  RESERVOIR_STRUCT_ADDRELEASE,
  RESERVOIR_STRUCT_EVAPORATION,
  RESERVOIR_SEDIMENT,
  MET_MANAGER,
  MET,
  PRECIPITATION,
  AIR_TEMPERATURE,
  WINDSPEED,
  AIR_PRESSURE,
  DEW_POINT_TEMPERATURE,
  EVAPOTRANSPIRATION,
  SHORTWAVE,
  SHORTWAVE_SUBBASIN,
  LONGWAVE,
  LONGWAVE_SUBBASIN,
  METEOROLOGY_SUBBASIN,
  PRECIPITATION_SUBBASIN,
  EVAPOTRANS_SUBBASIN,
  /**
   * These three MET gage constants are in none of the maps, so getGageType gives GageType.UNKNOWN
   * for them and hasGageType is false.
   */
  MET_PRECIP_GAGE,
  MET_TEMP_GAGE,
  MET_TOTAL_STORM_GAGE,
  CONTROL_MANAGER,
  CONTROL,
  TIME_SERIES,
  /**
   * Each of the sixteen TS_ gage constants from here to TS_SUNSHINE_GAGE has an entry in
   * gageTypeMap.
   */
  TS_PRECIP_GAGE,
  TS_ET_GAGE,
  TS_DISCHARGE_GAGE,
  TS_STAGE_GAGE,
  TS_TEMPERATURE_GAGE,
  TS_SEDIMENT_GAGE,
  TS_SOLAR_GAGE,
  TS_CROP_GAGE,
  TS_SWE_GAGE,
  TS_WINDSPEED_GAGE,
  TS_CONCENTRATION_GAGE,
  TS_HUMIDITY_GAGE,
  TS_AIR_PRESSURE_GAGE,
  TS_ALTITUDE_GAGE,
  TS_PERCENT_GAGE,
  TS_SUNSHINE_GAGE,
  GAGE,
  TIME_WINDOW,
  /**
   * PAIRED_DATA and PAIRED_DATA_TABLE carry no table type; among the function, curve and pattern
   * constants that follow, EC, EE, TE and PE functions and the interception and evaporation
   * patterns are also left out of tableTypeMap, so their getTableType is UNKNOWN_PD.
   */
  PAIRED_DATA,
  PAIRED_DATA_TABLE,
  DP_FUNCTION,
  SD_FUNCTION,
  ES_FUNCTION,
  EA_FUNCTION,
  ED_FUNCTION,
  EC_FUNCTION,
  EW_FUNCTION,
  EWP_FUNCTION,
  ID_FUNCTION,
  CROSS_SECTIONS,
  UH_CURVES,
  SG_CURVES,
  EE_FUNCTION,
  TE_FUNCTION,
  PE_FUNCTION,
  AR_FUNCTION,
  DURP_FUNCTION,
  ATI_MELTRATE,
  ATI_COLDRATE,
  GROUNDMELT_PATTERN,
  INTERCEPTION_PATTERN,
  EVAPORATION_PATTERN,
  PERCENT_PATTERN,
  PARAMETER_VALUE_PATTERN,
  STORAGE_PATTERN,
  ELEVATION_PATTERN,
  DAILY_ELEVATION_PATTERN,
  PROBABILITY_DISTRIBUTION,
  PARAMETER_VALUE_SAMPLE,
  INFLOW_LAG_FUNCTION,
  OUTFLOW_K_FUNCTION,
  /**
   * GRID_DATA and GRID are the only constants from here to GRID without a DataType; each grid
   * constant between them is a key in gridTypeMap.
   */
  GRID_DATA,
  PRECIP_GRIDSETS,
  TEMP_GRIDSETS,
  RADIATION_GRIDSETS,
  CROP_GRIDSETS,
  SC_GRIDS,
  IMP_AREA_GRIDS,
  PR_GRIDS,
  STORE_GRIDS,
  SCSCURVE_GRIDS,
  ELEV_GRIDS,
  COLDCONTENT_GRIDS,
  COLDATI_GRIDS,
  MOISTURE_DEFICIT_GRIDS,
  MELTATI_GRIDS,
  SWE_GRIDS,
  LWE_GRIDS,
  WATER_CONTENT_GRIDS,
  WATER_POTENTIAL_GRIDS,
  AIR_PRESSURE_GRIDSETS,
  HUMIDITY_GRIDSETS,
  WINDSPEED_GRIDSETS,
  ENERGY_GRIDS,
  ALBEDO_GRIDS,
  SNOW_DEPTH_GRIDS,
  SATURATION_GRIDS,
  POROSITY_GRIDS,
  FLOW_LENGTH_GRIDS,
  SLOPE_GRIDS,
  ASPECT_GRIDS,
  PRECIPITATION_FREQUENCY_GRIDS,
  PRECIPITATION_NORMAL_GRIDS,
  PRECIPITATION_STORM_DURATION_GRIDS,
  PRECIPITATION_STORM_TIME_TO_PEAK_GRIDS,
  ROUGHNESS_GRIDS,
  GRID,
  RUN,
  OPTIMIZATION_TRIAL,
  TRIAL_SEARCH,
  TRIAL_OBJECTIVE,
  TRIAL_PARAMETER,
  OPTIMIZATION_RESULT,
  DA_ANALYSES,
  DEPTH_AREA_ANALYSIS,
  DEPTH_AREA_ANALYSIS_POINT,
  DEPTH_AREA_RESULT,
  FC_ANALYSES,
  FREQUENCY_ANALYSIS,
  FREQUENCY_ORDINATE,
  FREQUENCY_ELEMENT,
  FREQUENCY_CURVE_GRAPH,
  FREQUENCY_CURVE_TABLE,
  FREQUENCY_RESULT,
  ENSEMBLE_ANALYSIS,
  /**
   * Two constants share one line; each still gets its own ordinal in declaration order, which also
   * fixes their place in EnumMap iteration.
   */
  SUMMARY_ENSEMBLE_TIMESERIES, SUMMARY_ENSEMBLE_STATISTIC,
  FORECAST_ALTERNATIVE,
  FORECAST_RESULT,
  SUMMARY_ELEMENT_RUN,
  SUMMARY_ELEMENT_OPT,
  SUMMARY_ELEMENT_DAA,
  SUMMARY_ELEMENT_FOR,
  SUMMARY_ELEMENT_FAC,
  SUMMARY_RUN_GLOBAL,
  SUMMARY_FAC_GLOBAL,
  SUMMARY_RUN_CALIBRATION,
  SUMMARY_DA_PEAK_FLOW,
  SUMMARY_OBJECTIVE_FUNCTION,
  SUMMARY_OPTIMIZED_PARAMETERS,
  GRAPH_ELEMENT_RUN,
  GRAPH_ELEMENT_OPT,
  GRAPH_ELEMENT_DAA,
  GRAPH_ELEMENT_FOR,
  GRAPH_ELEMENT_FAC,
  TIMESERIES_ELEMENT_RUN,
  TIMESERIES_ELEMENT_OPT,
  TIMESERIES_ELEMENT_DAA,
  TIMESERIES_ELEMENT_FOR,
  TIMESERIES_ELEMENT_FAC,
  GRAPH_OPTIMIZED_OBS_DATA,
  GRAPH_OBJECTIVE_FUNCTION,
  GRAPH_CONVERGENCE_STATISTIC,
  GRAPH_OPTIMIZED_PARAMETER,
  RUN_RESULT,
  SEDIMENT_RESULT_FOLDER,
  /* uncertainty analysis */
  UNCERTAINTY_ANALYSIS,
  UNCERTAINTY_PARAMETER,
  SUMMARY_UNCERTAINTY_VARIABLE,
  SUMMARY_UNCERTAINTY_STATISTIC,
  SUMMARY_UNCERTAINTY_TIMESERIES;

  /*
   *
   * Static methods
   *
   */
  /**
   * From given {@code DataType}, fetch supporting {@code NodeType}.
   *
   * @param gridType the gridType
   * @return the nodeType that maps to given {@code DataType} or NodeType.UNDEFINED if there is none
   */
  public static NodeType fromGridType(DataType gridType) {
    // Each call rebuilds the map and walks its entries in declaration order, calling equals on the
    // stored value, so a null argument matches nothing and returns UNDEFINED. For example
    // DataType.SLOPE gives SLOPE_GRIDS, while DataType.UNKNOWN, which no entry holds, gives
    // UNDEFINED.
    return gridTypeMap().entrySet().stream()
            .filter(entry -> entry.getValue().equals(gridType))
            .findFirst()
            .map(Map.Entry::getKey)
            .orElse(UNDEFINED);
  }

  /**
   * From given {@code GageType}, fetch supporting {@code NodeType}.
   *
   * @param gageType the gageType
   * @return the nodeType that maps to given {@code GageType} or NodeType.UNDEFINED if there is none
   */
  public static NodeType fromGageType(GageType gageType) {
    // Works like fromGridType over gageTypeMap; keys and values need not share names, so
    // GageType.FLOW_GAGE gives TS_DISCHARGE_GAGE and GageType.RADIATION gives TS_SOLAR_GAGE.
    return gageTypeMap().entrySet().stream()
            .filter(entry -> entry.getValue().equals(gageType))
            .findFirst()
            .map(Map.Entry::getKey)
            .orElse(NodeType.UNDEFINED);
  }

  /**
   * From given {@code PairedDataType} table, fetch supporting {@code NodeType}.
   *
   * @param tableType the table
   * @return the nodeType that maps to given table or {@code NodeType}.UNDEFINED if there is none
   */
  public static NodeType fromTableType(PairedDataType tableType) {
    // Same scan over tableTypeMap: PairedDataType.STAGE_FLOW_TABLE gives ED_FUNCTION, and
    // PairedDataType.PERCENT_TABLE gives SG_CURVES, not PERCENT_PATTERN.
    return tableTypeMap().entrySet().stream()
            .filter(entry -> entry.getValue().equals(tableType))
            .findFirst()
            .map(Map.Entry::getKey)
            .orElse(NodeType.UNDEFINED);
  }

  /*
   *
   * Instance methods
   *
   */
  /**
   * Fetches the DataType that supports this NodeType.
   *
   * @return the DataType
   */
  public DataType getGridType() {
    // No key maps to DataType.UNKNOWN, so an UNKNOWN result means this constant is unmapped; GRID,
    // for example, gets UNKNOWN and hasGridType returns false.
    return gridTypeMap().getOrDefault(this, DataType.UNKNOWN);
  }

  /**
   * Fetches the GageType that supports this NodeType.
   *
   * @return the gageType that maps to this NodeType
   */
  public GageType getGageType() {
    // MET_PRECIP_GAGE and GAGE, for example, are unmapped and get GageType.UNKNOWN.
    return gageTypeMap().getOrDefault(this, GageType.UNKNOWN);
  }

  /**
   * Fetches the {@code PairedDataType} table that supports this NodeType.
   *
   * @return the table
   */
  public PairedDataType getTableType() {
    // EE_FUNCTION, for example, has no entry and gets PairedDataType.UNKNOWN_PD.
    return tableTypeMap().getOrDefault(this, PairedDataType.UNKNOWN_PD);
  }

  /**
   * @return True if this is a NodeType that is tied to a {@code DataType}
   */
  public boolean hasGridType() {
    // Builds the whole map just to test one key, so code that checks many constants pays for a new
    // map on each call.
    return gridTypeMap().containsKey(this);
  }

  /**
   * @return True if this is a NodeType that is tied to a {@code GageType}
   */
  public boolean hasGageType() {
    return gageTypeMap().containsKey(this);
  }

  /**
   * @return True if this is a NodeType that is tied to a {@code PairedDataType} table
   */
  public boolean hasTableType() {
    return tableTypeMap().containsKey(this);
  }

  /*
   *
   * Helper methods
   *
   */
  private static Map<NodeType, DataType> gridTypeMap() {
    // The map is filled anew on each call, so no caller shares it or can alter what others see; it
    // holds 34 entries, one per grid constant. Values must stay distinct, since fromGridType
    // returns the first matching key in declaration order and a duplicate would hide the later
    // constant.
    Map<NodeType, DataType> map = new EnumMap<>(NodeType.class);
    map.put(AIR_PRESSURE_GRIDSETS, DataType.AIR_PRESSURE);
    map.put(ALBEDO_GRIDS, DataType.ALBEDO);
    map.put(ASPECT_GRIDS, DataType.ASPECT);
    map.put(COLDCONTENT_GRIDS, DataType.COLD_CONTENT);
    map.put(COLDATI_GRIDS, DataType.COLD_CONTENT_ATI);
    map.put(CROP_GRIDSETS, DataType.CROP_COEFFICIENT);
    map.put(ELEV_GRIDS, DataType.ELEVATION);
    map.put(ENERGY_GRIDS, DataType.ENERGY);
    map.put(FLOW_LENGTH_GRIDS, DataType.FLOW_LENGTH);
    map.put(HUMIDITY_GRIDSETS, DataType.HUMIDITY);
    map.put(IMP_AREA_GRIDS, DataType.IMPERVIOUS_AREA);
    map.put(LWE_GRIDS, DataType.LIQUID_WATER_CONTENT);
    map.put(MELTATI_GRIDS, DataType.MELT_RATE_ATI);
    map.put(MOISTURE_DEFICIT_GRIDS, DataType.MOISTURE_DEFICIT);
    map.put(PR_GRIDS, DataType.PERCOLATION_RATE);
    map.put(PRECIP_GRIDSETS, DataType.PRECIPITATION);
    map.put(PRECIPITATION_FREQUENCY_GRIDS, DataType.PRECIPITATION_FREQUENCY);
    map.put(PRECIPITATION_NORMAL_GRIDS, DataType.PRECIPITATION_NORMAL);
    map.put(PRECIPITATION_STORM_DURATION_GRIDS, DataType.PRECIPITATION_STORM_DURATION);
    map.put(PRECIPITATION_STORM_TIME_TO_PEAK_GRIDS, DataType.PRECIPITATION_STORM_TIME_TO_PEAK);
    map.put(POROSITY_GRIDS, DataType.POROSITY);
    map.put(SATURATION_GRIDS, DataType.SATURATION);
    map.put(SCSCURVE_GRIDS, DataType.SCS_CURVE_NUMBER);
    map.put(SLOPE_GRIDS, DataType.SLOPE);
    map.put(SNOW_DEPTH_GRIDS, DataType.SNOW_DEPTH);
    map.put(SWE_GRIDS, DataType.SNOW_WATER_EQUIVALENT);
    map.put(RADIATION_GRIDSETS, DataType.RADIATION);
    map.put(ROUGHNESS_GRIDS, DataType.ROUGHNESS);
    map.put(SC_GRIDS, DataType.STORAGE_CAPACITY);

    // STORE_GRIDS maps to STORAGE_COEFFICIENT, apart from SC_GRIDS just above, which maps to
    // STORAGE_CAPACITY.
    map.put(STORE_GRIDS, DataType.STORAGE_COEFFICIENT);
    map.put(TEMP_GRIDSETS, DataType.TEMPERATURE);
    map.put(WATER_CONTENT_GRIDS, DataType.WATER_CONTENT);
    map.put(WATER_POTENTIAL_GRIDS, DataType.WATER_POTENTIAL);
    map.put(WINDSPEED_GRIDSETS, DataType.WIND_SPEED);
    return map;
  }

  /**
   * Sixteen entries, one per TS_ gage constant, all with distinct values so fromGageType can map
   * each GageType back to a single NodeType.
   */
  private static Map<NodeType, GageType> gageTypeMap() {
    Map<NodeType, GageType> map = new EnumMap<>(NodeType.class);
    map.put(TS_AIR_PRESSURE_GAGE, GageType.AIR_PRESSURE);
    map.put(TS_ALTITUDE_GAGE, GageType.ALTITUDE);
    map.put(TS_CONCENTRATION_GAGE, GageType.CONCENTRATION);
    map.put(TS_CROP_GAGE, GageType.CROP_COEFFICIENT);
    map.put(TS_ET_GAGE, GageType.ET_GAGE);
    map.put(TS_DISCHARGE_GAGE, GageType.FLOW_GAGE);
    map.put(TS_HUMIDITY_GAGE, GageType.HUMIDITY);
    map.put(TS_PERCENT_GAGE, GageType.PERCENT);
    map.put(TS_PRECIP_GAGE, GageType.PRECIP_GAGE);
    map.put(TS_SEDIMENT_GAGE, GageType.SEDIMENT_LOAD);
    map.put(TS_SOLAR_GAGE, GageType.RADIATION);
    map.put(TS_STAGE_GAGE, GageType.STAGE_GAGE);
    map.put(TS_SWE_GAGE, GageType.SWE_GAGE);
    map.put(TS_TEMPERATURE_GAGE, GageType.TEMPERATURE_GAGE);
    map.put(TS_WINDSPEED_GAGE, GageType.WINDSPEED);
    map.put(TS_SUNSHINE_GAGE, GageType.SUNSHINE_HOURS);
    return map;
  }

  /**
   * Twenty-five entries with distinct values, so fromTableType finds one key per PairedDataType;
   * PARAMETER_VALUE_SAMPLE maps to PairedDataType.PARAMETER_VALUE, while PARAMETER_VALUE_PATTERN
   * maps to the like-named PARAMETER_VALUE_PATTERN.
   */
  private static Map<NodeType, PairedDataType> tableTypeMap() {
    Map<NodeType, PairedDataType> map = new EnumMap<>(NodeType.class);
    // SD_FUNCTION maps to STORAGE_OUTFLOW_TABLE and ED_FUNCTION, below, to STAGE_FLOW_TABLE, so a
    // table type can't be read off the constant's name.
    map.put(SD_FUNCTION, PairedDataType.STORAGE_OUTFLOW_TABLE);
    map.put(ES_FUNCTION, PairedDataType.ELEVATION_STORAGE_TABLE);
    map.put(EA_FUNCTION, PairedDataType.ELEVATION_AREA_TABLE);
    map.put(EWP_FUNCTION, PairedDataType.ELEVATION_PERIMETER_TABLE);
    map.put(EW_FUNCTION, PairedDataType.ELEVATION_WIDTH_TABLE);
    map.put(ED_FUNCTION, PairedDataType.STAGE_FLOW_TABLE);
    map.put(UH_CURVES, PairedDataType.UHG_TABLE);
    map.put(SG_CURVES, PairedDataType.PERCENT_TABLE);
    map.put(CROSS_SECTIONS, PairedDataType.DISTANCE_ELEVATION_TABLE);
    map.put(INFLOW_LAG_FUNCTION, PairedDataType.INFLOW_LAG_TABLE);
    map.put(OUTFLOW_K_FUNCTION, PairedDataType.OUTFLOW_K_TABLE);
    map.put(ID_FUNCTION, PairedDataType.INFLOW_DIVERSION_TABLE);
    map.put(DP_FUNCTION, PairedDataType.DIAMETER_PERCENT_TABLE);

    map.put(AR_FUNCTION, PairedDataType.AREA_REDUCTION_FACTOR);
    map.put(DURP_FUNCTION, PairedDataType.DURATION_PRECIP);

    map.put(ATI_MELTRATE, PairedDataType.ATI_MELTRATE);
    map.put(ATI_COLDRATE, PairedDataType.ATI_COLDRATE);

    map.put(GROUNDMELT_PATTERN, PairedDataType.GROUNDMELT_PATTERN);

    map.put(PARAMETER_VALUE_PATTERN, PairedDataType.PARAMETER_VALUE_PATTERN);
    map.put(PERCENT_PATTERN, PairedDataType.PERCENT_PATTERN);
    map.put(STORAGE_PATTERN, PairedDataType.STORAGE_PATTERN);
    map.put(ELEVATION_PATTERN, PairedDataType.ELEVATION_PATTERN);
    map.put(DAILY_ELEVATION_PATTERN, PairedDataType.DAILY_ELEVATION_PATTERN);

    map.put(PROBABILITY_DISTRIBUTION, PairedDataType.PROBABILITY_DISTRIBUTION);
    map.put(PARAMETER_VALUE_SAMPLE, PairedDataType.PARAMETER_VALUE);
    return map;
  }
}
