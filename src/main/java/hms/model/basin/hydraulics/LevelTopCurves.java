/*
 * Converts a stage to a flow by piecewise linear interpolation over one fixed table of stage and
 * flow points. The table is held by a single shared instance built when the class loads. Stages
 * outside the table return the end flows. The flows in the table do not rise steadily, so a higher
 * stage can give a lower flow.
 */
package hms.model.basin.hydraulics;

/**
 * A piecewise linear lookup table.
 *
 */
public class LevelTopCurves
{
    /**
     * Stages rise strictly from 0.0 to 38.6666, but flows go up and down between neighbours. For
     * example, flow is 10.0 at 27.25 and then 9.5 at 28.0833, and interpolation follows those
     * dips.
     */
    private final LevelTopPoint[] points =
    {
        new LevelTopPoint(this, 0.0, 0.0),
        new LevelTopPoint(this, 19.4166, 6.75),
        new LevelTopPoint(this, 20.0833, 7.5),
        new LevelTopPoint(this, 21.5, 7.75),
        new LevelTopPoint(this, 22.25, 7.9166),
        new LevelTopPoint(this, 23.0, 8.0),
        new LevelTopPoint(this, 23.75, 8.1666),
        new LevelTopPoint(this, 24.5, 8.25),
        new LevelTopPoint(this, 25.1666, 8.4166),
        new LevelTopPoint(this, 25.9166, 8.5833),
        new LevelTopPoint(this, 27.25, 10.0),
        new LevelTopPoint(this, 28.0833, 9.5),
        new LevelTopPoint(this, 28.75, 10.25),
        new LevelTopPoint(this, 28.8333, 9.6666),
        new LevelTopPoint(this, 30.25, 9.9166),
        new LevelTopPoint(this, 30.9166, 10.6666),
        new LevelTopPoint(this, 31.0, 10.0833),
        new LevelTopPoint(this, 31.5833, 12.0833),
        new LevelTopPoint(this, 31.75, 10.1666),
        new LevelTopPoint(this, 32.3333, 12.25),
        new LevelTopPoint(this, 33.0833, 12.4166),
        new LevelTopPoint(this, 33.1666, 11.0833),
        new LevelTopPoint(this, 34.4166, 13.25),
        new LevelTopPoint(this, 34.5833, 11.3333),
        new LevelTopPoint(this, 35.3333, 11.4166),
        new LevelTopPoint(this, 37.9166, 15.5833),
        new LevelTopPoint(this, 38.6666, 15.75)
    };

    private static LevelTopCurves instance = new LevelTopCurves();

    private LevelTopCurves()
    {
    }

    /**
     * Takes a stage and returns the interpolated flow from the single table, with no unit
     * conversion applied.
     */
    public static double lookup(double value)
    {
        return interpolate(instance.points, value);
    }

    private static double interpolate(LevelTopPoint[] points, double x)
    {
        double result = -Float.MAX_VALUE;
        int count = points.length;

        if (points.length ==  0)
        {
            result = -Float.MAX_VALUE;
        }
        else if (x <= points[0].stage)
        {
            // Stages at or below 0.0 return flow 0.0.
            result = points[0].flow;
        }
        else if (x >= points[count - 1].stage)
        {
            // Stages at or above 38.6666 return 15.75.
            result = points[count - 1].flow;
        }
        else
        {
            for (int i=0; i<count; ++i)
            {
                // An exact stage match ends up returning that point's flow once the following
                // point's interpolation runs at zero distance from it.
                if (points[i].stage == x)
                {
                    result = points[i].flow;
                    for (int j=i+1; j<count; ++j)
                    {
                        if (points[j].flow > result)
                        {
                            result = points[j].flow;
                        }
                        else
                        {
                            // Exit inner loop
                            j = count;
                        }
                    }
                }
                else if (points[i].stage > x)
                {
                    // Use the current point (first one with x greater than the given one)
                    // and the one before to compute the interpolated result of y.
                    // y = m * (x - x1) + y1
                    // m = (y2 - y1) / (x2 - x1)
                    result = points [i].flow - points [i - 1].flow;
                    // For stage 20.0 the bracket is (19.4166, 6.75) and (20.0833, 7.5). The slope
                    // is 0.75 / 0.6667 = 1.125; times 0.5834 that gives about 0.656, plus 6.75
                    // gives about 7.406.
                    result /= (points [i].stage - points [i - 1].stage);
                    result *= (x - points [i - 1].stage);
                    result += points [i - 1].flow;
                    break;
                }
            }
        }

        return result;
    }
}
