/*
 * Runs the direct-step profile for one oblavia. solveOutletControl sets the start depth, two
 * signed depth increments and the profile index. Each pass then moves the depth by one increment
 * and stops at the rise, depthRatio or normal depth. Otherwise it asks DirectStepSolver for the
 * distance covered and records the point through ProfileStepper. Both helpers keep state in static
 * fields, so the setup and priming calls must come first. The end reached becomes endDepth under
 * inlet control and startDepth otherwise.
 */
package oblavia.model.routine;

import oblavia.holder.BooleanValue;
import oblavia.holder.DoubleValue;
import oblavia.holder.IntValue;
import oblavia.model.data.Counts;
import oblavia.model.data.OblaviaInput;
import oblavia.model.data.OblaviaState;
import oblavia.model.data.HydraulicState;
import oblavia.model.data.Profile;
import oblavia.model.data.Table;
import oblavia.model.data.Workspace2;
import java.util.Arrays;

/**
 * Computes the backwater profile by the direct step method for a oblavia
 * controlled by either inlet or outlet depth.
 */
public class DirectStepBackwater {
    public static void solveDirectStep(
            Counts counts,
            OblaviaInput input,
            OblaviaState state,
            Table table,
            Profile profile,
            HydraulicState hydraulics,
            DoubleValue distas,
            Workspace2 workspace) {
        DoubleValue abssta = new DoubleValue(0.0);
        DoubleValue recomDepth = new DoubleValue(0.0);
        double eledep = 0.0;
        DoubleValue stepsi = new DoubleValue(0.0);
        double pana1 = 0.0;
        DoubleValue start = new DoubleValue(0.0);
        DoubleValue maxsta = new DoubleValue(0.0);
        // Profile index for ProfileStepper; the setup call sets it to 1 or 16, and each recorded
        // point advances it.
        IntValue errcod = new IntValue(0);

        if (counts.printLevel > 5) {
            System.out.println();
            System.out.println("**** C_BCKWTR  ****");
            System.out.println("PERFORM DIRECT STEP THROUGH OBLAVIA");
        }

        // Pass cap: after more than 500 passes the run ends at normal depth or depthRatio.
        int antents = 500;
        BooleanValue complete = new BooleanValue(false);
        BooleanValue bur1 = new BooleanValue(false);
        BooleanValue cflow = new BooleanValue(false);

        // Arguments match by position: distas receives the starting station, abssta the base
        // signed increment, and maxsta the possibly larger first increment.
        OutletControlSolver.solveOutletControl(counts, input, state, table, profile, distas, start, abssta, maxsta, errcod, cflow, complete, workspace);
        // When submerged, only the first pass uses maxsta, the jump from the rise down to the
        // critical-limit depth.
        bur1.setValue(state.submerged);

        int nutsln = 0;
        boolean boundaryBkwtr = true;
        // recomDepth now shares the start holder, so every depth change also shows in start.
        recomDepth = start;

        // Primes DirectStepSolver's stored friction slope and energy at the start depth, so the
        // first real step has a previous section to average with.
        DirectStepSolver.computeDirectStep(recomDepth, input, state, stepsi);

        while (!complete.getValue()) {
            nutsln = nutsln + 1;
            // Depth before this pass, kept for interpolating the depth at the barrel end.
            double osta = recomDepth.getValue();

            if (bur1.getValue()) {
                bur1.setValue(false);
                recomDepth.setValue(recomDepth.getValue() + maxsta.getValue());
            } else {
                recomDepth.setValue(recomDepth.getValue() + abssta.getValue());
            }

            // Reaching the rise ends the run full, and the rest of the profile is filled with the
            // rise from the current index.
            if (recomDepth.getValue() >= input.rise) {
                complete.setValue(true);
                state.profileComplete = true;
                state.submerged = true;
                boundaryBkwtr = false;
                ProfileStepper.computeProfileStep(counts, input, state, table, input.length, recomDepth.getValue(), errcod, boundaryBkwtr);

                if (state.inletControl) {
                    state.endDepth = input.rise;
                    state.depthProfile[15] = input.rise;
                } else {
                    state.startDepth = input.rise;
                    state.depthProfile[0] = input.rise;
                }

                continue;
            }

            // Crossing depthRatio in the step's direction ends the run there: falling under inlet
            // control, rising otherwise.
            if ((recomDepth.getValue() <= profile.depthRatio && abssta.getValue() < 0.0 && state.inletControl)
                    || (recomDepth.getValue() >= profile.depthRatio && abssta.getValue() > 0.0 && !state.inletControl)) {
                complete.setValue(true);

                if (state.inletControl) {
                    workspace.workC.mediumFlags[10] = true;
                    state.endDepth = profile.depthRatio;
                    state.depthProfile[15] = profile.depthRatio;
                } else {
                    workspace.workD.mediumFlags[20] = true;
                    state.startDepth = profile.depthRatio;
                    state.depthProfile[0] = profile.depthRatio;
                }

                recomDepth.setValue(profile.depthRatio);
                boundaryBkwtr = false;
                ProfileStepper.computeProfileStep(counts, input, state, table, input.length, recomDepth.getValue(), errcod, boundaryBkwtr);
                continue;
            }

            // Reaching normal depth while falling always ends the run; while rising it ends the
            // run only when cflow is not set.
            if ((recomDepth.getValue() <= state.normalDepth && abssta.getValue() < 0.0)
                    || (recomDepth.getValue() >= state.normalDepth && abssta.getValue() > 0.0 && !cflow.getValue())) {
                complete.setValue(true);

                if (state.inletControl) {
                    workspace.workC.mediumFlags[12] = true;
                    state.endDepth = state.normalDepth;
                    state.depthProfile[15] = state.normalDepth;
                } else {
                    workspace.workD.mediumFlags[19] = true;
                    state.startDepth = state.normalDepth;
                    state.depthProfile[0] = state.normalDepth;
                }

                recomDepth.setValue(state.normalDepth);
                boundaryBkwtr = false;
                ProfileStepper.computeProfileStep(counts, input, state, table, input.length, recomDepth.getValue(), errcod, boundaryBkwtr);
                continue;
            }

            // Distance from the previous depth to this one; DirectStepSolver has already flipped
            // its sign for outlet control.
            DirectStepSolver.computeDirectStep(recomDepth, input, state, stepsi);

            // A zero or negative distance cannot advance the station, so the whole profile is set
            // to depthRatio.
            if (stepsi.getValue() <= 0.0) {
                complete.setValue(true);

                if (state.inletControl) {
                    state.endDepth = profile.depthRatio;
                    workspace.workC.largeFlags[57] = true;
                } else {
                    workspace.workD.largeFlags[59] = true;
                    state.startDepth = profile.depthRatio;
                }

                Arrays.fill(state.depthProfile, profile.depthRatio);
                continue;
            }

            distas.setValue(distas.getValue() + stepsi.getValue());
            ProfileStepper.computeProfileStep(counts, input, state, table, distas.getValue(), recomDepth.getValue(), errcod, boundaryBkwtr);

            // Once past the length, the end depth is interpolated back to the barrel end. Example:
            // osta 2.0, new depth 2.1, step 10, station 105 and length 100 give 2.0 + 0.1 × 5/10 =
            // 2.05.
            if (distas.getValue() >= input.length) {
                complete.setValue(true);
                eledep = (recomDepth.getValue() - osta) * (input.length + stepsi.getValue() - distas.getValue()) / stepsi.getValue();

                if (state.inletControl) {
                    state.endDepth = osta + eledep;
                } else {
                    state.startDepth = osta + eledep;
                }

                continue;
            }

            // At the cap, inlet control takes the larger of normal depth and depthRatio and outlet
            // control the smaller. The remaining profile points are then filled with that depth.
            if (nutsln > antents) {
                complete.setValue(true);

                if (state.inletControl) {
                    if (state.normalDepth >= profile.depthRatio) {
                        workspace.workC.largeFlags[25] = true;
                        state.endDepth = state.normalDepth;
                    } else {
                        workspace.workC.largeFlags[26] = true;
                        state.endDepth = profile.depthRatio;
                    }

                    recomDepth.setValue(state.endDepth);
                } else {
                    if (state.normalDepth <= profile.depthRatio) {
                        workspace.workD.largeFlags[60] = true;
                        state.startDepth = state.normalDepth;
                    } else {
                        workspace.workD.largeFlags[58] = true;
                        state.startDepth = profile.depthRatio;
                    }

                    recomDepth.setValue(state.startDepth);
                }

                boundaryBkwtr = false;
                ProfileStepper.computeProfileStep(counts, input, state, table, input.length, recomDepth.getValue(), errcod, boundaryBkwtr);

                if (state.inletControl) {
                    state.depthProfile[15] = recomDepth.getValue();
                } else {
                    state.depthProfile[0] = recomDepth.getValue();
                }
            }
        }

        // Loss is the loss coefficient times the velocity head at endDepth, for either control.
        HydraulicGeometry.computeHydraulics(state.endDepth, state.discharge, input, hydraulics);
        state.energyLoss = input.lossCoefficient * hydraulics.velocityHead;

        // remainingLength is updated only when profileComplete is set, as the rise branch does.
        if (state.profileComplete) {
            state.remainingLength = input.length - distas.getValue();
        }

        if (state.inletControl) {
            state.depthProfile[15] = state.endDepth;
        } else {
            state.depthProfile[0] = state.startDepth;
        }

        if (counts.printLevel > 5) {
            System.out.println();
            System.out.println("**** EXIT C_BCKWTR ****");
        }
    }
}
