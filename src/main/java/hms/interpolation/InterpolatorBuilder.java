/*
 * Collects the gage set, interpolation points and method, then builds the matching Interpolator
 * subclass. Points and gages must be set and the method must not be left at its UNSPECIFIED
 * default; each concrete interpolator precomputes its lookup data during construction, so these
 * checks run before any of that work.
 */
package hms.interpolation;

/**
 * Builder class for Interpolators
 * <p>
 * Defines the required contents for building an Interpolator and ensures that the given
 * arguments are consistent
 *
 */
public class InterpolatorBuilder
{
    GageSet gages;
    InterpolationPoints points;
    /**
     * UNSPECIFIED as the default forces callers to call setMethod before build().
     */
    private InterpolationMethod method = InterpolationMethod.UNSPECIFIED;

    public InterpolatorBuilder setGages(final GageSet gages)
    {
        this.gages = gages;
        return this;
    }

    public InterpolatorBuilder setPoints(final InterpolationPoints points)
    {
        this.points = points;
        return this;
    }

    public InterpolatorBuilder setMethod(final InterpolationMethod method)
    {
        this.method = method;
        return this;
    }

    public Interpolator build()
    {
        if (points == null)
        {
            throw new IllegalStateException("Interpolations points must be provided");
        }
        if (gages == null)
        {
            throw new IllegalStateException("Data points must be provided");
        }
        if (method.equals(InterpolationMethod.UNSPECIFIED))
        {
            throw new IllegalStateException("Interpolation method must be specified");
        }
        if (method.equals(InterpolationMethod.INVERSE_DISTANCE))
        {
            return new InverseDistanceInterpolator(this);
        }
        if (method.equals(InterpolationMethod.INVERSE_DISTANCE_SQUARED))
        {
            return new InverseDistanceSquaredInterpolator(this);
        }
        if (method.equals(InterpolationMethod.NEAREST_NEIGHBOR))
        {
            return new NearestNeighborInterpolator(this);
        }
        if (method.equals(InterpolationMethod.BILINEAR))
        {
            return new BilinearInterpolator(this);
        }
        // Reached only for a method value without a branch above; with the current enum every
        // other value is handled.
        throw new IllegalStateException("Interpolation method not supported");
    }
}
