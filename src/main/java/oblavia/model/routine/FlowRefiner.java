/*
 * Narrows the flow bracket left by FlowBracket until a trial stage matches the target within
 * tolerance or maxIterations trials have run, and returns the last trial flow. Each trial goes
 * through HydraulicsStep and BoundUpdater, so the same four holders keep shrinking around the
 * target. When status.computeSlope is set, it then reuses those holders to estimate how flow
 * changes with stage, which overwrites the bracket.
 */
package oblavia.model.routine;

import oblavia.holder.BooleanValue;
import oblavia.holder.DoubleValue;
import oblavia.model.data.OblaviaInput;
import oblavia.model.data.OblaviaState;
import oblavia.model.data.Flags;
import oblavia.model.data.ReachProfile;
import oblavia.model.data.Status;
import oblavia.model.data.Table;

public class FlowRefiner {
	public static void refine(Status status, ReachProfile profile,
			OblaviaInput input, OblaviaState state, Table table,
			double tolerance, double upStage, double dnStage, double inletFloor,
			double outletFloor, DoubleValue minFlow, DoubleValue maxFlow,
			DoubleValue residualHigh, DoubleValue residualLow,
			DoubleValue targetStage, int maxIterations, DoubleValue flowOut,
			DoubleValue slope, DoubleValue correction, Flags flags) {
		DoubleValue flowAttempt0 = new DoubleValue(0);
		DoubleValue stage = new DoubleValue(0);
		BooleanValue valid = new BooleanValue(false);

		boolean continueLoop = false;
		int counter = 0;
		boolean interpolate = false;

		// alternate secant steps and bisection steps
		while (!continueLoop) {
			if (interpolate) {
				flowAttempt0.setValue(.5 * (residualHigh.getValue() + residualLow
						.getValue()));
			} else {
				// The two bracket stages are passed as x and the two flows as y, so this
				// interpolates the flow at which the stage would equal the target.
				StepEstimator.interpolate(minFlow.getValue(),
						maxFlow.getValue(), targetStage.getValue(),
						residualHigh.getValue(), residualLow.getValue(),
						flowAttempt0);
			}

			HydraulicsStep.update(status, profile, input, state, table,
					upStage, dnStage, inletFloor, outletFloor,
					flowAttempt0.getValue(), stage, flags);
			BoundUpdater.updateBounds(targetStage.getValue(), stage.getValue(),
					flowAttempt0.getValue(), residualHigh, residualLow, minFlow,
					maxFlow, valid);

			counter++;
			if (Math.abs(targetStage.getValue() - stage.getValue()) <= tolerance) {
				continueLoop = true;
			} else if (counter >= maxIterations) {
				continueLoop = true;
			}

			if (interpolate) {
				interpolate = false;
			} else {
				interpolate = true;
			}
		}

		flowOut.setValue(flowAttempt0.getValue());

		double diff = minFlow.getValue() - maxFlow.getValue();
		slope.setValue(0);
		correction.setValue(0);

		// When the stage gap between the bracket ends is over 1 or under .001, a fresh pair
		// replaces it: the final flow with its stage, and a flow 10% higher whose stage lands in
		// minFlow.
		if (status.computeSlope) {
			if (diff > 1 || diff < .001) {
				continueLoop = false;
				residualLow.setValue(flowOut.getValue());
				maxFlow.setValue(stage.getValue());
				double step = 1.1;
				residualHigh.setValue(step * residualLow.getValue());

				counter = 0;
				while (!continueLoop) {
					counter++;

					HydraulicsStep.update(status, profile, input, state, table,
							upStage, dnStage, inletFloor, outletFloor,
							residualHigh.getValue(), minFlow, flags);
					diff = minFlow.getValue() - maxFlow.getValue();

					// A gap over 1 pulls the upper flow 70% of the way back toward the final flow;
					// a gap under .001 widens it by a growing factor, 1.21 and then about 1.46.
					if (diff > 1) {
						residualHigh.setValue(.3 * residualHigh.getValue() + .7
								* residualLow.getValue());
					} else if (diff < .001) {
						step = step * step;
						residualHigh.setValue(step * residualHigh.getValue());
					} else {
						continueLoop = true;
					}

					if (++counter >= 6) {
						continueLoop = true;
					}
				}
			}

			// slope is flow change over stage change between the two points, so flows 100 and 110
			// with stages 5.0 and 5.5 give 20. correction scales it by 0 under controlType 1, by
			// -1 when reversed, and by -0.1 otherwise.
			if (diff > .001) {
				slope
						.setValue((residualHigh.getValue() - residualLow.getValue())
								/ (minFlow.getValue() - maxFlow
										.getValue()));
			} else {
				slope.setValue(0);
			}

			if (state.controlType == 1) {
				correction.setValue(0);
			} else if (state.reverseFlow) {
				correction.setValue(-slope.getValue());
			} else {
				correction.setValue(-.1 * slope.getValue());
			}
		}

		return;
	}
}
