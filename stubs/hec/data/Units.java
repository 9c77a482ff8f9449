// Stand-in for hec.data.Units (outside library, not served): unit-label matching and conversion of values between a unit and its counterpart in the other unit system (by the HecDataConversion label table).
package hec.data;

import hec.heclib.dss.HecDataConversion;
import hec.heclib.util.stringContainer;
import java.util.Locale;

public final class Units {

    private Units() {
    }

    /** The unit label in its standard spelling (upper case, single spaces). */
    public static String getBestMatch(String units) {
        return units == null ? "" : units.trim().toUpperCase(Locale.ROOT).replaceAll("\\s+", " ");
    }

    /** 1 for English units, 2 for SI ones, 0 when the label belongs to neither. */
    public static int getUnitSystemForUnits(String units) {
        return HecDataConversion.getUnitSystem(units);
    }

    /** Converts the values in place from one unit to the other; missing values stay missing. */
    public static void convertUnits(double[] values, String from, String to) throws UnitsConversionException {
        String f = getBestMatch(from);
        String t = getBestMatch(to);
        if (f.equals(t) || values == null) {
            return;
        }
        int fromSystem = HecDataConversion.getUnitSystem(f);
        int toSystem = HecDataConversion.getUnitSystem(t);
        double[] copy = values.clone();
        stringContainer label = new stringContainer(f);
        if (fromSystem == 0 || toSystem == 0 || fromSystem == toSystem
                || HecDataConversion.convertUnits(copy, copy.length, fromSystem, toSystem, label) != 0
                || !getBestMatch(label.string).equals(t)) {
            throw new UnitsConversionException("Cannot convert " + from + " to " + to);
        }
        System.arraycopy(copy, 0, values, 0, values.length);
    }
}
