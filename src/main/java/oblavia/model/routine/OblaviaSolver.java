/*
 * The holders created here carry the bracket from FlowBracket into FlowRefiner, so the two calls
 * must run in that order on the same objects. The second pass reads the state.depth and state.flow
 * left by the first solve. It sets input.solveState to 2 only while it runs and restores 0
 * afterward; each reset also copies that value into input.prevState.
 */
package oblavia.model.routine;

import oblavia.holder.BooleanValue;
import oblavia.holder.DoubleValue;
import oblavia.model.data.OblaviaInput;
import oblavia.model.data.OblaviaState;
import oblavia.model.data.Flags;
import oblavia.model.data.ReachProfile;
import oblavia.model.data.HydraulicState;
import oblavia.model.data.Status;
import oblavia.model.data.Table;

/**
 * Solves the flow of one oblavia: brackets the flow, refines it when it has
 * not converged yet, and for inlet control with the outlet surface at or below
 * the outlet floor solves once more in solve state 2 starting from the found
 * flow.
 */
public final class OblaviaSolver {
	public static void solve(Status status, OblaviaInput input,
			OblaviaState state, Table table, double upStage, double dnStage,
			double inletFloor, double outletFloor, double tolerance,
			boolean forceFull, int maxIterations, Flags flags) {

		ReachProfile profile = new ReachProfile();
		HydraulicState hydraulics = new HydraulicState();

		DoubleValue minFlow = new DoubleValue(0);
		DoubleValue maxFlow = new DoubleValue(0);
		DoubleValue residualHigh = new DoubleValue(0);
		DoubleValue residualLow = new DoubleValue(0);
		DoubleValue targetStage = new DoubleValue(0);
		DoubleValue flowOut = new DoubleValue(0);
		DoubleValue slope = new DoubleValue(0);
		DoubleValue correction = new DoubleValue(0);

		// initialFlow is read by FlowBracket only under forceFull, and on the first pass it is
		// still 0.
		DoubleValue initialFlow = new DoubleValue(0);

		BooleanValue converged = new BooleanValue(false);

		FlowBracket.bracketFlow(status, profile, input, state, table,
				tolerance, upStage, dnStage, inletFloor, outletFloor,
				initialFlow, forceFull, minFlow, maxFlow, residualHigh,
				residualLow, targetStage, flowOut, converged, flags);

		if (!converged.getValue()) {
			FlowRefiner.refine(status, profile, input, state, table,
					tolerance, upStage, dnStage, inletFloor, outletFloor,
					minFlow, maxFlow, residualHigh, residualLow, targetStage,
					maxIterations, flowOut, slope, correction, flags);
		}

		if (state.controlType == 1 && input.solveState == 0) {
			HydraulicGeometry.computeHydraulics(state.depth, state.flow, input,
					hydraulics);
			// surface is added to the outlet elevation so it can be compared with the outlet floor
			// as an absolute elevation.
			if (hydraulics.surface + input.dnElevation <= outletFloor) {
				input.solveState = 2;
				initialFlow.setValue(state.flow);

				// Passing true as forceFull makes the first trial the flow just found instead of
				// the loss estimate, and the shrink steps use 0.8 and 1.5.
				FlowBracket.bracketFlow(status, profile, input, state, table,
						tolerance, upStage, dnStage, inletFloor, outletFloor,
						initialFlow, true, minFlow, maxFlow, residualHigh,
						residualLow, targetStage, flowOut, converged, flags);
				if (!converged.getValue()) {
					FlowRefiner.refine(status, profile, input, state, table,
							tolerance, upStage, dnStage, inletFloor,
							outletFloor, minFlow, maxFlow, residualHigh,
							residualLow, targetStage, maxIterations, flowOut,
							slope, correction, flags);
				}
				// return back to normal
				input.solveState = 0;
			}
		}

		return;
	}
}
