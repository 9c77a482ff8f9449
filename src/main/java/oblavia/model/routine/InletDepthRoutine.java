/*
 * Decides how the inlet end starts: full at the rise, at a tailwater or profile depth, or with a
 * first guess returned in inletDepth for a later search. State flags and state.depth carry the
 * decided cases, and complete tells whether a guess is still needed. inletDepth is zeroed first,
 * so it stays zero on every decided path except the low-energy tailwater case.
 */
package oblavia.model.routine;

import oblavia.holder.BooleanValue;
import oblavia.holder.DoubleValue;
import oblavia.model.data.OblaviaInput;
import oblavia.model.data.OblaviaState;
import oblavia.model.data.HydraulicState;
import oblavia.model.data.Profile;
import oblavia.model.data.ReachProfile;
import oblavia.model.data.Workspace2;

/**
 * Computes the inlet depth.
 */
public class InletDepthRoutine {
    public static void computeInletDepth(
            ReachProfile reach,
            OblaviaInput input,
            OblaviaState state,
            Profile profile,
            BooleanValue complete,
            DoubleValue inletDepth,
            Workspace2 workspace) {
        DoubleValue enln = new DoubleValue(0.0);
        DoubleValue enlx = new DoubleValue(0.0);
        double dinlet;

        inletDepth.setValue(0.0);
        HydraulicState hydraulics = new HydraulicState();

        double delavl = reach.tailwaterElevation;
        double outlet = input.outletInvert;
        // Elevation of the outlet crown.
        double toct = outlet + input.rise;
        DepthSolver.computeDepth(state.discharge, input, profile, workspace);

        if (profile.depthRatio >= input.rise) {
            complete.setValue(true);
            state.inletOverflow = true;
            state.overtopped = true;
            state.depth = input.rise;
            return;
        }

        // With a tailwater ratio of 1 or more, the result is decided from the tailwater alone.
        if (input.tailwaterRatio >= 1.0) {
            complete.setValue(true);

            if (delavl >= toct) {
                state.inletOverflow = true;
                state.overtopped = true;
                state.depth = input.rise;
                return;
            }

            DepthSolver.computeDepth(state.discharge, input, profile, workspace);

            // Tailwater at or above profile.velocity sets the depth as tailwater above the outlet
            // invert; otherwise depthRatio is used.
            if (delavl >= profile.velocity) {
                state.depth = delavl - outlet;
            } else {
                state.depth = profile.depthRatio;
            }

            HydraulicGeometry.computeHydraulics(state.depth, state.discharge, input, hydraulics);
            double e = state.depth + hydraulics.velocityHead + outlet;

            // If that energy lies below the downstream elevation, the case is reopened with a
            // guess halfway between the two, capped at the crown. Example: energy 5 and downstream
            // 7 give a guess of 6.
            if (e < reach.downstreamElevation) {
                complete.setValue(false);
                workspace.workC.largeFlags[36] = true;
                inletDepth.setValue((e + reach.downstreamElevation) / 2.0);
                inletDepth.setValue(Math.min(inletDepth.getValue(), outlet + input.rise));
            }

            return;
        }

        InletSolver.computeEnergyBounds(reach, input, state, toct, enln, enlx);

        // A lower energy bound within 0.1 of the crown counts as full.
        if (enln.getValue() + 0.1 >= toct) {
            state.inletOverflow = true;
            state.overtopped = true;
            state.depth = input.rise;
            complete.setValue(true);
            return;
        }

        DepthSolver.computeDepth(state.discharge, input, profile, workspace);
        // The bounds are recomputed against profile.velocity after a fresh profile solve.
        InletSolver.computeEnergyBounds(reach, input, state, profile.velocity, enln, enlx);

        if (enln.getValue() <= profile.velocity) {
            workspace.workC.mediumFlags[9] = true;
            state.depth = profile.depthRatio;
            complete.setValue(true);
            return;
        }

        dinlet = delavl;

        if (dinlet > toct) {
            dinlet = toct;
        }

        // The guess lies 70 percent of the way from profile.velocity to the tailwater, with the
        // tailwater capped at the crown. Example: 3, tailwater 8 and crown 6 give 3 + 0.7 × 3 =
        // 5.1.
        inletDepth.setValue(profile.velocity + 0.7 * (dinlet - profile.velocity));
    }
}
