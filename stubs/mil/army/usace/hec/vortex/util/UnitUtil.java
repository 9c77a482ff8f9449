// Stand-in for mil.army.usace.hec.vortex.util.UnitUtil (outside library, not served): reads unit text (DSS style such as "IN", "CFS", "DEG C") into javax.measure units.
package mil.army.usace.hec.vortex.util;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.measure.MetricPrefix;
import javax.measure.Unit;

import si.uom.NonSI;
import systems.uom.common.USCustomary;
import tech.units.indriya.AbstractUnit;
import tech.units.indriya.format.SimpleUnitFormat;
import tech.units.indriya.unit.Units;

/**
 * Maps unit names to javax.measure units in a table filled once at class load, and parses text by
 * that table first, then by the library's unit format.
 */
public final class UnitUtil {
    private static final Logger LOGGER = Logger.getLogger(UnitUtil.class.getName());
    /** British thermal units (1055.05585262 J) per square foot. */
    public static final Unit<?> BTU_PER_FT2 = Units.JOULE.multiply(1055.05585262).divide(USCustomary.SQUARE_FOOT);
    /** Canonical text first for each unit (DssUtil writes the first). */
    static final Map<String, Unit<?>> UNITS = new LinkedHashMap<>();

    static {
        put(USCustomary.INCH, "IN", "INCH", "INCHES");
        put(MetricPrefix.MILLI(Units.METRE), "MM", "MILLIMETER", "MILLIMETERS", "MILLIMETRE", "MILLIMETRES");
        put(MetricPrefix.CENTI(Units.METRE), "CM");
        put(USCustomary.FOOT, "FT", "FEET", "FOOT");
        put(Units.METRE, "M", "METER", "METERS", "METRE", "METRES");
        put(USCustomary.MILE, "MI", "MILE", "MILES");
        put(MetricPrefix.KILO(Units.METRE), "KM");
        put(USCustomary.CUBIC_FOOT.divide(Units.SECOND), "CFS", "FT3/S", "FT3/SEC");
        put(Units.CUBIC_METRE.divide(Units.SECOND), "M3/S", "CMS", "M3/SEC");
        put(USCustomary.FAHRENHEIT, "DEG F", "DEGF", "F", "°F", "FAHRENHEIT");
        put(Units.CELSIUS, "DEG C", "DEGC", "C", "°C", "CELSIUS");
        put(Units.KELVIN, "K", "KELVIN");
        put(MetricPrefix.KILO(Units.PASCAL), "KPA");
        put(NonSI.INCH_OF_MERCURY, "IN HG", "INHG");
        put(USCustomary.MILE.divide(Units.HOUR), "MPH", "MI/HR");
        put(MetricPrefix.KILO(Units.METRE).divide(Units.HOUR), "KPH", "KM/HR", "KM/H");
        put(USCustomary.FOOT.divide(Units.SECOND), "FT/S", "FT/SEC", "FPS");
        put(Units.METRE.divide(Units.SECOND), "M/S", "M/SEC");
        put(MetricPrefix.MILLI(Units.METRE).divide(Units.HOUR), "MM/HR", "MM/H");
        put(USCustomary.INCH.divide(Units.HOUR), "IN/HR", "IN/H");
        put(Units.PERCENT, "%", "PERCENT");
        put(Units.HOUR, "HR", "HOUR", "HOURS");
        put(USCustomary.TON, "TONS", "TON");
        put(Units.KILOGRAM.multiply(1000.0), "TONNES", "TONNE");
        put(MetricPrefix.MILLI(Units.GRAM).divide(Units.LITRE), "MG/L");
        put(Units.JOULE.divide(Units.SQUARE_METRE).multiply(41840.0).divide(Units.MINUTE), "LANG/MIN", "LANGLEY/MIN");
        put(Units.WATT.divide(Units.SQUARE_METRE), "W/M2", "WATT/M2", "W/M^2");
        put(USCustomary.ACRE, "ACRE", "ACRES", "AC");
        put(USCustomary.SQUARE_FOOT, "FT2", "SQ FT", "SQFT", "FT^2");
        put(Units.SQUARE_METRE, "M2", "SQ M", "M^2");
        put(BTU_PER_FT2, "BTU/FT2", "BTU/FT^2");
        put(AbstractUnit.ONE, "", "UNSPECIF", "UNITLESS", "NONE");
    }

    private UnitUtil() {
    }

    private static void put(Unit<?> unit, String... names) {
        for (String n : names) {
            // With putIfAbsent, the first unit registered under a name keeps it.
            UNITS.putIfAbsent(n, unit);
        }
    }

    /** The unit named by text; text that is not understood gives the plain number unit ONE. */
    public static Unit<?> parse(String text) {
        // For example, " deg  c" becomes "DEG C"; null becomes "", which the table maps to ONE, so
        // the trim below never sees null.
        String key = text == null ? "" : text.trim().toUpperCase().replaceAll("\\s+", " ");
        Unit<?> unit = UNITS.get(key);
        if (unit != null) {
            return unit;
        }
        try {
            return SimpleUnitFormat.getInstance().parse(text.trim());
        } catch (RuntimeException e) {
            LOGGER.log(Level.FINE, "Unit text not understood: {0}", text);
            return AbstractUnit.ONE;
        }
    }
}
