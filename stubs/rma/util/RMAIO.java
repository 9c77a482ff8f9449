// Stand-in for rma.util.RMAIO (outside library, not served): small text helpers.
package rma.util;

public final class RMAIO {
    private RMAIO() {
    }

    /** Replaces every occurrence of from by to; null text stays null. */
    public static String replace(String text, String from, String to) {
        return text == null ? null : text.replace(from, to);
    }

    /** The integer in text, or fallback when text is null or not a number. */
    public static int parseInt(String text, int fallback) {
        if (text == null) {
            return fallback;
        }
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
