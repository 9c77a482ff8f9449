/*
 * Precomputes one normalized weight vector per interpolation point from the gage locations and
 * search radii, using the weight function supplied by the subclass, then interpolates each point
 * as its weighted sum of gage values. The vectors are rebuilt whenever the gage set changes.
 */
package hms.interpolation;

/**
 * Base class for weighted interpolation methods
 *
 * <p>
 * Updates to the gage data points require the internal weights to be recomputed
 *
 */
public abstract class WeightedInterpolator extends Interpolator
{
    /**
     * Initialized after super(builder) has set gages and points, and before any subclass
     * constructor body runs.
     */
    private WeightVector[] weights = computeWeights();

    WeightedInterpolator(final InterpolatorBuilder builder)
    {
        super(builder);
    }

    @Override
    void rebuild()
    {
        weights = computeWeights();
    }

    private WeightVector[] computeWeights()
    {
        final WeightVector[] weights = new WeightVector[getPoints().size()];

        for (int i = 0; i < weights.length; i++)
        {
            weights[i] = new WeightVector();
            for (short j = 0; j < getGages().size(); j++)
            {
                final float weight = weight(getGages().getSearchRadius(j), getGages().getX(j), getGages().getY(j),
                                            getPoints().getX(i), getPoints().getY(i));
                // Only positive weights are stored; a point with no positive weight keeps an empty
                // vector and interpolates to NaN.
                if (weight > 0)
                {
                    weights[i].addWeight(j, weight);
                }
            }

            // With weights 1 and 3, normalizing gives 0.25 and 0.75, so gage values 8 and 4
            // interpolate to 2 + 3 = 5.
            weights[i].normalize();
        }

        return weights;
    }

    abstract float weight(double searchRadius, double gageX, double gageY, double pointX, double pointY);

    @Override
    float[] interpolate(final float[] gageData)
    {
        final float[] interpolationPointData = new float[getPoints().size()];

        for (int i = 0; i < getPoints().size(); i++)
        {
            if (weights[i].isEmpty())
            {
                interpolationPointData[i] = Float.NaN;
            }
            else
            {
                interpolationPointData[i] = weights[i].weightedSum(gageData);
            }
        }

        return interpolationPointData;
    }
}
