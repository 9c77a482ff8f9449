/*
 * Implements the four-parameter kappa distribution with a location, a strictly positive scale,
 * shape and secondShape. The CDF applies two transforms in turn, shape to the scaled variable and
 * then secondShape to exp(-z); the inverse CDF undoes them in reverse order, and density reuses
 * the CDF for its F^(1 - secondShape) factor. With secondShape 0 the formulas become those of the
 * generalized extreme value case, and with both shapes 0 those of the Gumbel case.
 */
package hms.model.data.distribution;

import org.apache.commons.math3.distribution.AbstractRealDistribution;
import org.apache.commons.math3.exception.NotStrictlyPositiveException;
import org.apache.commons.math3.exception.OutOfRangeException;
import org.apache.commons.math3.exception.util.LocalizedFormats;
import org.apache.commons.math3.random.RandomGenerator;
import org.apache.commons.math3.random.Well19937c;
import org.apache.commons.math3.util.FastMath;

/**
 * Four-parameter kappa distribution with a location, a scale,
 * a shape and a second shape parameter.
 */

public class KappaDistribution extends AbstractRealDistribution
{
	private final double location,
			             scale,
			             shape,
			             secondShape;

    public KappaDistribution(double location, double scale, double shape, double secondShape)
    {
        this(new Well19937c(), location, scale, shape, secondShape);
    }
    public KappaDistribution(RandomGenerator rng, double location, double scale, double shape, double secondShape)
    {
        super(rng);

        // Only scale is checked; both shapes accept any sign.
        if(scale <= 0)
        {
            throw new NotStrictlyPositiveException(LocalizedFormats.SCALE, scale);
        }

        this.location = location;
        this.scale = scale;
        this.shape = shape;
        this.secondShape = secondShape;
    }

    @Override
    public double density(double x)
    {
        // The CDF factor is taken from the original x before z is rescaled below.
        final double secondCDF = cumulativeProbability(x);
        double z = (x-location)/scale;
        if (shape != 0.0)
        {
            // Past location + scale/shape the log argument would be negative, so the density there
            // is 0.
            if (1 - shape*z < 0.0)
            {
                return 0.0;
            }
            // z is a new variable such that log(1-k*(x-u)/a
            z = (1.0-1.0/ shape)*FastMath.log(1 - shape*z);
        }
        // exp(-z) equals (1 - shape*y)^(1/shape - 1), or exp(-y) when shape is 0, and is scaled by
        // 1/scale and by F^(1 - secondShape).
        return FastMath.exp(-z) / scale * Math.pow(secondCDF, 1.0 - secondShape);
    }

    public double cumulativeProbability(double x)
    {
        /*
            F(x) = exp(-tmp), where y = (x - location) / scale,
            z = -log(1 - shape * y) / shape (or y when shape is 0)
            and tmp = -log(1 - secondShape * exp(-z)) / secondShape
            (or exp(-z) when secondShape is 0)
         */
        double z = (x - location) / scale;
        if (shape != 0.0)
        {
            // Clamping at 0 turns points past the upper end (shape > 0) into log(0) = -infinity,
            // so z becomes +infinity, tmp 0 and the CDF 1.
            z = -1.0/ shape * FastMath.log(FastMath.max(0.0, 1.0 - shape*z));
        }
        double tmp = FastMath.exp(-z);
        if (secondShape != 0.0)
        {
            // Same clamp for secondShape > 0: below the lower end the argument is at most 0, tmp
            // becomes +infinity and the CDF 0.
            tmp = -1.0/ secondShape * FastMath.log(FastMath.max(0.0, 1.0 - secondShape * tmp));
        }
        return FastMath.exp(-tmp);
    }

    @Override
    public double inverseCumulativeProbability(double p) throws OutOfRangeException
    {
        double z;
        if (p < 0.0 || p > 1.0)
        {
            throw new OutOfRangeException(p, 0.0, 1.0);
        }
        else if (p == 0.0)
        {
            return getSupportLowerBound();
        }
        else if (p == 1)
        {
            return getSupportUpperBound();
        }

        // undo the second shape transform, then the first one
        if (secondShape == 0.0)
        {
            // Example with both shapes 0: p = exp(-1) gives z = 1, then y = -log(1) = 0, so the
            // result is location.
            z = -FastMath.log(p);
        }
        else
        {
            // z here holds the CDF's exp(-z) term: from p^secondShape = 1 - secondShape*w it
            // follows that w = (1 - p^secondShape)/secondShape.
            z = (1.0 - FastMath.pow(p, secondShape)) / secondShape;
        }

        double y;
        if (shape == 0.0)
        {
            y = -FastMath.log(z);
        }
        else
        {
            // Inverts w = (1 - shape*y)^(1/shape) for y.
            y = (1.0 - FastMath.pow(z, shape))/ shape;
        }
        return location + scale*y;
    }

    public double getNumericalMean()
    {
        // Every call throws UnsupportedOperationException, and getNumericalVariance does the same.
        throw new UnsupportedOperationException();
    }

    public double getNumericalVariance()
    {
        throw  new UnsupportedOperationException();
    }

    public double getSupportLowerBound()
    {
        // With secondShape > 0 the lower end is where exp(-z) reaches 1/secondShape, giving y = (1
        // - secondShape^(-shape))/shape, whose shape-zero limit is log(secondShape).
        if (secondShape > 0.0)
        {
            if (shape > 0.0 || shape < 0.0)
            {
                return location + scale*(1.0 - FastMath.pow(secondShape, -shape)) / shape;
            }
            else
            {
                return location + scale*FastMath.log(secondShape);
            }
        }
        else
        {
            // Otherwise only a negative shape gives a finite lower end.
            if (shape >= 0)
            {
                return Double.NEGATIVE_INFINITY;
            }
            else
            {
                return location + scale / shape;
            }
        }
    }

    public double getSupportUpperBound()
    {
        if (shape > 0)
        {
            return location + scale / shape;
        }
        return Double.POSITIVE_INFINITY;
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
