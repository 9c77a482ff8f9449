/*
 * Models a single fixed number as a commons-math real distribution, so code that samples or
 * queries any AbstractRealDistribution can treat a constant like any other. All probability sits
 * on value: density and cumulative probability are step tests against it, the support is that one
 * point, and the inverse CDF returns it for every valid p.
 */
package hms.model.data.distribution;

import org.apache.commons.math3.distribution.AbstractRealDistribution;
import org.apache.commons.math3.exception.OutOfRangeException;

/**
 * Represents a constant value (a degenerate distribution).
 */

public class ConstantDistribution extends AbstractRealDistribution
{
    private final double value;

    public ConstantDistribution(double value)
    {
        this.value = value;
    }

    @Override
    public double density(double x)
    {
        // Exact double equality, so an argument that differs from value only by rounding gets
        // density 0.
        if (x == value)
        {
            return 1;
        }
        return 0;
    }

    @Override
    public double cumulativeProbability(double x)
    {
        if (x >= value)
        {
            return 1;
        }
        return 0;
    }

    @Override
    public double inverseCumulativeProbability(final double p)
            throws OutOfRangeException
    {
        // Every p in [0, 1], including 0 and 1, maps to value, so inversion sampling always yields
        // it.
        if (p < 0.0 || p > 1.0)
        {
            throw new OutOfRangeException(p, 0.0, 1.0);
        }
        return value;
    }

    @Override
    public double getNumericalMean()
    {
        return value;
    }

    @Override
    public double getNumericalVariance()
    {
        return 0;
    }

    @Override
    public double getSupportLowerBound()
    {
        return value;
    }

    @Override
    public double getSupportUpperBound()
    {
        return value;
    }

    @Override
    public boolean isSupportLowerBoundInclusive()
    {
        return true;
    }

    @Override
    public boolean isSupportUpperBoundInclusive()
    {
        return true;
    }

    @Override
    public boolean isSupportConnected()
    {
        return true;
    }
}
