/*
 * Derives each oblavia's effective geometry from its raw inputs, solves it, and sums flow times
 * active barrels into result. One Status, with its counters zeroed, is shared by every oblavia in
 * the call. result is reset to 0 first, so it holds only this call's total.
 */
package oblavia.model.routine;

import oblavia.holder.DoubleValue;
import oblavia.model.data.OblaviaInput;
import oblavia.model.data.OblaviaState;
import oblavia.model.data.ChannelData;
import oblavia.model.data.Status;

public final class OblaviaBatch {
	public static void computeAll(int count, OblaviaInput[] inputs,
			OblaviaState[] states, ChannelData channel, ChannelData[] channels,
			double upStage, double dnStage, double upFloor, double dnFloor, DoubleValue result) {
		Status status = new Status();

		status.fullFlow = true;
		status.submerged = false;
		status.counters.first = 0;

		status.counters.third = 0;
		status.counters.second = 0;

		result.setValue(0);

		for (int i = 0; i < count; i++) {
			inputs[i].effectiveRise = inputs[i].rise;
			inputs[i].upElevation = inputs[i].upInput;
			inputs[i].dnElevation = inputs[i].dnInput;
			inputs[i].prevState = inputs[i].solveState;

			// With burial, a rise of 10 and a burial of 2 give an effective rise of 8, and an
			// upstream input of 101 becomes 103.
			if (inputs[i].buried) {
				inputs[i].effectiveRise = inputs[i].rise - inputs[i].burial;
				inputs[i].upBuried = inputs[i].upInput + inputs[i].burial;
				inputs[i].dnBuried = inputs[i].dnInput + inputs[i].burial;
				inputs[i].upElevation = inputs[i].upBuried;
				inputs[i].dnElevation = inputs[i].dnBuried;
			} else {
				inputs[i].upBuried = inputs[i].upInput;
				inputs[i].dnBuried = inputs[i].dnInput;
			}

			inputs[i].maxElevation = Math.max(inputs[i].upBuried,
					inputs[i].dnBuried);
			inputs[i].activeBarrels = inputs[i].barrels;

			// The per oblavia slope is passed into the solver's tolerance parameter.
			double slope = inputs[i].slope;
			int maxIterations = inputs[i].maxIterations;

			SingleOblavia.compute(status, inputs[i],
					states[i],
					upStage, dnStage, upFloor, dnFloor, slope, maxIterations);

			// A state flow of 50 with two active barrels adds 100 to the total.
			result.setValue(result.getValue() + states[i].flow
					* inputs[i].activeBarrels);
		}
	}
}
