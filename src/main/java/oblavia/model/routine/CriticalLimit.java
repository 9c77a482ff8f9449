/*
 * Takes the inlet-ratio depth. If the discharge exceeds the Manning capacity at that depth, it
 * marks complete and sets the depth to the rise. The final depth is always copied into
 * state.criticalDepth.
 */
package oblavia.model.routine;

import oblavia.holder.BooleanValue;
import oblavia.holder.DoubleValue;
import oblavia.model.data.OblaviaInput;
import oblavia.model.data.OblaviaState;
import oblavia.model.data.HydraulicState;

/**
 * Computes the critical limit.
 */
public class CriticalLimit {
    public static void computeCriticalLimit(OblaviaInput input, OblaviaState state, DoubleValue critiDepth, BooleanValue complete) {
        HydraulicState hydraulics = new HydraulicState();

        InletRatioRoutine.applyInletRatio(input, critiDepth);
        HydraulicGeometry.computeHydraulics(critiDepth.getValue(), state.discharge, input, hydraulics);

        // Manning capacity is 1.48592/n · A · R^(2/3) · √S. A zero slope gives zero capacity, so
        // any positive discharge completes.
        double qlimit = 1.48592 * hydraulics.area * Math.pow(hydraulics.hydraulicRadius, 2.0 / 3.0) * Math.sqrt(state.slope) / hydraulics.manningN;

        if (state.discharge > qlimit) {
            complete.setValue(true);
            critiDepth.setValue(input.rise);
        }

        state.criticalDepth = critiDepth.getValue();
    }
}
