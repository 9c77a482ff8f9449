package oblavia.model.routine;

import java.util.Arrays;

import oblavia.model.data.OblaviaInput;
import oblavia.model.data.OblaviaState;
import oblavia.model.data.Flags;
import oblavia.model.data.ReachProfile;
import oblavia.model.data.Status;

public class StateInitializer {
	public static void reset(Status status, ReachProfile profile,
			OblaviaInput input, OblaviaState state, double startEnergy,
			double endStage, double endEnergy, double startStage, Flags flags) {
		// Callers pass upStage, dnStage, inletFloor, outletFloor, which land in startEnergy,
		// endStage, endEnergy and startStage.
		profile.startEnergy = startEnergy;
		profile.endEnergy = endEnergy;
		profile.energy = startEnergy;
		profile.startStage = startStage;
		profile.endStage = endStage;
		profile.lossTotal = 0;
		profile.lossFull = 0;
		profile.lossPart = 0;
		profile.lossLimit = 0;
		// Set near the float limit so the first computed energy becomes the minimum.
		profile.minEnergy = 3.4E38;
		Arrays.fill(profile.stepFlags, false);
		// Only the first step flag starts set.
		profile.stepFlags[0] = true;
		profile.isSubmerged = false;
		profile.isFullFlow = false;
		profile.isValid = true;
		profile.isCritical = false;
		profile.isSupercritical = false;
		profile.hasHeadwater = false;
		profile.inletControl = false;
		profile.outletControl = false;
		profile.passedTest = false;
		profile.converged = false;
		profile.stalled = false;
		profile.bounded = false;
		profile.hasJump = false;
		profile.isReversed = false;
		profile.usesTailwater = false;
		profile.hasLoss = false;
		profile.isFinal = true;

		state.needsRecalc = false;

		// The routines read the stages and inverts under these names. The callers (the reservoir's
		// conduit, oblavia_test) pass the headwater as the two stages and the tailwater as the two
		// floors (the outlet surface is checked against the outlet floor in OblaviaSolver).
		profile.upstreamElevation = startEnergy;
		profile.downstreamElevation = startStage;
		profile.tailwaterElevation = startStage;
		input.inletInvert = input.upElevation;
		input.outletInvert = input.dnElevation;

		// Records the solve state in force at reset.
		input.prevState = input.solveState;

		double temp = input.upElevation - input.dnElevation;
		// Needs radius greater than the elevation difference, or the square root is NaN; e.g. 3
		// and 5 give 0.75.
		state.slopeRatio = temp
				/ Math.sqrt(input.radius * input.radius - temp * temp);

		CoefficientLookup.applyCoefficients(input);
	}
}
