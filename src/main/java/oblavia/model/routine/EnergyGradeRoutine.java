/*
 * Sets up the section and computes the inlet and outlet control depths. It then picks the
 * governing depth according to controlMode, stores that depth in depthTable.tolerance and records
 * controlType as 1 for inlet or 2 for outlet. Finally it evaluates the hydraulics at the chosen
 * depth above datum and stores the grade as the specific energy.
 */
package oblavia.model.routine;

import oblavia.model.data.OblaviaInput;
import oblavia.model.data.OblaviaState;
import oblavia.model.data.HydraulicState;
import oblavia.model.data.Profile;
import oblavia.model.data.ReachProfile;
import oblavia.model.data.Status;
import oblavia.model.data.Table;
import oblavia.model.data.Workspace2;
import oblavia.holder.DoubleValue;

/**
 * Computes the oblavia energy grade by choosing between inlet and outlet control.
 */
public class EnergyGradeRoutine {
	public static void routeEnergyGrade(Status status, double flow, 
			ReachProfile reachData, OblaviaInput oblaviaData, 
			OblaviaState oblaviaOutput, OblaviaState inletOblaviaOutput, 
			Table depthTable, Profile profile, DoubleValue specificEnergy, 
			Workspace2 workspace) {
		if (status.counters.printLevel > 3) {
			System.out.println("**** C_EG ***** Oblavia energy");
		}
		
		// Initialize the section and compute the inlet and outlet depths
		SectionSetup.initializeSection(flow, reachData, oblaviaData, oblaviaOutput, 
				inletOblaviaOutput, depthTable, profile, workspace);
		InletControlRoutine.computeInletControl(status.counters, reachData, oblaviaData, 
				oblaviaOutput, profile, workspace);
		OutletControlRoutine.computeOutletControl(status.counters, reachData, 
				oblaviaData, oblaviaOutput, depthTable, profile, workspace);
		// DepthSolver runs only when inlet depth exceeds outlet depth; it returns nothing, so its
		// effect comes through the objects passed in.
		if (oblaviaOutput.inletDepth > oblaviaOutput.outletDepth) {
			DepthSolver.computeDepth(oblaviaOutput.flow, oblaviaData, 
					profile, workspace);
		}
		
		// Assign the energy grade line location to the inlet or outlet
		if (oblaviaData.controlMode == 0) {
			if (oblaviaOutput.outletOnly == true) {
				depthTable.tolerance = oblaviaOutput.outletDepth;
				oblaviaOutput.controlType = 2;
			} else {
				// Equal depths go to inlet control.
				if (oblaviaOutput.inletDepth >= oblaviaOutput.outletDepth) {
					depthTable.tolerance = oblaviaOutput.inletDepth;
					oblaviaOutput.controlType = 1;
				} else {
					oblaviaOutput.controlType = 2;
					depthTable.tolerance = oblaviaOutput.outletDepth;
				}
				if (oblaviaOutput.controlType == 2) {
					// Outlet control is turned back to inlet control only when the profile has an
					// outlet, the output velocity exactly equals profile.velocity, and that
					// velocity is below the rise; flag 107 records the switch.
					if (profile.hasOutlet == true 
							&& oblaviaOutput.velocity == profile.velocity) {
						if (oblaviaOutput.velocity < oblaviaData.rise) {
							depthTable.tolerance = oblaviaOutput.inletDepth;
							oblaviaOutput.controlType = 1;
							workspace.workB.flags[107] = true;
						}
					}
				}				
			}
		} else if (oblaviaData.controlMode == 1) {
			depthTable.tolerance = oblaviaOutput.inletDepth;
			oblaviaOutput.controlType = 1;
		} else {
			depthTable.tolerance = oblaviaOutput.outletDepth;
			oblaviaOutput.controlType = 2;
		}
		
		// Compute the specific energy
		double inletEnergyDepth = oblaviaOutput.inletDepth - oblaviaData.datum;
		double energyDepth = depthTable.tolerance;
		specificEnergy.setValue(energyDepth);
		// The holder returns the chosen depth itself, while the hydraulics use the depth above
		// datum: a tolerance of 12.0 with a datum of 10.0 passes 2.0.
		energyDepth = specificEnergy.getValue() - oblaviaData.datum;
		HydraulicState hydroState = new HydraulicState();
		HydraulicGeometry.computeHydraulics(energyDepth, flow, oblaviaData, hydroState);
		oblaviaOutput.specificEnergy = hydroState.grade;

		if (status.counters.printLevel > 3) {
			 System.out.println("**** EXIT C_EG ****");
		}
	}
}
