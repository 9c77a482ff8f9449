/*
 * Checks that TransformFactory fits a Box-Cox lambda and shift to sample flows, shifts log-10
 * inputs so non-positive flows still give finite values, and returns fixed defaults when given no
 * flows.
 */
package hms.model.transform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Random;

import org.junit.jupiter.api.Test;

/** The objective-function transforms that optimization trials apply to flows before comparing them. */
class TransformFactoryTest {

	@Test
	void boxCoxFitsTheLogLambdaOfLognormalFlowsAndShiftsNonPositiveOnes() {
		// The fixed seed makes the 400 draws repeatable, and exponentials of standard normals are
		// lognormal, so the fitted lambda should sit within 0.15 of zero, the log case.
		Random random = new Random(7);
		double[] flows = new double[400];
		for (int i = 0; i < flows.length; i++) {
			flows[i] = Math.exp(random.nextGaussian());
		}
		BoxCoxTransform fitted = (BoxCoxTransform) TransformFactory.create(SimulationModel.BOX_COX, flows);
		assertEquals(0.0, fitted.getLambda(), 0.15);
		assertEquals(0.0, fitted.getShift(), 0.0);

		double[] withZero = {0.0, 1.0, 2.0, 4.0};
		BoxCoxTransform shifted = (BoxCoxTransform) TransformFactory.create(SimulationModel.BOX_COX, withZero);
		assertTrue(shifted.getShift() > 0.0);
		assertTrue(Double.isFinite(shifted.transform(withZero)[0]));
	}

	@Test
	void fittedShiftKeepsAMinimumBelowMinusTwoFinite() {
		double[] flows = {-5.0, -1.0, 0.0, 3.0, 10.0};
		// The minimum of -5 is below -2, yet the log-10 value stays finite and the Box-Cox shift
		// lifts -5 above zero.
		assertTrue(Double.isFinite(TransformFactory.create(SimulationModel.LOG_10, flows).transform(flows)[0]));
		assertTrue(flows[0] + ((BoxCoxTransform) TransformFactory.create(SimulationModel.BOX_COX, flows)).getShift() > 0.0);
	}

	@Test
	void defaultsAreLogOfShiftedValueLogTenAndIdentity() {
		// Without flows, Box-Cox maps 2 to ln(2 + 0.3) and log-10 maps 100 to 2. An unknown name
		// leaves 5 unchanged.
		assertEquals(Math.log(2.0 + 0.3), TransformFactory.create(SimulationModel.BOX_COX).transform(new double[] {2.0})[0], 1e-12);
		assertEquals(2.0, TransformFactory.create(SimulationModel.LOG_10).transform(new double[] {100.0})[0], 1e-12);
		assertEquals(5.0, TransformFactory.create(SimulationModel.fromName("unknown")).transform(new double[] {5.0})[0], 0.0);
	}
}
