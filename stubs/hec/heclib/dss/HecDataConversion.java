// Stand-in for hec.heclib.dss.HecDataConversion (outside library, not served): unit conversion between the English (1) and SI (2) unit systems, by unit label (FT/M, CFS/M3/S, AC-FT/1000 M3 ...) or by the three-digit unit codes the callers pass (system digit, quantity digit, unit digit); conversionFactor(to, from) gives the multiplier taking values in "from" units to "to" units.
package hec.heclib.dss;

import hec.heclib.util.stringContainer;
import hec.io.TimeSeriesContainer;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class HecDataConversion {

    /** Unit codes: code to {quantity, size in SI base units, offset (temperature)}. */
    private static final Map<Integer, double[]> CODES = new HashMap<>();
    /** Unit labels: label to {system, size relative to the SI label of its pair}; PAIRS links the two labels. */
    private static final Map<String, String> PAIRS = new HashMap<>();
    private static final Map<String, double[]> LABELS = new HashMap<>();

    static {
        code(100, 0, 0.3048);       // FT
        code(101, 0, 0.0254);       // IN
        code(102, 0, 0.9144);       // YD
        code(103, 0, 1609.344);     // MI
        code(200, 0, 1.0);          // M
        code(201, 0, 0.001);        // MM
        code(202, 0, 0.01);         // CM
        code(203, 0, 1000.0);       // KM
        code(110, 1, 4046.8564224); // ACRE
        code(111, 1, 0.09290304);   // FT2
        code(112, 1, 2589988.110336); // MI2
        code(210, 1, 10000.0);      // HA
        code(211, 1, 1.0);          // M2
        code(212, 1, 1.0E6);        // KM2
        code(120, 2, 0.028316846592); // CFS
        code(122, 2, 1233.48183754752); // AC-FT
        code(220, 2, 1.0);          // M3/S
        code(222, 2, 1000.0);       // 1000 M3
        CODES.put(130, new double[]{3, 5.0 / 9.0, -32.0 * 5.0 / 9.0}); // DEG F
        CODES.put(230, new double[]{3, 1.0, 0.0});                     // DEG C
        code(150, 5, 697.333);      // LANG/MIN
        code(250, 5, 1.0);          // WATT/M2
        code(161, 6, 5.0 / 9.0);    // DEGF-DAY
        code(261, 6, 1.0);          // DEGC-DAY
        code(170, 7, 0.45359237);   // LB
        code(171, 7, 907.18474);    // TON
        code(270, 7, 1.0);          // KG
        code(271, 7, 1000.0);       // TONNE
        code(180, 8, 3.386389);     // IN HG
        code(280, 8, 1.0);          // KPA
        code(190, 9, 0.44704);      // MPH
        code(191, 9, 0.3048);       // FT/S
        code(290, 9, 1.0 / 3.6);    // KPH
        code(291, 9, 1.0);          // M/S

        pair("M", "FT", 0.3048);
        pair("MM", "IN", 25.4);
        // CM converts to IN, but IN to MM: CM's size is counted in MM, the SI label IN pairs with
        LABELS.put("CM", new double[]{2, 10.0});
        PAIRS.put("CM", "IN");
        pair("KM", "MI", 1.609344);
        pair("M3/S", "CFS", 0.028316846592);
        alias("CMS", "M3/S");
        pair("1000 M3", "AC-FT", 1233.48183754752 / 1000.0);
        alias("THOU M3", "1000 M3");
        pair("M3", "AC-FT", 1233.48183754752);
        alias("ACRE-FT", "AC-FT");
        pair("THOU M2", "ACRE", 4046.8564224 / 1000.0);
        pair("M2", "FT2", 0.09290304);
        pair("KM2", "MI2", 2.589988110336);
        alias("SQ KM", "KM2");
        LABELS.put("SQ MI", new double[]{1, 2.589988110336});
        PAIRS.put("SQ MI", "KM2");
        pair("DEG C", "DEG F", 5.0 / 9.0);
        pair("DEGC-DAY", "DEGF-DAY", 5.0 / 9.0);
        pair("DEGC-D", "DEGF-D", 5.0 / 9.0);
        pair("WATT/M2", "LANG/MIN", 697.333);
        alias("W/M2", "WATT/M2");
        pair("TONNES", "TONS", 0.90718474);
        pair("KG", "LB", 0.45359237);
        pair("KG/M3", "LB/FT3", 16.018463);
        pair("MM/MM", "IN/IN", 1.0);
        pair("M3/M3", "FT3/FT3", 1.0);
        pair("M/S", "FT/S", 0.3048);
        pair("KPH", "MPH", 1.609344);
        pair("KPA", "IN HG", 3.386389);
        pair("J/M2", "BTU/FT2", 11356.526682);
        pair("MM/HR", "IN/HR", 25.4);
        pair("MM/DAY", "IN/DAY", 25.4);
        pair("MM/DEGC-DAY", "IN/DEGF-DAY", 25.4 * 9.0 / 5.0);
        pair("MM/DEGC-D", "IN/DEGF-D", 25.4 * 9.0 / 5.0);
    }

    private static void code(int code, int quantity, double size) {
        CODES.put(code, new double[]{quantity, size, 0.0});
    }

    private static void pair(String si, String english, double englishInSi) {
        if (!LABELS.containsKey(si)) {
            LABELS.put(si, new double[]{2, 1.0});
            PAIRS.put(si, english);
        }
        LABELS.put(english, new double[]{1, englishInSi});
        PAIRS.put(english, si);
    }

    private static void alias(String label, String same) {
        LABELS.put(label, LABELS.get(same));
        PAIRS.put(label, PAIRS.get(same));
    }

    private HecDataConversion() {
    }

    private static String norm(String units) {
        return units == null ? "" : units.trim().toUpperCase(Locale.ROOT).replaceAll("\\s+", " ");
    }

    /** 1 for English unit labels, 2 for SI ones, 0 when the label belongs to neither. */
    public static int getUnitSystem(String units) {
        double[] l = LABELS.get(norm(units));
        return l == null ? 0 : (int) l[0];
    }

    /** Multiplier taking values in the "from" unit code to the "to" unit code (scale only for temperatures). */
    public static double conversionFactor(int to, int from) {
        double[] t = CODES.get(to);
        double[] f = CODES.get(from);
        if (t == null || f == null || to == from) {
            return 1.0;
        }
        return f[1] / t[1];
    }

    private static double convert(double v, double[] t, double[] f) {
        double base = v * f[1] + f[2];
        return (base - t[2]) / t[1];
    }

    /** Converts n values in place from the "from" unit code to the "to" unit code; missing values stay. */
    public static void convertDoubleUnits(double[] values, int n, int to, int from) {
        double[] t = CODES.get(to);
        double[] f = CODES.get(from);
        if (values == null || t == null || f == null || to == from) {
            return;
        }
        for (int i = 0; i < Math.min(n, values.length); i++) {
            if (values[i] > -3.0E38) {
                values[i] = convert(values[i], t, f);
            }
        }
    }

    public static void convertUnits(float[] values, int n, int to, int from) {
        double[] t = CODES.get(to);
        double[] f = CODES.get(from);
        if (values == null || t == null || f == null || to == from) {
            return;
        }
        for (int i = 0; i < Math.min(n, values.length); i++) {
            if (values[i] > -3.0E38f) {
                values[i] = (float) convert(values[i], t, f);
            }
        }
    }

    /**
     * Converts n values in place from one unit system to the other, by the unit label held in units, which
     * is replaced by the label of the other system. Returns 0 when done (or nothing to do), -1 when the label
     * has no counterpart.
     */
    public static int convertUnits(double[] values, int n, int fromSystem, int toSystem, stringContainer units) {
        String label = norm(units == null ? null : units.string);
        double[] from = LABELS.get(label);
        if (fromSystem == toSystem || from == null && (label.isEmpty() || label.equals("%"))) {
            return 0;
        }
        if (from == null || (int) from[0] == toSystem) {
            return from == null ? -1 : 0;
        }
        String other = PAIRS.get(label);
        double[] to = LABELS.get(other);
        boolean temperature = label.startsWith("DEG ") && other.startsWith("DEG ");
        for (int i = 0; values != null && i < Math.min(n, values.length); i++) {
            if (!(values[i] > -3.0E38)) {
                continue;
            }
            if (temperature) {
                values[i] = toSystem == 1 ? values[i] * 9.0 / 5.0 + 32.0 : (values[i] - 32.0) * 5.0 / 9.0;
            } else {
                values[i] = values[i] * from[1] / to[1];
            }
        }
        units.string = other;
        return 0;
    }

    /** Converts a time series' values and unit label to the given unit system (1 English, 2 SI). */
    public static void convertUnits(TimeSeriesContainer tsc, int toSystem) {
        if (tsc == null) {
            return;
        }
        int from = getUnitSystem(tsc.units);
        if (from == 0 || from == toSystem || toSystem < 1 || toSystem > 2) {
            return;
        }
        stringContainer units = new stringContainer(tsc.units);
        int n = tsc.values == null ? 0 : Math.min(tsc.numberValues > 0 ? tsc.numberValues : tsc.values.length, tsc.values.length);
        if (convertUnits(tsc.values, n, from, toSystem, units) == 0) {
            tsc.units = units.string;
        }
    }
}
