/*
 * Computes the stage that one trial flow produces. Each call first resets the profile, state and
 * input through StateInitializer, which also recomputes slopeRatio and the coefficients. It then
 * hands EnergyGradeRoutine a fresh OblaviaState, Profile and Workspace2, so scratch data from one
 * trial does not reach the next through them.
 */
package oblavia.model.routine;

import oblavia.holder.DoubleValue;
import oblavia.model.data.OblaviaInput;
import oblavia.model.data.OblaviaState;
import oblavia.model.data.Flags;
import oblavia.model.data.Profile;
import oblavia.model.data.ReachProfile;
import oblavia.model.data.Status;
import oblavia.model.data.Table;
import oblavia.model.data.Workspace2;

public class HydraulicsStep {
	public static void update(Status status, ReachProfile profile,
			OblaviaInput input, OblaviaState state, Table table,
			double upStage, double dnStage, double inletFloor,
			double outletFloor, double flow, DoubleValue stage, Flags flags) {
		OblaviaState other = new OblaviaState();
		Profile work = new Profile();
		Workspace2 workspace = new Workspace2();

		StateInitializer.reset(status, profile, input, state, upStage, dnStage,
				inletFloor, outletFloor, flags);
		EnergyGradeRoutine.routeEnergyGrade(status, flow, profile, input,
				state, other, table, work, stage, workspace);
	}
}
