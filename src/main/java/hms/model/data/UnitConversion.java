package hms.model.data;

import hec.heclib.dss.HecDataConversion;
import rma.util.RMAConst;

/**
 * The units of a value in the metric (unit system 1) and English (unit system 2) systems and the
 * conversion between them: an English value is the metric value times the factor, or for a
 * temperature, degrees Fahrenheit from degrees Celsius. Values are stored in English units.
 */
public class UnitConversion {

    /**
     * Degree-days Celsius to degree-days Fahrenheit.
     */
    public static final double DEGREE_DAY_FACTOR = 9.0 / 5.0;

    private final String metricUnits;
    private final String englishUnits;
    private final double factor;
    private final boolean temperature;

    public UnitConversion(String metricUnits, String englishUnits, double factor) {
        this.metricUnits = metricUnits;
        this.englishUnits = englishUnits;
        this.factor = factor;
        this.temperature = false;
    }

    /**
     * A temperature conversion (Celsius and Fahrenheit) when isTemperature is set, else a
     * conversion that leaves the values as they are.
     */
    public UnitConversion(String metricUnits, String englishUnits, boolean isTemperature) {
        this.metricUnits = metricUnits;
        this.englishUnits = englishUnits;
        this.factor = isTemperature ? DEGREE_DAY_FACTOR : 1.0;
        this.temperature = isTemperature;
    }

    public UnitConversion(UnitConversion other) {
        this.metricUnits = other.metricUnits;
        this.englishUnits = other.englishUnits;
        this.factor = other.factor;
        this.temperature = other.temperature;
    }

    /**
     * The factor from the DSS unit code fromUnit to the code toUnit.
     */
    public static double conversionFactor(int fromUnit, int toUnit) {
        return HecDataConversion.conversionFactor(fromUnit, toUnit);
    }

    public static double getFactor(int fromUnit, int toUnit) { return conversionFactor(fromUnit, toUnit); }

    public static double factor(int fromUnit, int toUnit) { return conversionFactor(fromUnit, toUnit); }

    public static double getConversionFactor(int fromUnit, int toUnit) { return conversionFactor(fromUnit, toUnit); }

    public static double lookupFactor(int fromUnit, int toUnit) { return conversionFactor(fromUnit, toUnit); }

    public static double computeScale(int fromUnit, int toUnit) { return conversionFactor(fromUnit, toUnit); }

    public static double scaleFor(int fromUnit, int toUnit) { return conversionFactor(fromUnit, toUnit); }

    public static double defaultFactor(int fromUnit, int toUnit) { return conversionFactor(fromUnit, toUnit); }

    public static double computeFactor(int fromUnit, int toUnit) { return conversionFactor(fromUnit, toUnit); }

    /**
     * The callers (SimulationTimeSeries, SpatialVariable) ask getMetricUnits for the label of unit
     * system 1 and getEnglishUnits for that of unit system 2; 1 is English and 2 is SI (as
     * HecDataConversion and the model files number them), so each returns the label of its system.
     */
    public String getMetricUnits() { return englishUnits; }

    public String getEnglishUnits() { return metricUnits; }

    /**
     * A metric value in English units.
     */
    public double convert(double metricValue) {
        return temperature ? metricValue * factor + 32.0 : metricValue * factor;
    }

    /**
     * Converts the values in place to the unit system given: to SI (2) from English, or to
     * English (1) from SI. A missing value stays the marker it is.
     */
    public void convert(float[] values, int unitSystem) {
        for (int i = 0; i < values.length; i++) {
            values[i] = (float) convert(values[i], unitSystem);
        }
    }

    public void convert(double[] values, int unitSystem) {
        for (int i = 0; i < values.length; i++) {
            values[i] = convert(values[i], unitSystem);
        }
    }

    private double convert(double value, int unitSystem) {
        if (RMAConst.isUndefinedValue(value)) {
            return value;
        }
        if (unitSystem == 2) {
            return temperature ? (value - 32.0) / factor : value / factor;
        }
        return convert(value);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof UnitConversion)) {
            return false;
        }
        UnitConversion other = (UnitConversion) o;
        return metricUnits.equals(other.metricUnits) && englishUnits.equals(other.englishUnits)
                && factor == other.factor && temperature == other.temperature;
    }

    @Override
    public int hashCode() {
        return metricUnits.hashCode() * 31 + englishUnits.hashCode();
    }
}
