/*
 * Drives one type-2 oblavia through OblaviaRunner for five invert pairs, with headwater 110 at
 * both stages and 105 at both floors. For each pair it prints the flow, the control type and the
 * state flags. The same inputs and states objects are reused on every pass, so fields written by
 * one solve are still set when the next begins.
 */
package oblavia.model.routine;

import oblavia.holder.DoubleValue;
import oblavia.model.data.OblaviaInput;
import oblavia.model.data.OblaviaState;
import oblavia.model.data.ChannelData;

public class oblavia_test {
	public static void main(String args[]) {
		int count = 1;
		double upStage = 110, dnStage = 110, upFloor = 105, dnFloor = 105;
		DoubleValue result = new DoubleValue(0);
		OblaviaInput[] inputs = new OblaviaInput[count];
		OblaviaState[] states = new OblaviaState[count];
		ChannelData channel = new ChannelData(1);
		int i1;

		inputs[0] = new OblaviaInput();
		states[0] = new OblaviaState();

		inputs[0].manning = 0.013;
		inputs[0].entranceCoef = 0.2;
		inputs[0].exitCoef = 1.0;
		inputs[0].rise = 10;
		inputs[0].span = 20;
		inputs[0].radius = 50;
		// This slope becomes the solver's tolerance per oblavia.
		inputs[0].slope = 0.01;
		inputs[0].tolerance = 0.001;
		inputs[0].barrels = 1;
		inputs[0].iterationCap = 8;
		inputs[0].inletType = 1;
		inputs[0].maxIterations = 20;
		inputs[0].solveState = 0;
		inputs[0].fixedSlope = false;
		inputs[0].buried = false;
		inputs[0].useTailwater = false;
		inputs[0].checkCritical = false;
		inputs[0].checkOutlet = false;

		inputs[0].oblaviaType = 2;

		// Stepping i1 from 16 to 20 lowers the upstream input from 101.4 to 101.0 and raises the
		// downstream one from 101.6 to 102.0, so the downstream input always sits higher.
		for (i1 = 16; i1 <= 20; i1++) {
			inputs[0].upInput = 103.0 - (double) i1 / 10;
			inputs[0].dnInput = 100.0 + (double) i1 / 10;

			OblaviaRunner.run(count, inputs, states, channel, upStage, dnStage,
					upFloor, dnFloor, result);

			// result is reset inside each run, so this is the flow of this pass alone, summed over
			// barrels.
			double flow = result.getValue();

			System.out.println("Oblavia type: " + inputs[0].oblaviaType);
			System.out.println();
			System.out.println("IS_SUBCRT: " + states[0].isSubcritical);
			System.out.println("IS_SUBMERGED: " + states[0].isSubmerged);
			System.out.println("Inlet/outlet control: " + states[0].controlType
					+ "   [1 = IC, 2 = OC]");
			System.out.println("EL_UP: " + inputs[0].upInput);
			System.out.println("EL_DN: " + inputs[0].dnInput);
			System.out.println();
			System.out.println("Q_COMPUTED: " + flow);
			System.out.println();
			System.out.println();
			System.out.println("***********");
			System.out.println();
			System.out.println();
		}
	}
}
