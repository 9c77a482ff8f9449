package oblavia.model.routine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import oblavia.holder.DoubleValue;
import oblavia.model.data.ChannelData;
import oblavia.model.data.OblaviaInput;
import oblavia.model.data.OblaviaState;
import org.junit.jupiter.api.Test;

class OblaviaRunnerTest {

	private static double flow(double upStage, double dnStage, OblaviaState state) {
		OblaviaInput input = new OblaviaInput();
		input.manning = 0.013;
		input.entranceCoef = 0.2;
		input.exitCoef = 1.0;
		input.rise = 10;
		input.span = 20;
		input.radius = 50;
		input.slope = 0.01;
		input.tolerance = 0.001;
		input.barrels = 1;
		input.inletType = 1;
		input.maxIterations = 20;
		input.oblaviaType = 2;
		input.length = 100;
		input.upInput = 101.4;
		input.dnInput = 101.6;
		DoubleValue result = new DoubleValue(0);
		OblaviaRunner.run(1, new OblaviaInput[] {input}, new OblaviaState[] {state},
				new ChannelData(1), upStage, dnStage, 105, 105, result);
		return result.getValue();
	}

	@Test
	void boxCulvertCarriesFlowOnlyUnderHead() {
		assertEquals(0.0, flow(110, 110, new OblaviaState()), 1e-6);

		OblaviaState state = new OblaviaState();
		double q = flow(110, 105, state);
		assertTrue(q > 0.0);
		// The controlling headwater of the computed flow stands at the upstream stage.
		assertEquals(110.0, Math.max(state.inletDepth, state.outletDepth), 0.05);
	}
}
