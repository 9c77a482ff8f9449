/*
 * Translates between SpatialVariableType constants and text names in both directions, with one
 * fixed name for each of eighteen listed types. toStandardName falls back to the constant's
 * toString for UNDEFINED and any type without a case. fromStandardName first matches the same
 * fixed strings, then any constant's toString, and returns UNDEFINED when nothing matches. The two
 * methods therefore invert each other for the listed types, and for the rest as long as a toString
 * is unique and is not one of the fixed names.
 */
package hms.stats.spatial;

import hms.model.data.SpatialVariableType;

/** Convert spatial variable names to and from standard names. */
public class SpatialVariableNames {

    /** Get the standard name for {@code type}. */
    public static String toStandardName(SpatialVariableType type) {
        String name;
        // Switching on a null type throws NullPointerException.
        switch (type) {
            //Precipitation
            case CUM_PRECIP:
                name = "lwe_thickness_of_precipitation_amount";
                break;
            case INC_PRECIP:
                name = "lwe_precipitation_rate";
                break;
            //Meteorological inputs
            case AIR_TEMPERATURE:
                name = "air_temperature";
                break;
            case HUMIDITY:
                name = "relative_humidity";
                break;
            case WIND_SPEED:
                name = "wind_speed";
                break;
            case LONGWAVE_RADIATION:
                name = "downwelling_longwave_flux_in_air";
                break;
            case NET_SHORTWAVE_RADIATION:
                name = "net_downward_shortwave_flux_in_air";
                break;
            case ATMOSPHERIC_PRESSURE:
                name = "air_pressure";
                break;
            //Land attributes
            case MOISTURE_DEFICIT:
                name = "lwe_thickness_of_soil_moisture_content";
                break;
            case ALBEDO:
                // The albedo name has a space, not an underscore; fromStandardName matches the
                // same spelling, so the pair stays consistent.
                name = "surface albedo";
                break;
            case INC_LOSS:
                name = "surface_downward_water_flux";
                break;
            //Surface and snowpack state
            case SURFACE_TEMPERATURE:
                name = "surface_temperature";
                break;
            case PACK_TEMPERATURE:
                name = "temperature_in_surface_snow";
                break;
            case LIQUID_WATER_CONTENT:
                name = "liquid_water_content_of_surface_snow";
                break;
            case SNOW_DEPTH:
                name = "surface_snow_thickness";
                break;
            case SWE:
                name = "lwe_thickness_of_surface_snow_amount";
                break;
            case PACK_CONDENSATION:
                name = "surface_snow_condensation_amount";
                break;
            case PACK_SUBLIMATION:
                name = "surface_snow_sublimation_amount";
                break;
            case UNDEFINED:
            default:
                // UNDEFINED and any constant without its own case return their toString unchanged,
                // so fromStandardName can find them again through its toString scan.
                name = type.toString();
                break;
        }
        return name;
    }

    /** Convert a standard name to a spatial variable type. */
    public static SpatialVariableType fromStandardName(String name) {
        // null marks that nothing has matched yet; the default branch relies on it to tell whether
        // its scan found a constant.
        SpatialVariableType type = null;
        // Matching is exact and case-sensitive; a null name throws NullPointerException.
        switch (name) {
            //Precipitation
            case "lwe_thickness_of_precipitation_amount":
                type = SpatialVariableType.CUM_PRECIP;
                break;
            case "lwe_precipitation_rate":
                type = SpatialVariableType.INC_PRECIP;
                break;
            //Meteorological inputs
            case "air_temperature":
                type = SpatialVariableType.AIR_TEMPERATURE;
                break;
            case "relative_humidity":
                type = SpatialVariableType.HUMIDITY;
                break;
            case "wind_speed":
                type = SpatialVariableType.WIND_SPEED;
                break;
            case "downwelling_longwave_flux_in_air":
                type = SpatialVariableType.LONGWAVE_RADIATION;
                break;
            case "net_downward_shortwave_flux_in_air":
                type = SpatialVariableType.NET_SHORTWAVE_RADIATION;
                break;
            case "air_pressure":
                type = SpatialVariableType.ATMOSPHERIC_PRESSURE;
                break;
            //Land attributes
            case "lwe_thickness_of_soil_moisture_content":
                type = SpatialVariableType.MOISTURE_DEFICIT;
                break;
            case "surface albedo":
                type = SpatialVariableType.ALBEDO;
                break;
            case "surface_downward_water_flux":
                type = SpatialVariableType.INC_LOSS;
                break;
            //Surface and snowpack state
            case "surface_temperature":
                type = SpatialVariableType.SURFACE_TEMPERATURE;
                break;
            case "temperature_in_surface_snow":
                type = SpatialVariableType.PACK_TEMPERATURE;
                break;
            case "surface_snow_condensation_amount":
                type = SpatialVariableType.PACK_CONDENSATION;
                break;
            case "surface_snow_sublimation_amount":
                type = SpatialVariableType.PACK_SUBLIMATION;
                break;
            case "lwe_thickness_of_surface_snow_amount":
                type = SpatialVariableType.SWE;
                break;
            case "surface_snow_thickness":
                type = SpatialVariableType.SNOW_DEPTH;
                break;
            case "liquid_water_content_of_surface_snow":
                type = SpatialVariableType.LIQUID_WATER_CONTENT;
                break;
            default:
                // A linear scan where the first constant whose toString equals the name wins;
                // break leaves only the loop.
                for (SpatialVariableType value : SpatialVariableType.values()) {
                    if (value.toString().equals(name)) {
                        type = value;
                        break;
                    }
                }
                // Any name matching neither a fixed string nor a toString ends here as UNDEFINED,
                // so a non-null name never produces null.
                if (type == null) {
                    type = SpatialVariableType.UNDEFINED;
                }
        }
        return type;
    }
}
