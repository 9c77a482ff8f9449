/*
 * Collects an Interpolator and an Adjuster, then checks in build() that both are present and
 * describe the same locations before handing itself to the AdjustedInterpolator constructor. That
 * constructor reads the two package-private fields directly, so build() is the only place
 * consistency is enforced. Gages and interpolation points are compared index by index, so the same
 * locations listed in a different order are rejected.
 */
package hms.interpolation;

/**
 * Builder for AdjustedInterpolators
 * <p>
 * Ensures the given interpolator and adjuster are valid, and that their inputs are compatible with one another
 */
public class AdjustedInterpolatorBuilder
{
    Interpolator interpolator;
    Adjuster adjuster;

    public AdjustedInterpolatorBuilder setInterpolator(final Interpolator interpolator)
    {
        this.interpolator = interpolator;
        return this;
    }

    public AdjustedInterpolatorBuilder setAdjuster(final Adjuster adjuster)
    {
        this.adjuster = adjuster;
        return this;
    }

    public AdjustedInterpolator build()
    {
        if (interpolator == null)
        {
            throw new IllegalStateException("Interpolator must be provided");
        }
        if (adjuster == null)
        {
            throw new IllegalStateException("Adjuster must be provided");
        }
        final GageSet interpolatorGages = interpolator.getGages();
        final GageSet adjusterGages = adjuster.getGages();
        // An adjuster with no gage set, such as a NONE adjuster built without gages, skips every
        // location check below.
        if (adjusterGages != null)
        {
            if (interpolatorGages.size() != adjusterGages.size())
            {
                throw new IllegalStateException("Inconsistent gage data points");
            }
            for (int i = 0; i < interpolatorGages.size(); i++)
            {
                // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, so
                // gage (0.0, 5.0) does not match (-0.0, 5.0).
                if (Double.compare(interpolatorGages.getX(i), adjusterGages.getX(i)) != 0
                    || Double.compare(interpolatorGages.getY(i), adjusterGages.getY(i)) != 0)
                {
                    throw new IllegalStateException("Inconsistent gage data points");
                }
            }
            // Points are only compared inside this branch, that is, only when the adjuster carries
            // gages.
            final InterpolationPoints interpolatorPoints = interpolator.getPoints();
            final InterpolationPoints adjusterPoints = adjuster.getPoints();
            if (interpolatorPoints.size() != adjusterPoints.size())
            {
                throw new IllegalStateException("Inconsistent interpolation data points");
            }
            for (int i = 0; i < interpolatorPoints.size(); i++)
            {
                if (Double.compare(interpolatorPoints.getX(i), adjusterPoints.getX(i)) != 0
                    || Double.compare(interpolatorPoints.getY(i), adjusterPoints.getY(i)) != 0)
                {
                    throw new IllegalStateException("Inconsistent interpolation data points");
                }
            }
        }
        return new AdjustedInterpolator(this);
    }
}
