package hms.interpolation;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Inverse distance squared interpolation
 * <p>
 * This method is similar to inverse distance interpolation, except the weight is equal to
 * the inverse of the distance squared. This leads to a sharper drop off in influence for farther
 * away points.
 *
 * @see InverseDistanceInterpolator
 */
public class InverseDistanceSquaredInterpolator extends WeightedInterpolator
{
    InverseDistanceSquaredInterpolator(final InterpolatorBuilder builder)
    {
        super(builder);
    }

    /**
     * For example, a gage 2 units away weighs 0.25 here, against 0.5 for plain inverse distance.
     */
    @Override
    float weight(final double searchRadius, final double gageX, final double gageY, final double pointX, final double pointY)
    {
        float weight = 0;
        final double x = gageX - pointX;
        final double y = gageY - pointY;
        final double distanceSquared = x * x + y * y;
        // Comparing squares avoids a square root; in double, even the default MAX_VALUE radius
        // squared does not overflow.
        if (searchRadius * searchRadius >= distanceSquared)
        {
            final double inverse = 1 / distanceSquared;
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
                weight = (float)(1 / distanceSquared);
            }
        }
        return weight;
    }
}
