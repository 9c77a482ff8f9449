package oblavia.model.routine;

import oblavia.model.data.Counts;
import oblavia.model.data.HydraulicState;
import oblavia.model.data.OblaviaInput;
import oblavia.model.data.OblaviaState;
import oblavia.model.data.Profile;
import oblavia.model.data.ReachProfile;
import oblavia.model.data.Table;
import oblavia.model.data.Workspace2;

/**
 * Headwater elevation under outlet control: the energy at the outlet (the outlet depth of
 * OutletDepthRoutine, or the tailwater over it with the exit loss), the friction of the part of
 * the barrel that flows full (HeadwaterRoutine), and the entrance loss.
 */
public class OutletControlRoutine {
	public static void computeOutletControl(Counts counts, ReachProfile reach,
			OblaviaInput input, OblaviaState state, Table table, Profile profile,
			Workspace2 workspace) {
		state.inletControl = false;
		OutletDepthRoutine.routeOutletDepth(counts, reach, input, state, profile, workspace);

		HydraulicState full = new HydraulicState();
		HydraulicGeometry.computeHydraulics(input.rise, state.discharge, input, full);
		HydraulicState outlet = new HydraulicState();
		HydraulicGeometry.computeHydraulics(state.depth, state.discharge, input, outlet);
		double outletEnergy = Math.max(input.outletInvert + outlet.surface + outlet.velocityHead,
				reach.tailwaterElevation + input.exitCoef * outlet.velocityHead);

		// HeadwaterRoutine's stage: the tailwater, the outlet's energy over it, and the friction of
		// the barrel flowing full over its length.
		state.baseElevation = outletEnergy - reach.downstreamElevation;
		state.headLoss = 0.0;
		ProfileWriter.addFullFlowLoss(counts, reach, input.length, input, state, full);
		state.headOffset = state.headLoss;
		state.headLoss = 0.0;
		state.submerged = false;
		state.remainingLength = input.length;
		HeadwaterRoutine.computeHeadwater(counts, reach, input, state, table, profile, workspace);
		// Full over its whole length, the barrel loses the friction of it; otherwise that of the
		// part HeadwaterRoutine found full.
		double friction = state.submerged ? state.headLoss : state.headOffset;
		state.fullFlow = !state.submerged;
		state.energyLoss = input.entranceCoef * full.velocityHead;
		state.headLoss = friction + state.energyLoss;

		state.outletDepth = outletEnergy + state.headLoss;
		if (counts.printLevel > 5) {
			System.out.println("OUTLET CONTROL HEADWATER: " + state.outletDepth);
		}
	}
}
