package oblavia.model.routine;

import oblavia.model.data.OblaviaInput;
import oblavia.model.data.OblaviaState;
import oblavia.model.data.Profile;
import oblavia.model.data.ReachProfile;
import oblavia.model.data.Table;
import oblavia.model.data.Workspace2;

/**
 * Readies the culvert and reach for a trial flow: inverts, barrel slope, tailwater, profile
 * stations, and the critical and normal depths of the flow.
 */
public class SectionSetup {
	public static void initializeSection(double flow, ReachProfile reach,
			OblaviaInput input, OblaviaState state, OblaviaState inletState,
			Table table, Profile profile, Workspace2 workspace) {
		state.flow = flow;
		state.discharge = flow;
		state.headLoss = 0.0;
		state.outletOnly = false;
		state.fullFlow = false;
		state.submerged = false;
		state.inletOverflow = false;
		state.overtopped = false;
		inletState.flow = flow;
		inletState.discharge = flow;

		input.invert = input.outletInvert;
		input.datum = input.inletInvert;
		input.lossCoefficient = input.entranceCoef;
		input.headLossCoef = input.entranceCoef;
		input.stageTolerance = input.tolerance;
		if (input.length > 0.0) {
			state.slope = (input.inletInvert - input.outletInvert) / input.length;
		} else {
			state.slope = input.slope;
		}

		reach.threshold = input.inletInvert + input.rise;
		reach.ceiling = Math.max(reach.startEnergy, reach.threshold);
		input.tailDepth = Math.max(reach.tailwaterElevation - input.outletInvert, 0.0);
		input.tailwaterRatio = (input.rise > 0.0) ? input.tailDepth / input.rise : 0.0;

		// Sixteen stations from the inlet (0) to the outlet (length).
		for (int i = 0; i < table.stations.length; i++) {
			table.stations[i] = input.length * i / (table.stations.length - 1);
		}

		// Critical depth; profile.velocity becomes the critical water surface at the outlet.
		profile.energy = input.outletInvert;
		profile.hasOutlet = false;
		DepthSolver.computeDepth(flow, input, profile, workspace);
		state.criticalDepth = profile.depthRatio;
		// A normal depth at or above 3.0E+38 is sought anew (NormalDepth keeps one already found).
		state.normalDepth = 3.4E+38;
		NormalDepth.computeNormalDepth(input, state, workspace);
	}
}
