/*
 * Interpolates ys at x, starting the scan near hint. index is set to 1 when the upward scan
 * reaches n, and to -1 when x is at or below xs[0], where the first segment is extended; slope
 * receives the segment gradient.
 */
package oblavia.model.routine;

import oblavia.holder.DoubleValue;
import oblavia.holder.IntValue;

public class InterpolationSearch {
	public static double interpolate(double x, double[] xs, double[] ys,
			int n, int hint, DoubleValue slope, IntValue index) {
		double result = 0;
		index.setValue(0);

		// A hint of 3 starts at 2, and any hint below 3 starts at 1.
		int start = Math.min(n - 1, Math.max(1, hint - 1));
		int upper;

		if (xs[start] < x) {
			upper = start + 1;
			while (true) {
				if (n <= upper) {
					index.setValue(1);
					upper = n;
					break;
				}
				if (xs[upper] > x) {
					break;
				}
				upper++;
			}
		} else {
			int j = start;
			while (j >= 1 && !(xs[j - 1] < x)) {
				j--;
			}
			if (j < 1) {
				index.setValue(-1);
				upper = 1;
			} else {
				upper = j;
			}
		}

		int lower = upper - 1;
		slope.setValue((ys[upper] - ys[lower]) / (xs[upper] - xs[lower]));
		result = slope.getValue() * (x - xs[lower]) + ys[lower];

		return result;
	}
}
