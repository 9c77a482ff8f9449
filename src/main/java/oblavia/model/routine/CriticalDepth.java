/*
 * Finds a critical depth for one discharge. It first checks whether the section at the inlet-ratio
 * depth can pass the flow critically; if not, the result is marked limited and set to the full
 * rise. Otherwise it uses an empirical power law chosen by shape type.
 */
package oblavia.model.routine;

import oblavia.holder.BooleanValue;
import oblavia.holder.DoubleValue;
import oblavia.model.data.OblaviaInput;
import oblavia.model.data.HydraulicState;
import oblavia.model.data.Profile;

/**
 * Computes the critical depth.
 */
public class CriticalDepth {
    public static void computeCriticalDepth(
            double discharge,
            OblaviaInput input,
            Profile profile,
            DoubleValue criticalDepth,
            DoubleValue inletDepth,
            BooleanValue limited) {
        HydraulicState hydraulics = new HydraulicState();
        double f;
        // Gravitational acceleration in feet per second squared, so f is Q squared over g.
        double g = 32.174;

        InletRatioRoutine.applyInletRatio(input, inletDepth);

        criticalDepth.setValue(inletDepth.getValue());
        HydraulicGeometry.computeHydraulics(criticalDepth.getValue(), discharge, input, hydraulics);
        f = discharge * discharge / g;

        // Critical flow needs Q²/g = A³/T. If even 1.01 times f exceeds A³/T at the starting
        // depth, both the depth and profile.depthRatio are capped at the rise.
        if (f * 1.01 > Math.pow(hydraulics.area, 3.0) / hydraulics.topWidth) {
            limited.setValue(true);
            profile.depthRatio = input.rise;
            criticalDepth.setValue(input.rise);
            return;
        }

        // Types 4 and 5 use the span formula. Every other type up to 8 uses the rise formula, and
        // types above 8 keep the inlet-ratio depth. Example: Q 10 gives f about 3.108, and with
        // rise 4 the depth is about 0.704 × 1.328, or 0.935.
        if (input.shapeType == 1) {
            criticalDepth.setValue(1.01 / Math.pow(input.rise, 0.26) * Math.pow(f, 0.25));
        } else if (input.shapeType == 3) {
            criticalDepth.setValue(1.01 / Math.pow(input.rise, 0.26) * Math.pow(f, 0.25));
        } else if (input.shapeType == 4 || input.shapeType == 5) {
            criticalDepth.setValue(0.84 * Math.pow(input.span, 0.22) * Math.pow(f, 0.25));
        } else if (input.shapeType <= 8) {
            criticalDepth.setValue(1.01 / Math.pow(input.rise, 0.26) * Math.pow(f, 0.25));
        }
    }
}
