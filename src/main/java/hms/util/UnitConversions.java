/*
 * Holds conversion factors between DSS unit codes, each looked up once through
 * HecDataConversion.conversionFactor when the class loads, so callers multiply by a constant
 * instead of repeating the lookup.
 */
package hms.util;

import hec.heclib.dss.HecDataConversion;

/**
 * conversion factors between DSS units.
 */
public class UnitConversions {

    public static final double MM_TO_INCHES = HecDataConversion.conversionFactor(101, 201);

    public static final double INCHES_TO_MM = HecDataConversion.conversionFactor(201, 101);

    public static final double UNITS_200_TO_100 = HecDataConversion.conversionFactor(200, 100);
    public static final double UNITS_100_TO_200 = HecDataConversion.conversionFactor(100, 200);
    public static final double UNITS_103_TO_200 = HecDataConversion.conversionFactor(103, 200);
    public static final double UNITS_103_TO_203 = HecDataConversion.conversionFactor(103, 203);
    public static final double UNITS_203_TO_103 = HecDataConversion.conversionFactor(203, 103);

    /**
     * 0.3048 metres per foot, cubed, gives about 0.0283168 cubic metres per cubic foot.
     */
    public static final double CUBIC_FEET_TO_CUBIC_METERS = Math.pow(0.3048, 3.0);
}
