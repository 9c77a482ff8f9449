package oblavia.model.routine;

import oblavia.holder.DoubleValue;
import oblavia.model.data.OblaviaInput;
import oblavia.model.data.OblaviaState;
import oblavia.model.data.Geometry2;
import oblavia.model.data.Profile;
import oblavia.model.data.Workspace2;

/**
 * Computes the control flow condition.
 */
public class ControlFlow {
    /**
     * Sets psi2 from a power law in depfldep, scaled by the rise, and adds slope, depth ratio and
     * head-loss terms only for the form-one equations of the inlet (useFormOne).
     */
    public static void computeControlFlow(
            OblaviaInput input,
            OblaviaState state,
            double depfldep,
            Geometry2 geometry,
            Profile profile,
            DoubleValue psi2,
            Workspace2 workspace) {
        if (input.useFormOne) {
            // Refreshes profile.depthRatio and profile.headLoss before they are read below.
            DepthSolver.computeDepth(state.discharge, input, profile, workspace);
            psi2.setValue((geometry.depth * Math.pow(depfldep, geometry.width) + geometry.area * state.slope) * input.rise + profile.depthRatio + profile.headLoss);
        } else {
            psi2.setValue(geometry.depth * Math.pow(depfldep, geometry.width) * input.rise);
        }
    }
}
