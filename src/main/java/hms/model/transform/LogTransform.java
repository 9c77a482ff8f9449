/*
 * Applies a base-10 log after adding an offset. The default offset is 0. The data constructor
 * chooses the offset by the same rule as the Box-Cox shift, so that every shifted value is
 * positive.
 */
package hms.model.transform;

import java.util.Arrays;

public class LogTransform implements Transform
{
	private final double offset;

	LogTransform()
	{
		this.offset = 0.0;
	}

	LogTransform(double[] data)
	{
		// Shift the data if it contains values that are not positive.
		double min = Arrays.stream(data).min().getAsDouble();
		double shift = 0.0;
		if (min <= 0.0)
			shift = Math.max((0.0 - min) + Math.pow(2.0, -52), Math.nextUp(0.0 - min));
		this.offset = shift;
	}

	public double transformValue(double value)
	{
		// For example, value 99 with offset 1 gives 2.
		return Math.log10(value + offset);
	}

	@Override
	public double[] transform(double[] data)
	{
		double[] transformed = new double[data.length];
		for (int i = 0; i < data.length; ++i)
			transformed[i] = transformValue(data[i]);
		return transformed;
	}

	public double getOffset()
	{
		return offset;
	}

	@Override
	public String toString()
	{
		return String.format("Log Base 10 %.9f", getOffset());
	}
}
