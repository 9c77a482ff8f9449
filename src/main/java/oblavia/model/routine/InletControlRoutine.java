package oblavia.model.routine;

import oblavia.holder.DoubleValue;
import oblavia.model.data.Counts;
import oblavia.model.data.HydraulicState;
import oblavia.model.data.OblaviaInput;
import oblavia.model.data.OblaviaState;
import oblavia.model.data.Profile;
import oblavia.model.data.ReachProfile;
import oblavia.model.data.Workspace2;

/**
 * Headwater elevation under inlet control, from the inlet control equations with the
 * coefficients of the culvert's inlet: the unsubmerged form (ControlFlow), the submerged form,
 * and a blend between; and the depth the barrel then has at its outlet (OutletDepthRoutine).
 */
public class InletControlRoutine {
	/** Discharge factors Q / (A D^0.5) up to which the unsubmerged form holds, and from which the submerged (LossCalculator). */
	private static final double UNSUBMERGED_LIMIT = 3.5;
	private static final double SUBMERGED_LIMIT = 4.0;

	public static void computeInletControl(Counts counts, ReachProfile reach,
			OblaviaInput input, OblaviaState state, Profile profile, Workspace2 workspace) {
		double rise = input.rise;
		state.inletControl = true;
		HydraulicState full = new HydraulicState();
		HydraulicGeometry.computeHydraulics(rise, state.discharge, input, full);
		double area = full.area;
		if (area <= 0.0 || rise <= 0.0) {
			state.inletDepth = input.inletInvert;
			return;
		}
		double factor = state.discharge / (area * Math.sqrt(rise));
		OblaviaInput.Coefficients c = input.coefficients;

		DoubleValue unsubmerged = new DoubleValue(0.0);
		ControlFlow.computeControlFlow(input, state, factor, input.geometry, profile, unsubmerged, workspace);
		double submerged = (c.coefficientC * factor * factor + c.coefficientY + c.slopeCorrection * state.slope) * rise;

		double headwater;
		if (factor <= UNSUBMERGED_LIMIT) {
			headwater = unsubmerged.getValue();
		} else if (factor >= SUBMERGED_LIMIT) {
			headwater = submerged;
			state.submerged = true;
		} else {
			double w = (factor - UNSUBMERGED_LIMIT) / (SUBMERGED_LIMIT - UNSUBMERGED_LIMIT);
			headwater = unsubmerged.getValue() + w * (submerged - unsubmerged.getValue());
		}
		state.inletDepth = input.inletInvert + Math.max(headwater, 0.0);
		// The depth at the outlet, from the tailwater and critical depth.
		OutletDepthRoutine.routeOutletDepth(counts, reach, input, state, profile, workspace);
		if (counts.printLevel > 5) {
			System.out.println("INLET CONTROL HEADWATER: " + state.inletDepth);
		}
	}
}
