package oblavia.model.routine;

import oblavia.model.data.Counts;
import oblavia.model.data.OblaviaInput;
import oblavia.model.data.OblaviaState;
import oblavia.model.data.HydraulicState;
import oblavia.model.data.Profile;
import oblavia.model.data.ReachProfile;
import oblavia.model.data.Workspace2;
import oblavia.holder.BooleanValue;
import oblavia.holder.DoubleValue;

/**
 * Iterates the outlet water surface elevation by fixed-point substitution until successive values
 * agree within the oblavia tolerance.
 */
public class OutletDepthRoutine {
	public static void routeOutletDepth(Counts counters, 
			ReachProfile reachData, OblaviaInput oblaviaData, 
			OblaviaState oblaviaOutput, Profile profile, 
			Workspace2 workspace) {
		DoubleValue trialDepth = new DoubleValue(0.0);
		DoubleValue outletDepth = new DoubleValue(0.0);
		DoubleValue tolerance = new DoubleValue(0.0);
		double outletDepthTolerance = 0.0;
		if (counters.printLevel > 5) {
			System.out.println(counters.lineNumber);
			System.out.println("**** C_DPTH_O ****");
			System.out.println("OBLAVIA DEPTH AT OUTLET");
		}
		
		// Compute the depth at the inlet
		BooleanValue bpr = new BooleanValue(false);
		InletDepthRoutine.computeInletDepth(reachData, 
				oblaviaData, oblaviaOutput, profile, bpr, 
				trialDepth, workspace);
		// The search runs only when the inlet depth routine has not already settled the value;
		// otherwise oblaviaOutput.depth is kept as it stands.
		if (bpr.getValue() == false) {
			// Compute the starting difference for the search
			InletSolver.computeEnergyBounds(reachData, 
					oblaviaData, oblaviaOutput, trialDepth.getValue(), 
					outletDepth, tolerance);
			outletDepthTolerance = Math.abs(trialDepth.getValue() - 
					outletDepth.getValue());
			double bestDepth = outletDepth.getValue();
			int numberOfIterations = 0;
			while (bpr.getValue() == false) {
				// Compute the location of the grade line at the outlet
				numberOfIterations = numberOfIterations + 1;
				trialDepth.setValue(outletDepth.getValue());
				// Each trial elevation is floored at profile.velocity, which this routine treats
				// as the lower limit on elevation.
				trialDepth.setValue(Math.max(trialDepth.getValue(), profile.velocity));
				InletSolver.computeEnergyBounds(reachData, 
						oblaviaData, oblaviaOutput, trialDepth.getValue(), 
						outletDepth, tolerance);
				
				// Determine if it's time stop
				double currentTolerance = Math.abs(trialDepth.getValue() - 
						outletDepth.getValue());
				// The best result is the iterate with the smallest change seen so far, not
				// necessarily the last one, so an oscillating search still returns its closest
				// pass.
				if (currentTolerance < outletDepthTolerance) {
					outletDepthTolerance = currentTolerance;
					bestDepth = outletDepth.getValue();
				}
				if (outletDepthTolerance <= oblaviaData.tolerance) {
					bpr.setValue(true);
				}
				// Gives up after 15 passes and sets flag 30 to record non-convergence, keeping the
				// best depth found.
				if (numberOfIterations >= 15 && bpr.getValue() == false) {
					workspace.workC.flags[30] = true;
					bpr.setValue(true);
				}
			}
			 
			// Inlet is full if headwater is above top of entrance
			if (bestDepth > oblaviaData.invert + oblaviaData.rise) {
				oblaviaOutput.fullFlow = true;
				oblaviaOutput.submerged = true;
			}
			
			// Do not let the depth fall below the profile's lower limit
			if (bestDepth < profile.velocity) {
				bestDepth = profile.velocity;
			}
			
			// Set the depth
			oblaviaOutput.depth = bestDepth - oblaviaData.invert;
		}
		
		// Compute the head loss from the hydraulics at the final depth
		HydraulicState hydroState = new HydraulicState();
		HydraulicGeometry.computeHydraulics(oblaviaOutput.depth, 
				oblaviaOutput.flow, oblaviaData, hydroState);
		if (hydroState.stage > reachData.threshold) {
			oblaviaOutput.headLoss = oblaviaData.headLossCoef * 
					Math.abs(hydroState.stage - 
					reachData.threshold);
		} else {
			oblaviaOutput.headLoss = 0.0;
		}
		
		// Limit the head loss so the remaining head stays at or below the ceiling
		if (hydroState.head + oblaviaData.invert - 
				oblaviaOutput.headLoss > reachData.ceiling) {
			// Lowers the head loss just enough that head plus invert minus the loss equals the
			// ceiling.
			oblaviaOutput.headLoss = hydroState.head + 
					oblaviaData.invert - reachData.ceiling;
		}
		
		// Check to see if full flow energy is needed at the inlet
		if (oblaviaOutput.fullFlow == false) {
			if (oblaviaOutput.depth >= oblaviaData.rise) {
				oblaviaOutput.fullFlow = true;
				oblaviaOutput.submerged = true;
			}
		}
		
		if (counters.printLevel > 5) {
			System.out.println(counters.lineNumber);
			System.out.println("**** EXIT C_DPTH_O ****");
		}
	}
}
