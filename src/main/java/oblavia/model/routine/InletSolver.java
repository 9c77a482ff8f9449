package oblavia.model.routine;

import oblavia.holder.DoubleValue;
import oblavia.model.data.HydraulicState;
import oblavia.model.data.OblaviaInput;
import oblavia.model.data.OblaviaState;
import oblavia.model.data.ReachProfile;

/**
 * Energy balance at the barrel outlet for a trial water surface elevation there.
 */
public class InletSolver {
	/**
	 * For the trial outlet water surface elevation, low is the water surface the tailwater holds at
	 * the outlet once the exit loss is taken, and high the energy elevation in the barrel at the
	 * outlet.
	 */
	public static void computeEnergyBounds(ReachProfile reach, OblaviaInput input,
			OblaviaState state, double elevation, DoubleValue low, DoubleValue high) {
		HydraulicState hydraulics = new HydraulicState();
		double depth = Math.min(Math.max(elevation - input.outletInvert, 0.0), input.rise);
		HydraulicGeometry.computeHydraulics(depth, state.discharge, input, hydraulics);
		high.setValue(input.outletInvert + depth + hydraulics.velocityHead);
		low.setValue(reach.tailwaterElevation + (input.exitCoef - 1.0) * hydraulics.velocityHead);
	}
}
