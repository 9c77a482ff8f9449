/*
 * Interpolates ys at x on the first segment whose right end exceeds x and returns the segment
 * slope. Values beyond xs[n-1] extend the last segment.
 */
package oblavia.model.routine;

import oblavia.holder.DoubleValue;

public class LinearLookup {
	public static double interpolate(double[] xs, double[] ys, int n,
			double x, DoubleValue slope) {
		double result = 0;

		int i = 1;
		boolean done = false;
		while (i < n) {
			if (x < xs[i]) {
				done = true;
				break;
			}
			i++;
		}

		if (!done) {
			i = n - 1;
		}

		slope.setValue((ys[i] - ys[i - 1]) / (xs[i] - xs[i - 1]));
		result = slope.getValue() * (x - xs[i - 1]) + ys[i - 1];

		return result;
	}
}
