package app.geometry.intersect;

import java.util.List;
import java.util.Set;

/**
 * Plane geometry tests used while building the triangulation.
 */
final class LineIntersections {

    /** Coordinates closer than this (per axis) are the same point. */
    static final double EPSILON = 1.0e-8;

    private LineIntersections() {
    }

    /** Twice the signed area of a, b, c: positive when c lies left of a to b. */
    private static double orient(TinPoint a, TinPoint b, TinPoint c) {
        return (b.getX() - a.getX()) * (c.getY() - a.getY()) - (b.getY() - a.getY()) * (c.getX() - a.getX());
    }

    /**
     * Whether point p lies in triangle a, b, c (edges included); a point up to eps outside an edge
     * (in doubled-area units) still counts as inside.
     */
    static boolean segmentsIntersect(TinPoint a, TinPoint b, TinPoint c, TinPoint p, double eps) {
        double d1 = orient(a, b, p);
        double d2 = orient(b, c, p);
        double d3 = orient(c, a, p);
        boolean neg = d1 < -eps || d2 < -eps || d3 < -eps;
        boolean pos = d1 > eps || d2 > eps || d3 > eps;
        return !(neg && pos);
    }

    /** Where the line through p1 and p2 meets the line through p3 and p4; NaN when parallel. */
    static TinPoint intersectionPoint(TinPoint p1, TinPoint p2, TinPoint p3, TinPoint p4) {
        double d = (p1.getX() - p2.getX()) * (p3.getY() - p4.getY()) - (p1.getY() - p2.getY()) * (p3.getX() - p4.getX());
        if (d == 0) {
            return new TinPoint(Double.NaN, Double.NaN);
        }
        double a = p1.getX() * p2.getY() - p1.getY() * p2.getX();
        double b = p3.getX() * p4.getY() - p3.getY() * p4.getX();
        double x = (a * (p3.getX() - p4.getX()) - (p1.getX() - p2.getX()) * b) / d;
        double y = (a * (p3.getY() - p4.getY()) - (p1.getY() - p2.getY()) * b) / d;
        return new TinPoint(x, y);
    }

    /** Whether p lies on segment a-b, strictly between its ends. */
    private static boolean onInterior(TinPoint a, TinPoint b, TinPoint p) {
        if (p.isNear(a) || p.isNear(b)) {
            return false;
        }
        double len = a.distance(b);
        if (Math.abs(orient(a, b, p)) > EPSILON * Math.max(1.0, len)) {
            return false;
        }
        double t = ((p.getX() - a.getX()) * (b.getX() - a.getX()) + (p.getY() - a.getY()) * (b.getY() - a.getY())) / (len * len);
        return t > 0 && t < 1;
    }

    /**
     * How segment a-b meets segment c-d: crossed when they cross properly or when an end of one
     * lies inside the other; sharing an end point alone is not crossing.
     */
    static IntersectionResult classifySegments(TinPoint a, TinPoint b, TinPoint c, TinPoint d) {
        if (onInterior(a, b, c) || onInterior(a, b, d) || onInterior(c, d, a) || onInterior(c, d, b)) {
            return IntersectionResult.LINE_A_B_CROSSED;
        }
        double o1 = orient(a, b, c);
        double o2 = orient(a, b, d);
        double o3 = orient(c, d, a);
        double o4 = orient(c, d, b);
        if (((o1 > 0 && o2 < 0) || (o1 < 0 && o2 > 0)) && ((o3 > 0 && o4 < 0) || (o3 < 0 && o4 > 0))) {
            return IntersectionResult.LINE_A_B_CROSSED;
        }
        return IntersectionResult.LINE_A_B_NOT_CROSSED;
    }

    /**
     * Checks the segment from the start point to the end point against every edge of the
     * triangulation not ending at either point. With no crossing the result is NOT_CROSSED. When
     * every crossed edge is longer than the segment, they are queued in edgesToProcess and the
     * result is SHORTER; otherwise nothing is queued and the result is LONGER. Visited points are
     * recorded in avoidList.
     */
    static IntersectionResult walkIntersections(List<TinPoint> points, int endIdx, int startIdx, int fromIdx,
                                                Set<Integer> avoidList, EdgeQueue edgesToProcess) {
        TinPoint a = points.get(startIdx);
        TinPoint b = points.get(endIdx);
        double length = a.distance(b);
        boolean crossed = false;
        boolean longer = false;
        avoidList.add(fromIdx);
        for (int i = 0; i < points.size(); i++) {
            if (i == startIdx || i == endIdx) {
                continue;
            }
            for (int j : points.get(i).getContiguous()) {
                if (j <= i || j == startIdx || j == endIdx) {
                    continue;
                }
                TinPoint c = points.get(i);
                TinPoint d = points.get(j);
                if (classifySegments(a, b, c, d) == IntersectionResult.LINE_A_B_NOT_CROSSED) {
                    continue;
                }
                crossed = true;
                if (c.distance(d) <= length) {
                    longer = true;
                } else {
                    edgesToProcess.addPair(i, j);
                }
            }
        }
        if (!crossed) {
            return IntersectionResult.LINE_A_B_NOT_CROSSED;
        }
        if (longer) {
            edgesToProcess.clearPairs();
            return IntersectionResult.LINE_A_B_LONGER;
        }
        return IntersectionResult.LINE_A_B_SHORTER;
    }
}
