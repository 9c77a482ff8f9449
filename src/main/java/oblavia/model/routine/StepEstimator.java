package oblavia.model.routine;

import oblavia.holder.DoubleValue;

public class StepEstimator {
	// linear interpolation of y at x between (x1, y1) and (x2, y2); the midpoint of y1 and y2 when
	// x1 equals x2
	public static void interpolate(double x1, double x2, double x, double y1, double y2, DoubleValue y) {
		// The midpoint is kept only when x2 equals x1, which would make the interpolation divide by
		// zero.
		y.setValue((y1 + y2) / 2.0);

		if (x2 != x1) {
			y.setValue(y2 + (y2 - y1) * (x2 - x) / (x1 - x2));
		}
	}
}
