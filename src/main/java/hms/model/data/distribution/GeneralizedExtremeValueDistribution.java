/*
 * Implements the generalized extreme value distribution over a location, a strictly positive scale
 * and a shape of either sign. Density and CDF both go through toStandardized, which maps x to a
 * reduced variate and returns an infinity once x lies past a finite end of the support, so both
 * fall to their limiting values there. The inverse CDF, mean, variance and support bounds use
 * closed forms, each with its own shape-zero branch for the Gumbel limit.
 */
package hms.model.data.distribution;

import org.apache.commons.math3.distribution.AbstractRealDistribution;
import org.apache.commons.math3.exception.NotStrictlyPositiveException;
import org.apache.commons.math3.exception.OutOfRangeException;
import org.apache.commons.math3.exception.util.LocalizedFormats;
import org.apache.commons.math3.random.RandomGenerator;
import org.apache.commons.math3.random.Well19937c;
import org.apache.commons.math3.special.Gamma;
import org.apache.commons.math3.util.FastMath;

/**
 * Implements the Generalized extreme value distribution.
 * <p>
 * The generalized extreme value distribution (GEV) is a family of continuous
 * probability distributions developed within extreme value theory to combine
 * the Gumbel, Fréchet and Weibull families also known as type I, II and III
 * extreme value distributions.
 * </p>
 */
public class GeneralizedExtremeValueDistribution extends AbstractRealDistribution
{
	private final double location,
	                     scale,
	                     shape;

    public GeneralizedExtremeValueDistribution(double location, double scale, double shape)
    {
        this(new Well19937c(), location, scale, shape);
    }

    public GeneralizedExtremeValueDistribution(RandomGenerator rng, double location, double scale, double shape)
    {
        super(rng);

        // Only scale is checked; location and shape accept any value.
        if(scale <= 0)
        {
            throw new NotStrictlyPositiveException(LocalizedFormats.SCALE, scale);
        }

        this.location = location;
        this.scale = scale;
        this.shape = shape;
    }

    // standardized (reduced) variate
    private double toStandardized(double x)
    {
        double z;
        if (shape == 0.0)
        {
            z = (x - location) / scale;
        }
        else
        {
            // This needs 1 - shape*(x-location)/scale to be positive. Outside the support z is infinite.
            final double t = 1.0 - shape * (x - location) / scale;
            // Example: location 0, scale 1, shape 0.5 and x = 2 give t = 0, the upper end, so z is
            // positive infinity and the CDF becomes exp(-0) = 1.
            if (t <= 0.0)
            {
                z = shape > 0.0 ? Double.POSITIVE_INFINITY : Double.NEGATIVE_INFINITY;
            }
            else
            {
                // -pow(shape, -1) is -1/shape, so z = -log(t)/shape, which tends to (x -
                // location)/scale as shape tends to 0.
                z = -FastMath.pow(shape, -1) * FastMath.log(t);
            }
        }
        return z;
    }

    /**
     * Returns Gamma(1 - a*k); callers pass k = -shape, so this is Gamma(1 + a*shape), the term
     * used by the a-th moment.
     */
    private double gammaMoment(double a, double k)
    {
        return Gamma.gamma(1.0 - a*k);
    }

    @Override public double density(double x)
    {
        final double z = toStandardized(x);
        if (Double.isInfinite(z))
        {
            // Outside the support the early return gives 0 instead of evaluating exponentials of
            // infinities.
            return 0.0;
        }
        return FastMath.pow(scale, -1) * FastMath.exp(-(1.0 - shape) * z - FastMath.exp(-z));
    }

    public double cumulativeProbability(double x)
    {
        final double z = toStandardized(x);
        // Example: x = location gives z = 0 and a CDF of exp(-1), about 0.368.
        return FastMath.exp(-FastMath.exp(-z));
    }

    @Override public double inverseCumulativeProbability(double p) throws OutOfRangeException
    {
        if (p<0 || p>1)
        {
            throw new OutOfRangeException(p, 0.0, 1.0);
        }
        if (p == 0)
        {
            return Double.NEGATIVE_INFINITY;
        }
        if (p == 1)
        {
            return Double.POSITIVE_INFINITY;
        }

        double x;
        if (shape == 0.0)
        {
            x = location - FastMath.log(-FastMath.log(p)) * scale;
        }
        else
        {
            // Example: p = exp(-1) makes -log(p) = 1, so both branches return location, matching
            // the CDF example at x = location.
            x = location + scale * (1.0 - FastMath.pow(-FastMath.log(p), shape) ) / shape;
        }
        return x;
    }

    public double getNumericalMean()
    {
        final double k = -shape;
        double mean;
        // k < 1 means shape > -1, where the mean is finite; shape 0 is kept out of this branch
        // because it divides by k, and uses Euler's constant below instead.
        if (k != 0 && k < 1.0)
        {
            mean = location + scale * (gammaMoment(1.0, k) - 1.0) / k;
        }
        else
        {
            if (shape == 0.0)
            {
                mean = location + scale * Gamma.GAMMA;
            }
            else
            {
                mean = Double.POSITIVE_INFINITY;
            }
        }
        return mean;
    }

    public double getNumericalVariance()
    {
        final double k = -shape;
        double variance;
        // The variance is finite only for shape > -0.5; the shape-zero case below is the Gumbel
        // value pi^2 scale^2 / 6.
        if (k != 0 && k < 0.5)
        {
            variance = FastMath.pow(scale, 2) *
                    (gammaMoment(2.0, k) - FastMath.pow(gammaMoment(1.0, k), 2)) / FastMath.pow(k, 2);
        }
        else
        {
            if (shape == 0.0)
            {
                variance = FastMath.PI * FastMath.PI * scale * scale / 6.0;
            }
            else
            {
                variance = Double.POSITIVE_INFINITY;
            }
        }
        return variance;
    }

    public double getSupportLowerBound()
    {
        // A negative shape bounds the variable below at location + scale/shape, a positive one
        // bounds it above at the same expression; shape 0 leaves both ends infinite.
        if (shape >= 0.0)
        {
            return Double.NEGATIVE_INFINITY;
        }
        return location + scale / shape;
    }

    public double getSupportUpperBound()
    {
        if (shape <= 0.0)
        {
            return Double.POSITIVE_INFINITY;
        }
        return location + scale / shape;
    }

    public boolean isSupportLowerBoundInclusive()
    {
        return false;
    }

    public boolean isSupportUpperBoundInclusive()
    {
        return false;
    }

    public boolean isSupportConnected()
    {
        return true;
    }
}
