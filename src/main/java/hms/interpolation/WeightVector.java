package hms.interpolation;

import java.util.HashMap;
import java.util.Map;

/**
 * The normalized weight vector used to compute a weighted sum of nearby gage data points
 * <p>
 * This class is dependent on the exact weight function used, as well as any cutoff radius. Therefore it is up
 * to the interpolation method to calculate the relative weights associated with each nearby gage data point.
 * <p>
 * Once the set of weights is determined, they can be normalized to sum to 1 and applied to a gage data set
 *
 */
final class WeightVector
{
    /**
     * Keys are gage indices; gages with zero weight have no entry.
     */
    private final Map<Short, Float> weights = new HashMap<>();
    private boolean normalized = false;

    void addWeight(final Short index, final Float weight)
    {
        normalized = false;
        weights.put(index, weight);
    }

    /**
     * Scales weights to sum to 1. For example, 0.5 and 0.25 become about 0.667 and 0.333.
     */
    void normalize()
    {
        if (!normalized)
        {
            // Must run before summing, since an infinite weight would turn every ratio into 0 or
            // NaN.
            clampInfinite();
            float sum = 0;
            for (final Float weight : weights.values())
            {
                sum += weight;
            }
            // Guards against division by zero for an empty vector.
            if (sum > 0)
            {
                for (final Map.Entry<Short, Float> entry : weights.entrySet())
                {
                    entry.setValue(entry.getValue() / sum);
                }
            }
            normalized = true;
        }
    }

    float weightedSum(final float[] gageData)
    {
        float sum = 0;

        // An empty vector yields NaN instead of 0.
        if (weights.isEmpty())
        {
            sum = Float.NaN;
        }
        else
        {
            for (final Map.Entry<Short, Float> entry : weights.entrySet())
            {
                sum = sum + entry.getValue() * gageData[entry.getKey()];
            }
        }

        return sum;
    }

    /**
     * Gages with infinite weight each get 1 and all others 0. After normalizing, the result is the
     * average of the gages that sit exactly on the point.
     */
    private void clampInfinite()
    {
        boolean hasInfinite = false;

        for (final Float weight : weights.values())
        {
            if (Float.isInfinite(weight))
            {
                hasInfinite = true;
                break;
            }
        }
        if (hasInfinite)
        {
            for (final Map.Entry<Short, Float> entry : weights.entrySet())
            {
                if (Float.isInfinite(entry.getValue()))
                {
                    entry.setValue(1.0f);
                }
                else
                {
                    entry.setValue(0.0f);
                }
            }
        }
    }

    boolean isEmpty()
    {
        return weights.isEmpty();
    }
}
