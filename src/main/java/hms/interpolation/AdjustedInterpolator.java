package hms.interpolation;

/**
 * Combines statically generated adjustment data (like bias and lapse rates) with an interpolator
 * <p>
 * All adjusted interpolators perform the following steps:
 * <ul>
 * <li> Adjust gage data values based on input adjustment method </li>
 * <li> Interpolate adjusted gage data to interpolation point locations </li>
 * <li> Adjust interpolated point data values based on input adjustment method</li>
 * </ul>
 * <p>
 * Interpolators and adjusters should be provided with a gage data set. If the underlying gage data points need to be
 * updated (e.g. a gage is added), the gage set should be changed via this interface to ensure the interpolators
 * and adjusters are consistent with one another
 *
 */
public class AdjustedInterpolator
{
    private final Interpolator interpolator;
    private final Adjuster adjuster;
    private final GageSet gages;

    AdjustedInterpolator(final AdjustedInterpolatorBuilder builder)
    {
        interpolator = builder.interpolator;
        adjuster = builder.adjuster;
        gages = interpolator.getGages();
    }

    /**
     * The order matters: gage values are adjusted before interpolation, then interpolated values
     * are adjusted at the points.
     */
    public float[] interpolate(final float[] gageData)
    {
        final float[] adjustedGageData = adjuster.adjustGages(gageData);
        final float[] interpolatedData = interpolator.interpolate(adjustedGageData);
        return adjuster.adjustPoints(interpolatedData);
    }

    public GageSet getGages()
    {
        return gages;
    }

    /**
     * Both parts are updated and rebuilt so their gage sets stay matched by index.
     */
    public void setGages(final GageSet gageSet)
    {
        interpolator.setGages(gageSet);
        adjuster.setGages(gageSet);
    }
}
