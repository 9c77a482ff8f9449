package hms.interpolation;

/**
 * The base class for interpolation methods
 * <p>
 * Interpolators only consider the data points, not data values meaning they can be reused for multiple
 * data sets. They also have no notion of time
 * <p>
 * The supported interpolation methods include:
 * <ul>
 * <li>Inverse Distance</li>
 * <li>Inverse Distance Squared</li>
 * <li>Nearest Neighbor</li>
 * <li>Bilinear</li>
 * </ul>
 *
 * @see InverseDistanceInterpolator
 * @see InverseDistanceSquaredInterpolator
 * @see NearestNeighborInterpolator
 * @see BilinearInterpolator
 */
public abstract class Interpolator
{
    /**
     * Not final, because setGages replaces it; the points stay fixed for the interpolator's life.
     */
    private GageSet gages;
    final InterpolationPoints points;

    Interpolator(final InterpolatorBuilder builder)
    {
        gages = builder.gages;
        points = builder.points;
    }

    public static InterpolatorBuilder builder()
    {
        return new InterpolatorBuilder();
    }

    /**
     * Values must be ordered like the gage set and hold one entry per gage. The result has one
     * entry per point, with NaN where no value can be computed.
     */
    abstract float[] interpolate(float[] values);

    /**
     * Regenerates any internal datastructures, following a change in the underlying set of gage data points
     */
    abstract void rebuild();

    /**
     * @return the interpolation point locations
     *
     */
    InterpolationPoints getPoints()
    {
        return points;
    }

    /**
     * Updates the gage data point locations used for interpolation
     * @param gages the new gage set to use
     */
    void setGages(final GageSet gages)
    {
        this.gages = gages;
        rebuild();
    }

    /**
     * @return the locations of all gage data points used for interpolation
     */
    GageSet getGages()
    {
        return gages;
    }
}
