package oblavia.model.routine;

import oblavia.holder.DoubleValue;

public class StepEstimator {
	// secant step; the midpoint of lower and upper when value equals target
	public static void estimateStep(double target, double value, double prevValue, double lower, double upper, DoubleValue step) {
		// The midpoint is kept only when value equals target, which would make the secant step
		// divide by zero.
		step.setValue((lower + upper) / 2.0);

		if (value != target) {
			step.setValue(upper + (upper - lower) * (value - prevValue) / (target - value));
		}
	}
}
