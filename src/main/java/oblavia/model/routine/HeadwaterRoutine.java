/*
 * Tests whether the oblavia runs full at the inlet from the headwater stage. In one case it marks
 * the barrel submerged, sets the remaining length and adds full-flow loss. Otherwise it writes the
 * full rise into the depth profile.
 */
package oblavia.model.routine;

import oblavia.holder.DoubleValue;
import oblavia.holder.IntValue;
import oblavia.model.data.Counts;
import oblavia.model.data.OblaviaInput;
import oblavia.model.data.OblaviaState;
import oblavia.model.data.HydraulicState;
import oblavia.model.data.Profile;
import oblavia.model.data.ReachProfile;
import oblavia.model.data.Table;
import oblavia.model.data.Workspace2;

/**
 * Computes inlet control headwater condition.
 */
public class HeadwaterRoutine {
    public static void computeHeadwater(
            Counts counts,
            ReachProfile reach,
            OblaviaInput input,
            OblaviaState state,
            Table table,
            Profile profile,
            Workspace2 workspace) {
        boolean boundaryBkwtr;
        double downstream;
        HydraulicState hydraulics = new HydraulicState();
        double hstage;
        double deph;

        // deph is the stage above the inlet crown after subtracting the full-flow velocity head.
        hstage = state.baseElevation + state.headOffset + reach.downstreamElevation;
        HydraulicGeometry.computeHydraulics(input.rise, state.discharge, input, hydraulics);
        deph = hstage - hydraulics.velocityHead - input.rise - input.inletInvert;

        // The full-rise branch below is taken when deph is non-negative, when deph is at least
        // -0.5 with normal depth above depthRatio, or when depthRatio reaches the rise. Example:
        // deph -0.3 with normal depth above depthRatio goes to the full-rise branch.
        if (!(deph >= 0.0 || (deph >= -0.5 && state.normalDepth > profile.depthRatio) || profile.depthRatio >= input.rise)) {
            state.inletOverflow = false;
            state.submerged = true;
            downstream = reach.downstreamElevation + state.baseElevation - hydraulics.velocityHead - input.rise - input.outletInvert;

            // A positive outlet head gives the length at which the head, varying linearly from the
            // outlet value at station 0 to deph at the full length, falls to zero. Otherwise no
            // length remains.
            if (downstream > 0.0) {
                DoubleValue length = new DoubleValue(state.remainingLength);
                StepEstimator.interpolate(downstream, deph, 0.0, 0.0, input.length, length);
                state.remainingLength = length.getValue();
            } else {
                state.remainingLength = 0.0;
            }

            ProfileWriter.addFullFlowLoss(counts, reach, state.remainingLength, input, state, hydraulics);
            return;
        }

        boundaryBkwtr = false;
        // Index 1 fills points only under inlet control; under outlet control the stepper returns
        // at once.
        IntValue index = new IntValue(1);
        double depthValue = input.rise;
        ProfileStepper.computeProfileStep(counts, input, state, table, input.length, depthValue, index, boundaryBkwtr);
        state.depthProfile[15] = depthValue;
    }
}
