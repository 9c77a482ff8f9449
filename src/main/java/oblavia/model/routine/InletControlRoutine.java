package oblavia.model.routine;

import oblavia.model.data.Counts;
import oblavia.model.data.HydraulicState;
import oblavia.model.data.OblaviaInput;
import oblavia.model.data.OblaviaState;
import oblavia.model.data.Profile;
import oblavia.model.data.ReachProfile;
import oblavia.model.data.Workspace2;

/**
 * Headwater elevation under inlet control, from the inlet control equations with the
 * coefficients of the culvert's inlet (unsubmerged form 1 or 2, submerged, and a blend between).
 */
public class InletControlRoutine {
	private static final double UNSUBMERGED_LIMIT = 3.5;
	private static final double SUBMERGED_LIMIT = 4.0;

	public static void computeInletControl(Counts counts, ReachProfile reach,
			OblaviaInput input, OblaviaState state, Profile profile, Workspace2 workspace) {
		double rise = input.rise;
		HydraulicState full = new HydraulicState();
		HydraulicGeometry.computeHydraulics(rise, state.discharge, input, full);
		double area = full.area;
		if (area <= 0.0 || rise <= 0.0) {
			state.inletDepth = input.inletInvert;
			return;
		}
		double factor = state.discharge / (area * Math.sqrt(rise));
		OblaviaInput.Coefficients c = input.coefficients;
		double slopeTerm = c.slopeCorrection * state.slope;

		double unsubmerged;
		if (input.useFormOne) {
			HydraulicState critical = new HydraulicState();
			double criticalDepth = Math.min(state.criticalDepth, rise);
			HydraulicGeometry.computeHydraulics(criticalDepth, state.discharge, input, critical);
			double criticalEnergy = criticalDepth + critical.velocityHead;
			unsubmerged = criticalEnergy / rise + c.coefficientK * Math.pow(factor, c.exponentM) + slopeTerm;
		} else {
			unsubmerged = c.coefficientK * Math.pow(factor, c.exponentM);
		}
		double submerged = c.coefficientC * factor * factor + c.coefficientY + slopeTerm;

		double ratio;
		if (factor <= UNSUBMERGED_LIMIT) {
			ratio = unsubmerged;
		} else if (factor >= SUBMERGED_LIMIT) {
			ratio = submerged;
			state.submerged = true;
		} else {
			double w = (factor - UNSUBMERGED_LIMIT) / (SUBMERGED_LIMIT - UNSUBMERGED_LIMIT);
			ratio = unsubmerged + w * (submerged - unsubmerged);
		}
		double headwater = Math.max(ratio * rise, 0.0);
		state.inletDepth = input.inletInvert + headwater;
		state.inletControl = true;
		// Under inlet control the barrel runs partly full at about critical depth.
		state.depth = Math.min(state.criticalDepth, rise);
		if (counts.printLevel > 5) {
			System.out.println("INLET CONTROL HEADWATER: " + state.inletDepth);
		}
	}
}
