package oblavia.model.routine;

import oblavia.model.data.Counts;
import oblavia.model.data.HydraulicState;
import oblavia.model.data.OblaviaInput;
import oblavia.model.data.OblaviaState;
import oblavia.model.data.ReachProfile;

/**
 * Friction loss of the part of the barrel that flows full.
 */
public class ProfileWriter {
	/**
	 * Adds the Manning friction loss over length of full barrel (hydraulics at the full section)
	 * to the head loss of the culvert and to the full-flow loss of the reach.
	 */
	public static void addFullFlowLoss(Counts counts, ReachProfile reach, double length,
			OblaviaInput input, OblaviaState state, HydraulicState hydraulics) {
		double loss = 0.0;
		if (length > 0.0 && hydraulics.area > 0.0 && hydraulics.hydraulicRadius > 0.0) {
			double conveyance = 1.48592 / input.manning * hydraulics.area
					* Math.pow(hydraulics.hydraulicRadius, 2.0 / 3.0);
			double frictionSlope = Math.pow(state.discharge / conveyance, 2.0);
			loss = frictionSlope * length;
		}
		state.headLoss += loss;
		reach.lossFull += loss;
		reach.lossTotal += loss;
		reach.hasLoss = loss > 0.0;
		if (counts.printLevel > 5) {
			System.out.println(counts.lineNumber);
			System.out.println("FULL FLOW LOSS: " + loss + " OVER " + length);
		}
	}
}
