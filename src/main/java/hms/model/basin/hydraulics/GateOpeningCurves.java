/*
 * Maps a head to a value by piecewise linear interpolation over one of two fixed tables of points,
 * chosen by a curve number. A single shared instance, built once when the class loads, holds both
 * tables. The static lookup picks a table and hands it to interpolate. Interpolate clamps heads
 * outside the table's x range to the end values and otherwise interpolates between the two points
 * that bracket the head. Nothing here changes the tables after construction, so callers only read
 * them.
 */
package hms.model.basin.hydraulics;

/**
 * Coordinates for several gate opening curves.
 *
 */
public class GateOpeningCurves
{
    /**
     * Used only for curve numbers 34 and 35. The x values rise strictly, so each head inside the
     * range falls between exactly one adjacent pair. The point at the origin makes heads from 0 to
     * 4.5833 interpolate up from zero.
     */
    private final GateOpeningPoint[] highCurve =
    {
        new GateOpeningPoint(this, 0.0, 0.0),
        new GateOpeningPoint(this, 4.5833, 6.0833),
        new GateOpeningPoint(this, 4.75, 6.3333),
        new GateOpeningPoint(this, 4.9167, 6.75),
        new GateOpeningPoint(this, 5.0833, 7.0),
        new GateOpeningPoint(this, 5.25, 7.25),
        new GateOpeningPoint(this, 5.4167, 7.6667),
        new GateOpeningPoint(this, 5.5833, 7.9167),
        new GateOpeningPoint(this, 5.75, 8.1667),
        new GateOpeningPoint(this, 5.9167, 8.5833),
        new GateOpeningPoint(this, 6.0833, 8.8333),
        new GateOpeningPoint(this, 6.25, 9.3333),
        new GateOpeningPoint(this, 6.4167, 9.5),
        new GateOpeningPoint(this, 6.5833, 9.75),
        new GateOpeningPoint(this, 6.75, 10.25),
        new GateOpeningPoint(this, 6.9167, 10.6667),
        new GateOpeningPoint(this, 7.0833, 10.9167),
        new GateOpeningPoint(this, 7.25, 11.4167),
        new GateOpeningPoint(this, 7.4167, 11.5833),
        new GateOpeningPoint(this, 7.5833, 11.8333),
        new GateOpeningPoint(this, 7.75, 12.3333),
        new GateOpeningPoint(this, 7.9167, 12.5),
        new GateOpeningPoint(this, 8.0833, 12.6667),
        new GateOpeningPoint(this, 8.3333, 12.8333),
        new GateOpeningPoint(this, 8.4167, 13.4167),
        new GateOpeningPoint(this, 8.5833, 13.9167),
        new GateOpeningPoint(this, 8.75, 14.0833),
        new GateOpeningPoint(this, 8.9167, 14.25),
        new GateOpeningPoint(this, 9.0833, 14.8333),
        new GateOpeningPoint(this, 9.25, 15.3333),
        new GateOpeningPoint(this, 9.4167, 15.5),
        new GateOpeningPoint(this, 9.5833, 15.6667),
        new GateOpeningPoint(this, 9.8333, 15.8333),
        new GateOpeningPoint(this, 9.9167, 16.4167),
        new GateOpeningPoint(this, 10.0833, 16.5833)
    };

    /**
     * Used for every other curve number, including negative or unlisted ones. Heads from 0 to
     * 9.3333 interpolate up from zero, and heads at or above 13.1667 return 20.5833.
     */
    private final GateOpeningPoint[] lowCurve =
    {
        new GateOpeningPoint(this, 0.0, 0.0),
        new GateOpeningPoint(this, 9.3333, 13.25),
        new GateOpeningPoint(this, 9.5, 13.5),
        new GateOpeningPoint(this, 9.6667, 14.0),
        new GateOpeningPoint(this, 9.8333, 14.1667),
        new GateOpeningPoint(this, 10.0, 14.4167),
        new GateOpeningPoint(this, 10.1667, 14.9167),
        new GateOpeningPoint(this, 10.3333, 15.3333),
        new GateOpeningPoint(this, 10.5, 15.5833),
        new GateOpeningPoint(this, 10.6667, 15.8333),
        new GateOpeningPoint(this, 10.8333, 16.25),
        new GateOpeningPoint(this, 11.0, 16.5),
        new GateOpeningPoint(this, 11.1667, 17.0),
        new GateOpeningPoint(this, 11.3333, 17.1667),
        new GateOpeningPoint(this, 11.5, 17.4167),
        new GateOpeningPoint(this, 11.6667, 17.9167),
        new GateOpeningPoint(this, 11.8333, 18.0833),
        new GateOpeningPoint(this, 12.0, 18.5833),
        new GateOpeningPoint(this, 12.1667, 18.75),
        new GateOpeningPoint(this, 12.3333, 19.25),
        new GateOpeningPoint(this, 12.5, 19.5),
        new GateOpeningPoint(this, 12.6667, 19.6667),
        new GateOpeningPoint(this, 12.8333, 19.9167),
        new GateOpeningPoint(this, 13.0, 20.4167),
        new GateOpeningPoint(this, 13.1667, 20.5833)
    };

    private static GateOpeningCurves instance = new GateOpeningCurves();

    private GateOpeningCurves()
    {
    }

    /**
     * Looks up the value for the given head, using the given curve.
     * @param head The head.
     * @param curveId The curve number.
     * @return The looked up value.
     */
    public static double lookup(double head, int curveId)
    {
        GateOpeningPoint[] curve = null;

        // Any curve number besides these two, such as 1 or -5, falls through to the low curve
        // without error.
        if ((curveId == 34)  || (curveId == 35))
        {
            curve = instance.highCurve;
        }
        else
        {
            curve = instance.lowCurve;
        }

        return interpolate(curve, head);
    }

    private static double interpolate(GateOpeningPoint[] points, double x)
    {
        // Stays as the result only for an empty table, which neither table here is.
        double result = -Float.MAX_VALUE;
        int count = points.length;

        if (points.length ==  0)
        {
            result = -Float.MAX_VALUE;
        }
        else if (x <= points[0].x)
        {
            // Heads at or below zero, including negative heads, return the first point's y, 0.0.
            result = points[0].y;
        }
        else if (x >= points[count - 1].x)
        {
            // Heads at or beyond the last x return the last y; for example, 12.0 on the high curve
            // gives 16.5833.
            result = points[count - 1].y;
        }
        else
        {

            // Scans upward for the first point whose x reaches the head. The clamps above
            // guarantee that i is at least 1 whenever a bracketing point is found, so points[i -
            // 1] exists.
            for (int i=0; i<count; ++i)
            {
                // On an exact match the scan goes on to the following point. That point's branch
                // recomputes the result from this point at zero distance, which again yields this
                // point's y, and then ends the scan.
                if (points[i].x == x)
                {
                    result = points[i].y;
                    for (int j=i+1; j<count; ++j)
                    {
                        if (points[j].y > result)
                        {
                            result = points[j].y;
                        }
                        else
                        {
                            // Exit inner loop
                            j = count;
                        }
                    }
                }
                else if (points[i].x > x)
                {
                    // Use the current point (first one with x greater than the given one)
                    // and the one before to compute the interpolated result of y.
                    // y = m * (x - x1) + y1
                    // m = (y2 - y1) / (x2 - x1)
                    result = points [i].y - points [i - 1].y;
                    // For head 5.0 on curve 34, the bracketing points are (4.9167, 6.75) and
                    // (5.0833, 7.0). The slope is 0.25 / 0.1666 ≈ 1.5006; times 0.0833 that gives
                    // about 0.125, plus 6.75 gives about 6.875.
                    result /= (points [i].x - points [i - 1].x);
                    result *= (x - points [i - 1].x);
                    result += points [i - 1].y;
                    break;
                }
            }
        }

        return result;
    }
}
