/*
 * Prepares a direct-step run. It resets the output holders and ProfileStepper's stored station,
 * seeds the profile's first or last point, solves the profile and normal depth, then picks a start
 * depth and the step direction nf. Terminal cases fill the whole profile, set complete and leave
 * nf at zero, which makes both returned increments zero. The caller reuses errcod as the profile
 * index for later ProfileStepper calls.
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

/**
 * Sets up backwater computation in an outlet control situation.
 */
public class OutletControlSolver {
    public static void solveOutletControl(
            Counts counts,
            OblaviaInput input,
            OblaviaState state,
            Table table,
            Profile profile,
            DoubleValue y3,
            DoubleValue start,
            DoubleValue distas,
            DoubleValue abssta,
            IntValue errcod,
            BooleanValue cflow,
            BooleanValue complete,
            Workspace2 workspace) {
        // Step direction: -1 steps the depth down, 1 steps it up, 0 means no stepping.
        int nf = 0;
        DoubleValue cdepth = new DoubleValue(0.0);
        HydraulicState hydraulics = new HydraulicState();

        y3.setValue(0.0);
        abssta.setValue(0.0);
        errcod.setValue(0);
        cflow.setValue(false);

        // errcod is 0 at this point, so this call only resets ProfileStepper's last station and
        // returns.
        ProfileStepper.computeProfileStep(counts, input, state, table, y3.getValue(), input.rise, errcod, false);

        // Index 1 starts the stepper at the inlet end; index 16 starts it at the outlet end.
        if (state.inletControl) {
            errcod.setValue(1);
            state.depthProfile[0] = state.startDepth;
        } else {
            errcod.setValue(16);
            state.depthProfile[15] = state.endDepth;
        }

        DepthSolver.computeDepth(state.discharge, input, profile, workspace);
        // Normal depth is solved after the profile and is recomputed only if state.normalDepth
        // still holds the sentinel.
        NormalDepth.computeNormalDepth(input, state, workspace);

        if (state.inletControl) {
            start.setValue(state.startDepth);

            if (state.submerged) {
                // This call also writes state.criticalDepth.
                CriticalLimit.computeCriticalLimit(input, state, cdepth, new BooleanValue(false));

                // The first increment jumps from the full rise down to the critical-limit depth.
                // Profile points up to remainingLength are filled at the rise.
                abssta.setValue(input.rise - cdepth.getValue());
                nf = -1;
                y3.setValue(state.remainingLength);
                ProfileStepper.computeProfileStep(counts, input, state, table, y3.getValue(), input.rise, errcod, false);
            } else {
                // Start and normal depth both at or above depthRatio: the whole profile is set to
                // depthRatio and no stepping is done.
                if (state.startDepth >= profile.depthRatio && state.normalDepth >= profile.depthRatio) {
                    workspace.workC.mediumFlags[13] = true;
                    state.endDepth = profile.depthRatio;
                    complete.setValue(true);
                    ProfileStepper.computeProfileStep(counts, input, state, table, input.length, profile.depthRatio, errcod, false);
                    state.depthProfile[15] = profile.depthRatio;
                } else if (Math.abs(state.startDepth - state.normalDepth) < input.stageTolerance && state.normalDepth < input.rise) {
                    workspace.workC.mediumFlags[14] = true;
                    state.endDepth = state.normalDepth;
                    complete.setValue(true);
                    ProfileStepper.computeProfileStep(counts, input, state, table, input.length, state.normalDepth, errcod, false);
                    state.depthProfile[15] = state.normalDepth;
                } else if (state.startDepth > state.normalDepth) {
                    nf = -1;

                    // Above normal depth the depth normally steps down. If the start also exceeds
                    // the critical depth and the friction term from manningN and wettedPerimeter
                    // is larger than the slope, the direction flips to rising and cflow is set.
                    // The caller then skips the normal-depth stop while rising.
                    if (start.getValue() > state.criticalDepth) {
                        HydraulicGeometry.computeHydraulics(start.getValue(), state.discharge, input, hydraulics);

                        if (Math.pow(hydraulics.manningN * hydraulics.wettedPerimeter, 2.0) / (2.207955 * Math.pow(hydraulics.hydraulicRadius, 4.0 / 3.0)) > state.slope) {
                            nf = 1;
                            cflow.setValue(true);
                        }
                    }
                } else if (state.startDepth < state.normalDepth) {
                    nf = 1;
                }
            }
        } else {
            if (state.useAlternate) {
                start.setValue(state.alternateDepth);

                // An alternate depth that reaches the full length ends the run, with the profile
                // filled at depthRatio.
                if (state.alternateLength >= input.length) {
                    state.startDepth = state.alternateDepth;
                    complete.setValue(true);
                    ProfileStepper.computeProfileStep(counts, input, state, table, input.length, profile.depthRatio, errcod, false);
                    state.depthProfile[0] = profile.depthRatio;
                    return;
                }

                // Otherwise the stretch up to alternateLength is recorded with interpolation
                // before stepping begins from the alternate depth.
                y3.setValue(y3.getValue() + state.alternateLength);
                ProfileStepper.computeProfileStep(counts, input, state, table, y3.getValue(), start.getValue(), errcod, true);
                int resetIndex = 0;
            } else {
                start.setValue(state.endDepth);
            }

            // These are the same tests as on the inlet side, applied to the outlet start depth;
            // here the tolerance case has no rise check.
            if (start.getValue() >= profile.depthRatio && state.normalDepth >= profile.depthRatio) {
                workspace.workD.largeFlags[66] = true;
                state.startDepth = profile.depthRatio;
                complete.setValue(true);
                ProfileStepper.computeProfileStep(counts, input, state, table, input.length, profile.depthRatio, errcod, false);
                state.depthProfile[0] = profile.depthRatio;
            } else if (Math.abs(start.getValue() - state.normalDepth) < input.stageTolerance) {
                workspace.workD.mediumFlags[21] = true;
                state.startDepth = state.normalDepth;
                complete.setValue(true);
                ProfileStepper.computeProfileStep(counts, input, state, table, input.length, state.normalDepth, errcod, false);
                state.depthProfile[0] = state.normalDepth;
            } else if (start.getValue() > state.normalDepth) {
                nf = -1;

                if (start.getValue() > state.criticalDepth) {
                    HydraulicGeometry.computeHydraulics(start.getValue(), state.discharge, input, hydraulics);

                    if (Math.pow(hydraulics.manningN * hydraulics.wettedPerimeter, 2.0) / (2.207955 * Math.pow(hydraulics.hydraulicRadius, 4.0 / 3.0)) > state.slope) {
                        nf = 1;
                        cflow.setValue(true);
                    }
                }
            } else if (start.getValue() < state.normalDepth) {
                nf = 1;
            }
        }

        // The base increment is the invert drop plus the rise, divided by 400, with a minimum of
        // 0.02. Example: inverts 10 and 8 with rise 4 give 6/400 = 0.015, raised to 0.02. abssta
        // keeps its larger submerged value when set, then both increments take nf's sign.
        distas.setValue((Math.abs(input.inletInvert - input.outletInvert) + input.rise) / 400.0);
        distas.setValue(Math.max(distas.getValue(), 0.02));
        abssta.setValue(Math.max(abssta.getValue(), distas.getValue()));
        distas.setValue(nf * distas.getValue());
        abssta.setValue(nf * abssta.getValue());
    }
}
