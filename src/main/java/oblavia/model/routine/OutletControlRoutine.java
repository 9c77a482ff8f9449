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
 * Headwater elevation under outlet control: the water surface at the outlet (tailwater, or the
 * mean of critical depth and rise when the tailwater is lower) plus the entrance, friction and
 * exit losses of the barrel flowing full.
 */
public class OutletControlRoutine {
	public static void computeOutletControl(Counts counts, ReachProfile reach,
			OblaviaInput input, OblaviaState state, Table table, Profile profile,
			Workspace2 workspace) {
		double rise = input.rise;
		HydraulicState full = new HydraulicState();
		HydraulicGeometry.computeHydraulics(rise, state.discharge, input, full);

		double outletSurface = Math.max(reach.tailwaterElevation,
				input.outletInvert + (Math.min(state.criticalDepth, rise) + rise) / 2.0);
		state.outletDepth = outletSurface;
		state.depth = Math.min(Math.max(outletSurface - input.outletInvert, 0.0), rise);

		state.headLoss = 0.0;
		ProfileWriter.addFullFlowLoss(counts, reach, input.length, input, state, full);
		double friction = state.headLoss;
		state.energyLoss = (input.entranceCoef + input.exitCoef) * full.velocityHead;
		state.headLoss = friction + state.energyLoss;
		state.fullFlow = true;

		state.outletDepth = outletSurface + state.headLoss;
		if (counts.printLevel > 5) {
			System.out.println("OUTLET CONTROL HEADWATER: " + state.outletDepth);
		}
	}
}
