/*
 * Solves Manning's equation for the normal depth by halving steps from a starting depth and stores
 * it in state.normalDepth. A stored value below 3.0E+38 counts as already solved, so a caller must
 * set the large sentinel to force a new solve.
 */
package oblavia.model.routine;

import oblavia.holder.BooleanValue;
import oblavia.holder.DoubleValue;
import oblavia.model.data.OblaviaInput;
import oblavia.model.data.OblaviaState;
import oblavia.model.data.HydraulicState;
import oblavia.model.data.Workspace2;

/**
 * Computes the normal depth.
 */
public class NormalDepth {
    public static void computeNormalDepth(
            OblaviaInput input,
            OblaviaState state,
            Workspace2 workspace) {
        BooleanValue complete = new BooleanValue(false);
        DoubleValue incrseDep = new DoubleValue(0.0);
        int iterations = 0;
        HydraulicState hydraulics = new HydraulicState();
        double psi;
        double step = 0.0;

        // Near-flat slopes get the sentinel, which stands for no normal depth.
        if (state.slope < 0.000001) {
            state.normalDepth = 3.4E+38;
            return;
        }

        if (state.normalDepth < 3.0E+38) {
            return;
        }

        // At normal depth the conveyance A·R^(2/3) equals psi·n.
        psi = state.discharge / (1.48592 * Math.sqrt(state.slope));
        CriticalLimit.computeCriticalLimit(input, state, incrseDep, complete);
        if (complete.getValue()) {
            workspace.workB.mediumFlags[8] = true;
        }

        step = incrseDep.getValue();
        while (!complete.getValue()) {
            HydraulicGeometry.computeHydraulics(incrseDep.getValue(), state.discharge, input, hydraulics);
            double error = psi * hydraulics.manningN - hydraulics.area * Math.pow(hydraulics.hydraulicRadius, 2.0 / 3.0);

            if (error == 0.0) {
                step = 0.0;
            } else {
                // Each pass halves the step and points it toward the root: a positive error means
                // too little conveyance, so the depth rises. Starting from 2.0, the steps are 1.0,
                // 0.5 and so on; the ninth, about 0.0039, ends the loop.
                step = Math.abs(step / 2.0) * error / Math.abs(error);
            }

            incrseDep.setValue(incrseDep.getValue() + step);
            iterations++;

            if (Math.abs(step) < 0.005) {
                complete.setValue(true);
            }

            // After more than 30 passes without convergence, the flag is raised and the current
            // depth is kept.
            if (iterations > 30 && !complete.getValue()) {
                workspace.workB.largeFlags[23] = true;
                complete.setValue(true);
            }
        }

        state.normalDepth = incrseDep.getValue();
    }
}
