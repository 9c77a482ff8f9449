package hms.map;

/**
 * Extremes of the corner coordinates of a projected rectangle.
 */
final class RectMath {

    private RectMath() {
    }

    static double min(double a, double b, double c, double d) {
        return Math.min(Math.min(a, b), Math.min(c, d));
    }

    static double max(double a, double b, double c, double d) {
        return Math.max(Math.max(a, b), Math.max(c, d));
    }
}
