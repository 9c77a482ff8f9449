/*
 * Finds two trial flows whose computed stages lie on either side of the upstream stage, or one
 * flow whose stage already matches it within tolerance. Each trial runs HydraulicsStep and then
 * BoundUpdater. residualLow and maxFlow end up holding the largest flow whose stage fell below the
 * target, with that stage. residualHigh and minFlow hold the smallest flow whose stage reached the
 * target, with its stage. FlowRefiner then narrows the bracket left in these holders.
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

public class FlowBracket {
	public static void bracketFlow(Status status, ReachProfile profile,
			OblaviaInput input, OblaviaState state, Table table,
			double tolerance, double upStage, double dnStage, double inletFloor,
			double outletFloor, DoubleValue initialFlow, boolean forceFull,
			DoubleValue minFlow, DoubleValue maxFlow, DoubleValue residualHigh,
			DoubleValue residualLow, DoubleValue targetStage,
			DoubleValue flowOut, BooleanValue converged, Flags flags) {
		converged.setValue(false);
		// The 3.4E38 sentinels let the first flow at or above the target replace residualHigh and
		// minFlow; residualLow starts at 0, so any positive flow below the target replaces it.
		residualHigh.setValue(3.4E38);
		residualLow.setValue(0);
		minFlow.setValue(3.4E38);
		maxFlow.setValue(-3.4E38);

		DoubleValue stage = new DoubleValue(0);
		DoubleValue loss = new DoubleValue(0);
		DoubleValue lossAlt = new DoubleValue(0);
		BooleanValue valid = new BooleanValue(false);

		targetStage.setValue(upStage);

		// Losses are computed from a freshly reset state: loss supplies the first trial flow and
		// lossAlt the second.
		StateInitializer.reset(status, profile, input, state, upStage, dnStage,
				inletFloor, outletFloor, flags);
		LossCalculator.computeLosses(status.counters, profile, input, state,
				loss, lossAlt, flags);

		// Under forceFull the first trial is the supplied initialFlow; otherwise it is the first
		// loss result.
		double flowAttempt;
		if (forceFull) {
			flowAttempt = initialFlow.getValue();
		} else {
			flowAttempt = loss.getValue();
		}

		HydraulicsStep.update(status, profile, input, state, table, upStage,
				dnStage, inletFloor, outletFloor, flowAttempt, stage, flags);

		// Only this early exit sets flowOut and converged; on every other path flowOut keeps
		// whatever it held.
		if (Math.abs(targetStage.getValue() - stage.getValue()) <= tolerance) {
			converged.setValue(true);
			flowOut.setValue(flowAttempt);
			return;
		}

		BoundUpdater.updateBounds(targetStage.getValue(), stage.getValue(),
				flowAttempt, residualHigh, residualLow, minFlow, maxFlow, valid);

		// valid is true while the last stage stayed below the target, so larger flows are tried. A
		// first stage already at or above the target skips both lossAlt and the doubling.
		if (valid.getValue()) {
			flowAttempt = lossAlt.getValue();
			HydraulicsStep.update(status, profile, input, state, table,
					upStage, dnStage, inletFloor, outletFloor, flowAttempt,
					stage, flags);
			BoundUpdater.updateBounds(targetStage.getValue(), stage.getValue(),
					flowAttempt, residualHigh, residualLow, minFlow, maxFlow,
					valid);

			if (valid.getValue()) {
				boolean continueLoop = false;
				int counter = 0;

				// keep doubling the flow while the stage stays below the target
				while (!continueLoop) {
					flowAttempt = 2 * flowAttempt;

					HydraulicsStep.update(status, profile, input, state, table,
							upStage, dnStage, inletFloor, outletFloor,
							flowAttempt, stage, flags);
					BoundUpdater.updateBounds(targetStage.getValue(),
							stage.getValue(), flowAttempt, residualHigh,
							residualLow, minFlow, maxFlow, valid);

					counter++;
					if (counter >= 6 || !valid.getValue()) {
						continueLoop = true;
					}
				}
			}
		}

		// shrink the flow until the lower bound comes close to the upper one
		if (residualHigh.getValue() > 3 * residualLow.getValue()) {
			boolean continueLoop = false;
			int loopCounter = 0;
			double flowAttempt2;
			double divisor;

			// Smaller flows are tried only when residualHigh exceeds three times residualLow.
			// Without forceFull, starting from a flow of 100, the trials are 60, 30, 12.5 and then
			// about 4.34, as the divisor grows 2, 2.4, 2.88. The loop ends after six trials or
			// once the ratio drops to 3.5.
			if (forceFull) {
				flowAttempt2 = .8 * flowAttempt;
				divisor = 1.5;
			} else {
				flowAttempt2 = .6 * flowAttempt;
				divisor = 2;
			}

			while (!continueLoop) {
				HydraulicsStep.update(status, profile, input, state, table,
						upStage, dnStage, inletFloor, outletFloor, flowAttempt2,
						stage, flags);
				BoundUpdater.updateBounds(targetStage.getValue(),
						stage.getValue(), flowAttempt2, residualHigh,
						residualLow, minFlow, maxFlow, valid);
				loopCounter++;
				if (loopCounter >= 6
						|| residualHigh.getValue() <= 3.5 * residualLow
								.getValue()) {
					continueLoop = true;
				}
				flowAttempt2 = flowAttempt2 / divisor;
				divisor = divisor * 1.2;
			}
		}
	}
}
