/*
 * Solves one oblavia with a new Table and Flags, so no flags from earlier oblavias carry over.
 * forceFull is off, so the first trial flow comes from the loss estimate.
 */
package oblavia.model.routine;

import oblavia.model.data.OblaviaInput;
import oblavia.model.data.OblaviaState;
import oblavia.model.data.Flags;
import oblavia.model.data.Status;
import oblavia.model.data.Table;

public class SingleOblavia {
	// called once for each oblavia
	public static void compute(Status status, OblaviaInput input,
			OblaviaState state, double upStage, double dnStage,
			double inletFloor, double outletFloor, double tolerance,
			int maxIterations) {
		Table table = new Table();
		Flags flags = new Flags();

		OblaviaSolver.solve(status, input, state, table, upStage, dnStage,
				inletFloor, outletFloor, tolerance, false, maxIterations, flags);

		return;
	}
}
