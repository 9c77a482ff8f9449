/*
 * Lists the spatial variables as constants, each holding a plain name, a message key and an order
 * index. The plain name is what toString returns and what fromInternalName matches. The key is
 * looked up through Messages whenever a display name is needed, and fromDisplayName matches
 * against that text. Both lookups ignore case and return UNDEFINED when no constant matches, so
 * callers always get a constant and never null.
 */
package hms.model.data;

import hms.Messages;

public enum SpatialVariableType {
    INC_PRECIP("Incremental Precipitation", "SV_IncPrecip", 1),
    CUM_PRECIP("Cumulative Precipitation", "SV_CumPrecip", 2),
    AIR_TEMPERATURE("Air Temperature", "SV_AirTemperature", 34),
    ATMOSPHERIC_PRESSURE("Atmospheric Pressure", "SV_AtmosphericPressure", 35),
    WIND_SPEED("Wind Speed", "SV_WindSpeed", 36),
    HUMIDITY("Humidity", "SV_Humidity", 37),
    LONGWAVE_RADIATION("Longwave Radiation", "SV_LongwaveRadiation", 38),
    NET_SHORTWAVE_RADIATION("Net Shortwave Radiation", "SV_NetShortwaveRadiation", 39),
    SWE("SWE", "SV_SWE", 3),
    ALBEDO("Albedo", "SV_Albedo", 4),
    ATI("ATI", "SV_ATI", 5),
    COLD_CONTENT("Cold Content", "SV_ColdContent", 6),
    COLD_CONTENT_ATI("Cold Content ATI", "SV_ColdContentATI", 7),
    HEAT_DEFICIT("Heat Deficit", "SV_HeatDeficit", 8),
    LIQUID_WATER_CONTENT("Liquid Water Content", "SV_LiquidWaterContent", 9),
    MELT_RATE_ATI("Melt Rate ATI", "SV_MeltRateATI", 10),
    PACK_ENERGY("Pack Energy", "SV_PackEnergy", 11),
    PACK_TEMPERATURE("Pack Temperature", "SV_PackTemperature", 12),
    PACK_CONDENSATION("Pack Condensation", "SV_PackCondensation", 13),
    PACK_SUBLIMATION("Pack Sublimation", "SV_PackSublimation", 14),
    SNOW_DEPTH("Snow Depth", "SV_SnowDepth", 15),
    SURFACE_TEMPERATURE("Surface Temperature", "SV_SurfaceTemperature", 16),
    SOLAR_SHADING_COEFFICIENT("Solar Shading", "SV_SolarShading", 17),
    INC_LOSS("Incremental Loss", "SV_IncLoss", 18),
    CUM_LOSS("Cumulative Loss", "SV_CumLoss", 19),
    INC_EXCESS("Incremental Excess", "SV_IncExcess", 20),
    CUM_EXCESS("Cumulative Excess", "SV_CumExcess", 21),
    MOISTURE_DEFICIT("Moisture Deficit", "SV_MoistureDeficit", 22),
    FACE_VELOCITY("Face Velocity", "SV_FaceVelocity", 23),
    FLOW_DEPTH("Flow Depth", "SV_FlowDepth", 24),
    WATER_SURFACE_ELEVATION("Water Surface Elevation", "SV_WaterSurfaceElevation", 25),
    HYDRAULIC_DEPTH("Hydraulic Depth", "SV_HydraulicDepth", 26),
    CELL_VELOCITY("Cell Velocity", "SV_CellVelocity", 27),
    BED_CHANGE("Bed Change", "SV_BedChange", 28),
    CLAY_BED_CHANGE("Bed Change - Clay", "SV_BedChangeClay", 29),
    SILT_BED_CHANGE("Bed Change - Silt", "SV_BedChangeSilt", 30),
    SAND_BED_CHANGE("Bed Change - Sand", "SV_BedChangeSand", 31),
    GRAVEL_BED_CHANGE("Bed Change - Gravel", "SV_BedChangeGravel", 32),
    SEDIMENT_CONCENTRATION("Sediment Concentration", "SV_SedimentConcentration", 33),
    CLAY_SEDIMENT_CONCENTRATION("Sediment Concentration - Clay", "SV_SedimentConcentrationClay", 34),
    SILT_SEDIMENT_CONCENTRATION("Sediment Concentration - Silt", "SV_SedimentConcentrationSilt", 35),
    SAND_SEDIMENT_CONCENTRATION("Sediment Concentration - Sand", "SV_SedimentConcentrationSand", 36),
    GRAVEL_SEDIMENT_CONCENTRATION("Sediment Concentration - Gravel", "SV_SedimentConcentrationGravel", 37),
    /**
     * UNDEFINED is the fallback returned by both lookups. Its own name "Undefined" also matches,
     * so looking up "undefined" gives the same constant.
     */
    UNDEFINED("Undefined", "", -1);

    /**
     * toString returns this value, so it is what fromInternalName compares its input against.
     */
    private String internalName;
    /**
     * This key is resolved on every getDisplayName call and the result is not stored, so the
     * displayed text is whatever Messages returns at that moment.
     */
    private String displayStringKey;
    private int orderIndex;

    SpatialVariableType(String name, String key, int index) {
        internalName = name;
        displayStringKey = key;
        orderIndex = index;
    }

    public String getDisplayName() {
        return Messages.getText(displayStringKey);
    }

    @Override
    public String toString() {
        return internalName;
    }

    /**
     * Checks constants in declaration order and compares without regard to case, so "air
     * temperature" returns AIR_TEMPERATURE. A null input matches nothing, because equalsIgnoreCase
     * returns false for null, and the method returns UNDEFINED.
     */
    public static SpatialVariableType fromInternalName(String internalName) {
        for (SpatialVariableType type : SpatialVariableType.values()) {
            if (type.toString().equalsIgnoreCase(internalName)) {
                return type;
            }
        }
        return SpatialVariableType.UNDEFINED;
    }

    /**
     * Resolves each constant's display text through Messages on every call and returns the first
     * match in declaration order. If two keys resolve to the same text, the earlier constant wins.
     * A null input returns UNDEFINED.
     */
    public static SpatialVariableType fromDisplayName(String dispName) {
        for (SpatialVariableType type : SpatialVariableType.values()) {
            if (type.getDisplayName().equalsIgnoreCase(dispName)) {
                return type;
            }
        }
        return SpatialVariableType.UNDEFINED;
    }
}
