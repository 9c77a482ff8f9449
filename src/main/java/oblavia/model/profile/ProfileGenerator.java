/*
 * Builds a symmetric arch-shaped cross-section as a polygon and reduces it to per-level geometry
 * tables. computeProfile runs buildPoints and then computeStatistics on a shared instance.
 * buildPoints takes an arch from buildArc for one of the nine tabulated spans. It scales that arch
 * for spans outside the table or blends two neighbours for spans between entries. It then fits the
 * top to maxDepth, either by squashing heights or by raising the arch onto vertical side walls.
 * computeStatistics walks mirror-paired points from the bottom up and accumulates width, height,
 * area, perimeter and area centroid per level.
 */
package oblavia.model.profile;

import oblavia.holder.DoubleValue;
import oblavia.model.data.Arrays2;

public class ProfileGenerator {
    /**
     * Tabulated spans in ascending order; the range checks and neighbour search in buildPoints
     * depend on this order, and buildArc has a case for each entry.
     */
    double[] spans = {
        12.0, 14.0, 16.0, 20.0, 24.0, 28.0, 32.0, 36.0, 42.0
    };
    /**
     * Single instance used by the static entry point; its only field is the span table, which no
     * method changes, and every call builds fresh point lists.
     */
    private static ProfileGenerator instance = new ProfileGenerator();

    private ProfileGenerator() {
    }

    /**
     * Returns level tables for an outline of width targetSpan whose top point sits at height
     * maxDepth, for ordinary positive inputs.
     */
    public static Arrays2 computeProfile(double targetSpan, double maxDepth) {
        PointList pl = instance.buildPoints(targetSpan, maxDepth);
        return instance.computeStatistics(pl);
    }

    /**
     * Produces an outline ordered from the right bottom corner over the top to the left bottom
     * corner, where point k and point count-1-k are mirror images; xD tracks the current top
     * height.
     */
    private PointList buildPoints(double targetSpan, double maxDepth) {
        // Placeholder only; any numeric span reaches one of the branches below, which replace it.
        PointList pl = new PointList(this, 1);
        DoubleValue xD = new DoubleValue(0.0);
        int nn = spans.length;
        // Below the table: build the smallest arch and scale x, y and the top height by one ratio;
        // span 10 gives factor 10/12 and a top of 3.0 * 10/12 = 2.5.
        if (targetSpan < spans[0]) {
            pl = buildArc(spans[0], xD);
            for (int i = 0; i < pl.count; i++) {
                pl.points[i].x *= targetSpan / spans[0];
                pl.points[i].y *= targetSpan / spans[0];
            }
            xD.setValue(xD.getValue() * targetSpan / spans[0]);
        } else if (targetSpan > spans[nn - 1]) {
            pl = buildArc(spans[nn - 1], xD);
            for (int i = 0; i < pl.count; i++) {
                pl.points[i].x *= targetSpan / spans[nn - 1];
                pl.points[i].y *= targetSpan / spans[nn - 1];
            }
            xD.setValue(xD.getValue() * targetSpan / spans[nn - 1]);
        } else {
            // The exact test comes first in each pass, so at the last entry the between-test fails
            // on targetSpan > spans[i] before spans[i + 1] is ever read.
            for (int i = 0; i < nn; i++) {
                if (targetSpan == spans[i]) {
                    pl = buildArc(targetSpan, xD);
                    break;
                } else if (targetSpan > spans[i] && targetSpan < spans[i + 1]) {
                    DoubleValue xD1 = new DoubleValue(0.0);
                    DoubleValue xD2 = new DoubleValue(0.0);
                    PointList pl1 = buildArc(spans[i], xD1);
                    PointList pl2 = buildArc(spans[i + 1], xD2);
                    double gamma = (targetSpan - spans[i]) / (spans[i + 1] - spans[i]);
                    xD.setValue(xD1.getValue() * (1.0 - gamma) + xD2.getValue() * gamma);
                    pl = new PointList(this, pl2.count);
                    for (int j = 0; j < pl.count; j++) {
                        pl.points[j].x = pl1.points[j].x * (1.0 - gamma) + pl2.points[j].x * gamma;
                        pl.points[j].y = pl1.points[j].y * (1.0 - gamma) + pl2.points[j].y * gamma;
                    }
                    break;
                }
            }
        }
        // Too tall: scale heights only, so the width is kept and the top lands on maxDepth; a top
        // of 4.13 with maxDepth 3.5 multiplies every y by about 0.847.
        if (xD.getValue() > maxDepth) {
            double sigma = maxDepth / xD.getValue();
            for (int i = 0; i < pl.count; i++) {
                pl.points[i].y *= sigma;
            }
            xD.setValue(maxDepth);
        }
        PointList pl3;
        // Too short: lift the arch by the missing height and add a point at each bottom corner; a
        // top of 3.0 with maxDepth 5.0 lifts every point by 2.0 and grows 51 points to 53. The
        // arch's first point already sits at x = span / 2, so each added wall is vertical.
        if (xD.getValue() < maxDepth) {
            pl3 = new PointList(this, pl.count + 2);
            int n = 0;
            pl3.points[n].x = targetSpan / 2.0;
            pl3.points[n].y = 0.0;
            n++;
            double deltaY = maxDepth - xD.getValue();
            for (int i = 0; i < pl.count; i++) {
                pl3.points[n].x = pl.points[i].x;
                pl3.points[n].y = pl.points[i].y + deltaY;
                n++;
            }
            pl3.points[n].x = -targetSpan / 2.0;
            pl3.points[n].y = 0.0;
        } else {
            // Heights already match, either exactly or after the squash above, so the list is used
            // as is.
            pl3 = pl;
        }
        return pl3;
    }

    /**
     * Fills the right half of a tabulated arch as two or three circular arcs that start at (span /
     * 2, 0) and turn counterclockwise to the top at x = 0. It then mirrors this half into a
     * 51-point outline and reports the top height through xD.
     */
    private PointList buildArc(double targetSpan, DoubleValue xD) {
        int m, k;

        int nPts = 25;
        double[] radius = new double[3];
        double[] alpha = new double[3];
        double[] beta = new double[3];
        double[] delta = new double[3];
        int[] nSeg = new int[3];
        // arc centre coordinates per segment
        double[] x = new double[3];
        double[] y = new double[3];

        // 51 slots: 25 right-half points, the top point, then 25 mirrored points.
        PointList pl = new PointList(this, 2 * nPts + 1);
        // Count starts at zero so addArcPoints can append from index 0 into the slots that already
        // exist.
        pl.count = 0;

        switch ((int) targetSpan) {
            case 12: {
                xD.setValue(3.00);
                // The 25 points split 12 + 13 between the two arcs; arc 2 starts where arc 1's
                // sweep ends and finishes at 73.74 + 16.26 = 90 degrees.
                nSeg[0] = nPts / 2;
                nSeg[1] = nPts - nSeg[0];
                // arc 1 (R = 2.5)
                radius[0] = 2.5;
                alpha[0] = Math.toRadians(73.74);
                beta[0] = 0.0;
                x[0] = targetSpan / 2.0 - radius[0];
                y[0] = 0.0;
                delta[0] = alpha[0] / nSeg[0];
                // arc 2 (R = 15)
                radius[1] = 15;
                alpha[1] = Math.toRadians(16.26);
                beta[1] = Math.toRadians(73.74);
                x[1] = 0.0;
                // Centre one radius below the top, so the arc's 90-degree point is exactly (0,
                // xD).
                y[1] = xD.getValue() - radius[1];
                delta[1] = alpha[1] / nSeg[1];
                break;
            }
            // Same arcs as span 12 (7 - 1 - 2.5 equals 12 / 2 - 2.5); the result is shifted right
            // by 1 later, and arc 2 gets one point fewer to leave room for an added flat point.
            case 14: {
                xD.setValue(3.00);
                nSeg[0] = nPts / 2;
                nSeg[1] = nPts - nSeg[0] - 1;
                // arc 1 (R = 2.5)
                radius[0] = 2.5;
                alpha[0] = Math.toRadians(73.74);
                beta[0] = 0.0;
                x[0] = 7.0 - 1.0 - radius[0];
                y[0] = 0.0;
                delta[0] = alpha[0] / nSeg[0];
                // arc 2 (R = 15)
                radius[1] = 15;
                alpha[1] = Math.toRadians(16.26);
                beta[1] = Math.toRadians(73.74);
                x[1] = 0.0;
                y[1] = xD.getValue() - radius[1];
                delta[1] = alpha[1] / nSeg[1];
                break;
            }
            case 16: {
                xD.setValue(3.53);
                nSeg[0] = nPts / 2;
                nSeg[1] = nPts - nSeg[0];
                // arc 1 (R = 3.0)
                radius[0] = 3.0;
                alpha[0] = Math.toRadians(65.85);
                beta[0] = 0.0;
                x[0] = targetSpan / 2.0 - radius[0];
                y[0] = 0.0;
                delta[0] = alpha[0] / nSeg[0];
                // arc 2
                radius[1] = 12.59 / Math.toRadians(28.85);
                alpha[1] = Math.toRadians(14.425);
                beta[1] = Math.toRadians(75.575);
                x[1] = 0.0;
                y[1] = xD.getValue() - radius[1];
                delta[1] = alpha[1] / nSeg[1];
                break;
            }
            case 20: {
                xD.setValue(4.13);
                nSeg[0] = nPts / 2;
                nSeg[1] = nPts - nSeg[0];
                // arc 1 (R = 3.0)
                radius[0] = 3.0;
                alpha[0] = Math.toRadians(65.85);
                beta[0] = 0.0;
                x[0] = targetSpan / 2.0 - radius[0];
                y[0] = 0.0;
                delta[0] = alpha[0] / nSeg[0];
                // arc 2
                radius[1] = 16.77 / Math.toRadians(38.43);
                alpha[1] = Math.toRadians(19.215);
                beta[1] = Math.toRadians(70.785);
                x[1] = 0.0;
                y[1] = xD.getValue() - radius[1];
                delta[1] = alpha[1] / nSeg[1];
                break;
            }
            case 24: {
                xD.setValue(4.93);
                nSeg[0] = nPts / 2;
                nSeg[1] = nPts - nSeg[0];
                // arc 1 (R = 3.0)
                radius[0] = 3.0;
                alpha[0] = Math.toRadians(65.85);
                beta[0] = 0.0;
                x[0] = targetSpan / 2.0 - radius[0];
                y[0] = 0.0;
                delta[0] = alpha[0] / nSeg[0];
                // arc 2
                radius[1] = 21.07 / Math.toRadians(48.29);
                alpha[1] = Math.toRadians(24.145);
                beta[1] = Math.toRadians(65.855);
                x[1] = 0.0;
                y[1] = xD.getValue() - radius[1];
                delta[1] = alpha[1] / nSeg[1];
                break;
            }
            case 28: {
                xD.setValue(5.75);
                // Three arcs share the 25 points as 8 + 8 + 9.
                nSeg[0] = nPts / 3;
                nSeg[1] = nPts / 3;
                nSeg[2] = nPts - nSeg[0] - nSeg[1];
                // arc 1 (R = 4.0)
                radius[0] = 4.0;
                alpha[0] = Math.toRadians(56.39);
                beta[0] = 0.0;
                x[0] = targetSpan / 2.0 - radius[0];
                y[0] = 0.0;
                delta[0] = alpha[0] / nSeg[0];
                // arc 2 (R = 10)
                radius[1] = 10;
                alpha[1] = Math.toRadians(20.75);
                beta[1] = Math.toRadians(56.39);
                x[1] = targetSpan / 2.0 - 1.79 - 5.535;
                y[1] = xD.getValue() - 1.0 - 1.42 - 8.328;
                delta[1] = alpha[1] / nSeg[1];
                // arc 3
                radius[2] = 17.96 / Math.toRadians(25.73);
                alpha[2] = Math.toRadians(12.865);
                beta[2] = Math.toRadians(77.135);
                x[2] = 0.0;
                y[2] = xD.getValue() - radius[2];
                delta[2] = alpha[2] / nSeg[2];
                break;
            }
            case 32: {
                xD.setValue(6.51);
                nSeg[0] = nPts / 3;
                nSeg[1] = nPts / 3;
                nSeg[2] = nPts - nSeg[0] - nSeg[1];
                // arc 1 (R = 4.0)
                radius[0] = 4.0;
                alpha[0] = Math.toRadians(50.37);
                beta[0] = 0.0;
                x[0] = targetSpan / 2.0 - radius[0];
                y[0] = 0.0;
                delta[0] = alpha[0] / nSeg[0];
                // arc 2 (R = 10)
                radius[1] = 10;
                alpha[1] = Math.toRadians(23.81);
                beta[1] = Math.toRadians(50.37);
                x[1] = targetSpan / 2.0 - 1.44 - 6.378;
                y[1] = xD.getValue() - 1.52 - 1.92 - 7.702;
                delta[1] = alpha[1] / nSeg[1];
                // arc 3
                radius[2] = 22.09 / Math.toRadians(31.64);
                alpha[2] = Math.toRadians(15.82);
                beta[2] = Math.toRadians(74.18);
                x[2] = 0.0;
                y[2] = xD.getValue() - radius[2];
                delta[2] = alpha[2] / nSeg[2];
                break;
            }
            case 36: {
                xD.setValue(7.39);
                nSeg[0] = nPts / 3;
                nSeg[1] = nPts / 3;
                nSeg[2] = nPts - nSeg[0] - nSeg[1];
                // arc 1 (R = 4.0)
                radius[0] = 4.0;
                alpha[0] = Math.toRadians(44.88);
                x[0] = targetSpan / 2.0 - radius[0];
                y[0] = 0.0;
                beta[0] = 0.0;
                delta[0] = alpha[0] / nSeg[0];
                // arc 2 (R = 10)
                radius[1] = 10;
                alpha[1] = Math.toRadians(26.16);
                beta[1] = Math.toRadians(44.88);
                x[1] = targetSpan / 2.0 - 1.16 - 7.086;
                y[1] = xD.getValue() - 2.17 - 2.4 - 7.056;
                delta[1] = alpha[1] / nSeg[1];
                // arc 3
                radius[2] = 26.48 / Math.toRadians(37.93);
                alpha[2] = Math.toRadians(18.965);
                beta[2] = Math.toRadians(71.035);
                x[2] = 0.0;
                y[2] = xD.getValue() - radius[2];
                delta[2] = alpha[2] / nSeg[2];
                break;
            }
            case 42: {
                // Here arc 3's radius is given directly, and arc 2's centre sits at a fixed height
                // rather than at an offset from the top.
                xD.setValue(9.1875);
                nSeg[0] = nPts / 3;
                nSeg[1] = nPts / 3;
                nSeg[2] = nPts - nSeg[0] - nSeg[1];
                // arc 1 (R = 4.0)
                radius[0] = 4.0;
                alpha[0] = Math.toRadians(33.55);
                x[0] = targetSpan / 2.0 - radius[0];
                y[0] = 0.0;
                beta[0] = 0.0;
                delta[0] = alpha[0] / nSeg[0];
                // arc 2 (R = 10)
                radius[1] = 10;
                alpha[1] = Math.toRadians(32.87);
                beta[1] = Math.toRadians(33.55);
                x[1] = targetSpan / 2.0 - 9.0;
                y[1] = -3.3125;
                delta[1] = alpha[1] / nSeg[1];
                // arc 3 (R = 40)
                radius[2] = 40;
                alpha[2] = Math.toRadians(23.58);
                beta[2] = Math.toRadians(66.42);
                x[2] = 0.0;
                y[2] = xD.getValue() - radius[2];
                delta[2] = alpha[2] / nSeg[2];
                break;
            }
            // An unlisted span leaves every nSeg at zero, so no arc points are added and only the
            // top point, at height 0, is set before mirroring.
            default:
                break;
        }
        pl.count = 0;
        for (m = 0; m < 3; m++) {
            addArcPoints(x[m], y[m], radius[m], beta[m], delta[m], nSeg[m], pl);
        }
        // Moves the span-12 geometry so its first point lands at x = 7. It then repeats the last
        // point's height at x = 0.5, which gives a flat stretch near the top and brings the right
        // half back to 25 points.
        if (targetSpan == 14.0) {
            for (k = 0; k < pl.count; k++) {
                pl.points[k].x += 1.0;
            }
            pl.count++;
            pl.points[pl.count - 1].x = 0.5;
            pl.points[pl.count - 1].y = pl.points[pl.count - 2].y;
        }
        // Slot 25 is the top, set exactly to (0, xD) because each arc's last generated point stops
        // one step short of its end angle.
        pl.points[nPts].x = 0.0;
        pl.points[nPts].y = xD.getValue();
        // From here all 51 slots count, including those filled only by the mirror below.
        pl.count = nPts * 2 + 1;
        int total = pl.count;
        // mirror the right half onto the left half
        for (k = 0; k < nPts; k++) {
            // Right-half point k maps to slot 50 - k, so the left half runs from the top back down
            // to (-span / 2, 0).
            pl.points[total - 1 - k].x = -pl.points[k].x;
            pl.points[total - 1 - k].y = pl.points[k].y;
        }
        return pl;
    }

    /**
     * Appends nn points on a circle of radius r about (x, y), at angles beta, beta + delta, up to
     * beta + (nn - 1) * delta. The end angle is left to the next arc or to the top point, and a
     * count of zero adds nothing.
     */
    private void addArcPoints(double x,
                              double y,
                              double r,
                              double beta,
                              double delta,
                              int nn,
                              PointList pl) {
        for (int k = 0; k < nn; k++) {
            pl.count++;
            pl.points[pl.count - 1].x = x + r * Math.cos(beta);
            pl.points[pl.count - 1].y = y + r * Math.sin(beta);
            beta += delta;
        }
    }

    /**
     * Treats each mirror pair k and count-1-k as one horizontal level and builds cumulative tables
     * from the bottom pair up to the middle point.
     */
    private Arrays2 computeStatistics(PointList pl) {
        int k;
        double gamma, deltaY;

        // Middle index plus one: 51 points give 26 levels and 53 give 27.
        int nn = pl.count / 2 + 1;

        /* Allocate space for the statistics */
        Arrays2 stats = new Arrays2(nn);
        stats.values[0] = 0.0;
        // Bottom width; it also seeds the perimeter in flows, so the base is counted.
        stats.depths[0] = pl.points[0].x - pl.points[pl.count - 1].x;
        stats.flows[0] = stats.depths[0];
        stats.heads[0] = 0.0;
        stats.areas[0] = 0.0;

        for (k = 1; k < nn; k++) {
            // values holds the height above the bottom pair, and depths the width between the
            // pair.
            deltaY = pl.points[k].y - pl.points[k - 1].y;
            stats.values[k] = stats.values[k - 1] + deltaY;
            stats.depths[k] = pl.points[k].x - pl.points[pl.count - 1 - k].x;

            // Use the Trapezoidal Rule
            stats.heads[k] = stats.heads[k - 1] + 0.5 * (stats.depths[k] + stats.depths[k - 1]) * deltaY;

            // Length of the right-hand edge between levels, doubled for both sides and added to
            // the running perimeter.
            gamma = Math.sqrt(Math.pow(pl.points[k].x - pl.points[k - 1].x, 2) +
                    Math.pow(pl.points[k].y - pl.points[k - 1].y, 2));

            stats.flows[k] = stats.flows[k - 1] + 2.0 * gamma;

            // First moment about the bottom: the stored centroid times the area below the previous
            // level, plus the new strip. The strip is split into a rectangle of the narrower
            // width, with its centroid at mid-strip, and a triangle of the width difference. That
            // centroid sits one third up when the strip narrows upward and two thirds up when it
            // widens.
            double temp = stats.areas[k - 1] * stats.heads[k - 1];
            if (stats.depths[k] <= stats.depths[k - 1]) {
                temp = temp + stats.depths[k] * deltaY * (stats.values[k - 1] + deltaY / 2.0) +
                        0.5 * (stats.depths[k - 1] - stats.depths[k]) * deltaY * (stats.values[k - 1] + deltaY / 3.0);
            } else {
                temp = temp + stats.depths[k - 1] * deltaY * (stats.values[k - 1] + deltaY / 2.0) +
                        0.5 * (stats.depths[k] - stats.depths[k - 1]) * deltaY * (stats.values[k - 1] + 2.0 * deltaY / 3.0);
            }
            // Dividing by the cumulative area gives the centroid height; with 2.0-high walls on
            // span 12, level 1 has width 12, area 24, moment 12 * 2 * 1 = 24, centroid 1.0 and
            // perimeter 12 + 2 * 2 = 16.
            stats.areas[k] = temp / stats.heads[k];
        }
        return stats;
    }

}
