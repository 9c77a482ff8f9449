/*
 * Enumerates the kinds of gridded data. Each constant has an internal name, used by toString and
 * by lookup, and a message key that Messages resolves to a display name. Lookups by either name
 * scan values() case-insensitively and fall back to UNKNOWN. Whether a type is a grid or a grid
 * set comes from the suffix of the NodeType constant it maps to. Three fixed sets then pick the
 * types that allow transposition, scale ratios or value mapping.
 */
package hms.model.data.grid;

import hms.Messages;
import hms.NodeType;
import hms.model.data.Measurable;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public enum DataType implements Measurable {
  AIR_PRESSURE("Air Pressure", "GridType_AirPressure"),
  ALBEDO("Albedo", "GridType_Albedo"),
  ASPECT("Aspect", "GridType_Aspect"),
  COLD_CONTENT("Cold Content", "GridType_Cold"),
  COLD_CONTENT_ATI("Cold Content ATI", "GridType_ColdAti"),
  CROP_COEFFICIENT("Crop Coefficient", "GridType_Crops"),
  ELEVATION("Elevation", "GridType_Elev"),
  ENERGY("Energy", "GridType_Energy"),
  EVAPOTRANSPIRATION("Evapotranspiration", "GridType_ET"),
  FLOW_LENGTH("Flow Length", "GridType_FlowLength"),
  HUMIDITY("Humidity", "GridType_Humidity"),
  IMPERVIOUS_AREA("Percent Impervious Area", "GridType_Impervious"),
  LIQUID_WATER_CONTENT("Liquid Water Content", "GridType_LiquidWater"),
  MELT_RATE_ATI("Melt Rate ATI", "GridType_MeltAti"),
  MOISTURE_DEFICIT("Moisture Deficit", "GridType_MoistureDef"),
  PERCOLATION_RATE("Percolation Rate", "GridType_PercRate"),
  POROSITY("Porosity", "GridType_Porosity"),
  PRECIPITATION("Precipitation", "GridType_Precipitation"),
  PRECIPITATION_FREQUENCY("Precipitation-Frequency", "GridType_Precipitation_Frequency"),
  PRECIPITATION_NORMAL("Precipitation-Normal", "GridType_Precipitation_Normal"),
  PRECIPITATION_STORM_TIME_TO_PEAK("Storm Time to Peak", "GridType_Storm_Time_To_Peak"),
  PRECIPITATION_STORM_DURATION("Storm Duration", "GridType_Storm_Duration"),
  SATURATION("Saturation", "GridType_Saturation"),
  SCS_CURVE_NUMBER("Curve Number", "GridType_ScsCurve"),
  SLOPE("Slope", "GridType_Slope"),
  SNOW_DEPTH("Snow Depth", "GridType_SnowDepth"),
  SNOW_WATER_EQUIVALENT("Snow Water Equivalent", "GridType_SnowWater"),
  RADIATION("Radiation", "GridType_Radiation"),
  ROUGHNESS("Roughness", "GridType_Roughness"),
  STORAGE_CAPACITY("Storage Capacity", "GridType_StorageCapacity"),
  STORAGE_COEFFICIENT("Storage Coefficient", "GridType_StorageCoef"),
  TEMPERATURE("Temperature", "GridType_Temperature"),
  WATER_CONTENT("Water Content", "GridType_WaterContent"),
  WATER_POTENTIAL("Water Potential", "GridType_WaterPotential"),
  WIND_SPEED("Wind Speed", "GridType_Windspeed"),
  UNKNOWN("Unknown", "");
  
  /**
   * Matched by fromInternalName and returned by toString.
   */
  private final String internalName;
  
  /**
   * Passed to Messages.getText, so the display name follows whatever messages are loaded.
   */
  private final String displayStringKey;
  
  DataType(String value, String key) {
    this.internalName = value;
    this.displayStringKey = key;
  }
  
  @Override
  public int getDataType() {
    return 2;
  }
  
  @Override
  public String toString() {
    return internalName;
  }
  
  /**
   * Matches each constant's internal name case-insensitively in declaration order, so
   * "precipitation" gives PRECIPITATION. The "Solar Radiation" alias is tried only when no
   * constant matched, and anything else gives UNKNOWN. The argument must not be null, because the
   * alias check calls equalsIgnoreCase on it.
   */
  public static DataType fromInternalName(String string) {
    for (DataType type : values()) {
      if (type.toString().equalsIgnoreCase(string)) {
        return type;
      }
    }
    
    // "Solar Radiation" is also accepted as a name for RADIATION
    if (string.equalsIgnoreCase("Solar Radiation")) {
      return RADIATION;
    }
    
    return UNKNOWN;
  }
  
  /**
   * Compares against the localized display names, so the result depends on the loaded messages;
   * the first match in declaration order wins, and no match gives UNKNOWN.
   */
  public static DataType fromDisplayName(String string) {
    for (DataType type : values()) {
      if (type.getDisplayName().equalsIgnoreCase(string)) {
        return type;
      }
    }
    
    return UNKNOWN;
  }
  
  public String getDisplayName() {
    return Messages.getText(displayStringKey);
  }
  
  
  // <editor-fold desc="Grid Type Operations">
  
  public static NodeType toPlugin(DataType gridType) {
    return NodeType.fromGridType(gridType);
  }
  
  public static DataType fromPlugin(NodeType nodeType) {
    return nodeType.getGridType();
  }
  
  /**
   * True when the lowercase name() of the mapped NodeType ends in "gridsets".
   */
  public boolean isGridSet() {
    return toPlugin(this).name().toLowerCase().endsWith("gridsets");
  }
  
  /**
   * True when the lowercase NodeType name ends in "grids". A name ending in "gridsets" does not,
   * so no type is both a grid and a grid set.
   */
  public boolean isGrid() {
    return toPlugin(this).name().toLowerCase().endsWith("grids");
  }
  
  /**
   * Only PRECIPITATION is listed, and it qualifies only when it maps to a grid-set node type.
   */
  public boolean isTransposable() {
    return isGridSet() && transposableTypeSet.contains(this);
  }
  
  /**
   * The type must not be a grid set; only the precipitation-frequency and precipitation-normal
   * types are listed.
   */
  public boolean isScalable() {
    return !isGridSet() && scalableTypeSet.contains(this);
  }
  
  /**
   * Only ROUGHNESS is listed, and it must not map to a grid-set node type.
   */
  public boolean isValueMappable() {
    return !isGridSet() && valueMappableTypeSet.contains(this);
  }
  
  /** A grid set of this type carries a scale ratio (see isScalable). */
  public boolean hasScaleFactor() {
    return isScalable();
  }

  /** A grid set of this type carries transposition coordinates (see isTransposable). */
  public boolean hasCoordinates() {
    return isTransposable();
  }

  /** A grid of this type carries a value mapping (see isValueMappable). */
  public boolean hasGridMapping() {
    return isValueMappable();
  }

  public static DataType fromString(String string) {
    return fromInternalName(string);
  }

  public static DataType fromLabel(String string) {
    return fromDisplayName(string);
  }

  /**
   * values() returns a new array on each call, so callers may change it without affecting the
   * enum.
   */
  public static DataType[] all() {
    return values();
  }

  /** Grid types that can have transpositions. */
  private static final Set<DataType> transposableTypeSet = Set.of(PRECIPITATION);
  
  /** Grid types that can have scale ratios. */
  private static final Set<DataType> scalableTypeSet =
      Set.of(PRECIPITATION_FREQUENCY, PRECIPITATION_NORMAL);
  
  /** Grid types that support value mapping. */
  private static final Set<DataType> valueMappableTypeSet = Set.of(ROUGHNESS);
  
  // </editor-fold>
  
  public static DataType[] getGridTypes() {
    // Keeps, in declaration order, the types whose mapped NodeType string, in upper case, does not
    // contain "GRIDSET".
    List<DataType> gridTypes = new ArrayList<>();
    for (DataType value : values()) {
      if (!toPlugin(value).toString().toUpperCase().contains("GRIDSET")) {
        gridTypes.add(value);
      }
    }
    
    return gridTypes.toArray(DataType[]::new);
  }
}
