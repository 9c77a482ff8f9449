/*
 * Applies a Box-Cox power transform whose lambda and shift are held in params. The no-argument
 * constructor fixes lambda at 0.0, which is the log form, with a shift of 0.3. The data
 * constructor shifts the values so that all of them are positive, then picks lambda by maximizing
 * a normal log-likelihood with Brent's method over the range -5 to 5. transform maps each value
 * through transformValue into a new array.
 */
package hms.model.transform;

import java.util.Arrays;

import org.apache.commons.math3.analysis.UnivariateFunction;
import org.apache.commons.math3.optim.MaxEval;
import org.apache.commons.math3.optim.nonlinear.scalar.GoalType;
import org.apache.commons.math3.optim.univariate.BrentOptimizer;
import org.apache.commons.math3.optim.univariate.SearchInterval;
import org.apache.commons.math3.optim.univariate.UnivariateObjectiveFunction;

public class BoxCoxTransform implements Transform
{
	private final AbutmentType params;

	BoxCoxTransform()
	{
		params = new AbutmentType(0.0, 0.3);
	}

	BoxCoxTransform(double[] data)
	{
		params = estimateParams(data);
	}

	private static AbutmentType estimateParams(double[] data)
	{
		// The data must not be empty, because min().getAsDouble() throws NoSuchElementException on
		// an empty stream.
		final int length = data.length;
		double shift = 0.0;

		// Shift the data if it contains values that are not positive.
		double min = Arrays.stream(data).min().getAsDouble();
		if (min <= 0.0)
			shift = Math.max((0.0 - min) + Math.pow(2.0, -52), Math.nextUp(0.0 - min));

		final var solver = new BrentOptimizer(1e-10, 1e-14);
		final double offset = shift;
		// Log-likelihood of the transformed data for a given lambda.
		final UnivariateFunction func = (lambda) -> {
			final var y = new double[length];
			double sum = 0;
			double sumLogData = 0;
			for (int i = 0; i < length; i++)
			{
				y[i] = boxCoxValue(data[i], lambda, offset);
				sum += y[i];
				sumLogData += Math.log(data[i] + offset);
			}
			double yMean = sum / (double) length;

			double sumSqrs = 0;
			for (int i = 0; i < length; i++)
			{
				sumSqrs += Math.pow(y[i] - yMean, 2);
			}

			double var = sumSqrs / length;
			double std = Math.sqrt(var);

			return -length / 2.0 * Math.log(Math.PI * 2.0) - length / 2.0 * Math.log(std * std) -
				(1.0 / (2.0 * std * std)) * sumSqrs +
				(lambda - 1.0) * sumLogData;
		};

		final var result = solver.optimize(
			new MaxEval(2000),
			new UnivariateObjectiveFunction(func),
			GoalType.MAXIMIZE,
			new SearchInterval(-5.0, 5.0));
		// Only the optimal lambda and the shift are kept; the likelihood value is discarded.
		return new AbutmentType(result.getPoint(), shift);
	}

	private static double boxCoxValue(double y, double lambda, double offset)
	{
		// A lambda outside -5 to 5 yields NaN, matching the search interval, and lambda 0 uses the
		// log limit.
		if (Math.abs(lambda) > 5.0)
			return Double.NaN;

		if (lambda == 0.0)
			return Math.log(y + offset);
		else
			return (Math.pow((y + offset), lambda) - 1.0) / lambda;
	}

	public double getLambda()
	{
		return params.getLambda();
	}

	public double getShift()
	{
		return params.getShift();
	}

	/**
	 * This mirrors boxCoxValue but uses the stored lambda and shift.
	 */
	public double transformValue(double value)
	{
		if (Math.abs(params.getLambda()) > 5.0)
			return Double.NaN;

		if (params.getLambda() == 0.0)
			return Math.log(value + params.getShift());
		else
			return (Math.pow(value + params.getShift(), params.getLambda()) - 1.0) / params.getLambda();
	}

	@Override
	public double[] transform(double[] data)
	{
		double[] transformed = new double[data.length];
		for (int i = 0; i < data.length; ++i)
			transformed[i] = transformValue(data[i]);
		return transformed;
	}

	@Override
	public String toString()
	{
		return String.format("Box-Cox Transform %.9f %.9f", getLambda(), getShift());
	}

}
