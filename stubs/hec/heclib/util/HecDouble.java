// Stand-in for hec.heclib.util.HecDouble (outside library, not served): a double with a display precision and an undefined state (-Float.MAX_VALUE, the missing-value marker the callers test), with arithmetic and comparisons.
package hec.heclib.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * A double with a display precision, where -Float.MAX_VALUE, NaN and anything at or below -3.0E38
 * count as undefined. Arithmetic changes the value only when both operands are defined, and
 * division by zero makes it undefined. The greater/less tests and compareTo use the raw values,
 * undefined ones included, while equals treats any two undefined values as equal. Parsing drops
 * commas and takes the precision from the digits after the point unless there is an exponent.
 * string() rounds half-up at that precision, shows up to ten decimals when none is set, and gives
 * "" when undefined.
 */
public class HecDouble implements Comparable<HecDouble> {

    private static final double UNDEFINED = -Float.MAX_VALUE;

    private double value = UNDEFINED;
    private int precision = -1;

    public HecDouble() {
    }

    public HecDouble(double value) {
        this.value = value;
    }

    public HecDouble(double value, int precision) {
        this.value = value;
        this.precision = precision;
    }

    public HecDouble(String text) {
        set(text);
    }

    public HecDouble(HecDouble other) {
        set(other);
    }

    static boolean defined(double v) {
        return v != UNDEFINED && !Double.isNaN(v) && v > -3.0E38;
    }

    public boolean isDefined() {
        return defined(value);
    }

    public boolean hasValue() {
        return isDefined();
    }

    public void setUndefined() {
        value = UNDEFINED;
    }

    public double value() {
        return value;
    }

    public int precision() {
        return precision;
    }

    public void setPrecision(int precision) {
        this.precision = precision;
    }

    public int set(double v) {
        value = v;
        return 0;
    }

    public void set(double v, int precision) {
        value = v;
        this.precision = precision;
    }

    public int set(HecDouble other) {
        if (other == null) {
            value = UNDEFINED;
            return -1;
        }
        value = other.value;
        precision = other.precision;
        return 0;
    }

    /** Reads a number from text; blank or unreadable text leaves the value undefined and returns -1. */
    public int set(String text) {
        if (text == null || text.trim().isEmpty()) {
            value = UNDEFINED;
            return -1;
        }
        try {
            String t = text.trim().replace(",", "");
            value = Double.parseDouble(t);
            int dot = t.indexOf('.');
            int e = t.toLowerCase().indexOf('e');
            if (e < 0) {
                precision = dot < 0 ? 0 : t.length() - dot - 1;
            }
            return 0;
        } catch (NumberFormatException ex) {
            value = UNDEFINED;
            return -1;
        }
    }

    public void add(double v) {
        if (isDefined() && defined(v)) {
            value += v;
        }
    }

    public void add(HecDouble v) {
        add(v.value);
    }

    public void subtract(double v) {
        if (isDefined() && defined(v)) {
            value -= v;
        }
    }

    public void subtract(HecDouble v) {
        subtract(v.value);
    }

    public void multiply(double v) {
        if (isDefined() && defined(v)) {
            value *= v;
        }
    }

    public void multiply(HecDouble v) {
        multiply(v.value);
    }

    public void divide(double v) {
        if (isDefined() && defined(v)) {
            value = v == 0.0 ? UNDEFINED : value / v;
        }
    }

    public void divide(HecDouble v) {
        divide(v.value);
    }

    public boolean equals(HecDouble other) {
        if (other == null) {
            return false;
        }
        if (!isDefined() || !other.isDefined()) {
            return isDefined() == other.isDefined();
        }
        return value == other.value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof HecDouble && equals((HecDouble) o);
    }

    @Override
    public int hashCode() {
        return isDefined() ? Double.hashCode(value) : 0;
    }

    public boolean greaterThan(HecDouble other) {
        return value > other.value;
    }

    public boolean greaterThan(double v, double tolerance) {
        return value > v + tolerance;
    }

    public boolean greaterThanEqual(HecDouble other) {
        return value >= other.value;
    }

    public boolean lessThan(HecDouble other) {
        return value < other.value;
    }

    public boolean lessThan(double v, double tolerance) {
        return value < v - tolerance;
    }

    /** True when the value is within tolerance of v. */
    public boolean equal(double v, double tolerance) {
        return Math.abs(value - v) <= tolerance;
    }

    public boolean equalsWithinTolerance(HecDouble other, double tolerance) {
        if (other == null || isDefined() != other.isDefined()) {
            return false;
        }
        return !isDefined() || Math.abs(value - other.value) <= tolerance;
    }

    public boolean lessThanEqual(double v, double tolerance) {
        return value <= v + tolerance;
    }

    public boolean lessThanEqual(HecDouble other) {
        return value <= other.value;
    }

    @Override
    public int compareTo(HecDouble other) {
        return Double.compare(value, other.value);
    }

    /** The value as text at its precision (all digits when no precision is set, or for an infinite value); undefined gives "". */
    public String string(boolean grouping, DecimalFormatSymbols symbols) {
        if (!isDefined()) {
            return "";
        }
        DecimalFormat f;
        if (precision >= 0 && Double.isFinite(value)) {
            StringBuilder p = new StringBuilder(grouping ? "#,##0" : "0");
            if (precision > 0) {
                p.append('.');
                for (int i = 0; i < precision; i++) {
                    p.append('0');
                }
            }
            f = new DecimalFormat(p.toString(), symbols);
            f.setRoundingMode(RoundingMode.HALF_UP);
            return f.format(new BigDecimal(Double.toString(value)));
        }
        f = new DecimalFormat(grouping ? "#,##0.##########" : "0.##########", symbols);
        return f.format(value);
    }

    public String toString(int precision) {
        int keep = this.precision;
        this.precision = precision;
        String s = toString();
        this.precision = keep;
        return s;
    }

    @Override
    public String toString() {
        return string(false, DecimalFormatSymbols.getInstance(Locale.US));
    }
}
