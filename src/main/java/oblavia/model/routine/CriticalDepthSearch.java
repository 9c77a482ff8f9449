/*
 * Tries depths of 70%, 99% and 1% of the rise at unit flow and writes to criticalDepth the trial
 * depth that gives the largest capacity.
 */
package oblavia.model.routine;

import oblavia.model.data.OblaviaInput;
import oblavia.model.data.HydraulicState;
import oblavia.holder.DoubleValue;

public class CriticalDepthSearch {
	public static void findCriticalDepth(OblaviaInput oblaviaData, 
			DoubleValue criticalDepth) {
		double maxCapacity = 0.0;
		HydraulicState hState = new HydraulicState();
		double[] multipliers = new double[3];
		multipliers[0] = 0.7;
		multipliers[1] = 0.99;
		multipliers[2] = 0.01;
		for (double multiplier : multipliers) {
			double depth = multiplier * oblaviaData.rise;
			HydraulicGeometry.computeHydraulics(depth, 1.0, 
					oblaviaData, hState);
			// Because of >=, a tie goes to the later trial; if every capacity is negative,
			// criticalDepth is left unchanged.
			if (hState.capacity >= maxCapacity) {
				maxCapacity = hState.capacity;
				criticalDepth.setValue(depth);
			}
		}
	}
}
