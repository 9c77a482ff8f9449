/*
 * Lists the gage data types, each holding an internal name that toString returns and fromName
 * matches, default SI and English unit strings, and a key for its display name. Static helpers tie
 * types to DSS data: isCompatibleType says which DSS data types a type accepts, dataTypeFor picks
 * a data type from a parameter part and interval, getDefaultPartName gives the part a type writes,
 * and matchesName guesses a type from a name. isCompatibleUnits checks parsed units against a
 * per-type list from getUnits.
 */
package hms.model.data.gage;

import hec.heclib.dss.DssDataType;

import hms.Messages;
import hms.NodeType;
import hms.model.data.DataUtil;
import hms.model.data.Measurable;
import hms.model.met.gridded.PrecipType;

import java.util.Collections;
import java.util.List;

import javax.measure.MetricPrefix;
import javax.measure.Unit;

import mil.army.usace.hec.vortex.util.UnitUtil;

import si.uom.NonSI;

import systems.uom.common.USCustomary;

import tech.units.indriya.AbstractUnit;
import tech.units.indriya.unit.Units;

/**
 * Gage data types. Each has an internal name, default SI and English units
 * and a key for its display name. Use {@link #getDisplayName()} for UI display.
 * {@link #toString()} returns the internal name.
 */
public enum GageType implements Measurable {

    AIR_PRESSURE("Air Pressure", "KPA", "IN HG", "GageType_AirPressure"),
    ALTITUDE("Altitude", "KM", "MILE", "GageType_Altitude"),
    CONCENTRATION("Concentration", "MG/L", "MG/L", "GageType_Concentration"),
    CROP_COEFFICIENT("Crop Coefficient", "UNSPECIF", "UNSPECIF", "GageType_Crops"),
    ET_GAGE("Evapotranspiration", "MM", "IN", "GageType_ET"),
    FLOW_GAGE("Flow", "M3/S", "CFS", "GageType_Flow"),
    HUMIDITY("Humidity", "%", "%", "GageType_Humidity"),
    PERCENT("Percent", "%", "%", "GageType_Percent"),
    PRECIP_GAGE("Precipitation", "MM", "IN", "GageType_Precipitation"),
    RADIATION("Radiation", "WATT/M2", "LANG/MIN", "GageType_Radiation"),
    SEDIMENT_LOAD("Sediment Load", "TONNES", "TONS", "GageType_Sediment"),
    STAGE_GAGE("Stage", "M", "FT", "GageType_Stage"),
    SUNSHINE_HOURS("Sunshine Hours", "HR", "HR", "GageType_Sunshine"),
    SWE_GAGE("Snow Water Equivalent", "MM", "IN", "GageType_SnowWater"),
    TEMPERATURE_GAGE("Temperature", "DEG C", "DEG F", "GageType_Temperature"),
    WINDSPEED("Windspeed", "KPH", "MPH", "GageType_Windspeed"),
    /**
     * UNKNOWN is fromName's fallback and is compatible with no DSS data type, name or units; its
     * default part name is a single space.
     */
    UNKNOWN("Unknown", "", "", ""); // no display name key for UNKNOWN

    private final String internalName;
    private final String defaultSiUnits;
    private final String defaultEnglishUnits;
    private final String displayStringKey;

    GageType(String internalName, String defaultSiUnits, String defaultEnglishUnits, String displayStringKey) {
        this.internalName = internalName;
        this.defaultSiUnits = defaultSiUnits;
        this.defaultEnglishUnits = defaultEnglishUnits;
        this.displayStringKey = displayStringKey;
    }

    public String getDefaultSiUnits() {
        return defaultSiUnits;
    }

    public String getDefaultEnglishUnits() {
        return defaultEnglishUnits;
    }

    @Override
    public int getDataType() {
        // Returns the same value for every constant.
        return 0;
    }

    /**
     * Matches the internal name ignoring case, e.g. "flow" gives FLOW_GAGE; "Solar Radiation" also
     * gives RADIATION, and anything else, null included, gives UNKNOWN.
     */
    public static GageType fromName(String name) {
        for (GageType type : values()) {
            if (type.toString().equalsIgnoreCase(name)) {
                return type;
            }
        }
        // "Solar Radiation" is also accepted
        if ("Solar Radiation".equalsIgnoreCase(name)) {
            return RADIATION;
        }
        return UNKNOWN;
    }

    public static NodeType toLegacy(GageType type) {
        return NodeType.fromGageType(type);
    }

    public static boolean isCompatibleType(GageType gageType, DssDataType dssDataType, PrecipType precipType) {
        // Each type accepts a fixed set of DSS data types, e.g. RADIATION only PER_AVER;
        // precipType is read only for PRECIP_GAGE, whose accepted type is that precipitation
        // type's own data type.
        return switch (gageType) {
            case AIR_PRESSURE,
                 ALTITUDE,
                 CONCENTRATION,
                 CROP_COEFFICIENT,
                 HUMIDITY,
                 PERCENT,
                 WINDSPEED -> dssDataType.equals(DssDataType.INST_VAL);
            case ET_GAGE,
                 SUNSHINE_HOURS,
                 SEDIMENT_LOAD -> dssDataType.equals(DssDataType.PER_CUM);
            case RADIATION -> dssDataType.equals(DssDataType.PER_AVER);
            case PRECIP_GAGE -> dssDataType.equals(precipType.getDataType());
            // These four accept either INST_VAL or PER_AVER, which covers both types dataTypeFor
            // gives flow and stage.
            case FLOW_GAGE,
                 STAGE_GAGE,
                 SWE_GAGE,
                 TEMPERATURE_GAGE -> dssDataType.equals(DssDataType.INST_VAL) || dssDataType.equals(DssDataType.PER_AVER);
            case UNKNOWN -> false;
        };
    }

    public boolean isCompatibleUnits(String units) {
        // The string is parsed with UnitUtil.parse and the result looked up in getUnits by
        // List.contains, so it must equal one of the listed units; UNKNOWN's empty list accepts
        // nothing.
        return getUnits().contains(UnitUtil.parse(units));
    }

    public static boolean matchesName(GageType type, String name) {
        // Null or empty names match nothing; others are trimmed and upper-cased, then tested by
        // substring, e.g. "Precip-Inc" matches PRECIP_GAGE but "Precip" alone does not.
        if (name == null || name.isEmpty()) return false;

        String nameUpper = name.trim().toUpperCase();
        return switch (type) {
            case AIR_PRESSURE -> nameUpper.contains("PRESSURE");
            case ALTITUDE -> nameUpper.contains("ALTITUDE");
            case CONCENTRATION -> nameUpper.contains("CONC");
            case CROP_COEFFICIENT -> nameUpper.contains("CROP");
            case HUMIDITY -> nameUpper.contains("HUMIDITY");
            case PERCENT -> nameUpper.contains("PERCENT");
            case WINDSPEED -> nameUpper.contains("WINDSPEED");
            // Substring tests let one name fit several types, e.g. "STREET FLOW" holds both ET and
            // FLOW.
            case ET_GAGE -> nameUpper.contains("ET");
            case SUNSHINE_HOURS -> nameUpper.contains("SUNSHINE");
            case SEDIMENT_LOAD -> nameUpper.contains("LOAD");
            case RADIATION -> nameUpper.contains("SOLAR") || nameUpper.contains("RADIATION");
            case PRECIP_GAGE ->
                    nameUpper.contains("LWASS") ||
                            (nameUpper.contains("PRECIP") && (nameUpper.contains("INC") || nameUpper.contains("CUM")));
            case FLOW_GAGE -> nameUpper.contains("FLOW");
            case STAGE_GAGE -> nameUpper.contains("STAGE") || nameUpper.contains("ELEV");
            case SWE_GAGE -> nameUpper.contains("SWE");
            case TEMPERATURE_GAGE -> nameUpper.contains("TEMP");
            case UNKNOWN -> false;
        };
    }

    /**
     * precipType is read only for PRECIP_GAGE: CUMULATIVE_PRECIP gives the cumulative part, any
     * other value the incremental part.
     */
    public static String getDefaultPartName(GageType gageType, PrecipType precipType) {
        return switch (gageType) {
            case AIR_PRESSURE -> DataUtil.airPressurePart();
            case ALTITUDE -> DataUtil.altitudePart();
            case CONCENTRATION -> DataUtil.concentrationPart();
            case CROP_COEFFICIENT -> DataUtil.cropCoefficientPart();
            case HUMIDITY -> DataUtil.humidityPart();
            case PERCENT -> DataUtil.percentPart();
            case WINDSPEED -> DataUtil.windspeedPart();
            case ET_GAGE -> DataUtil.evapotranspirationPart();
            case SUNSHINE_HOURS -> DataUtil.sunshineHoursPart();
            case SEDIMENT_LOAD -> DataUtil.sedimentLoadPart();
            case RADIATION -> DataUtil.radiationPart();
            case PRECIP_GAGE ->
                    precipType.equals(PrecipType.CUMULATIVE_PRECIP) ? DataUtil.cumulativePrecipPart() : DataUtil.incrementalPrecipPart();
            case FLOW_GAGE -> DataUtil.flowPart();
            case STAGE_GAGE -> DataUtil.stagePart();
            case SWE_GAGE -> DataUtil.snowWaterPart();
            case TEMPERATURE_GAGE -> DataUtil.temperaturePart();
            // Only UNKNOWN reaches the default, which returns a single space.
            default -> " ";
        };
    }

    /**
     * Tests the part against each known part name in turn, ignoring case, and returns INVAL when
     * none matches. Flow and stage depend on the interval: under 1440 minutes, one day, they are
     * INST_VAL, otherwise PER_AVER, e.g. 60 gives INST_VAL and 1440 gives PER_AVER.
     */
    public static DssDataType dataTypeFor(String EPart, int intervalMinutes) {
        DssDataType dataType = DssDataType.INVAL;
        // precipitation
        if (EPart.equalsIgnoreCase(DataUtil.incrementalPrecipPart())) { // precip incremental
            dataType = DssDataType.PER_CUM;
        } else if (EPart.equalsIgnoreCase(DataUtil.cumulativePrecipPart())) { // precip cumulative
            // Cumulative precipitation maps to INST_CUM, incremental to PER_CUM.
            dataType = DssDataType.INST_CUM;
        } else if (EPart.equalsIgnoreCase(DataUtil.flowPart())
                || EPart.toUpperCase().contains("FLOW")) { // flow
            // Reached for the exact flow part or any part whose upper-case form contains FLOW,
            // such as "FLOW-OBS"; the interval then picks the type.
            if (intervalMinutes < 1440) {
                dataType = DssDataType.INST_VAL;
            } else {
                dataType = DssDataType.PER_AVER;
            }
        } else if (EPart.equalsIgnoreCase(DataUtil.temperaturePart())) { // temp-inst-val
            dataType = DssDataType.INST_VAL;
        } else if (EPart.equalsIgnoreCase(DataUtil.cropCoefficientPart())) { // crop coefficient
            dataType = DssDataType.INST_VAL;
        } else if (EPart.equalsIgnoreCase(DataUtil.radiationPart())) { // solar rad
            dataType = DssDataType.PER_AVER;
        } else if (EPart.equalsIgnoreCase(DataUtil.sunshineHoursPart())) { // sun shine hours
            dataType = DssDataType.PER_CUM;
        } else if (EPart.equalsIgnoreCase(DataUtil.stagePart())) { // stage
            if (intervalMinutes < 1440) {
                dataType = DssDataType.INST_VAL;
            } else {
                dataType = DssDataType.PER_AVER;
            }
        } else if (EPart.equalsIgnoreCase(DataUtil.snowWaterPart())) { // SWE
            dataType = DssDataType.INST_VAL;
        } else if (EPart.equalsIgnoreCase(DataUtil.windspeedPart())) { // windspeed
            dataType = DssDataType.INST_VAL;
        } else if (EPart.equalsIgnoreCase(DataUtil.concentrationPart())) { // concentration
            dataType = DssDataType.INST_VAL;
        } else if (EPart.equalsIgnoreCase(DataUtil.sedimentLoadPart())) { // Load
            dataType = DssDataType.PER_CUM;
        } else if (EPart.equalsIgnoreCase(DataUtil.airPressurePart())) { // Air pressure
            dataType = DssDataType.INST_VAL;
        } else if (EPart.equalsIgnoreCase(DataUtil.humidityPart())) { // humidity
            dataType = DssDataType.INST_VAL;
        } else if (EPart.equalsIgnoreCase(DataUtil.altitudePart())) { // altitude
            dataType = DssDataType.INST_VAL;
        } else if (EPart.equalsIgnoreCase(DataUtil.percentPart())) { // percent
            dataType = DssDataType.INST_VAL;
        } else if (EPart.equalsIgnoreCase(DataUtil.evapotranspirationPart())) { // ET gage
            dataType = DssDataType.PER_CUM;
        }
        return dataType;
    }

    public String getDisplayName() {
        // Looks the display text up in Messages by the constant's key.
        return Messages.getString(displayStringKey);
    }

    /**
     * Returns the internal name, not the display name; fromName matches against this.
     */
    public String toString() {
        return internalName;
    }

    /**
     * Lists the units each type accepts in both unit systems, as javax.measure units for
     * isCompatibleUnits; only UNKNOWN falls to the empty default.
     */
    private List<Unit<?>> getUnits() {
        return switch (this) {
            case AIR_PRESSURE -> List.of(
                    MetricPrefix.KILO(Units.PASCAL),
                    NonSI.INCH_OF_MERCURY);
            case ALTITUDE -> List.of(
                    USCustomary.MILE,
                    MetricPrefix.KILO(Units.METRE));
            case CONCENTRATION -> List.of(
                    MetricPrefix.MILLI(Units.GRAM).divide(Units.LITRE));
            // A crop coefficient is dimensionless, so only AbstractUnit.ONE is accepted.
            case CROP_COEFFICIENT -> List.of(AbstractUnit.ONE);
            case HUMIDITY, PERCENT -> List.of(Units.PERCENT);
            // Wind speed accepts four units, feet and metres per second besides the MPH and KPH of
            // its defaults.
            case WINDSPEED -> List.of(
                    USCustomary.MILE.divide(Units.HOUR),
                    MetricPrefix.KILO(Units.METRE).divide(Units.HOUR),
                    USCustomary.FOOT.divide(Units.SECOND),
                    Units.METRE.divide(Units.SECOND));
            case ET_GAGE, PRECIP_GAGE, SWE_GAGE -> List.of(
                    USCustomary.INCH,
                    MetricPrefix.MILLI(Units.METRE));
            case SUNSHINE_HOURS -> List.of(Units.HOUR);
            // A thousand kilograms stands for the tonne of the TONNES default.
            case SEDIMENT_LOAD -> List.of(
                    USCustomary.TON,
                    Units.KILOGRAM.multiply(1000.0));
            // The first radiation unit is 41840 J/m² per minute, one langley per minute as in the
            // English default LANG/MIN; the second is W/m².
            case RADIATION -> List.of(
                    Units.JOULE.divide(Units.SQUARE_METRE).multiply(41840.0).divide(Units.MINUTE),
                    Units.WATT.divide(Units.SQUARE_METRE));
            case FLOW_GAGE -> List.of(
                    USCustomary.CUBIC_FOOT.divide(Units.SECOND),
                    Units.CUBIC_METRE.divide(Units.SECOND));
            case STAGE_GAGE -> List.of(
                    USCustomary.FOOT,
                    Units.METRE);
            case TEMPERATURE_GAGE -> List.of(
                    USCustomary.FAHRENHEIT,
                    Units.CELSIUS);
            default -> Collections.emptyList();
        };
    }
}
