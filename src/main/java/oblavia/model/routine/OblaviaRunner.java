/*
 * Replaces RecordStore.records with a one-element array holding channel, then runs the batch,
 * which leaves the summed flow in result. Any earlier records array is dropped on each run.
 */
package oblavia.model.routine;

import oblavia.holder.DoubleValue;
import oblavia.model.data.OblaviaInput;
import oblavia.model.data.OblaviaState;
import oblavia.model.data.ChannelData;

public final class OblaviaRunner {
	public static void run(int count, OblaviaInput[] inputs,
			OblaviaState[] states, ChannelData channel, double upStage,
			double dnStage, double upFloor, double dnFloor, DoubleValue result) {
		RecordStore.records = new ChannelData[1];
		RecordStore.records[0] = channel;
		OblaviaBatch.computeAll(count, inputs, states, channel, RecordStore.records, upStage, dnStage,
				upFloor, dnFloor, result);

		return;
	}
}
