package hms.map;

import java.awt.geom.Point2D;
import java.util.List;

/**
 * Extremes of the corner coordinates of a projected rectangle, and point-in-ring tests.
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

    /** Whether the point lies inside the closed ring (even-odd rule). */
    static boolean contains(List<Point2D> ring, Point2D p) {
        boolean inside = false;
        for (int i = 0, j = ring.size() - 1; i < ring.size(); j = i++) {
            Point2D a = ring.get(i);
            Point2D b = ring.get(j);
            if ((a.getY() > p.getY()) != (b.getY() > p.getY())
                    && p.getX() < (b.getX() - a.getX()) * (p.getY() - a.getY()) / (b.getY() - a.getY()) + a.getX()) {
                inside = !inside;
            }
        }
        return inside;
    }
}
