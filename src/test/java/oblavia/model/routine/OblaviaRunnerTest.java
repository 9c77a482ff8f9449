package oblavia.model.routine;

import static org.junit.jupiter.api.Assertions.assertEquals;

import oblavia.holder.DoubleValue;
import oblavia.model.data.ChannelData;
import oblavia.model.data.OblaviaInput;
import oblavia.model.data.OblaviaState;
import org.junit.jupiter.api.Test;

/**
 * A 20 ft wide, 10 ft high concrete box, 100 ft long, from an inlet invert of 100 ft to an outlet
 * invert of 99 ft (entrance loss 0.2, exit loss 1), inlet code 1 of group 1 (K 0.0098, M 2, c
 * 0.0398, Y 0.67, slope term -0.5 S, form one). The callers pass the headwater as both stages and
 * the tailwater as both floors.
 */
class OblaviaRunnerTest {

	private static final double G = 32.174;

	private static double flow(double headwater, double tailwater, OblaviaState state) {
		OblaviaInput input = new OblaviaInput();
		input.manning = 0.013;
		input.entranceCoef = 0.2;
		input.exitCoef = 1.0;
		input.rise = 10;
		input.span = 20;
		input.radius = 100;
		input.length = 100;
		// The solver's stage tolerance, ft.
		input.slope = 0.0001;
		input.tolerance = 0.001;
		input.barrels = 1;
		input.inletType = 2;
		input.maxIterations = 30;
		input.oblaviaType = 2;
		input.upInput = 100;
		input.dnInput = 99;
		DoubleValue result = new DoubleValue(0);
		OblaviaRunner.run(1, new OblaviaInput[] {input}, new OblaviaState[] {state},
				new ChannelData(1), headwater, headwater, tailwater, tailwater, result);
		return result.getValue();
	}

	@Test
	void boxCulvertCarriesNoFlowWithoutHead() {
		assertEquals(0.0, flow(110, 110, new OblaviaState()), 1e-6);
	}

	@Test
	void inletControlFlowMeetsTheFormOneEquation() {
		OblaviaState state = new OblaviaState();
		double q = flow(110, 105, state);
		assertEquals(1, state.controlType);
		// HW = (K (Q / (A D^0.5))^M - 0.5 S) D + dc + hvc, with the box's critical depth dc =
		// (Q^2 / (b^2 g))^(1/3) and hvc = dc / 2: the flow for 10 ft of head.
		double low = 0;
		double high = 10000;
		for (int i = 0; i < 100; i++) {
			double mid = (low + high) / 2;
			double dc = Math.cbrt(mid * mid / (400 * G));
			double x = mid / (200 * Math.sqrt(10));
			double hw = (0.0098 * x * x - 0.5 * 0.01) * 10 + 1.5 * dc;
			if (hw < 10) {
				low = mid;
			} else {
				high = mid;
			}
		}
		assertEquals(low, q, 1e-3 * q);
	}

	@Test
	void outletControlOfAFullBarrelLosesTheEntranceFrictionAndExitHeads() {
		OblaviaState state = new OblaviaState();
		double q = flow(120, 115, state);
		assertEquals(2, state.controlType);
		// Tailwater over the outlet's crown: 5 ft = (1 + 0.2 + f) V^2 / 2g, the friction of the
		// full box (A 200, R 200 / 60) over its 100 ft f = 2g n^2 L / (1.48592^2 R^(4/3)).
		double f = 2 * G * 0.013 * 0.013 * 100 / (1.48592 * 1.48592 * Math.pow(200.0 / 60, 4.0 / 3.0));
		assertEquals(200 * Math.sqrt(2 * G * 5 / (1.2 + f)), q, 1e-3 * q);
	}
}
