package oblavia.model.routine;

import oblavia.holder.DoubleValue;
import oblavia.model.data.OblaviaInput;
import oblavia.model.data.OblaviaState;
import oblavia.model.data.HydraulicState;

/**
 * Computes the step length for the given depth in a direct-step profile calculation.
 * Keeps the previous depth's friction term and energy in static fields.
 */
public class DirectStepSolver {
    /**
     * These fields carry the previous call's values, so calls must come in step order and each
     * profile must start with a priming call.
     */
    private static double lastFrictionSlope;
    private static double lastStageMinusVelocityHead;

    public static void computeDirectStep(
            DoubleValue recomDepth,
            OblaviaInput input,
            OblaviaState state,
            DoubleValue stepsi) {
        HydraulicState hydraulics = new HydraulicState();
        double dk0;
        HydraulicGeometry.computeHydraulics(recomDepth.getValue(), state.discharge, input, hydraulics);

        // Friction slope from Manning: n squared times V squared, over 2.208 times R to the 4/3;
        // 2.208 is 1.486 squared.
        dk0 = Math.pow(hydraulics.manningN * state.discharge / hydraulics.area, 2.0) / (2.207955 * Math.pow(hydraulics.hydraulicRadius, 4.0 / 3.0));
        double hlpot = hydraulics.energyOffset + hydraulics.velocityHead;
        double dlh = lastStageMinusVelocityHead - hlpot;
        double meank = (dk0 + lastFrictionSlope) / 2.0;

        // A friction slope equal to the bed slope would divide by zero, so the step is taken as
        // zero.
        if (state.slope - meank == 0.0) {
            stepsi.setValue(0.0);
        } else {
            stepsi.setValue(dlh / (state.slope - meank));
        }

        // Outlet control steps upstream, so the sign is flipped to keep steps positive in the
        // marching direction.
        if (!state.inletControl) {
            stepsi.setValue(-stepsi.getValue());
        }

        lastFrictionSlope = dk0;
        lastStageMinusVelocityHead = hlpot;
    }
}
