package hms.util;

import hec.heclib.util.HecDouble;

import hms.ParameterValue;
import hms.model.data.ProjectDataRegistry;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Utility class for parsing, formatting, and manipulating numeric values.
 * <p>
 * This class provides utility methods for working with primitive numeric types. It supports conversions, parsing, 
 * formatting based on the configured decimal separator, rounding, and various array transformations. All its methods
 * are static.
 */
public class NumberUtils {

    /**
     * Converts a float array to a List of Float objects.
     *
     * @param floatArray the float array to be converted
     * @return a List of Float objects created from the array
     */
    public static List<Float> toList2(float[] floatArray) {
        // Sized to the array length so the list never regrows; a null array throws
        // NullPointerException and an empty one gives an empty list.
        List<Float> list = new ArrayList<>(floatArray.length);
    
        // Each float is autoboxed, so the list holds Float objects in the same order as the array.
        for (float f : floatArray) {
            list.add(f);
        }
        
        return list;
    }
    
    /**
     * Converts a List of Float objects to a primitive float array.
     * Null elements are skipped.
     *
     * @param floatList the List of Float objects to be converted
     * @return a float array containing the non-null values from the List
     */
    public static float[] toFloatArray(List<Float> floatList) {
        // Nulls are dropped first, so the result can be shorter than the input and the indexes of
        // later values shift down.
        List<Float> listWithoutNull = floatList.stream().filter(Objects::nonNull).toList();
        float[] result = new float[listWithoutNull.size()];
        
        for (int i = 0; i < listWithoutNull.size(); i++) {
            result[i] = listWithoutNull.get(i);
        }
        
        return result;
    }
    
    /**
     * Normalizes a string representation of a number by removing thousands separators
     * and formatting it with the configured decimal separator.
     * If the string is null, "null" or blank, an empty string is returned. If it contains characters
     * that cannot be part of a number, it is returned as is.
     *
     * @param numberString The string representing a number.
     * @return A normalized string representation of the number.
     */
    public static String normalizeNumberString(String numberString) {
        // The literal text "null" is treated like a missing value, which covers callers passing
        // String.valueOf of a null object.
        if (numberString == null || numberString.equals("null") || numberString.isBlank()) {
            return "";
        }
        
        // Only digits, signs, exponent letters, commas, periods and spaces pass; anything else,
        // such as "abc", is returned unchanged.
        if (!numberString.matches("^[eE0-9-+,. ]+$")) { // Не число - возвращаем строку без изменений
            return numberString;
        }
        
        // Spaces are removed before the exponent test and separator stripping, so "1 234" is read
        // as 1234.
        numberString = numberString.replace(" ", ""); // Убираем пробелы
        
        // Exponent forms go to normalizeDecimal because ParameterValue parsing is only used for
        // plain decimal strings here.
        if(!(numberString.contains("E") || numberString.contains("e"))) {
            final int separator = ProjectDataRegistry.getSettings().getDecimalSeparatorMode(); // 1 - Comma, 2 - Period
            // Thousands separators are stripped before parsing; in comma mode "1.234,5" becomes
            // "1234,5".
            numberString = NumberUtils.stripSeparator(numberString, separator);
            ParameterValue value = new ParameterValue();
            value.parse(numberString, separator);
            return formatDouble(value.toDouble());
        } else {
            return normalizeDecimal(numberString);
        }
    }
    
    /**
     * Formats a double value with the number of decimal places it carries.
     * The value is rounded to 7 decimal places before formatting.
     *
     * @param value The double value to format.
     * @return The formatted numeric string representation of the value, or an empty string for NaN or the missing
     * value marker.
     */
    public static String formatDouble(final double value) {
        // This constant is the float missing-value marker, the negated largest float widened to
        // double; it formats to an empty string like NaN.
        if (Double.isNaN(value) || value == -3.4028234663852886E38) {
            return "";
        }
        
        // Rounding to 7 places first keeps float widening noise out of the digit count, so 0.1f
        // read as 0.10000000149 becomes 0.1.
        double roundedValue = BigDecimal.valueOf(value).setScale(7, RoundingMode.HALF_UP).doubleValue();
        // The digit count follows Double.toString of the rounded value, so 2.5 keeps one decimal
        // and 2.0 also keeps one.
        int decimals = countDecimals(roundedValue);
        
        HecDouble valueDouble = new HecDouble(roundedValue, decimals);
        
        ParameterValue value2 = new ParameterValue();
        value2.setHecDouble(valueDouble);
        return value2.toString();
    }
    
    /**
     * Formats the value of a {@code HecDouble}.
     *
     * @param hecDouble The value to format.
     * @return The formatted numeric string representation of the value.
     */
    public static String formatHecDouble(HecDouble hecDouble) {
        // The precision held by the HecDouble is ignored; the decimal count is rebuilt from the
        // value.
        return formatDouble(hecDouble.value());
    }
    
    /**
     * Parses a numeric string using the configured decimal separator.
     *
     * @param numberString The string to parse.
     * @return The parsed value, or NaN if the string is blank or not a number.
     */
    public static double parseDouble(String numberString) {
        // A null string throws NullPointerException here rather than returning NaN.
        if (numberString.isBlank()) {
            return Double.NaN;
        }
        
        try {
            ParameterValue value = new ParameterValue();
            // Only NumberFormatException is caught; other failures from ParameterValue propagate
            // to the caller.
            value.parse(numberString, ProjectDataRegistry.getSettings().getDecimalSeparatorMode());
            return value.toDouble();
        } catch (NumberFormatException ex) {
            return Double.NaN;
        }
    }
    
    /**
     * Formats an object's string representation of a number to a normalized string without thousands separators.
     *
     * @param o The object containing the numeric value.
     * @return The normalized string representation of the number.
     */
    public static String formatObject(Object o) {
        return normalizeNumberString(String.valueOf(o));
    }
    
    /**
     * Formats a float value with a fixed number of decimal places, using the configured decimal separator
     * and no grouping.
     *
     * @param value   The float value to format.
     * @param decimal The number of decimal places to round the value to.
     * @return The formatted numeric string representation of the value.
     */
    public static String formatFloat(final float value, final int decimal) {
        // Mode 1 selects a comma; every other mode, not just 2, uses a period.
        char decimalSeparatorChar = ProjectDataRegistry.getSettings().getDecimalSeparatorMode() == 1 ? ',' : '.';
        
        DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols();
        decimalFormatSymbols.setDecimalSeparator(decimalSeparatorChar);
        
        DecimalFormat decimalFormat = new DecimalFormat();
        decimalFormat.setGroupingUsed(false);
        decimalFormat.setDecimalFormatSymbols(decimalFormatSymbols);
        decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
        // Minimum and maximum are both set, so formatFloat(2.5f, 3) gives "2.500" and never drops
        // trailing zeros.
        decimalFormat.setMaximumFractionDigits(decimal);
        decimalFormat.setMinimumFractionDigits(decimal);
        
        // The float is widened to double before formatting, so HALF_UP applies to the widened
        // binary value, not the decimal typed.
        return decimalFormat.format(value);
    }
    
    /**
     * Counts the number of decimal places in the given double value.
     *
     * @param value The double value to check.
     * @return The number of decimal places.
     */
    public static int countDecimals(double value) {
        // Double.toString uses exponent notation below 1e-3 and at or above 1e7, so those values
        // take the BigDecimal branch.
        String str = Double.toString(value);
        
        if (str.contains("E")) {
            // BigDecimal.valueOf uses the shortest decimal text of the double, so 1.0E-4 yields
            // 4 decimals; the scale is never negative because of the max with 0.
            BigDecimal bd = BigDecimal.valueOf(value).stripTrailingZeros();
            return Math.max(bd.scale(), 0);
        }
        
        String[] parts = str.split("\\.");
        // Strings without a period count as 0 decimals; "12.25" counts 2.
        return parts.length == 2 ? parts[1].length() : 0;
    }
    
    
    /**
     * Rounds a float value to the given number of decimal places.
     *
     * @param value   The float value to round.
     * @param decimal The number of decimal places to keep.
     * @return The rounded float value.
     */
    public static float roundFloat(float value, final int decimal) {
        // NaN and infinities pass through, because BigDecimal.valueOf would throw
        // NumberFormatException on them.
        if (Float.isFinite(value)) {
            // The float is widened to double, and BigDecimal.valueOf uses the shortest text of
            // that double, which can carry float noise digits.
            BigDecimal bigDecimal = BigDecimal.valueOf(value);
            return bigDecimal.setScale(decimal, RoundingMode.HALF_UP).floatValue();
        }
        
        return value;
    }
    
    /**
     * Rounds a double value to the given number of decimal places.
     *
     * @param value   The double value to round.
     * @param decimal The number of decimal places to keep.
     * @return The rounded double value.
     */
    public static double roundDouble(double value, final int decimal) {
        // NaN and infinities are returned unchanged, because BigDecimal cannot represent them.
        if (Double.isFinite(value)) {
            BigDecimal bigDecimal = BigDecimal.valueOf(value);
            // A negative decimal rounds to tens, hundreds and so on: roundDouble(1250, -2) is
            // 1300.
            return bigDecimal.setScale(decimal, RoundingMode.HALF_UP).doubleValue();
        }
        
        return value;
    }
    
    /**
     * Removes thousands separators from a number string.
     *
     * @param input    number string
     * @param decimalSep decimal separator mode (1 - comma, 2 - period)
     * @return string without thousands separators
     */
    public static String stripSeparator(String input, int decimalSep) {
        // Null input is returned as null.
        if (input == null) {
            return input;
        }
        
        // In period mode all commas are removed; in comma mode all periods are removed; other
        // modes leave the string unchanged.
        if (decimalSep == 2) {
            return input.replace(",", "");
        } else if (decimalSep == 1) {
            return input.replace(".", "");
        }
        
        return input;
    }
    
    /**
     * Helper method to normalize a numeric string that may be in scientific or standard format.
     * It removes thousands separators and returns the number with the configured decimal separator.
     * If the string cannot be parsed, it is returned without thousands separators.
     *
     * @param numberString The string containing a number.
     * @return A string representation of the number.
     */
    private static String normalizeDecimal(String numberString) {
        // Separators are stripped before the comma is swapped to a period, otherwise a thousands
        // period would be read as the decimal point.
        int decimalSep = ProjectDataRegistry.getSettings().getDecimalSeparatorMode();
        numberString = stripSeparator(numberString, decimalSep);
        boolean isComma = decimalSep == 1;
        
        if (isComma) {
            numberString = numberString.replace(",", ".");
        }
        
        try {
            // Double.parseDouble only accepts a period, so comma input is converted first; "1,5E3"
            // becomes "1.5E3" and then 1500.0.
            double roundedValue = Double.parseDouble(numberString);
            numberString = Double.toString(roundedValue);
        } catch (NumberFormatException ex) {
            // On a parse failure the stripped string, possibly with its comma already turned into
            // a period, is returned.
            return numberString;
        }
        
        // The output of Double.toString is switched back to a comma so it matches the configured
        // mode.
        if (isComma) {
            numberString = numberString.replace(".", ",");
        }
        return numberString;
    }
    
    /**
     * Converts a float array to a double array.
     * <p>
     * Each element in the resulting array is the double representation of the corresponding float in the input array.
     *
     * @param floatArray The float array to be converted.
     * @return A double array containing the values from the float array.
     */
    public static double[] toDoubleArray(float[] floatArray) {
        // Widening a float to double is exact, so no precision is lost.
        double[] result = new double[floatArray.length];
        for (int i = 0; i < floatArray.length; i++) {
            result[i] = (double) floatArray[i];
        }
        return result;
    }
    
    /**
     * Converts a double array to a float array.
     * <p>
     * Each element in the resulting array is the float representation of the corresponding double in the input array.
     *
     * @param doubleArray The double array to be converted.
     * @return A float array containing the values from the double array.
     */
    public static float[] toFloatArrayFromDoubles(double[] doubleArray) {
        // Narrowing can lose precision, and values beyond the float range become infinities.
        float[] result = new float[doubleArray.length];
        for (int i = 0; i < result.length; i++) {
            result[i] = (float) doubleArray[i];
        }
        return result;
    }

    /** Other names callers use for parseDouble and toList2. */
    public static double parseNumber(String numberString) {
        return parseDouble(numberString);
    }

    public static List<Float> toList(float[] floatArray) {
        return toList2(floatArray);
    }
}
