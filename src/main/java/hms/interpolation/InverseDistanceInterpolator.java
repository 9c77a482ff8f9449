package hms.interpolation;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Inverse distance interpolation
 * <p>
 * This method interpolates values by computing a weighted average of nearby gage data points,
 * where the weight is the inverse of their distance. Gages farther away than their search radius
 * receive no weight.
 *
 * @see InverseDistanceSquaredInterpolator
 */
public class InverseDistanceInterpolator extends WeightedInterpolator
{
    InverseDistanceInterpolator(final InterpolatorBuilder builder)
    {
        super(builder);
    }

    /**
     * For example, a gage 2 units away within its radius weighs 0.5. Gages outside the radius
     * weigh 0 and are dropped.
     */
    @Override
    float weight(final double searchRadius, final double gageX, final double gageY, final double pointX, final double pointY)
    {
        float weight = 0;
        final double x = gageX - pointX;
        final double y = gageY - pointY;
        final double distance = Math.sqrt(x * x + y * y);
        // A NaN distance fails this test, so NaN coordinates give weight 0.
        if (searchRadius >= distance)
        {
            final double inverse = 1 / distance;
            if (Double.isNaN(inverse) || inverse < 0)
            {
                Logger.getLogger(InverseDistanceInterpolator.class.getName())
                      .log(
                          Level.WARNING,
                          "Invalid weight computed for gage at x coordinate:{0}"
                          + " and y coordinate:{1}, setting to zero",
                          new Object[]{gageX, gageY}
                      );
            }
            else if (Double.isInfinite(inverse))
            {
                weight = Float.POSITIVE_INFINITY;
            }
            else
            {
                weight = (float)(1 / distance);
            }
        }
        return weight;
    }
}
